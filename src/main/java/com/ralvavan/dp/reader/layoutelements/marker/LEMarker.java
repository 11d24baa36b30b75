/*
 * A marker element that paints its description's colour and runs two action lists: all of its
 * actions through runEnterActions and the on-leave ones through runLeaveActions. Callers order
 * markers by orderPosition through compareTo, keep start and end positions on it, and call
 * setClipRects before hasVisibleArea to learn whether any of it lies in the viewport. A run call
 * made while no description is set is remembered and replayed by setLayoutElementDescription. This
 * includes a call made after onReleaseContent cleared the description.
 */
package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

import java.util.List;

/**
 * A Layout Element for a marker. It runs its actions when it is entered and when it is left.
 */
public class LEMarker extends LayoutElement<LEMarkerDescription> implements Comparable {

    /**
     * Defaults of -1 mark positions not yet assigned. Under compareOrder, a marker still at -1
     * sorts before every marker given a position of 0 or more.
     */
    private int orderPosition = -1;
    private int startPosition = -1;
    private int endPosition = -1;


    /**
     * Each flag is set only when a run method finds no description, and is cleared when the
     * actions finally run.
     */
    private boolean allActionsPending = false;
    private boolean leaveActionsPending = false;


    /**
     * The visible part of the marker in its own coordinates, rebuilt on each setClipRects call. An
     * empty rectangle means none of it is on screen.
     */
    private Rect visibleBounds = new Rect();

    /**
     * Constructor of the LayoutElement.
     *
     * @param context a Context
     */
    public LEMarker(Context context) {
        super(context);
    }

    @Override
    public int compareTo(Object another) {
        // The argument is cast to LEMarker, so comparing against any other type throws
        // ClassCastException.
        return compareOrder((LEMarker) another);
    }

    @Override
    public void onLoadContent() {
        setBackgroundColor(layoutElementDescription.getColor());
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onDisplayContent() {

    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onPauseContent() {

    }

    @Override
    public void onUnloadContent() {

    }

    @Override
    public void onReleaseContent() {
        // From here on, run calls are deferred through the pending flags until a new description
        // is set.
        layoutElementDescription = null;
    }

    @Override
    public EventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void setClipRects(Constants.Rect parentRect, Constants.Rect viewPort) {
        super.setClipRects(parentRect, viewPort);
        // Offsets are relative to the marker. Take parent origin y 100, marker y 300, marker
        // height 50 and viewport height 600: top is max(0, -200) = 0 and bottom is min(400, 50) =
        // 50, so the rect is non-empty. With marker y 800, bottom is min(-100, 50) = -100 and the
        // rect is empty. Adding 0.5 before the int cast rounds non-negative values to the nearest
        // integer.
        int clipLeft = (int) (Math.max(0, parentRect.origin.x + -bounds.origin.x) + 0.5);
        int clipTop = (int) (Math.max(0, parentRect.origin.y + -bounds.origin.y) + 0.5);
        int clipRight = (int) (Math.min(parentRect.origin.x + -bounds.origin.x + viewPort.size.width, bounds.size.width) + 0.5);
        int clipBottom = (int) (Math.min(parentRect.origin.y + -bounds.origin.y + viewPort.size.height, bounds.size.height) + 0.5);

        visibleBounds.set(clipLeft, clipTop, clipRight, clipBottom);
    }

    public boolean hasVisibleArea() {
        return !visibleBounds.isEmpty();
    }

    public void runEnterActions() {
        if (layoutElementDescription != null) {
            allActionsPending = false;
            List<AveActionDescription> actions = layoutElementDescription.getAllAveActions();
            for (AveActionDescription actionDescription : actions) {
                dispatchAction(actionDescription);
            }
        } else {
            allActionsPending = true;
        }
    }

    public void runLeaveActions() {
        if (layoutElementDescription != null) {
            leaveActionsPending = false;
            List<AveActionDescription> actions = layoutElementDescription.getOnLeaveMarkerActions();
            for (AveActionDescription actionDescription : actions) {
                dispatchAction(actionDescription);
            }

        } else {
            leaveActionsPending = true;
        }
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Enter actions are replayed before leave actions, whichever was requested first.
        if (allActionsPending) {
            runEnterActions();
        }
        if (leaveActionsPending) {
            runLeaveActions();
        }
    }

    public int getOrderPosition() {
        return orderPosition;
    }

    public void setOrderPosition(int orderPosition) {
        this.orderPosition = orderPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int compareOrder(LEMarker that) {

        Integer rank1 = this.orderPosition;
        Integer rank2 = that.getOrderPosition();
        // Integer.compareTo orders without subtracting, so extreme positions cannot overflow the
        // result.
        return rank1.compareTo(rank2);
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    protected long computeMemorySize() {
        // The marker reports no memory of its own.
        return 0;
    }
}
