/*
 * Exercises the helper classes under Robolectric: ChartUtil's index arithmetic, ImageColor's
 * ordering and equality, ColorUtil's palette reduction and nearest-colour lookup, and DBUtil's
 * palette rows keyed by file URL. ColorUtil keeps its palette in static state, so each
 * getDistinctColors call sets up what the following asserts read.
 */
package com.renmevan.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Color;

import com.renmevan.ChartFiles;
import com.renmevan.vo.ImageColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    @Rule
    public ChartFiles files = new ChartFiles();

    private static List<ImageColor> imageColors(int... colours) {
        List<ImageColor> list = new ArrayList<>();
        for (int colour : colours)
            list.add(new ImageColor(colour, 0.0, 0));
        return list;
    }

    @Test
    public void indexConversionsRoundTrip() {
        // Index 23 in rows of width 10: x = 23 % 10 = 3, y = 23 / 10 = 2, and 3 + 2 * 10 gives 23
        // back.
        assertEquals(3, ChartUtil.convert1DtoX(23, 10));
        assertEquals(2, ChartUtil.convert1DtoY(23, 10));
        assertEquals(23, ChartUtil.convert2DTo1D(3, 2, 10));
    }

    @Test
    public void imageColorsSortByCountThenColourAndEqualByColourAlone() {
        List<ImageColor> list = Arrays.asList(new ImageColor(5, 0.0, 1), new ImageColor(3, 0.0, 2),
                new ImageColor(1, 0.0, 1));
        list.sort(ImageColor.getComparator(ImageColor.SortParameter.COUNT_DESCENDING,
                ImageColor.SortParameter.COLOR_ASCENDING));
        // Count decides first, so colour 3 with count 2 leads. The two entries with count 1 fall
        // back to ascending colour, 1 before 5.
        assertEquals(Arrays.asList(3, 1, 5), Arrays.asList(list.get(0).getColor(), list.get(1).getColor(),
                list.get(2).getColor()));
        // With no sort parameters the comparator returns 0, even for colours 3 and 1, whose counts
        // differ.
        assertEquals(0, ImageColor.getComparator().compare(list.get(0), list.get(1)));

        ImageColor seven = new ImageColor(7, 0.0, 1);
        // Equality and hash code look only at the colour: share 9.0 and count 5 differ from 0.0
        // and 1, yet the two compare equal.
        assertEquals(seven, new ImageColor(7, 9.0, 5));
        assertEquals(seven.hashCode(), new ImageColor(7, 9.0, 5).hashCode());
        assertNotEquals(seven, new ImageColor(8, 0.0, 1));
        assertNotEquals(seven, null);
    }

    @Test
    public void distinctColoursKeepTheLimitAndApproximateToTheNearest() {
        ColorUtil.getDistinctColors(imageColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
                Color.WHITE, Color.BLACK), 3);
        // Six colours cut to a limit of 3 leave three comma-separated entries in the static
        // colorsAsString.
        assertEquals(3, ColorUtil.colorsAsString.split(",").length);

        // Three near-identical reds make one distinct colour; the rest of the list tops it up.
        ColorUtil.getDistinctColors(imageColors(0xFFFF0000, 0xFFFE0000, 0xFFFD0000), 3);
        // The string lists colours as signed decimal ints in input order: 0xFFFF0000 is -65536,
        // and each step of 0x10000 lower subtracts 65536.
        assertEquals("-65536,-131072,-196608", ColorUtil.colorsAsString);

        ColorUtil.getDistinctColors(imageColors(Color.RED, Color.BLUE), 2);
        // 0xFFE01010 lies nearer red than blue, so the lookup picks RED from the two-colour
        // palette, and the mirrored 0xFF1010E0 picks BLUE.
        assertEquals(Color.RED, ColorUtil.getApproximateColor(0xFFE01010));
        assertEquals(Color.BLUE, ColorUtil.getApproximateColor(0xFF1010E0));

        // A new palette replaces the last one.
        ColorUtil.getDistinctColors(imageColors(Color.GREEN), 1);
        // With GREEN as the only entry, even pure RED maps to it.
        assertEquals(Color.GREEN, ColorUtil.getApproximateColor(Color.RED));
    }

    @Test
    public void paletteRowsAreStoredFoundAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(true, DBUtil.insertIntoDB(context, "file:///a.html", "1,2"));
        assertEquals("1,2", DBUtil.selectColors(context, "file:///a.html"));
        assertNull(DBUtil.selectColors(context, "file:///b.html"));
        // deleteColors answers with the string "1" for the single stored row. A select afterwards
        // gives null, as it does for a URL never stored.
        assertEquals("1", DBUtil.deleteColors(context, "file:///a.html"));
        assertNull(DBUtil.selectColors(context, "file:///a.html"));
    }
}
