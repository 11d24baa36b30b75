/*
 * Hosts a nested page of layout elements in a SubLayoutContainer that fills this element. Loading
 * builds the container from the description's sub page and registers each child's event well
 * listener with this element's event well, which getEventWellListener returns. Pause and start go
 * on to the container, release tears it down, and bindTo makes this container copy another
 * sub-layout's scroll.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;

import java.util.List;

/**
 * A layout inside the page: its child elements on a page of their own, whose gestures its event
 * well hands on; bound to another sub-layout, it follows that one's scroll.
 */
public class LESubLayout extends LayoutElement<LESubLayoutDescription>
{

    private final SubLayoutEventWell eventWell = new SubLayoutEventWell(this);
    private SubLayoutContainer container;
    /**
     * True only between a pause that found a container and the next start, so onStartContent never
     * resumes children that were not paused.
     */
    private boolean paused;

    public LESubLayout(Context context)
    {
        super(context);
    }

    @Override
    public void onLoadContent()
    {
        container = new SubLayoutContainer(getContext(), layoutElementDescription.getSubPage());
        container.setActionListener(actionListener);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The content size comes from this element's bounds, so the bounds must be set before
        // content loads.
        container.setContentSize((int) bounds.size.width, (int) bounds.size.height);
        for (LayoutElement<?> child : container.getLayoutElements())
        {
            // Only children that have a listener are added, so only they get gestures through this
            // element's event well.
            if (child.getEventWellListener() != null) eventWell.addChild(child.getEventWellListener(), true);
        }
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onDisplayContent()
    {
    }

    @Override
    public void onStartContent()
    {
        // The children start when they load; they start again only after a pause.
        if (paused) container.resumeContent();
        paused = false;
    }

    @Override
    public void onPauseContent()
    {
        // With no container (not loaded yet, or released) paused stays false and nothing is
        // paused.
        paused = container != null;
        if (paused) container.pauseContent();
    }

    @Override
    public void onUnloadContent()
    {
    }

    @Override
    public void onReleaseContent()
    {
        if (container != null)
        {
            container.release();
            removeView(container);
        }
        container = null;
    }

    @Override
    public EventWellListener<?> getEventWellListener()
    {
        return eventWell;
    }

    public LayoutContainer getCurrentLayoutContainer()
    {
        return container;
    }

    /**
     * Makes this sub-layout scroll along with the other one.
     */
    public void bindTo(final LESubLayout other)
    {
        // Reads other.container directly, so the other sub-layout must have loaded first. The
        // setter replaces any listener already on that container, so one sub-layout at a time
        // follows it.
        other.container.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View view, int x, int y, int oldX, int oldY)
            {
                // Skipping equal positions ends the echo when two sub-layouts are bound to each
                // other; after release the listener does nothing.
                if (container != null && (container.getScrollX() != x || container.getScrollY() != y)) container.scrollTo(x, y);
            }
        });
    }

    public void executeAction(AveActionDescription action)
    {
        dispatchAction(action);
    }

    public void executeActions(List<AveActionDescription> actions)
    {
        dispatchActions(actions);
    }
}
