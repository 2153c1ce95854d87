/*
 * Holds one color value with a delta and an occurrence count, plus a comparator that orders these
 * objects by any sequence of sort keys. Equality and hash code use only the color, so two objects
 * with the same color but different counts are treated as the same by lists and hash collections.
 */
package com.renmevan.vo;

import java.util.Comparator;

public class ImageColor {
    private Integer color;
    private Double delta;
    /**
     * Occurrence count, raised by one with each incrementCount call.
     */
    private int count;

    public void incrementCount() {
        this.count++;
    }

    public ImageColor(Integer color, Double delta, int count) {
        this.color = color;
        this.delta = delta;
        this.count = count;
    }

    public enum SortParameter {
        COLOR_ASCENDING, COLOR_DESCENDING, DELTA_ASCENDING, DELTA_DESCENDING, COUNT_ASCENDING, COUNT_DESCENDING
    }

    /**
     * Keys apply in the given order; with no keys, every pair compares as equal.
     */
    public static Comparator<ImageColor> getComparator(SortParameter... sortParameters) {
        return new ImageColorComparator(sortParameters);
    }

    private static class ImageColorComparator implements Comparator<ImageColor> {

        private SortParameter[] parameters;

        private ImageColorComparator(SortParameter[] parameters) {
            this.parameters = parameters;
        }

        @Override
        public int compare(ImageColor o1, ImageColor o2) {

            // The first key that gives a nonzero result decides; a tie falls through to the next
            // key, and if all keys tie the result is 0.
            for (SortParameter parameter : parameters) {
                int result;
                switch (parameter) {
                    case COLOR_ASCENDING:
                        result = o1.color - o2.color;
                        if (result != 0) {
                            return result;
                        }
                        break;
                    case COLOR_DESCENDING:
                        result = o2.color - o1.color;
                        if (result != 0) {
                            return result;
                        }
                        break;
                    case DELTA_ASCENDING:
                        result = o1.delta.compareTo(o2.delta);
                        if (result != 0) {
                            return result;
                        }
                        break;
                    case DELTA_DESCENDING:
                        result = o2.delta.compareTo(o1.delta);
                        if (result != 0) {
                            return result;
                        }
                        break;
                    case COUNT_ASCENDING:
                        result = o1.count - o2.count;
                        if (result != 0) {
                            return result;
                        }
                        break;
                    case COUNT_DESCENDING:
                        // Reversed subtraction puts higher counts first: counts 5 and 3 give 3 - 5
                        // = -2, so the count-5 object sorts ahead.
                        result = o2.count - o1.count;
                        if (result != 0) {
                            return result;
                        }
                        break;
                    default:
                        break;
                }
            }
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        // object must be ImageColor at this point
        ImageColor colorObj = (ImageColor) obj;
        // The Integer field is unboxed against the int getter, so this compares color values, not
        // references.
        return color == colorObj.getColor();
    }

    @Override
    public int hashCode() {
        // Hashes only the color, which matches equals; a null color hashes to 0.
        return color == null ? 0 : color.hashCode();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
