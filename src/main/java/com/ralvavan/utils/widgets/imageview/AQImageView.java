package com.ralvavan.utils.widgets.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * An ImageView with an optional decorator drawn over its image.
 */
public class AQImageView extends ImageView {

    /**
     * Draws over an image view.
     */
    public interface ImageDecorator {
        void draw(Canvas canvas, ImageView view);
    }

    private ImageDecorator decorator;

    /**
     * The decorator starts out null, so the view draws only its image until one is set.
     */
    public AQImageView(Context context) {
        super(context);
    }

    public void setImageDecorator(ImageDecorator decorator) {
        this.decorator = decorator;
        // Redraws at once so a new decorator, or its removal with null, shows without waiting for
        // another change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the decorator paints over it rather than under it.
        super.onDraw(canvas);
        if (decorator != null) decorator.draw(canvas, this);
    }
}
