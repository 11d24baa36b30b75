/*
 * Stacks a placeholder ImageView and an AsyncImageView at full size in a frame, with the loaded
 * view on top because it is added second. The AsyncImageView calls onLoadingEnded when its bitmap
 * is ready. That callback fades the loaded view in over 300 ms and hides the placeholder.
 * showDefaultImageWithoutAnimation puts the pair back in the placeholder state.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a placeholder image until its AsyncImageView has loaded, then fades the loaded image in.
 */
public class AsyncAnimImageView extends FrameLayout implements AsyncImageView.OnImageViewLoadListener {

    private ImageView defaultImageView;
    private AsyncImageView asyncImageView;

    public AsyncAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        defaultImageView = new ImageView(getContext());
        asyncImageView = new AsyncImageView(getContext());
        asyncImageView.setOnImageViewLoadListener(this);
        addView(defaultImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(asyncImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showDefaultImageWithoutAnimation();
    }

    public ImageView getDefaultImageView() {
        return defaultImageView;
    }

    public AsyncImageView getAsyncImageView() {
        return asyncImageView;
    }

    /**
     * Shows the placeholder at once and hides the loaded image.
     */
    public void showDefaultImageWithoutAnimation() {
        // Cancels a running fade-in so it cannot make the hidden view opaque again.
        asyncImageView.animate().cancel();
        asyncImageView.setImageDrawable(null);
        asyncImageView.setVisibility(View.INVISIBLE);
        defaultImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingEnded(AsyncImageView view, Bitmap image) {
        // Alpha is zeroed before the view becomes visible, so the image does not flash at full
        // opacity before the fade starts.
        asyncImageView.setAlpha(0f);
        asyncImageView.setVisibility(View.VISIBLE);
        asyncImageView.animate().alpha(1f).setDuration(300);
        defaultImageView.setVisibility(View.INVISIBLE);
    }
}
