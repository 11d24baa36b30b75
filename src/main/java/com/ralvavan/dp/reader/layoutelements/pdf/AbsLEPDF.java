package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationSelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfo;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * The base of the PDF page elements: a thumbnail image below a {@link TileView} that renders the
 * page at the element's scale. It maps the element lifecycle onto preload, load, stopLoading,
 * unload and release, and hands the page's scale (the zoom as scaleFactor, the page-to-screen fit
 * as baseScale) on to the tiles.
 */
public abstract class AbsLEPDF<T extends LayoutElementDescription> extends LayoutElement<T> {

    protected TileView tileView;
    protected T layoutDescription;
    /**
     * Zoom of the parent. Tiles render at scaleFactor * baseScale.
     */
    protected double scaleFactor = 1;
    protected double baseScale = 1;
    /**
     * True: the tiles show as soon as the content loads; false: once the subclass tells that its
     * data source is ready ({@link #onDataSourceReady()}).
     */
    protected boolean showWhenLoaded = true;
    protected ImageView thumbnailImageView;
    protected Bitmap previewBitmap;

    private EventWellListener<?> eventWellListener;
    private AnnotationOverlay annotationOverlay;

    public AbsLEPDF(Context context, TileView tileView) {
        super(context);
        this.tileView = tileView;
        thumbnailImageView = new ImageView(context);
        thumbnailImageView.setScaleType(ImageView.ScaleType.FIT_START);
        // The thumbnail is added first, so the tiles draw over it.
        addView(thumbnailImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tileView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Refreshed whenever a description is set.
        layoutDescription = getLayoutElementDescription();
    }

    /**
     * Shows the tiles now or keeps them hidden until the data source is ready, as showWhenLoaded
     * says.
     */
    protected void applyLayout() {
        // INVISIBLE rather than GONE: the tile view stays laid out while hidden.
        tileView.setVisibility(showWhenLoaded ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Loads what must be there before the page shows, on the calling thread.
     */
    public void preload() {
    }

    /**
     * Starts loading the content; with showWhenLoaded the data source is already set, so the
     * content is ready at once.
     */
    public void load() {
        // Without showWhenLoaded, the subclass must call onDataSourceReady itself; until then the
        // element never reports loaded.
        if (showWhenLoaded) onDataSourceReady();
    }

    /**
     * Stops the loading under way.
     */
    public void stopLoading() {
    }

    /**
     * Gives back the memory of the content shown; it loads again on the next load.
     */
    public void unload() {
        // Only the tiles are freed; the thumbnail stays until release.
        tileView.releaseTiles();
    }

    /**
     * Lets go of everything the element holds.
     */
    public void release() {
        tileView.releaseTiles();
        thumbnailImageView.setImageBitmap(null);
        previewBitmap = null;
    }

    /**
     * Draws the page again.
     */
    public void refresh() {
        tileView.invalidate();
    }

    /**
     * @return the bytes of the content held
     */
    protected long getContentSize() {
        return 0;
    }

    /**
     * Called on the UI thread once the tiles' data source is set: the tiles show and the content
     * is loaded.
     */
    protected void onDataSourceReady() {
        // The tiles show here whatever showWhenLoaded is.
        tileView.setVisibility(View.VISIBLE);
        tileView.invalidate();
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * @param canTransitionElement true while the page moves in a page transition
     */
    public void onTransitionChanged(boolean canTransitionElement) {
    }

    /**
     * Nothing of a PDF page is cut out into a marker.
     */
    public void extractRect(Constants.Rect rectToExtract, Constants.Rect markerRect) {
    }

    /**
     * Runs the action, as {@link #dispatchAction(AveActionDescription)}.
     */
    public void performAction(AveActionDescription action) {
        dispatchAction(action);
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        updateScale();
    }

    @Override
    protected void onScaleApplied() {
        super.onScaleApplied();
        updateScale();
    }

    private void updateScale() {
        scaleFactor = getParentScale();
        baseScale = screenFitScale;
        // For example, zoom 2 and fit 0.5 render the tiles at 1.0, with scale factor 2.
        tileView.setCurrentScale((float) (scaleFactor * baseScale), (float) scaleFactor);
    }

    @Override
    protected long computeMemorySize() {
        return getContentSize();
    }

    @Override
    public void onLoadContent() {
        // Preload runs before load, on the same thread.
        preload();
        load();
    }

    /**
     * Shows the page's saved annotations, once the page is laid out (the page may start during a
     * layout pass, which would not lay the new layer out).
     */
    @Override
    public void onStartContent() {
        post(new Runnable() {
            @Override
            public void run() {
                getAnnotationOverlay();
            }
        });
    }

    /**
     * Puts the annotation layer over the page the first time, when the reader has a selection
     * manager; it loads the page's saved annotations.
     *
     * @return the annotation layer of the page, or null when there is no selection manager
     */
    public AnnotationOverlay getAnnotationOverlay() {
        AnnotationSelectionManager manager = AnnotationSelectionManager.getInstance();
        // The layer is created once and kept. With no manager the call returns null and tries
        // again next time.
        if (annotationOverlay == null && manager != null) {
            SelectionInfo info = manager.getViewProvider().createSelectionInfo(this);
            annotationOverlay = new AnnotationOverlay(getContext(), info, manager);
            addView(annotationOverlay, annotationOverlay.getOverlayLayoutParams());
            // The layer is added before its display context is set.
            annotationOverlay.setDisplayContext(info);
        }
        return annotationOverlay;
    }

    @Override
    public void onDisplayContent() {
    }

    @Override
    public void onPauseContent() {
    }

    @Override
    public void onUnloadContent() {
        // Loading stops before the tiles are released.
        stopLoading();
        unload();
    }

    @Override
    public void onReleaseContent() {
        release();
    }

    @Override
    public EventWellListener<?> getEventWellListener() {
        // Created on first use, one per element.
        if (eventWellListener == null) eventWellListener = new LEPDFGestureHandler(this);
        return eventWellListener;
    }
}
