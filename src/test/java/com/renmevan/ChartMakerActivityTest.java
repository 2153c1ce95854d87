/*
 * Opens ChartMakerActivity on a chart made by ChartFiles with three stored colours. It checks the
 * palette, the page's JavaScript bridges, the grid-editing buttons, custom colours, saving and
 * leaving. callFromPage acts as the page's script and reaches the object registered under an
 * interface name by reflection. click runs posted work so results can be checked at once.
 */
package com.renmevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.SeekBar;

import com.renmevan.helper.DBUtil;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartMakerActivityTest {
    /**
     * The screen loads this script to have the page send its whole html back through the HTMLOUT
     * interface, whose setHtml writes it to the chart file.
     */
    private static final String SAVE = "javascript:(function() { window.HTMLOUT.setHtml('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');})();";
    @Rule
    public ChartFiles files = new ChartFiles();
    private String url;
    private ChartMakerActivity activity;
    private WebView page;

    /**
     * Each test makes a fresh chart limited to three colours and opens it, so the stored palette
     * has three entries.
     */
    @Before
    public void openChart() throws Exception {
        url = ChartFiles.chart(RuntimeEnvironment.getApplication(), 3);
        activity = open(url);
        page = activity.findViewById(R.id.webView);
    }

    private static ChartMakerActivity open(String url) {
        return Robolectric.buildActivity(ChartMakerActivity.class,
                new Intent().putExtra("filename", url)).setup().get();
    }

    /** Calls the app's JavaScript interface as the page's script does. */
    private Object callFromPage(String name, String method, Object... args) throws Exception {
        // Takes the first public method with the given name; overloads are not told apart, and a
        // missing method fails the test.
        Object bridge = shadowOf(page).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError(method);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertStarted(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private GridView palette() {
        return activity.findViewById(R.id.navList);
    }

    @Test
    public void opensChartWithItsStoredPalette() {
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(3, palette().getAdapter().getCount());
        // Once the page has loaded, the screen must run cellSelect in it.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:cellSelect();", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void missingChartSendsUserToStart() {
        // A url with no file behind it must send the user back to MainActivity and close the
        // editor.
        activity = open("file:///data/data/com.renmevan/Chart_missing.html");
        assertStarted(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedPaletteColourIsWhatThePagePaintsWith() throws Exception {
        // Before any colour is chosen, the bridge returns null.
        assertNull(callFromPage("android", "showToast"));
        click(R.id.palette_img);

        // Colours are stored as a comma list of signed ARGB ints; masking with 0xFFFFFF drops
        // alpha, so opaque red, -65536, formats as #ff0000.
        String first = DBUtil.selectColors(activity, url).split(",")[0];
        View cell = palette().getAdapter().getView(0, null, palette());
        cell.findViewById(R.id.colorView).performClick();
        String hex = String.format("#%06x", 0xFFFFFF & Integer.parseInt(first));
        assertEquals(hex, callFromPage("android", "showToast"));
        // The palette button takes the exact stored colour, alpha included.
        assertEquals(Integer.parseInt(first),
                ((ColorDrawable) activity.findViewById(R.id.palette_img).getBackground()).getColor());
    }

    @Test
    public void gridButtonsCallThePageFunctions() {
        int[] buttons = {R.id.add_column, R.id.delete_column, R.id.add_row, R.id.delete_row,
                R.id.rotate_right, R.id.rotate_left, R.id.undo};
        String[] scripts = {"addColumn();", "deleteColumn();", "addRow();", "deleteRow();",
                "rotateChart(true);", "rotateChart(false);", "revert();"};
        // Each button must evaluate exactly its script; undo also toasts, so the toast is checked
        // after the loop.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(scripts[i], shadowOf(page).getLastEvaluatedJavascript());
        }
        assertEquals("Changes Reverted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customColourIsAddedToPalette() {
        click(R.id.custom_color_add);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorPickerLayout).getVisibility());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Children 1 to 3 of the picker view are the red, green and blue bars; 0, 128 and 255
        // toast as #0080ff.
        ViewGroup channels = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) channels.getChildAt(1)).setProgress(0);
        ((SeekBar) channels.getChildAt(2)).setProgress(128);
        ((SeekBar) channels.getChildAt(3)).setProgress(255);
        assertEquals("ColorSelected:#0080ff", ShadowToast.getTextOfLatestToast());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // OK adds the colour as a fourth palette entry, at index 3, and hides the picker layout.
        assertEquals(4, palette().getAdapter().getCount());
        View added = palette().getAdapter().getView(3, null, palette());
        assertEquals(Color.rgb(0, 128, 255), ((ColorDrawable) added.getBackground()).getColor());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.colorPickerLayout).getVisibility());
    }

    @Test
    public void updateDoneAndBackYesSaveThePage() throws Exception {
        click(R.id.update_changes);
        assertEquals(SAVE, shadowOf(page).getLastLoadedUrl());
        assertEquals("Changes Saved.", ShadowToast.getTextOfLatestToast());
        callFromPage("HTMLOUT", "setHtml", "<html><body>edited</body></html>");
        assertEquals("<html><body>edited</body></html>", ChartFiles.read(new File(url.substring(7))));

        // The done button opens the finished screen with the same url under filePath.
        click(R.id.fab);
        Intent complete = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChartCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals(url, complete.getStringExtra("filePath"));

        // Yes on leaving saves first, then returns to MainActivity and finishes.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(SAVE, shadowOf(page).getLastLoadedUrl());
        assertStarted(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backNoDiscardsChartAndPalette() {
        // No on leaving deletes the chart file and its stored palette before returning to
        // MainActivity.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(new File(url.substring(7)).exists());
        assertNull(DBUtil.selectColors(activity, url));
        assertStarted(MainActivity.class);
    }
}
