package com.renmevan.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Decoding and adjusting the chosen picture, and saving a chart's WebView as a JPEG or a PDF under
 * renmevan/patterns on external storage.
 */
public class FileAndImageUtil {

    /**
     * Returns the picture behind the uri, or null if it can't be read.
     */
    public static Bitmap decodeFile(Uri uri, ContentResolver contentResolver) {
        try {
            InputStream in = contentResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Height comes before width, as the callers pass them.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
    }

    /**
     * Contrast 1 and brightness 0 leave the picture as it is; brightness runs from -255 to 255.
     */
    public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness) {
        ColorMatrix cm = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0});
        Bitmap ret = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(ret).drawBitmap(bmp, 0, 0, paint);
        return ret;
    }

    /**
     * Writes what the WebView shows as a JPEG and returns its path, or null if it could not be
     * written.
     */
    public static String saveAsImage(WebView webView, boolean b, String s) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
            webView.draw(new Canvas(bitmap));
            File file = newPatternFile(".jpg");
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes what the WebView shows as a one-page PDF and returns its path, or null if it could
     * not be written.
     */
    public static String saveAsPdf(WebView webView) {
        PdfDocument document = new PdfDocument();
        try {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(
                    webView.getWidth(), webView.getHeight(), 1).create());
            webView.draw(page.getCanvas());
            document.finishPage(page);
            File file = newPatternFile(".pdf");
            OutputStream out = new FileOutputStream(file);
            document.writeTo(out);
            out.close();
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            document.close();
        }
    }

    private static File newPatternFile(String extension) {
        File dir = new File(Environment.getExternalStorageDirectory(), "renmevan/patterns");
        dir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(dir, "Chart_" + timeStamp + extension);
    }
}
