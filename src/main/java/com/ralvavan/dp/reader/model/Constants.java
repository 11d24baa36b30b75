package com.ralvavan.dp.reader.model;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * Geometry types, enums and attribute parsers shared by the reader.
 */
public class Constants {

    /**
     * The kinds of document the reader opens.
     */
    public enum AVEDocumentType {
        AVEDocumentTypeMagazine, AVEDocumentTypePdf
    }

    /**
     * What a file source names.
     */
    public enum FileSourceType {
        File, Folder, URL
    }

    /**
     * A point.
     */
    public static class Point implements Serializable {
        public double x;
        public double y;

        public Point() {
        }

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * A size.
     */
    public static class Size implements Serializable {
        public double width;
        public double height;

        public Size() {
        }

        public Size(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A rectangle: its top-left origin and its size.
     */
    public static class Rect implements Serializable {
        public Point origin = new Point();
        public Size size = new Size();

        public Rect() {
        }

        public Rect(double x, double y, double width, double height) {
            origin.x = x;
            origin.y = y;
            size.width = width;
            size.height = height;
        }

        public boolean isEmpty() {
            // A zero or negative width or height counts as empty.
            return size.width <= 0 || size.height <= 0;
        }

        public boolean contains(Point point) {
            // Half-open: the left and top edges are inside and the right and bottom ones are not,
            // so rectangles side by side share no point.
            return point.x >= origin.x && point.x < origin.x + size.width && point.y >= origin.y && point.y < origin.y + size.height;
        }

        /**
         * Makes this rectangle its intersection with the other one, when they intersect.
         *
         * @return false when they do not intersect (this one is then unchanged)
         */
        public boolean intersect(Rect other) {
            double left = Math.max(origin.x, other.origin.x);
            double top = Math.max(origin.y, other.origin.y);
            double right = Math.min(origin.x + size.width, other.origin.x + other.size.width);
            double bottom = Math.min(origin.y + size.height, other.origin.y + other.size.height);
            // Touching edges do not count: 0..10 and 10..20 give left 10 and right 10, so false.
            if (left >= right || top >= bottom) return false;
            origin.x = left;
            origin.y = top;
            size.width = right - left;
            size.height = bottom - top;
            return true;
        }

        public RectF toRectF() {
            return new RectF((float) origin.x, (float) origin.y, (float) (origin.x + size.width), (float) (origin.y + size.height));
        }
    }

    /**
     * @return true for "true", "yes" or "1" (any case); false otherwise, null included
     */
    public static boolean parseBoolean(String value) {
        // Only the digit "1" counts; "0", "no" and any other text are false.
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }

    /**
     * @return the integer, or 0 for null, empty or bad text
     */
    public static int parseInt(String value) {
        try {
            // Surrounding spaces are allowed, so " 12 " is 12; a value beyond int range counts as
            // bad text and gives 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the "#AARRGGBB" text of a "#RRGGBBAA" colour; other texts as they are
     */
    public static String RGBAtoARGB(String rgba) {
        // Nine characters means "#" and eight digits: "#11223344" becomes "#44112233".
        return rgba.length() == 9 ? "#" + rgba.substring(7) + rgba.substring(1, 7) : rgba;
    }

    /**
     * @return the colour of a "#RRGGBB" or "#AARRGGBB" text, or def for null
     */
    public static int parseColor(String value, int def) {
        // Color.parseColor throws on text it cannot read.
        return value == null ? def : android.graphics.Color.parseColor(value);
    }
}
