package com.ralvavan.dp.reader.model;

/**
 * How a preview image is sized: to a height or a width, in pixels, with or without upscaling.
 */
public class PreviewConstraint {

    /**
     * This is the only named type. SpreadHelper sizes to the width for any other value.
     */
    public static final int PREVIEW_CONSTRAINT_HEIGHT = 0;

    private final int type;
    private final int size;
    private final boolean allowUpscale;

    public PreviewConstraint(int type, int size, boolean allowUpscale) {
        this.type = type;
        this.size = size;
        this.allowUpscale = allowUpscale;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public boolean isUpscaleAllowed() {
        return allowUpscale;
    }
}
