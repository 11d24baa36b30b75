/*
 * Routes reader gestures (long press, tap, scale, touch up) to the annotation overlay of the PDF
 * view under the touch point, and keeps a current page item whose file must be opened and its text
 * loaded before a selection can start. Long press and tap on an annotation bind that overlay
 * through a weak reference and select the item at the point. They then either feed a synthetic
 * MotionEvent to the overlay's selection detector or, while a load runs, park it in lastEvent.
 * When the background load reports the file opened, a runnable on the main thread replays the
 * parked event and shows the cursors. A SelectionActionHandler drives the action menu and calls
 * back here to update or clear the overlay.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.actions.ActionState;
import com.ralvavan.dp.reader.layoutelements.pdf.actions.SelectionActionHandler;
import com.ralvavan.dp.reader.layoutelements.pdf.actions.SelectionActionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.actions.SelectionActionMenu;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionFinder.QuadFinder;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionFinder.VerticalFinder;
import com.ralvavan.dp.reader.layoutelements.pdf.store.AnnotationStoreTasks;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfDocumentWrapper;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfDocumentWrapper.PageListener;
import com.ralvavan.utils.os.Task;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnnotationSelectionManager {

    /**
     * Holder for one gesture; handleGesture reads only its type and its screen point.
     */
    public static class GestureEvent {
        public GestureEvent(GestureType p_type, MotionEvent p_event, Point p_point) {
            type = p_type;
            event = p_event;
            point = p_point;
        }

        public GestureType type;
        public MotionEvent event;
        public Point point;
    }

    /**
     * Overwritten by each constructor call and returned by getInstance.
     */
    private static AnnotationSelectionManager instance = null;
    /**
     * Page item last accepted by updateCurrent; its ref id is compared with the path of the open
     * document to decide whether a reload is needed.
     */
    private SelectionInfo currentItem;
    /**
     * True from loadCurrent until the background load reports the file opened; while set, gestures
     * park their event in lastEvent instead of forwarding it.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set by startLoading when the shared document switches away from the current item's file
     * during work on an annotation; cleared together with loading after the reload.
     */
    private AtomicBoolean pending = new AtomicBoolean(false);
    /**
     * Synthetic event held back while loading; applyPendingSelection replays it and then nulls it.
     */
    private MotionEvent lastEvent;
    private AnnotationStoreTasks documentModel;

    /**
     * True between beginScale and endScale; it blocks long-press selection and the load step in
     * selectItem.
     */
    private boolean scaling = false;
    /**
     * Set when an existing annotation is opened for editing, reset by clearOverlay.
     */
    private boolean editing = false;
    /**
     * Overlay currently bound, or null when none is bound; most methods check both the reference
     * and its referent, since the view may have been collected.
     */
    private WeakReference<AnnotationOverlay> overlayRef;

    private SelectionActionHandler actionController;

    private SelectionDocument selectionCache;

    private SelectionEngine selectionHandler;

    private SelectionViewProvider viewProvider;

    private PageListener tileListener;

    /**
     * onFileOpened runs on the background task, so the replay is posted through this runnable to
     * touch views on the main thread.
     */
    private Runnable postRunnable;

    public AnnotationSelectionManager(SelectionViewProvider p_viewProvider) {
        documentModel = new AnnotationStoreTasks(p_viewProvider.getContext());
        postRunnable = new Runnable() {
            @Override
            public void run() {
                applyPendingSelection();
            }
        };
        selectionCache = new PdfTextSelection(PdfDocumentWrapper.getInstance(), null);
        selectionHandler = new DefaultSelectionEngine(selectionCache, null);
        viewProvider = p_viewProvider;
        QuadFinder quadFinder = new SelectionFinder.QuadFinder();
        VerticalFinder verticalFinder = new SelectionFinder.VerticalFinder();
        selectionHandler.addFinder(quadFinder);
        selectionHandler.addFinder(verticalFinder);
        // When the shared document is about to switch to another file than the current item's, a
        // reload is flagged; when a file then opens while flagged, the current item is reloaded
        // with force.
        tileListener = new PageListener() {

            @Override
            public void onFileOpened(String p_fileUri) {
                if (pending.get()) {
                    reloadSelection();
                }
            }

            @Override
            public void onFileChanging(String p_fileUri, String p_newFileUri, boolean p_restoreView) {
                if (currentItem != null && !currentItem.getRefId().equals(p_newFileUri)) {
                    startLoading();
                }
            }
        };

        // Registered on the shared wrapper for the life of the manager; release removes it again.
        PdfDocumentWrapper.getInstance().addListener(tileListener);

        actionController = new SelectionActionHandler(
                new SelectionActionListener() {

                    @Override
                    public void onSelectionActionsShown() {
                        Toast.makeText(overlayRef.get().getContext(), "Copied",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSelectionActionsHidden() {
                        // Puts the handler's working annotation back on the overlay and redraws
                        // it.
                        if (hasWorkingAnnotation()) {
                            overlayRef.get().setWorkingAnnotation(
                                    actionController.getWorkingAnnotation());
                            overlayRef.get().invalidate();
                        }
                    }

                    @Override
                    public void onAnnotationSaved(Annotation markup, Boolean postResult) {
                        if (postResult
                                && hasWorkingAnnotation()
                                && markup instanceof AnnotationElement) {
                            overlayRef.get()
                                    .removeAnnotation((AnnotationElement) markup);
                        }
                    }

                    @Override
                    public void onAnnotationDeleted(Annotation markup) {
                        if (hasWorkingAnnotation()) {
                            overlayRef.get().deleteAnnotation(markup);
                            // dropped, so that cancelEditing does not save the deleted one again
                            overlayRef.get().setWorkingAnnotation(null);
                        }
                        cancelEditing();
                    }

                    @Override
                    public void onAnnotationRemoved(Annotation markup) {
                        // Editing is cancelled only when an action mode is open and there is a
                        // working annotation.
                        if (actionController.getActionMode() != null
                                && actionController.getWorkingAnnotation() != null) {
                            cancelEditing();
                        }
                    }
                }, p_viewProvider, selectionCache, documentModel);

        instance = this;
    }

    /**
     * Stops listening to the PDF engine; called when the reader that made this manager ends.
     */
    public void release() {
        PdfDocumentWrapper.getInstance().removeListener(tileListener);
    }

    public static AnnotationSelectionManager getInstance() {
        return instance;
    }

    /**
     * Needs a live overlay because loadCurrent dereferences overlayRef; force reloads even when
     * the wrapper already reports the item's file as open.
     */
    private void reloadSelection() {
        if (pending.get() && !loading.get() && currentItem != null
                && overlayRef != null && overlayRef.get() != null) {
            loadCurrent(true);
        }
    }

    /**
     * Runs once per pending cycle; the detector waits in LOADING_CONTEXT with cursors hidden until
     * the replay after the reload.
     */
    private void startLoading() {
        if (!pending.get() && hasWorkingAnnotation()) {
            pending.set(true);
            overlayRef.get().getSelectionDetector()
                    .setState(SelectionStateType.LOADING_CONTEXT);
            overlayRef.get().hideCursors();
        }
    }

    @SuppressWarnings("unused")
    public SelectionDocument getSelectionCache() {
        return selectionCache;
    }

    public AnnotationStoreTasks getDocumentModel() {
        return documentModel;
    }

    /**
     * Do not launch scale gesture for selection, reset all selection views invalidate
     */
    public void beginScale() {
        // Acts once per scale gesture. A selection still at LONGPRESSED is discarded and editing
        // cancelled; otherwise selection mode is only exited so that endScale can re-enter it.
        // Carets are hidden in both cases.
        if (!scaling) {
            scaling = true;
            if (overlayRef != null) {
                AnnotationOverlay lOverlay = overlayRef.get();
                if (lOverlay != null && lOverlay.getWorkingAnnotation() != null) {
                    if (lOverlay.getSelectionDetector().getState() == SelectionStateType.LONGPRESSED) {
                        lOverlay.resetWorkingAnnotation();
                        cancelEditing();
                    } else {
                        lOverlay.exitSelectionMode();
                    }
                    lOverlay.setShowCarets(false);
                }
            }
        }
    }

    /**
     * Re-enters selection mode and reselects the display context item; since scaling is now false,
     * selectItem also loads it.
     */
    public void endScale() {
        scaling = false;
        if (overlayRef != null) {
            AnnotationOverlay lOverlay = overlayRef.get();
            if (lOverlay != null && lOverlay.getWorkingAnnotation() != null) {
                lOverlay.enterSelectionMode();
                selectItem(lOverlay.getDisplayContext());
            }
        }
    }

    /**
     * Select an annotation
     *
     * @param markup Annotation to select
     */
    public void selectAnnotation(Annotation markup) {
        if (hasWorkingAnnotation()) {
            actionController.selectAnnotation(markup);
        }
    }

    /**
     * hide the current displayed overlay, clear data and action
     */
    public void cancelEditing() {
        // touchAnnotation runs only when there is a working annotation, but the action mode is
        // dismissed and the overlay unbound in every case.
        if (hasWorkingAnnotation()) {
            actionController.touchAnnotation();
        }
        actionController.dismissActionMode();
        clearOverlay();
    }

    /**
     * clear the current overlay
     */
    private void clearOverlay() {
        // Acts only while the overlay is still alive; if it was collected, overlayRef, lastEvent
        // and editing are left as they are.
        if (overlayRef != null && overlayRef.get() != null) {
            overlayRef.get().resetWorkingAnnotation();
            overlayRef = null;
            lastEvent = null;
            editing = false;
        }
    }

    public boolean hasWorkingAnnotation() {
        return overlayRef != null && overlayRef.get() != null
                && overlayRef.get().getWorkingAnnotation() != null;
    }

    /**
     * Returns false when no PDF view is under the point; otherwise it binds that view's overlay
     * and returns the result of handleTouch, which is always true.
     */
    private boolean handleDownAt(Point p_point) {
        boolean lConsumed = false;
        AbsLEPDF lPdf = findPdfAt(p_point);
        if (lPdf != null) {
            AnnotationOverlay lOverlay = lPdf.getAnnotationOverlay();
            bindOverlay(lOverlay);
            lConsumed = handleTouch(p_point, toLocalPoint(p_point, lPdf));
        }

        return lConsumed;
    }

    /**
     * The screen point selects the page item, which may start a load; the local point goes to the
     * detector. If the overlay is not ready and nothing is loading, the long press is dropped but
     * still reported as consumed.
     */
    private boolean handleTouch(Point p_absolutePoint, Point p_localPoint) {
        boolean lconsume = true;
        selectAt(p_absolutePoint);
        if (!loading.get()) {
            if (overlayRef.get().isReady()) {
                overlayRef.get().enterSelectionMode();
                overlayRef.get().getSelectionDetector()
                        .onLongPress(obtainMotionEvent(p_localPoint, MotionEvent.ACTION_DOWN));
            }
        } else {
            lastEvent = obtainMotionEvent(p_localPoint, MotionEvent.ACTION_DOWN);
        }

        return lconsume;
    }

    /**
     * @param p_overlay overlay with selected annotation
     * @param p_toEdit  Annotation to edit
     * @param p_point   in screen referential
     * @param c_local   in local referential
     * @return true if intercepted
     */
    private boolean editAnnotation(AnnotationOverlay p_overlay, AnnotationElement p_toEdit,
                                   Point p_point, Point c_local) {
        // A null element returns false. Otherwise the element is removed from the overlay's
        // annotations and made the working annotation, and the detector enters EDITING with the
        // element's stored selection. A synthetic ACTION_UP at the local point is then forwarded,
        // or parked while loading; the result is then always true.
        boolean lConsumed = false;
        if (p_toEdit == null) {
            return lConsumed;
        }
        bindOverlay(p_overlay);
        p_overlay.setWorkingAnnotation(p_toEdit);
        p_overlay.deleteAnnotation(p_toEdit);
        p_overlay.getSelectionDetector()
                .setState(SelectionStateType.EDITING);
        p_overlay.getSelectionDetector().setSelection(p_toEdit.getSelection());

        editing = true;
        selectAt(p_point);
        if (!loading.get()) {
            if (overlayRef.get().isReady()) {
                overlayRef.get().getSelectionDetector()
                        .onTouch(overlayRef.get(), obtainMotionEvent(c_local, MotionEvent.ACTION_UP));
            }
        } else {
            lastEvent = obtainMotionEvent(c_local, MotionEvent.ACTION_UP);
        }
        return true;
    }

    /**
     * Find an AnnotationElement in an annotationOverlay from a gesture point
     *
     * @param overlay AnnotationOverlay to analyse
     * @param point   gesture point in LOCAL referential
     * @return AnnotationElement
     */
    private AnnotationElement findAnnotationAt(AnnotationOverlay overlay, Point point) {
        AnnotationElement lAnnotationElement = null;
        if (overlay != null) {
            // Accepts annotations within a 10 by 10 tolerance around the local point.
            lAnnotationElement = overlay.findAnnotationAt(point, 10, 10);
        }
        return lAnnotationElement;
    }

    /**
     * Scale starts scale mode but reports not handled. Long press acts only outside scaling and
     * inside the provider's area, cancelling any current editing first. A tap on an annotation
     * opens it for editing; a tap elsewhere with a bound overlay reports handled only if a
     * selection existed, then cancels. Touch up is swallowed while loading, otherwise it goes to
     * the detector as ACTION_UP in local coordinates unless the detector is idle.
     */
    public boolean handleGesture(GestureEvent p_gesture) {
        boolean lHandled = false;
        if (p_gesture.type == GestureType.Scale) {
            beginScale();
        } else if (p_gesture.type == GestureType.LongPress) {
            if (!scaling
                    && getViewProvider().containsPoint(p_gesture.point)) {
                if (hasWorkingAnnotation()) {
                    cancelEditing();
                }
                handleDownAt(p_gesture.point);
                lHandled = true;
            }
        } else if (p_gesture.type == GestureType.SingleTapUpConfirmed) {
            if (hasAnnotationAt(p_gesture.point)) {
                if (hasWorkingAnnotation()) {
                    cancelEditing();
                }
                lHandled = editAnnotationAt(p_gesture.point);
            } else if (overlayRef != null && overlayRef.get() != null) {
                lHandled = overlayRef.get().getSelectionDetector().getSelection() != null;
                cancelEditing();
                return lHandled;
            }
        } else if (p_gesture.type == GestureType.TouchUp) {
            if (loading.get()) {
                lHandled = true;
                // Discards the parked event, so the later replay receives null.
                lastEvent = null;
            } else {
                AbsLEPDF lPdf = findPdfAt(p_gesture.point);
                if (lPdf == null || overlayRef == null) {
                    // No PDF view under the point or no bound overlay: reported as not handled.
                    return lHandled;
                }
                AnnotationOverlay lOverlay = overlayRef.get();
                if (lOverlay == null) {
                    // Bound overlay already collected: reported as handled.
                    return true;
                }
                if (overlayRef.get().getSelectionDetector().getState() != SelectionStateType.IDLE) {

                    lOverlay.getSelectionDetector()
                            .onTouch(lPdf, obtainMotionEvent(toLocalPoint(p_gesture.point, lPdf), MotionEvent.ACTION_UP));
                }
                lHandled = true;
            }

        }
        return lHandled;
    }

    /**
     * Finds the PDF view and the annotation under the screen point again; returns false if either
     * is missing, else the result of editAnnotation.
     */
    private boolean editAnnotationAt(Point p_point) {
        boolean lPress = false;
        AnnotationElement lAnnotationElement;
        AbsLEPDF lPdf = findPdfAt(p_point);

        if (lPdf == null) {
            return lPress;
        }
        lAnnotationElement = findAnnotationAt(lPdf.getAnnotationOverlay(),
                toLocalPoint(p_point, lPdf));

        if (lAnnotationElement == null) {
            return lPress;
        }

        lPress = editAnnotation(lPdf.getAnnotationOverlay(), lAnnotationElement,
                p_point, toLocalPoint(p_point, lPdf));

        return lPress;
    }

    /**
     * Returns null outside the provider's area or when no view is there; any view returned by
     * viewAt is cast to AbsLEPDF.
     */
    private AbsLEPDF findPdfAt(Point p_point) {
        AbsLEPDF lPdf = null;
        if (getViewProvider().containsPoint(p_point)) {
            View lView = viewProvider.viewAt(p_point);
            if (lView != null) {
                lPdf = (AbsLEPDF) lView;
            }
        }
        return lPdf;
    }

    private boolean hasAnnotationAt(Point p_point) {
        return getAnnotationAt(p_point) != null;
    }

    private AnnotationElement getAnnotationAt(Point p_point) {
        AnnotationElement lAnnotationElement = null;
        AbsLEPDF lPdf = findPdfAt(p_point);

        if (lPdf != null) {
            lAnnotationElement = findAnnotationAt(lPdf.getAnnotationOverlay(),
                    toLocalPoint(p_point, lPdf));
        }
        return lAnnotationElement;
    }

    /**
     * Down time is now and event time 100 ms later, at the given point with no meta state; the
     * event is not recycled here.
     */
    private MotionEvent obtainMotionEvent(Point point, int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 100, action,
                point.x, point.y, 0);
    }

    public boolean isLoading() {
        return loading.get();
    }

    public void clearCurrent() {
        currentItem = null;
    }

    /**
     * Before rebinding, a still-live previous overlay gets its working annotation reset and its
     * reference cleared. If it is the same overlay, restoreAnnotations is called and the view
     * redrawn first.
     */
    private void bindOverlay(AnnotationOverlay p_annotationOverlay) {
        if (overlayRef != null && overlayRef.get() != null) {
            if (overlayRef.get().equals(p_annotationOverlay)) {
                p_annotationOverlay.restoreAnnotations();
                p_annotationOverlay.invalidate();
            }
            overlayRef.get().resetWorkingAnnotation();
            overlayRef.clear();
        }
        overlayRef = new WeakReference<AnnotationOverlay>(p_annotationOverlay);
    }

    /**
     * Subtracts the view's screen position: point (500, 800) on a view at (100, 200) gives (400,
     * 600).
     */
    private Point toLocalPoint(Point p_absolutePoint, AbsLEPDF p_pdf) {
        int[] lViewCoordinates = new int[2];
        p_pdf.getLocationOnScreen(lViewCoordinates);

        Point lLocal = new Point(p_absolutePoint.x - lViewCoordinates[0],
                p_absolutePoint.y - lViewCoordinates[1]);

        return lLocal;
    }

    /**
     * Ignored while loading. The cache and engine are told only when the item differs from the
     * current one, and the load is skipped during scaling; loadCurrent requires a bound overlay.
     */
    public void selectItem(SelectionInfo p_item) {
        if (!isLoading()) {
            if (updateCurrent(p_item)) {
                dispatchItem(currentItem);
            }
            if (!scaling) {
                loadCurrent(false);
            }
        }
    }

    public void selectAt(Point p_point) {
        selectItem(viewProvider.itemAt(p_point));
    }

    private void loadCurrent(boolean force) {
        // Skips the reload when the item's file is already open, unless forced, and when there is
        // no current item. Requires a bound overlay.
        if (currentItem != null && (!isCurrentItem(currentItem) || force)) {
            // loading is set before the detector state changes, so gestures from here on are
            // parked.
            loading.set(true);
            overlayRef.get().getSelectionDetector()
                    .setState(SelectionStateType.LOADING_CONTEXT);
            openAndLoad(currentItem.getRefId(), currentItem.getPageNumber(),
                    new PageListener() {

                        @Override
                        public void onFileChanging(String p_fileUri, String p_newFileUri,
                                                   boolean p_restoreView) {
                        }

                        @Override
                        public void onFileOpened(String p_fileUri) {
                            // The replay is only posted, so both flags are cleared before it runs
                            // on the main thread.
                            Handler lHPost = new Handler(Looper.getMainLooper());
                            lHPost.post(postRunnable);

                            loading.set(false);
                            pending.set(false);
                        }

                    });
        }
    }

    /**
     * True only when the wrapper has a file open and its path equals the item's ref id.
     */
    private boolean isCurrentItem(SelectionInfo p_item) {
        return p_item != null && PdfDocumentWrapper.getInstance().isOpen()
                && PdfDocumentWrapper.getInstance().getFilePath().equals(p_item.getRefId());
    }

    /**
     * A null file does nothing and the listener is never called. Otherwise a task on the wrapper's
     * executor opens the file, loads the page's text and calls the listener on that background
     * thread; postExecute does nothing further.
     */
    private void openAndLoad(String p_file, final int page, final PageListener listener) {
        if (p_file != null) {
            Task lLoad = new Task(p_file) {

                @Override
                public Object doInBackground() {
                    return loadInBackground();
                }

                @Override
                public void postExecute(Object output) {
                    onLoaded((Void) output);
                }

                public Void loadInBackground() {
                    PdfDocumentWrapper.getInstance().open((String) _data);
                    PdfDocumentWrapper.getInstance().loadTextPage(page);
                    listener.onFileOpened((String) _data);
                    return null;
                }

                public void onLoaded(Void output) {
                }
            };

            PdfDocumentWrapper.getExecutor().post(lLoad);
        }
    }

    /**
     * Replays the parked event against the current item and shows the cursors; lastEvent is nulled
     * whether or not an overlay is still bound.
     */
    private void applyPendingSelection() {
        if (overlayRef != null && overlayRef.get() != null) {
            AnnotationOverlay lOverlay = overlayRef.get();
            if (lOverlay != null) {
                lOverlay.getSelectionDetector().onPageTouched(currentItem, lastEvent);
                lOverlay.showCursors();
                lastEvent = null;
            }
        } else {
            lastEvent = null;
        }
    }

    /**
     * Loads the item's file and page without touching currentItem or the loading flags; the
     * callback runs on the background task thread.
     */
    public void loadAndNotify(final SelectionInfo p_item, final SelectionLoadCallback p_view) {
        openAndLoad(p_item.getRefId(), p_item.getPageNumber(), new PageListener() {

            @Override
            public void onFileChanging(String p_fileUri, String p_newFileUri, boolean p_restoreView) {
            }

            @Override
            public void onFileOpened(String p_fileUri) {
                p_view.onItemReady(p_item);
            }
        });
    }

    /**
     * Zeroes the candidate's left and top before comparing, so currentItem always keeps zero
     * offsets; a null item returns false and leaves currentItem unchanged.
     */
    private boolean updateCurrent(SelectionInfo p_item) {
        boolean lDifferent = false;
        if (p_item != null) {
            p_item.setLeft(0);
            p_item.setTop(0);
            if (!p_item.equals(currentItem)) {
                currentItem = p_item;
                currentItem.setLeft(0);
                currentItem.setTop(0);
                lDifferent = true;
            }
        }
        return lDifferent;
    }

    /**
     * The page is pushed into the cache before the engine switches to it.
     */
    public void dispatchItem(SelectionInfo p_item) {
        selectionCache.pushPage(p_item);
        selectionHandler.setCurrentPage(p_item);
    }

    public SelectionActionMenu getSelectionActionMenu() {
        return actionController.getActionMenu();
    }

    /**
     * @return the styles of the action bar
     */
    public ActionState getActionState() {
        return actionController.getStyles();
    }

    public SelectionEngine getSelectionHandler() {
        return selectionHandler;
    }

    public SelectionViewProvider getViewProvider() {
        return viewProvider;
    }

}
