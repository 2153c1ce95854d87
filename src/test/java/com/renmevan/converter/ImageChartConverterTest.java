/*
 * Tests the picture-to-chart path under Robolectric with native graphics. TiledImageMatrix is fed
 * raw pixel arrays, and its HTML rows are compared exactly. ImageChartConverter converts a picture
 * and then reworks it, and the test checks both the HTML file it writes and the palette row DBUtil
 * keeps for that file. The ChartFiles rule and its static helpers supply the inputs and read the
 * outputs.
 */
package com.renmevan.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renmevan.ChartFiles;
import com.renmevan.helper.DBUtil;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChartConverterTest {
    private static final int R = Color.RED, G = Color.GREEN, B = Color.BLUE;
    @Rule
    public ChartFiles files = new ChartFiles();

    private static String cell(int colour) {
        // Builds the cell markup the matrix must emit. Masking with 0xffffff drops the alpha byte,
        // so Color.RED (0xFFFF0000) prints as #ff0000, and %06x keeps leading zeros, so BLUE
        // prints as #0000ff.
        return String.format("<td  style='background-color: #%06x' >  </td>", colour & 0xffffff);
    }

    @Test
    public void tilesTakeTheirDominantColourInOneCellEach() {
        // 4 x 2 pixels in 2 x 2 tiles: R R G B / R B B G. The right tile ties B and G 2:2; B got there first.
        TiledImageMatrix tiles = new TiledImageMatrix(2, 2, 4, 2, new int[]{R, R, G, B, R, B, B, G});
        // The first row is a header of column numbers 0 to 2 for two tile columns, and each later
        // row starts with its own row number.
        assertEquals("<tr><th> 0</th><th> 1</th><th> 2</th></tr>"
                + "<tr><th> 1</th>" + cell(R) + cell(B) + "</tr>", tiles.getTileString());
        assertEquals(2, tiles.getTileCount());
        // Only 2 here, though the pixels hold three colours, so getColors counts the colours the
        // tiles took, not the pixels' colours.
        assertEquals(2, tiles.getColors().size());

        // One pixel a tile: each pixel is a cell, and repeated colours are counted once.
        tiles = new TiledImageMatrix(1, 1, 2, 2, new int[]{R, G, R, R});
        assertEquals("<tr><th> 0</th><th> 1</th><th> 2</th></tr>"
                + "<tr><th> 1</th>" + cell(R) + cell(G) + "</tr>"
                + "<tr><th> 2</th>" + cell(R) + cell(R) + "</tr>", tiles.getTileString());
        assertEquals(2, tiles.getColors().size());
        assertEquals(2, tiles.getColors().get(0).getCount());
    }

    @Test
    public void convertAndReworkWriteTheChartAndStoreItsPalette() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String template = ChartFiles.template(context);
        Bitmap picture = ChartFiles.picture();
        ImageChartConverter converter = new ImageChartConverter(1, 1);
        String path = converter.convertImage(picture, template, context);
        String html = ChartFiles.read(new File("/" + path));
        assertTrue(html.contains("<table id=\"chart\"><tr><th> 0</th><th> 1</th><th> 2</th><th> 3</th></tr><tr><th> 1</th>"));
        assertTrue(html.contains("width: 6px; height: 8px;"));
        assertEquals(6, ChartFiles.colours(html).size());

        // A second rework on the same converter starts its table afresh and uses only its own palette.
        converter.reworkImage(template, context, 6, 3);
        // After a rework with arguments 6 and 3, the palette stored for this file holds six
        // comma-separated colours. The next rework must return the same path, so it overwrites
        // that file.
        assertEquals(6, DBUtil.selectColors(context, "file:///" + path).split(",").length);
        assertEquals(path, converter.reworkImage(template, context, 2, 3));
        html = ChartFiles.read(new File("/" + path));
        // Reworked rows use th and td labels without the padded spaces of the first conversion.
        assertTrue(html.contains("<tr><th>0</th><th>1</th><th>2</th><th>3</th></tr><tr><td>1</td>"));
        assertTrue(html.contains("</tr><tr><td>2</td>"));
        // Splitting on the cell prefix gives one more piece than there are cells, hence the minus
        // one: 3 columns by 2 rows makes 6 cells.
        assertEquals(3 * 2, html.split("<td  style").length - 1);
        assertEquals(2, ChartFiles.colours(html).size());
    }
}
