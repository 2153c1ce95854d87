/*
 * Drives ChartCompleteActivity under Robolectric with a chart url as its filePath extra. It checks
 * the toolbar menu, saving the shown chart as a JPEG or PDF under renmevan/patterns, and listing
 * and opening saved files. Each test starts through open, which clears the FileProvider cache,
 * sizes the chart WebView and can grant storage up front. next and openSaved then read the started
 * activities in the order the screen started them.
 */
package com.renmevan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics let the WebView draw into a real bitmap for the JPEG test; the PDF tests switch
 * to legacy mode with ShadowPdfDocument.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartCompleteActivityTest {
    /**
     * The tests only compare this url with what the screen loads and passes on; no file at it is
     * created here.
     */
    private static final String URL = "file:///data/data/com.renmevan/Chart_20260101_120000.html";
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static File patterns() {
        return new File(Environment.getExternalStorageDirectory(), "renmevan/patterns");
    }

    /**
     * storageGranted true grants both permissions before any menu click, so saving needs no
     * request; false leaves them to the request-and-answer path.
     */
    private static ChartCompleteActivity open(boolean storageGranted) {
        // FileProvider keeps the folders of the first test; each test has its own external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ChartCompleteActivity activity = Robolectric.buildActivity(ChartCompleteActivity.class,
                new Intent().putExtra("filePath", URL)).setup().get();
        shadowOf(getMainLooper()).idle();
        // Robolectric's WebView takes no frame from layout: give it the size a screen would.
        WebView chart = activity.findViewById(R.id.webView_finish);
        // 320 by 312 pixels becomes the size of the JPEG bitmap and of the PDF page, since both
        // are taken from the WebView's width and height.
        chart.setRight(320);
        chart.setBottom(312);
        if (storageGranted)
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        return activity;
    }

    /**
     * Takes the next started activity off the queue and checks that it targets screen; each call
     * consumes one intent.
     */
    private static Intent next(ChartCompleteActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Answers Yes to "Open File" and checks that the viewer gets the file through the FileProvider. */
    private static void openSaved(ChartCompleteActivity activity, String extension, String type) {
        // Exactly one saved file of this kind is expected, and the content uri must end with its
        // name.
        File[] saved = patterns().listFiles((dir, name) -> name.endsWith(extension));
        assertEquals(1, saved.length);
        AlertDialog open = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open File", shadowOf(open).getTitle());
        open.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals("content://com.renmevan.provider/patterns/" + saved[0].getName(), view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void finishedChartMenuSharesEditsListsAndBackEdits() {
        ChartCompleteActivity activity = open(false);
        assertEquals(URL, shadowOf((WebView) activity.findViewById(R.id.webView_finish)).getLastLoadedUrl());
        assertEquals(5, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());

        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Edit, like back below, must reopen ChartMakerActivity with the same url under the
        // filename extra, while list opens ChartDisplayActivity.
        shadowOf(activity).clickMenuItem(R.id.menu_item_edit);
        assertEquals(URL, next(activity, ChartMakerActivity.class).getStringExtra("filename"));
        shadowOf(activity).clickMenuItem(R.id.menu_item_list);
        next(activity, ChartDisplayActivity.class);
        activity.onBackPressed();
        assertEquals(URL, next(activity, ChartMakerActivity.class).getStringExtra("filename"));
    }

    @Test
    public void savesJpegAfterPermissionAndOpensIt() throws Exception {
        ChartCompleteActivity activity = open(false);
        shadowOf(activity).clickMenuItem(R.id.image_menu);
        assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
        int denied = PackageManager.PERMISSION_DENIED;
        // A denied answer must only toast; openSaved later finds exactly one JPEG, so the denial
        // wrote none.
        activity.onRequestPermissionsResult(222, STORAGE, new int[]{denied, denied});
        assertEquals("Permissions denied", ShadowToast.getTextOfLatestToast());

        // The permissions are granted on the application before the granted result is delivered,
        // so any check the save makes also passes.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(222, STORAGE, new int[]{granted, granted});
        byte[] jpeg = java.nio.file.Files.readAllBytes(patterns().listFiles()[0].toPath());
        // The first two bytes must be the JPEG start-of-image marker, so a real image was written.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // Drops the permission prompt queued earlier, so openSaved gets the viewer intent.
        shadowOf(activity).clearNextStartedActivities();
        openSaved(activity, ".jpg", "image/jpeg");
    }

    /**
     * With ShadowPdfDocument in place, the written file is expected to start with a PDF 1.4 header
     * and a page count of one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = ShadowPdfDocument.class)
    public void savesPdfAndOpensIt() throws Exception {
        ChartCompleteActivity activity = open(true);
        shadowOf(activity).clickMenuItem(R.id.pdf);
        String pdf = ChartFiles.read(patterns().listFiles()[0]);
        assertTrue(pdf, pdf.startsWith("%PDF-1.4\n% pages: 1\n"));
        openSaved(activity, ".pdf", "application/pdf");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = ShadowPdfDocument.class)
    public void pdfThatCannotBeWrittenIsNotOfferedToOpen() throws Exception {
        ChartCompleteActivity activity = open(true);
        // Making the parent first lets createNewFile put a plain file at patterns. mkdirs in
        // newPatternFile then fails, the output stream can't be opened, and saveAsPdf returns
        // null.
        patterns().getParentFile().mkdirs();
        patterns().createNewFile(); // a file where the folder should be
        shadowOf(activity).clickMenuItem(R.id.pdf);
        // A null path must give the error toast and no Open File dialog.
        assertEquals("There was an error in saving the file. Try again !!!!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void listsSavedPdfsAndOpensOne() throws Exception {
        // One PDF and one JPEG exist before the screen opens; the PDF list must show only the
        // .pdf, by name.
        patterns().mkdirs();
        new File(patterns(), "Chart_1.pdf").createNewFile();
        new File(patterns(), "Chart_2.jpg").createNewFile();
        ChartCompleteActivity activity = open(true);
        activity.findViewById(R.id.list_pdfs).performClick();
        ListView list = activity.findViewById(R.id.fileExplorer);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chart_1.pdf", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.renmevan.provider/patterns/Chart_1.pdf", view.getData().toString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void emptyFolderSaysNoSavedFiles() {
        // Nothing has been saved, so patterns does not exist; the image list must answer with a
        // toast.
        ChartCompleteActivity activity = open(true);
        activity.findViewById(R.id.list_images).performClick();
        assertEquals("You have no saved files", ShadowToast.getTextOfLatestToast());
    }
}
