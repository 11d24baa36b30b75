/*
 * Image button that switches between a default and a selected bitmap, optionally with a tinted
 * overlay bitmap and a highlight frame that fades out. The lifecycle callbacks drive the bitmap
 * wrappers: onLoadContent creates and preloads them, onDisplayContent loads them, onUnloadContent
 * unloads them and onReleaseContent destroys them. Each wrapper reports back through onValidBitmap
 * or onInvalidBitmap, which choose the bitmap to show and recompute the load state. A static table
 * shared by all instances maps a channel to its toggled button, so toggling one button on a
 * channel untoggles the one before it, as in a radio group.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ColorChannelListener;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.Hashtable;

public class LEToggleButton extends LayoutElement<LEToggleButtonDescription> implements ColorChannelListener,
        BitmapWrapper.BitmapWrapperListener {

    /**
     * These wrappers stay null when the description has no such image, so each use checks for null
     * first.
     */
    private BitmapWrapper defaultImageWrapper;
    private BitmapWrapper selectedImageWrapper = null;
    private BitmapWrapper overlayImageWrapper = null;
    private ImageView imageView;
    private LEToggleButtonEventListener eventWellListener;
    /**
     * Shared by every instance and keyed by channel, it holds at most one toggled button per
     * channel; channel -1 is never stored, and entries leave only through unregisterButton, called
     * from onReleaseContent.
     */
    private static Hashtable<Integer, LEToggleButton> selectedButtons = new Hashtable<Integer, LEToggleButton>();

    /**
     * Paints the overlay bitmap; its color filter and transfer mode come from the description, and
     * the color filter is replaced on each matching color channel event.
     */
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Non-null only when the description asks for highlighting, since onLoadContent is the only
     * place that creates it.
     */
    private HighlightView highlightView;

    /**
     * The listener and the image view are built here, before any description content exists;
     * everything that depends on the description waits for onLoadContent.
     */
    public LEToggleButton(Context context) {
        super(context);
        eventWellListener = new LEToggleButtonEventListener(this);
        initImageView();
    }

    protected void initImageView() {
        imageView = new ImageView(getContext());
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        // FIT_CENTER scales the bitmap to fit inside the element while keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    /**
     * The drawable is swapped later through the element's handler rather than inside the caller,
     * and each call wraps the bitmap in a new ColorOverlayDrawable so the overlay is drawn above
     * it.
     */
    protected void setDisplayedBitmap(final Bitmap b) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                imageView.setImageDrawable(new ColorOverlayDrawable(getResources(), b));
            }
        });

    }

    /**
     * Tints only the drawable shown at the time; with no drawable yet nothing happens, and a
     * bitmap shown later arrives in a new drawable without this tint.
     */
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setColorFilter(color, mode);
            imageView.invalidate();
        }
    }

    public void clearColorFilter() {
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setColorFilter(null);
            imageView.invalidate();
        }
    }

    @Override
    public EventWellListener<?> getEventWellListener() {
        return eventWellListener;
    }

    /**
     * Toggling on registers the button first, which may untoggle another button on the same
     * channel. It then shows the selected bitmap when a selected wrapper exists, and falls back to
     * the default bitmap only when there is none. A selected wrapper that is not loaded yet leaves
     * the image unchanged. Toggling off shows the default bitmap but keeps the channel entry.
     */
    public void setToggled(boolean toggled) {
        if (toggled) {
            registerButton(layoutElementDescription.getChannel(), this);
            if (selectedImageWrapper != null) {
                if (selectedImageWrapper.loaded()) {
                    setDisplayedBitmap(selectedImageWrapper.get());
                }
            }
            else if (defaultImageWrapper != null && defaultImageWrapper.loaded()) {
                setDisplayedBitmap(defaultImageWrapper.get());
            }
        }
        else if (defaultImageWrapper != null && defaultImageWrapper.loaded()) {
            setDisplayedBitmap(defaultImageWrapper.get());
        }
    }

    /**
     * Example: A and B share channel 3 and A is stored. Toggling B calls A.setToggled(false), so A
     * shows its default bitmap, and then B is stored. Re-toggling the stored button skips the
     * untoggle, and channel -1 opts out of grouping.
     */
    protected static void registerButton(int channel, LEToggleButton b) {
        if (channel != -1) {
            if (selectedButtons.get(channel) != null && selectedButtons.get(channel) != b) {
                selectedButtons.get(channel).setToggled(false);
            }

            selectedButtons.put(channel, b);
        }
    }

    /**
     * The entry is removed only when this button is the one stored, so releasing a button never
     * clears another button's selection on the same channel.
     */
    protected static void unregisterButton(int channel, LEToggleButton b) {
        if (channel != -1) {
            if (selectedButtons.get(channel) != null && selectedButtons.get(channel) == b) {
                selectedButtons.remove(channel);
            }
        }
    }

    /**
     * Only creates and preloads the wrappers; the images are loaded for display in
     * onDisplayContent. The state set to Loading here is moved on by updateLoadState from the
     * bitmap callbacks.
     */
    @Override
    public void onLoadContent() {
        if (layoutElementDescription.getDefaultImage() != null) {
            defaultImageWrapper = new BitmapWrapper(getContext(), layoutElementDescription.getDefaultImage()
                    .getAbsoluteFilePath(), this);
            defaultImageWrapper.preload();
        }

        if (layoutElementDescription.getSelectedImage() != null) {
            selectedImageWrapper = new BitmapWrapper(getContext(), layoutElementDescription.getSelectedImage()
                    .getAbsoluteFilePath(), this);
            selectedImageWrapper.preload();
        }

        if (layoutElementDescription.getColorOverlay() != null
                && layoutElementDescription.getColorOverlay().getOverlay() != null) {
            // Registers for color channel events only when there is an overlay image;
            // onReleaseContent removes the listener whenever any color overlay is set.
            DispatchListenersManager.getInstance().addListener(ColorChannelListener.class, this);

            // Initial tint: SRC_ATOP puts the description color over the overlay's own pixels
            // only, and the xfermode then blends the result onto the button with the description's
            // blend mode.
            overlayPaint.setColorFilter(new PorterDuffColorFilter(layoutElementDescription.getColorOverlay()
                    .getColor(), PorterDuff.Mode.SRC_ATOP));
            overlayPaint.setXfermode(new PorterDuffXfermode(layoutElementDescription.getColorOverlay()
                    .getBlendMode()));
            if (Build.VERSION.SDK_INT < 11) {
                overlayPaint.setAlpha(192);
            }
            overlayImageWrapper = new BitmapWrapper(getContext(), layoutElementDescription.getColorOverlay()
                    .getOverlay().getAbsoluteFilePath(), this);
            overlayImageWrapper.preload();
        }

        //if the buttons have to be highlighted.
        if (layoutElementDescription.needHighlight()) {
            highlightView = new HighlightView(getContext());
            LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            highlightView.setLayoutParams(params);

            // Posted through the handler; being added after imageView, the highlight sits above it
            // in child order.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    addView(highlightView);
                }
            });

        }

        setLoadContentState(Status.LoadState.Loading);
    }

    /**
     * Each load ends in onValidBitmap or onInvalidBitmap, and the highlight's fade-out timer
     * starts here.
     */
    @Override
    public void onDisplayContent() {
        if (defaultImageWrapper != null) {
            defaultImageWrapper.load();
        }

        if (selectedImageWrapper != null) {
            selectedImageWrapper.load();
        }

        if (overlayImageWrapper != null) {
            overlayImageWrapper.load();
        }

        if (highlightView != null) {
            highlightView.scheduleHide();
        }

    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onPauseContent() {

    }

    /**
     * The wrappers are unloaded but kept, so a later display can load them again; cancelHide makes
     * the highlight fully visible again for that display.
     */
    @Override
    public void onUnloadContent() {
        if (defaultImageWrapper != null) {
            defaultImageWrapper.unload();
        }

        if (selectedImageWrapper != null) {
            selectedImageWrapper.unload();
        }

        if (overlayImageWrapper != null) {
            overlayImageWrapper.unload();
        }

        if (highlightView != null) {
            highlightView.cancelHide();
        }

    }

    /**
     * Destroys the wrappers and frees the channel slot only if this button holds it; the highlight
     * view stays attached.
     */
    @Override
    public void onReleaseContent() {
        unregisterButton(layoutElementDescription.getChannel(), this);

        if (layoutElementDescription.getColorOverlay() != null) {
            DispatchListenersManager.getInstance().removeListener(ColorChannelListener.class, this);
        }

        if (defaultImageWrapper != null) {
            defaultImageWrapper.destroy();
        }

        if (selectedImageWrapper != null) {
            selectedImageWrapper.destroy();
        }

        if (overlayImageWrapper != null) {
            overlayImageWrapper.destroy();
        }

    }

    @Override
    public void onShow() {

        if (defaultImageWrapper != null) {
            defaultImageWrapper.pause();
        }

        if (selectedImageWrapper != null) {
            selectedImageWrapper.pause();
        }

        if (overlayImageWrapper != null) {
            overlayImageWrapper.pause();
        }

    }

    @Override
    public void onHide() {
        if (defaultImageWrapper != null) {
            defaultImageWrapper.resume();
        }

        if (selectedImageWrapper != null) {
            selectedImageWrapper.resume();
        }

        if (overlayImageWrapper != null) {
            overlayImageWrapper.resume();
        }

    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {

        // With no overlay, the first bitmap to load that matches the initial state is shown at
        // once; a button selected with no selected image shows its default one.
        BitmapWrapper selectedShown = selectedImageWrapper != null ? selectedImageWrapper : defaultImageWrapper;
        // Without an overlay, only the wrapper that matches the initial state toggles. Example:
        // initially selected with both images; the default bitmap arriving first does nothing, and
        // the selected bitmap arriving calls setToggled(true).
        if (overlayImageWrapper == null) {
            if (layoutElementDescription.isInitialySelected() && bitmapWrapper == selectedShown) {
                setToggled(true);
            }
            else if (!layoutElementDescription.isInitialySelected() && bitmapWrapper == defaultImageWrapper) {
                setToggled(false);
            }
        }
        else if (overlayImageWrapper.loaded()) {
            // With an overlay, nothing is shown until both the overlay and the needed image are
            // loaded; whichever callback arrives last does the toggle.
            if (layoutElementDescription.isInitialySelected() && selectedShown != null
                    && selectedShown.loaded()) {
                setToggled(true);
            }
            else if (!layoutElementDescription.isInitialySelected() && defaultImageWrapper != null
                    && defaultImageWrapper.loaded()) {
                setToggled(false);
            }
        }

        // Runs for every delivered bitmap, so the element reaches Loaded once no wrapper still
        // reports loading.
        updateLoadState();

    }

    /**
     * Starts at Loaded and switches to Loading if any existing wrapper is still loading; absent
     * wrappers count as done. Example: default loaded and overlay still loading gives Loading.
     */
    private void updateLoadState() {
        Status.LoadState toSet = Status.LoadState.Loaded;

        // An image that failed is no longer loading.
        toSet = defaultImageWrapper != null && defaultImageWrapper.isLoading() ? Status.LoadState.Loading : toSet;

        toSet = selectedImageWrapper != null && selectedImageWrapper.isLoading() ? Status.LoadState.Loading : toSet;

        toSet = overlayImageWrapper != null && overlayImageWrapper.isLoading() ? Status.LoadState.Loading : toSet;

        setLoadContentState(toSet);
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable e) {
        // A failed bitmap blanks the image; the element's loading ends as for a loaded one.
        imageView.setImageResource(android.R.color.transparent);
        updateLoadState();

    }

    /**
     * Only the overlay's own channel retints, and the next draw of the current drawable uses the
     * new color. This is reached only after registration in onLoadContent, which requires a color
     * overlay, so getColorOverlay is non-null here.
     */
    @Override
    public void onColorChannelChanged(int colorConstant, final int channelColor) {
        if (colorConstant == layoutElementDescription.getColorOverlay().getColorChannel()) {
            overlayPaint.setColorFilter(new PorterDuffColorFilter(channelColor, PorterDuff.Mode.SRC_ATOP));
            imageView.invalidate();
        }
    }

    /**
     * Draws the button bitmap and then the overlay bitmap above it with overlayPaint; the overlay
     * rectangle is worked out again only after a bounds change.
     */
    private class ColorOverlayDrawable extends BitmapDrawable {

        private Rect overlayBounds = new Rect();
        private boolean boundsDirty = true;

        public ColorOverlayDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);

            // On hardware-accelerated devices from API 11, the enclosing element is switched to a
            // software layer, so the software renderer draws the overlay's transfer mode.
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 1000 && isHardwareAccelerated()) {
                LEToggleButton.this.setLayerType(LAYER_TYPE_SOFTWARE, null);
            }

        }

        @Override
        public void draw(Canvas canvas) {
            // Skip drawing a recycled bitmap, the overlay is still drawn
            if (!this.getBitmap().isRecycled()) {
                super.draw(canvas);
            }

            if (overlayImageWrapper != null && overlayImageWrapper.loaded()) {
                // Gravity.apply places the overlay at its natural size inside the drawable bounds
                // using the drawable's gravity; the result stays cached in overlayBounds until
                // onBoundsChange marks it dirty.
                if (boundsDirty) {
                    copyBounds(overlayBounds);
                    Gravity.apply(getGravity(), overlayImageWrapper.get().getWidth(), overlayImageWrapper.get()
                            .getHeight(), getBounds(), overlayBounds);
                    boundsDirty = false;
                }

                // A null source rectangle draws the whole overlay bitmap, scaled into
                // overlayBounds.
                canvas.drawBitmap(overlayImageWrapper.get(), null, overlayBounds, overlayPaint);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            boundsDirty = true;
        }

    }

    // Shape drawable with a fill paint and a stroke paint.
    public class HighlightShapeDrawable extends ShapeDrawable {

        /**
         * fillPaint is the ShapeDrawable's own paint, which onDraw receives as paint; strokePaint
         * copies it and draws only the outline, 1 pixel black until the setters change it.
         */
        Paint fillPaint = getPaint();
        Paint strokePaint;

        public HighlightShapeDrawable(Shape s) {
            super(s);
            strokePaint = new Paint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1);
            strokePaint.setARGB(255, 0, 0, 0);

            // Drawables have no setWillNotDraw, so this call reaches the enclosing LEToggleButton
            // and lets that view draw.
            setWillNotDraw(false);
        }

        /**
         * Fill first and then the outline, so the border stays on top.
         */
        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            shape.draw(canvas, paint);
            shape.draw(canvas, strokePaint);
        }

        /**
         * Maps 0..1 to 0..255 with rounding: 0.5 gives (int) 128.0 = 128.
         */
        public void setFillAlpha(float alpha) {
            fillPaint.setAlpha((int) (255.0F * alpha + 0.5F));
        }

        public void setFillColor(int color) {
            fillPaint.setColor(color);
        }

        public void setStrokeColor(int color) {
            strokePaint.setColor(color);
        }

        public void setStrokeWidth(int width) {
            strokePaint.setStrokeWidth(width);
        }
    }

    @SuppressLint("NewApi")
    private class HighlightView extends View {
        private HighlightShapeDrawable highlightDrawable;
        /**
         * Field initializers run before the constructor body, so the constructor already sees
         * this; the description must be set by the time onLoadContent creates the view.
         */
        LinkHighlighter linkHighlighter = layoutElementDescription.getParentPage().getReaderSettings()
                .getLinkHighlighter();

        public HighlightView(Context context) {
            super(context);

            if (linkHighlighter != null) {
                //highlight type
                if (linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                    HighlightStyle style = linkHighlighter.get(LinkHighlighter.HighlightType.HIGHLIGHT);
                    if (style != null) {
                        highlightDrawable = new HighlightShapeDrawable(new RectShape());
                        highlightDrawable.setFillColor(style.getColor());
                        highlightDrawable.setFillAlpha(style.getAlpha());
                        highlightDrawable.setStrokeColor(style.getBorderColor());
                        highlightDrawable.setStrokeWidth(style.getThickness());

                        // Rounds half up, so a padding of 2.5 gives 3 on every side.
                        int h = (int) (style.getPadding() + 0.5);
                        Rect padding = new Rect(h, h, h, h);
                        highlightDrawable.setPadding(padding);
                    }
                    //underline type
                }
                else if (linkHighlighter.getType().equals(LinkHighlighter.HighlightType.UNDERLINE)) {
                    HighlightStyle style = linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
                    if (style != null) {
                        highlightDrawable = new HighlightShapeDrawable(new RectShape());
                        // A zero-alpha fill leaves only the outline visible.
                        highlightDrawable.setFillAlpha(0);
                        highlightDrawable.setStrokeColor(style.getBorderColor());
                        highlightDrawable.setStrokeWidth(style.getThickness());

                        int h = (int) (style.getPadding() + 0.5);
                        Rect padding = new Rect(h, h, h, h);
                        highlightDrawable.setPadding(padding);
                    }
                }
            }
            setWillNotDraw(false);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // No drawable is built for a type without a style.
            if (linkHighlighter != null && highlightDrawable != null) {
                //highlight property is not transparent, the size of drawable should be same with its bounds of relative view.
                if (linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                    // The drawable exists only for the highlight and underline types, so the else
                    // branch below always handles the underline, whose style was non-null when the
                    // drawable was built.
                    highlightDrawable.setBounds(0, 0, getWidth(), getHeight());
                    //underline property is transparent,  the size of drawable should be set at the bottom of its relative view.
                }
                else {
                    HighlightStyle style = linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
                    // Example: height 40 and thickness 2 give bounds from y 38 to 40, a strip at
                    // the bottom as tall as the stroke.
                    highlightDrawable.setBounds(0, getHeight() - style.getThickness(), getWidth(), getHeight());
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {

            super.draw(canvas);
            if (highlightDrawable != null) {
                highlightDrawable.draw(canvas);
            }

        }

        /**
         * The display duration is multiplied by 1000 for postDelayed's milliseconds: 2 gives a
         * 2000 ms delay before the fade. Persistent highlights never hide.
         */
        public void scheduleHide() {
            if (linkHighlighter != null && !linkHighlighter.isPersistence()) {
                handler.postDelayed(hideRunnable, linkHighlighter.getDisplayDuration() * 1000);
            }

        }

        /**
         * Drops any pending hide and restores full visibility, so the next display starts visible.
         */
        public void cancelHide() {
            if (linkHighlighter != null && !linkHighlighter.isPersistence()) {
                handler.removeCallbacks(hideRunnable);
                if (Build.VERSION.SDK_INT >= 11) {
                    setAlpha(1.0F);
                }
                else {
                    setVisibility(View.VISIBLE);
                }
            }
        }

        private Runnable hideRunnable = new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 11) {
                    // Fades over 500 ms on API 11 and later; older versions hide at once.
                    animate().alpha(0).setDuration(500);
                }
                else {
                    setVisibility(View.GONE);
                }
            }
        };

    }
}
