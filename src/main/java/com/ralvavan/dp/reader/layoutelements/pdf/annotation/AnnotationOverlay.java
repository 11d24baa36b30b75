/*
 * A View laid over a page that draws the page's annotations and the one being selected, and turns
 * touch gestures into that working annotation. setDisplayContext must come first: it fixes the
 * display origin, starts an asynchronous load of the page's stored annotations, and creates the
 * gesture handler and selection listener that the other selection methods use. refreshAnnotations
 * positions the loaded annotations. If one fails, it asks the host to reload selection data and
 * retries in reload mode, moving the annotations that still fail to a pending list and off the
 * page. removedAnnotations holds annotations taken off the page so commitPending can put them
 * back, and the ready flag gates drawing and reset until positioning has finished.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.annotations.Callback;
import com.ralvavan.dp.annotations.Selection;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationSelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionCursorListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfo;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfoCallback;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * View that displays the notifications for the annotations and handles the selection integration of
 * them
 * </p>
 * 
 *
 */
public class AnnotationOverlay extends View implements SelectionCursorListener
{

    /** true once the annotations have been loaded and positioned */
    private volatile boolean ready = false;


    /** whether the selection cursors are shown */
    private boolean showCarets = true;


    /**
     * Set by enterSelectionMode and cleared by exitSelectionMode.
     */
    private boolean editing = false;

    /** Custom Touch event detection **/
    private SelectionGestureHandler selectionDetector;

    /**
     * <p>
     * Custom Touch event detection
     * </p>
     * 
     *
     */
    private OnTouchListener touchListener;

    /**
     * All annotations to render for this page; onDraw reads them on the main thread while a
     * selection reload refreshes them on the engine's thread, so the list is copied on write.
     */
    private List<Annotation> annotations;

    /** All annotations that have been removed */
    private List<Annotation> removedAnnotations;

    /** annotations pending removal after a reload */
    private List<Annotation> pendingAnnotations;
    /** Current annotation */
    private AnnotationElement workingAnnotation;

    /** current display context */
    private volatile SelectionInfo displayContext;

    /**
     * Supplies the selection cache, action state, view provider and selection handler, and
     * receives the annotation once a selection finishes.
     */
    private AnnotationSelectionManager displayHost;

    public AnnotationOverlay(Context context, SelectionInfo selectionInfo,
            AnnotationSelectionManager overlayHost)
    {
        super(context);
        this.displayContext = selectionInfo;

        this.displayHost = overlayHost;

        initialize();
    }

    private void initialize()
    {
        // One cursor per end of the selection, using the left and right handle images, each with
        // its own anchor point.
        SimpleCursorManager.SelectionCursor[] cursors = {
                new SimpleCursorManager.SelectionCursor(this.getContext(), 128, 128, 128, 128)
                        .setImage(EngineResources.drawable.text_select_handle_left, 0.75f, Gravity.CENTER)
                        .setAnchor(0.65f, 0.125f),
                new SimpleCursorManager.SelectionCursor(this.getContext(), 128, 128, 128, 128)
                .setImage(EngineResources.drawable.text_select_handle_right, 0.75f, Gravity.CENTER)
                .setAnchor(0.35f, 0.125f) };

        cursorManager = new SimpleCursorManager(cursors, this);

        // Copy-on-write, so onDraw and findAnnotationAt can iterate while another thread replaces
        // or edits the list.
        annotations = new CopyOnWriteArrayList<Annotation>();
        removedAnnotations = new ArrayList<Annotation>();
        pendingAnnotations = new ArrayList<Annotation>();
    }

    /** Container of the selection cursors */
    private SimpleCursorManager cursorManager;

    public ViewGroup.LayoutParams getOverlayLayoutParams()
    {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void loadAnnotations()
    {
        // Queries the annotations whose pdf_path equals this page's ref id. A non-empty result
        // replaces the list and is positioned, which sets ready. An empty or null result sets
        // ready at once, with nothing stored to draw.
        AnnotationSelectionManager.getInstance().getDocumentModel().loadAnnotations(new Selection()
        {
            @Override
            public String getSelection()
            {
                return "pdf_path=?";
            }

            @Override
            public String[] getSelectionArgs()
            {

                return new String[] { String.valueOf(displayContext.getRefId()) };
            }
        }, new Callback<List<AnnotationElement>>()
                {
            @Override
            public void accept(List<AnnotationElement> param)
            {

                if (param != null && !param.isEmpty())
                {
                    annotations = new CopyOnWriteArrayList<Annotation>(param);
                    refreshAnnotations(false);
                }else{
                    ready = true;
                }
            }
                });

    }


    /** @see android.view.View#onDraw(android.graphics.Canvas) */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);


        // Nothing is drawn until ready. The working annotation is drawn last so it sits over the
        // stored ones.
        if (ready)
        {
            for (Annotation annotation : annotations)
            {
                annotation.draw(canvas);
            }

            if (workingAnnotation != null)
            {
                workingAnnotation.draw(canvas);
            }
        }
    }

    /**
     * The origin is forced to 0,0 so annotation positions are relative to this view. Each call
     * reloads the annotations and builds a new gesture handler, and leaves selection disabled.
     */
    public void setDisplayContext(SelectionInfo displayContext)
    {
        this.displayContext = displayContext;
        this.displayContext.setLeft(0);
        this.displayContext.setTop(0);
        loadAnnotations();
        setupSelection();
    }

    public void resetWorkingAnnotation()
    {
        // ready is only set once loading or positioning has finished, so the reset is skipped
        // while they are still running. Order matters here: removed annotations go back first,
        // then pending ones, and only then is everything positioned, in a single pass.
        if (ready)
        {
            selectionDetector.reset();
            workingAnnotation = null;
            cursorManager.hideCursors(workingAnnotation, (ViewGroup)getParent(),
                    displayHost.getSelectionCache());
            commitPending(false);
            mergePending(false);
            refreshAnnotations(false);
            invalidate();
        }
    }

    /**
     * Adds back each non-null pending annotation that is not already listed; the pending list
     * itself is not cleared here. When permanent is true, the merged list is positioned again.
     */
    private void mergePending(boolean permanent)
    {
        for (Annotation annotation : pendingAnnotations)
        {
            if (annotation != null)
            {
                if (!annotations.contains(annotation))
                {
                    annotations.add(annotation);
                }
            }
        }

        if (permanent)
            refreshAnnotations(false);
    }

    /** setup detector and touch event management */
    private void setupSelection()
    {
        // The listener must exist before the gesture handler, because the handler receives it at
        // construction.
        createSelectionListener();
        selectionDetector =
                new SelectionGestureHandler(getContext(), displayHost.getSelectionHandler(), selectionListener);

        touchListener = new OnTouchListener()
        {

            /** @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent) */
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                // In the IDLE state this returns false, so the touch is not consumed and reaches
                // the views below; in any other state the gesture handler decides.
                return selectionDetector.getState() != SelectionStateType.IDLE ? selectionDetector.onTouch(
                        v, event) : false;
            }
        };
        setOnTouchListener(touchListener);
        exitSelectionMode(); // start in a disabled state
    }

    private SelectionListener selectionListener;

    public final void createSelectionListener()
    {
        selectionListener = new SelectionListener()
        {

            /**
             * Prepare the working annotation after a selection.
             */
            private void prepareWorkingAnnotation()
            {
                // Wraps the working annotation in a highlight with the host's default style,
                // unless it already is one.
                workingAnnotation =
                        displayHost.getActionState().wrapAnnotation(workingAnnotation,
                                displayHost.getSelectionCache(),
                                displayHost.getActionState().getDefaultStyle());
                if (workingAnnotation.isAnnotationOf(HighlightAnnotation.class))
                {
                    HighlightAnnotation hl =
                            workingAnnotation.findAnnotation(HighlightAnnotation.class);
                    // The highlight's rects are split against the page rectangle before it is
                    // drawn.
                    hl.setRects(AnnotationGeometry.divideRects(displayContext.toRect(),
                            hl.computeRects()));
                }
                workingAnnotation.setActive(true);
            }

            @Override
            public void onSelectionUpdated(SelectionRange update)
            {
                Log.e("jordan", "on selection");
                updateWorkingAnnotation(update);

                // A selection is wrapped only while its chain holds no delegating annotation, so
                // updates after the first do not wrap it again.
                if (!workingAnnotation.isAnnotationOf(DelegatingAnnotation.class))
                {
                    prepareWorkingAnnotation();
                }

                // While a cursor is being dragged, the handles follow the selection; otherwise
                // they stay hidden until the selection finishes.
                if (cursorManager.isSelecting())
                {
                    cursorManager.showCursors(workingAnnotation, (ViewGroup)getParent(),
                            displayHost.getSelectionCache(), displayContext);
                }
                else
                {
                    cursorManager.hideCursors(workingAnnotation, (ViewGroup)getParent(),
                            displayHost.getSelectionCache());
                }
                invalidate();
            }

            @Override
            public void onSelectionFinished(SelectionRange selection)
            {
                Log.e("jordan", "on selected");
                updateWorkingAnnotation(selection);
                if (!workingAnnotation.isAnnotationOf(DelegatingAnnotation.class))
                {
                    prepareWorkingAnnotation();
                }

                // The handles are shown at the final range, the cursor drag is ended, and the host
                // receives the annotation.
                cursorManager.showCursors(workingAnnotation, (ViewGroup)getParent(),
                        displayHost.getSelectionCache(), displayContext);
                cursorManager.endSelection();
                displayHost.selectAnnotation(workingAnnotation);
                invalidate();
            }


            @Override
            public void onStateChanged(List<SelectionStateType> fromStates,
                    SelectionStateType currentState)
            {
            }
        };
    }

    /**
     * Updates the selection of the working annotation
     */
    private void updateWorkingAnnotation(SelectionRange s)
    {
        // The first range of a new selection creates a point annotation. Later ranges reselect the
        // same object in place, so any wrappers around it stay.
        if (workingAnnotation == null)
        {

            workingAnnotation =
                    new PointAnnotation(s, displayContext, displayHost.getSelectionCache());
        }
        else
        {
            workingAnnotation.select(s, displayContext);
        }

        workingAnnotation.setActive(true);
    }

    /** @return the selectionDetector */
    public SelectionGestureHandler getSelectionDetector()
    {
        return selectionDetector;
    }

    /** Set the render positions for the current context */
    public void refreshAnnotations(boolean reload)
    {
        // Works on a copy so that a change to displayContext made while this pass runs can be
        // detected afterwards. Nothing happens while the page has zero width or height.
        SelectionInfo newDisplayContext = displayContext.copy();
        if (newDisplayContext == null
                || newDisplayContext.getHeight() > 0 && newDisplayContext.getWidth() > 0)
        {

            boolean shouldDeleteRemaining = false;
            for (Annotation item : annotations)
            {
                if (item instanceof AnnotationElement)
                {
                    AnnotationElement element = (AnnotationElement)item;
                    element.setViewport(newDisplayContext);
                    element.setSelectionManager(displayHost.getSelectionCache());
                }
                // An annotation fails when refresh returns false or when it has no rects. On a
                // first pass (reload false), the first failure stops the loop and triggers a
                // selection reload; on the reload pass, each failing annotation is queued in
                // pendingAnnotations instead. Example: with A and B where B fails, the first pass
                // stops at B and requests a reload; the reload pass queues B, removes it below and
                // keeps A.
                if (!item.refresh(false) || !hasRects(item))
                {

                    if (reload)
                    {
                        pendingAnnotations.add(item);
                    }
                    else
                    {
                        shouldDeleteRemaining = true;
                        break;
                    }
                }

            }

            // Every pending annotation is taken off the page list and out of removedAnnotations.
            for (Annotation notificationElement : pendingAnnotations)
            {
                deleteAnnotation(notificationElement);
            }
            // Refresh the current working annotation
            if (workingAnnotation != null)
            {
                workingAnnotation.setViewport(newDisplayContext);
                workingAnnotation.refresh(false);

                // The carets are shown again only on the main thread, only while showCarets is
                // set, and only when no annotation failed.
                if (this.isOnMainThread() && showCarets && !shouldDeleteRemaining)
                {
                    setShowCarets(true);
                }
            }

            if (shouldDeleteRemaining)
            {
                requestSelectionReload();
            }
            else
            {
                // If displayContext was replaced while this pass ran, for example by
                // onSizeChanged, the pass is repeated against the new context.
                // postInvalidateDelayed can be called from any thread and redraws after 50 ms.
                if (!displayContext.copy().equals(newDisplayContext))
                {
                    refreshAnnotations(reload);
                }
                ready = true;
                postInvalidateDelayed(50);
            }

        }
    }


    /**
     * @return true if the annotation is not an element or has rects to draw
     */
    private boolean hasRects(final Annotation notificationElement)
    {

        // An annotation that is not an element always counts as having rects.
        return !(notificationElement instanceof AnnotationElement)
                || ((AnnotationElement)notificationElement).computeRects() != null;
    }

    /**
     * Reloads the selection data and refreshes the annotations afterwards
     */
    private void requestSelectionReload()
    {
        // Once the host has reloaded the selection data, positioning runs again in reload mode,
        // where annotations that fail are queued and removed rather than retried.
        displayHost.loadAndNotify(displayContext, new SelectionInfoCallback()
        {
            @Override
            public void onSelectionInfo(SelectionInfo item)
            {
                refreshAnnotations(true);
            }
        });
    }

    /** @see android.view.View#onSizeChanged(int, int, int, int) */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new context is built from the parent view at its new size. The user and ref ids are
        // carried over, so the annotation query still targets the same page.
        SelectionInfo temp = this.displayHost.getViewProvider().createSelectionInfo((View)getParent());
        if (displayContext != null)
        {
            temp.setUserId(displayContext.getUserId());
            temp.setRefId(displayContext.getRefId());
        }
        temp.setLeft(0);
        temp.setTop(0);
        displayContext = temp;
        if (ready)
        {
            refreshAnnotations(false);
        }
    }

    /** @return the ready */
    public boolean isReady()
    {
        return ready;
    }

    public SelectionInfo getDisplayContext()
    {
        return displayContext;
    }

    /** @return the selectionDetector */
    public SelectionGestureHandler getGestureDetector()
    {
        return selectionDetector;
    }

    /** @see SelectionCursorListener#onSelectionStart(SimpleCursorManager) */
    @Override
    public void onSelectionStart(SimpleCursorManager m)
    {
        // The cursor direction is set, then the state becomes EXPANDING.
        selectionDetector.setDirection(cursorManager.getDirection());
        selectionDetector.setState(SelectionStateType.EXPANDING);
        // The host is told this page's context is the selected item.
        displayHost.selectItem(displayContext);
    }

    /** @see SelectionCursorListener#onSelectionEnd(SimpleCursorManager) */
    @Override
    public void onSelectionEnd(SimpleCursorManager m)
    {
        this.selectionDetector.setState(SelectionStateType.SELECTED);
    }

    /** resets the working annotation and clears the current selection */
    public void pauseSelection()
    {
        // The reset runs before ready is cleared, because resetWorkingAnnotation does nothing when
        // the view is not ready.
        resetWorkingAnnotation();
        ready = false;
        displayHost.clearCurrent();
    }

    public void setShowCarets(boolean showCarets)
    {
        this.showCarets = showCarets;
        if (this.showCarets)
        {
            // Passes the current working annotation, which is null after a reset.
            cursorManager.showCursors(workingAnnotation, (ViewGroup)getParent(),
                    displayHost.getSelectionCache(), this.displayContext);
        }
        else
        {
            cursorManager.hideCursors(workingAnnotation, (ViewGroup)getParent(),
                    displayHost.getSelectionCache());
        }
    }


    public void enterSelectionMode()
    {
        // With no selection yet, the handler waits for a new one with the handles hidden. With an
        // existing selection, it resumes in SELECTED with the handles shown.
        if (selectionDetector.getSelection() == null){
            selectionDetector.setState(SelectionStateType.WAITING);
            setShowCarets(false);
        }else{
            selectionDetector.setState(SelectionStateType.SELECTED);
            setShowCarets(true);
        }
        editing = true;
    }

    public void exitSelectionMode()
    {
        selectionDetector.setState(SelectionStateType.IDLE);
        editing = false;
    }

    public void hideCursors()
    {
        cursorManager.disable();
    }

    public void showCursors()
    {
        cursorManager.enable();
    }

    /** @return the workingAnnotation */
    public AnnotationElement getWorkingAnnotation()
    {
        return workingAnnotation;
    }

    /** @param workingAnnotation the workingAnnotation to set */
    public void setWorkingAnnotation(AnnotationElement workingAnnotation)
    {
        this.workingAnnotation = workingAnnotation;
        if (workingAnnotation != null)
            this.workingAnnotation.setActive(true);
    }

    /**
     * Each rect is grown by tapSlop to the left and right and by pagePadding above and below. The
     * first annotation in list order with a hit is returned, or null if none is hit. Example: a
     * rect from 100 to 200 with tapSlop 10 accepts x from 90 up to, but not including, 210,
     * because RectF.contains excludes the right and bottom edges.
     */
    public AnnotationElement findAnnotationAt(Point globalPoint, int tapSlop, int pagePadding)
    {
        AnnotationElement result = null;
        RectF tappingArea = new RectF();
        for (Annotation root : annotations)
        {
            if (root instanceof AnnotationElement)
            {
                AnnotationElement hl = (AnnotationElement)root;

                RectF[] rects = hl.computeRects();

                if (rects != null)
                {
                    for (RectF rectF : rects)
                    {
                        tappingArea.left = rectF.left - tapSlop;
                        tappingArea.top = rectF.top - pagePadding;
                        tappingArea.right = rectF.right + tapSlop;
                        tappingArea.bottom = rectF.bottom + pagePadding;
                        if (tappingArea.contains(globalPoint.x, globalPoint.y)){
                            return hl;
                        }
                    }
                }
            }
        }

        return result;
    }

    public void releaseSelection()
    {
        // Editing on the host is cancelled even when the view is not ready; the detector is reset
        // only once ready.
        this.displayHost.cancelEditing();
        if (ready)
            selectionDetector.reset();
    }

    /**
     * The first removal of an annotation is recorded in removedAnnotations, so commitPending or
     * restoreAnnotations can bring it back. deleteAnnotation runs before the annotation is
     * recorded, so an older removed entry with the same parent id is dropped first.
     */
    public void removeAnnotation(AnnotationElement removeAnnotation)
    {
        annotations.remove(removeAnnotation);
        if (!removedAnnotations.contains(removeAnnotation) && removeAnnotation != null)
        {
            deleteAnnotation(removeAnnotation);
            removedAnnotations.add(removeAnnotation);
        }
    }

    public void restoreAnnotations()
    {
        commitPending(true);
    }

    /**
     * Puts each removed annotation back once, empties the removed list, and, when
     * includeMemberItems is true, positions the page again.
     */
    public void commitPending(boolean includeMemberItems)
    {
        for (Annotation annotation : removedAnnotations)
        {
            if (annotation != null)
            {
                if (!annotations.contains(annotation)){
                    annotations.add(annotation);
                }
            }

        }
        removedAnnotations.clear();

        if (includeMemberItems)
            refreshAnnotations(false);
    }

    public void deleteAnnotation(Annotation annot)
    {
        if (annot != null)
        {

            // Besides leaving the page list, the annotation is forgotten as removed, so
            // commitPending will not restore it.
            annotations.remove(annot);

            forgetRemoved(annot);
        }
    }

    private void forgetRemoved(Annotation annot)
    {
        // Removal by equals is tried first. If it finds nothing, the removed entry whose parent
        // has the same id as this annotation's parent is dropped instead, so both annotations need
        // a parent with an id.
        if (!removedAnnotations.remove(annot))
        {
            removedAnnotations.remove(findRemovedByKey(annot.getParent().getId()));
        }
    }

    private Annotation findRemovedByKey(final String key)
    {
        return CollectionsUtils.find(removedAnnotations, new CollectionsUtils.Predicate()
        {

            @Override
            public boolean apply(Object input)
            {

                return matchesKey((Annotation)input);
            }

            public boolean matchesKey(Annotation input)
            {

                return input.getParent().getId().equals(key);
            }
        });
    }

    public boolean isOnMainThread()
    {

        // myLooper returns null on a thread without a looper, so such a thread is not treated as
        // the main thread.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}
