package com.ralvavan.dp.reader.model;

import android.graphics.Path;

import java.io.Serializable;
import java.util.Map;

/**
 * How a layout element is animated: over a duration, after a delay, along an optional path (page
 * units), scaled about a pivot (fractions of the element) and faded in (alpha 1) or out (alpha
 * 2); easing 0 linear, 1 quadratic in, 2 out, 3 in and out.
 */
public class AnimationDescription implements Serializable {

    /**
     * Defaults, kept when the attribute is missing: duration 1000, pivot at the centre, no scale.
     */
    private long duration = 1000;
    private long delay;
    private boolean looped;
    private boolean reversed;
    private int easing;
    private boolean autoPlay = true;
    private int alphaAnimType;
    private String pathPoints;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float offsetX = 0.5f;
    private float offsetY = 0.5f;
    /**
     * Built on demand from pathPoints and not serialized, so a deserialized copy builds it again.
     */
    private transient Path path;

    /**
     * Reads the attributes of an animation element; path is "x,y x,y ..." in page units.
     */
    public void readAttributes(Map<String, String> a) {
        if (a.containsKey("duration")) duration = Constants.parseInt(a.get("duration"));
        if (a.containsKey("delay")) delay = Constants.parseInt(a.get("delay"));
        // These are reset on every read: a missing loop, reverse, easing or alpha means off or 0,
        // while duration, delay, autoPlay, scale and offset keep their last value.
        looped = Constants.parseBoolean(a.get("loop"));
        reversed = Constants.parseBoolean(a.get("reverse"));
        easing = Constants.parseInt(a.get("easing"));
        if (a.containsKey("autoPlay")) autoPlay = Constants.parseBoolean(a.get("autoPlay"));
        alphaAnimType = Constants.parseInt(a.get("alpha"));
        pathPoints = a.get("path");
        // Float.parseFloat throws on bad text, unlike the integer attributes, which fall back to
        // 0.
        if (a.containsKey("scaleX")) scaleX = Float.parseFloat(a.get("scaleX"));
        if (a.containsKey("scaleY")) scaleY = Float.parseFloat(a.get("scaleY"));
        if (a.containsKey("offsetX")) offsetX = Float.parseFloat(a.get("offsetX"));
        if (a.containsKey("offsetY")) offsetY = Float.parseFloat(a.get("offsetY"));
    }

    public long getDuration() {
        return duration;
    }

    public long getDelay() {
        return delay;
    }

    public boolean isLooped() {
        return looped;
    }

    public boolean isReversed() {
        return reversed;
    }

    public int getEasing() {
        return easing;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getAlphaAnimType() {
        return alphaAnimType;
    }

    /**
     * @return the path, relative to the element's start, or null
     */
    public synchronized Path getPath() {
        // Built once; synchronized so that two threads never build it at the same time. A null or
        // blank path gives null.
        if (path == null && pathPoints != null && pathPoints.trim().length() > 0) {
            path = new Path();
            // "0,0 10,5" gives a move to 0,0 and a line to 10,5; a point without a comma throws.
            String[] points = pathPoints.trim().split("\\s+");
            for (int i = 0; i < points.length; i++) {
                String[] xy = points[i].split(",");
                float x = Float.parseFloat(xy[0]);
                float y = Float.parseFloat(xy[1]);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
        }
        return path;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
