package com.renmevan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.renmevan.converter.ImageChartConverter;
import com.renmevan.helper.DBUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

/**
 * Makes the device's app folder that ImageChartConverter writes to (tests run from "/"), the test
 * picture and charts made from it, and removes the charts and the shared database handle after
 * each test.
 */
public class ChartFiles extends ExternalResource {
    public static final File DIR = new File("/data/data/com.renmevan");
    /** 3 x 2 pixels: red, green, blue over yellow, white, black. */
    public static final int[] PIXELS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.BLACK};

    @Override
    protected void before() {
        DIR.mkdirs();
        after(); // what an interrupted run left
    }

    @Override
    protected void after() {
        for (File chart : charts())
            chart.delete();
        try {
            Field db = DBUtil.class.getDeclaredField("myDb");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static File[] charts() {
        File[] charts = DIR.listFiles((dir, name) -> name.startsWith("Chart_"));
        return charts == null ? new File[0] : charts;
    }

    public static Bitmap picture() {
        return Bitmap.createBitmap(PIXELS, 3, 2, Bitmap.Config.ARGB_8888);
    }

    /** Serves the test picture as a PNG at uri, as a gallery or camera app would. */
    public static void servePicture(Context context, Uri uri) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(png.toByteArray()));
    }

    public static String template(Context context) throws Exception {
        try (InputStream in = context.getAssets().open("template.html");
             Scanner lines = new Scanner(in, "UTF-8")) {
            StringBuilder joined = new StringBuilder();
            while (lines.hasNextLine())
                joined.append(lines.nextLine());
            return joined.toString();
        }
    }

    /** A chart of the test picture at one cell a pixel, reworked to limit colours with its palette stored; its url. */
    public static String chart(Context context, int limit) throws Exception {
        ImageChartConverter converter = new ImageChartConverter(1, 1);
        converter.convertImage(picture(), template(context), context);
        return "file:///" + converter.reworkImage(template(context), context, limit, 3);
    }

    /** The distinct cell colours of a chart page. */
    public static Set<String> colours(String html) {
        Set<String> colours = new HashSet<>();
        Matcher cell = Pattern.compile("background-color: (#\\w{6})").matcher(html);
        while (cell.find())
            colours.add(cell.group(1));
        return colours;
    }

    public static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
