/*
 * Walks ChartSettingsActivity from choosing a picture to a chart. It covers gallery and camera
 * input, brightness and contrast, grid size, converting, going back, and limiting colours before
 * the editor. pickPicture serves the test picture at a content uri, answers the gallery request
 * with it and clears the queue. convert then presses convert on top of that.
 */
package com.renmevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renmevan.helper.DBUtil;

import java.io.File;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartSettingsActivityTest {
    private static final Uri PICTURE = Uri.parse("content://gallery/pictures/1");
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public ChartFiles files = new ChartFiles();

    @Before
    public void runTasksInline() {
        // Runs AsyncTask work on the calling thread, so whatever a click starts is done when the
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ChartSettingsActivity start(int camera) {
        return Robolectric.buildActivity(ChartSettingsActivity.class,
                new Intent().putExtra("camera", camera)).setup().get();
    }

    private static ChartSettingsActivity pickPicture() {
        ChartSettingsActivity activity = start(0);
        ChartFiles.servePicture(activity, PICTURE);
        // start(0) opens the gallery picker at once, so its request is the first for-result
        // intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PICTURE));
        // Clearing the queue lets tests read only the intents started after the picture is in
        // place.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    private static ChartSettingsActivity convert() {
        ChartSettingsActivity activity = pickPicture();
        click(activity, R.id.convert);
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Bitmap shown(Activity activity) {
        ImageView picture = activity.findViewById(R.id.choosenImage);
        return ((BitmapDrawable) picture.getDrawable()).getBitmap();
    }

    private static void assertBackAtStart(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The way back to start carries flag set to display.
        assertEquals("display", intent.getStringExtra("flag"));
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty parts, so a part at the very end is still counted;
        // "a<tr>b<tr>" splits into 3 parts, giving 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void galleryPickIsDecodedAndShown() {
        ChartSettingsActivity activity = start(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        ChartFiles.servePicture(activity, PICTURE);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(PICTURE));
        // Pixel (2, 0) is blue in the test picture; finding it in the shown bitmap means the
        // gallery picture was decoded and set.
        assertEquals(Color.BLUE, shown(activity).getPixel(2, 0));
    }

    @Test
    public void cancelledPickGoesBackToStart() {
        ChartSettingsActivity activity = start(0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        // A cancelled pick with no data must lead back to start.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertBackAtStart(activity);
    }

    @Test
    public void cameraAsksForStorageThenFillsMediaStoreEntry() {
        ChartSettingsActivity activity = start(1);
        // The camera path first asks for storage with request code 221 and starts nothing else
        // while it is denied.
        assertEquals(221, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivityForResult(); // the permission prompt
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(221, STORAGE, new int[]{denied, denied});
        assertEquals("Permissions denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Once storage is granted, the camera is started with EXTRA_OUTPUT set to a new MediaStore
        // entry; the result carries no data, so the picture must be read from that entry.
        activity.onRequestPermissionsResult(221, STORAGE, new int[]{granted, granted});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri entry = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(entry.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        ChartFiles.servePicture(activity, entry);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Color.BLUE, shown(activity).getPixel(2, 0));
    }

    @Test
    public void seekBarsRedrawPreviewWhenFingerLifts() {
        ChartSettingsActivity activity = pickPicture();
        SeekBar brightness = activity.findViewById(R.id.brightness_seekbar);
        // Progress 255 + 50 is expected to give brightness 50, but the preview stays red until the
        // finger lifts.
        brightness.setProgress(255 + 50);
        assertEquals(Color.RED, shown(activity).getPixel(0, 0));
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        // Brightness 50 adds 50 to each channel: red stays clamped at 255, and green and blue go
        // from 0 to 50.
        assertEquals(Color.rgb(255, 50, 50), shown(activity).getPixel(0, 0));

        SeekBar contrast = activity.findViewById(R.id.contrast_seekbar);
        contrast.setProgress(0);
        shadowOf(contrast).getOnSeekBarChangeListener().onStopTrackingTouch(contrast);
        // Contrast 0 zeroes every channel before the kept brightness of 50 is added, giving 50,
        // 50, 50.
        assertEquals(Color.rgb(50, 50, 50), shown(activity).getPixel(0, 0));
    }

    @Test
    public void customSizeGivesChartOfRowsByColumns() throws Exception {
        ChartSettingsActivity activity = pickPicture();
        Spinner spinner = activity.findViewById(R.id.spinnerScale);
        View overlay = activity.findViewById(R.id.custom_grid_size_layout);
        // Entry 3 of the scale spinner opens the custom size overlay and disables convert until
        // the size is set or cancelled.
        spinner.setSelection(3);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(activity.findViewById(R.id.convert).isEnabled());
        click(activity, R.id.cancel_grid_size);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(activity.findViewById(R.id.convert).isEnabled());
        // Converting with no size given must show error.html and write no chart.
        click(activity, R.id.convert); // with no rows and columns given
        WebView preview = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/error.html", shadowOf(preview).getLastLoadedUrl());
        assertEquals(0, ChartFiles.charts().length);

        // Selecting another entry and then 3 again reopens the overlay, since setting the already
        // selected entry fires no listener.
        spinner.setSelection(1);
        shadowOf(getMainLooper()).idle();
        spinner.setSelection(3);
        shadowOf(getMainLooper()).idle();
        // Empty fields are refused with a toast, and the overlay stays open.
        click(activity, R.id.set_grid_size);
        assertEquals("You have to give values for the row and columns", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ((EditText) activity.findViewById(R.id.row)).setText("4");
        ((EditText) activity.findViewById(R.id.column)).setText("5");
        click(activity, R.id.set_grid_size);
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        click(activity, R.id.convert);
        String html = ChartFiles.read(ChartFiles.charts()[0]);
        // 4 rows by 5 columns give 20 cells; the page is expected to hold one <tr> besides the
        // four chart rows.
        assertEquals(1 + 4, count(html, "<tr>"));
        assertEquals(4 * 5, count(html, "<td"));
    }

    @Test
    public void convertWritesSmallChartFromTemplateAndShowsIt() throws Exception {
        ChartSettingsActivity activity = convert();
        File[] charts = ChartFiles.charts();
        assertEquals(1, charts.length);
        String html = ChartFiles.read(charts[0]);
        assertTrue(html.contains("function cellSelect()"));
        // For the 3 by 2 test picture, the default settings are expected to write a 128 by 192 px
        // table of 48 * 64 = 3072 cells into the template that holds cellSelect.
        assertTrue(html.contains("width: 128px; height: 192px;"));
        assertEquals(48 * 64, count(html, "<td"));
        WebView preview = activity.findViewById(R.id.webView);
        assertEquals("file:///data/data/com.renmevan/" + charts[0].getName(),
                shadowOf(preview).getLastLoadedUrl());
        // Child 1 of the flipper is the preview page.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.settings_flipper)).getDisplayedChild());
    }

    @Test
    public void backFromPreviewDeletesChart() {
        ChartSettingsActivity activity = convert();
        File chart = ChartFiles.charts()[0];
        // Back from the preview deletes the written chart and returns to the settings page, child
        // 0, without closing the screen.
        activity.onBackPressed();
        assertFalse(chart.exists());
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.settings_flipper)).getDisplayedChild());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void limitColoursReworksChartAndOpensEditor() throws Exception {
        ChartSettingsActivity activity = convert();
        click(activity, R.id.palette);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_limit_layout).getVisibility());
        NumberPicker picker = activity.findViewById(R.id.number_of_colors);
        // setValue fires no listener, so the change from the old value 10 to 3 is delivered by
        // hand.
        picker.setValue(3);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 10, 3);
        assertEquals("Number of colours:  3",
                ((TextView) activity.findViewById(R.id.limit_colors)).getText().toString());
        // Rework asks for confirmation; Yes writes a chart limited to three colours and opens it
        // in the editor.
        click(activity, R.id.rework);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartMakerActivity.class.getName(), editor.getComponent().getClassName());
        String url = editor.getStringExtra("filename");
        // The page and the stored palette must each hold exactly three colours.
        assertEquals(3, ChartFiles.colours(ChartFiles.read(new File(url.substring(7)))).size());
        assertEquals(3, DBUtil.selectColors(activity, url).split(",").length);
    }

    @Test
    public void changePictureGoesBackToStart() {
        ChartSettingsActivity activity = pickPicture();
        // Changing the picture leaves for MainActivity with flag set to display.
        click(activity, R.id.change_picture);
        assertBackAtStart(activity);
    }
}
