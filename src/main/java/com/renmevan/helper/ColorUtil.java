package com.renmevan.helper;

import android.support.v4.graphics.ColorUtils;

import com.renmevan.vo.ImageColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ColorUtil {

    private static List<Integer> colors = new ArrayList<Integer>();
    public static String colorsAsString;

    /**
     * Sorts the caller's list in place and, on each retry, replaces its contents with the
     * survivors. It must be non-empty. Results replace the static colors list and
     * colorsAsString.
     */
    public static void getDistinctColors(List<ImageColor> color, int color_limit) {

        int distance = 30; // Intial delta color difference
        boolean anchored;
        double[] rgbColorLab1 = new double[3];
        double[] rgbColorLab2 = new double[3];
        ImageColor currColor;
        Comparator<ImageColor> comparator = ImageColor.getComparator(ImageColor.SortParameter.COUNT_DESCENDING);
        // Most frequent first, so the anchor at index 0 is the most common color.
        Collections.sort(color, comparator);
        // Maintain a list of distinct colors
        List<ImageColor> distinctColor = new ArrayList<ImageColor>();
        while (true) {
            // Only the first color found in the distinctColor list acts as
            // anchor for adding new colors
            anchored = true;
            // Add the first color in sorted list. This is anchor
            currColor = color.get(0);
            distinctColor.add(currColor);
            // Compare each color with anchor and check if the distance is less
            // or more than allowed
            for (int i = 0; i < color.size(); i++) {
                currColor = color.get(i);
                // Only colors still kept act as references. The first pass, around the anchor, is
                // the only one that adds colors. Later passes only remove kept colors that lie
                // within distance of them.
                if (distinctColor.contains(currColor)) {
                    ColorUtils.colorToLAB(color.get(i).getColor(), rgbColorLab1);
                    for (int j = i + 1; j < color.size(); j++) {
                        ImageColor nextColor = color.get(j);
                        ColorUtils.colorToLAB(color.get(j).getColor(), rgbColorLab2);
                        // Distance is Euclidean in CIELAB space, not RGB.
                        double delta = ColorUtils.distanceEuclidean(rgbColorLab1, rgbColorLab2);
                        if (delta > distance) {
                            if (anchored && !distinctColor.contains(nextColor))
                                distinctColor.add(nextColor);
                        } else {
                            if (distinctColor.contains(nextColor))
                                distinctColor.remove(nextColor);
                        }
                    }
                    anchored = false;
                }
            }
            // If the number of distinct colors is more than the limit, run the
            // loop again with a larger distance
            if (distinctColor.size() > color_limit) {
                distance += 5;
                color.clear();
                color.addAll(distinctColor);
                distinctColor.clear();
            } else {
                // Too few distinct colors: top up from the list in its current order until
                // color_limit is reached, skipping any already kept.
                for (int i = 0; i < color.size(); i++) {
                    if (distinctColor.size() < color_limit) {
                        if (!distinctColor.contains(color.get(i)))
                            distinctColor.add(color.get(i));
                    } else
                        break;
                }
                break;
            }
        }
        // Collect the distinct colors into the color list and a comma-separated string
        colors.clear();
        colorsAsString = "";
        boolean first = true;
        for (ImageColor img : distinctColor) {
            colors.add(img.getColor());
            String colorvalue = Integer.toString(img.getColor());
            if (first) {
                colorsAsString = colorvalue;
                first = false;
            } else
                colorsAsString = colorsAsString + "," + colorvalue;
        }

    }

    /**
     * Returns the palette entry closest in CIELAB space. Ties keep the earlier entry, and an empty
     * palette yields 0.
     */
    public static int getApproximateColor(int color) {
        double[] rgblab1 = new double[3];
        double[] rgblab2 = new double[3];
        double delta, min = Integer.MAX_VALUE;
        int result = 0;
        ColorUtils.colorToLAB(color, rgblab2);
        Iterator<Integer> itr = colors.iterator();
        while (itr.hasNext()) {
            int currColor = itr.next();
            ColorUtils.colorToLAB(currColor, rgblab1);
            delta = ColorUtils.distanceEuclidean(rgblab1, rgblab2);
            if (delta < min) {
                min = delta;
                result = currColor;
            }
        }
        return result;
    }

}
