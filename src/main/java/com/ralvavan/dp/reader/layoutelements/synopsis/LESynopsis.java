/*
 * Shows a synopsis description as a vertical list of title/description rows, and a row click runs
 * that cell's actions. On load, each description cell is copied into a SynopsisCell that also
 * carries a scale. The cells are bound through a generic adapter, using ScaledSynopsisItem or
 * SynopsisItem according to the description's scale-text flag. setFactorScale pushes the parent
 * scale into the visible row views and into the cell models, so rows bound later pick up the same
 * size. The list is fed touches through simulateTouch, which SynopsisEventWell calls with
 * synthetic events.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.widgets.ListViewNoInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * LESynopsis - For firstionality of synopsis layout element view.
 *
 */
public class LESynopsis extends LayoutElement<LESynopsisDescription>
{
    /**
     * Entity representing the Synopsis is composed of a list of cells containing
     * a title a description and an optional action.
     */
    class SynopsisCell extends LESynopsisDescription.Cell
    {
        /**
         * Multiplier for the text sizes and padding that SynopsisItem.bindCell applies; 1 gives
         * the base sizes.
         */
        private double scale = 1d;

        SynopsisCell(LESynopsisDescription le, LESynopsisDescription.Cell cell)
        {
            // Qualified superclass constructor call: Cell is an inner class of
            // LESynopsisDescription, so it needs an enclosing description instance.
            le.super();
            this.setTitle(cell.getTitle());
            this.setDescription(cell.getDescription());
            this.setActions(cell.getActions());
        }

        public double getScale()
        {
            return this.scale;
        }

        public void setScale(double scale)
        {
            this.scale = scale;
        }
    }

    private ListViewNoInteraction listView;
    private ListAdapter adapter;

    private List<SynopsisCell> cellItems;

    private SynopsisEventWell gestureHandler;
    
    public LESynopsis(Context context)
    {
        super(context);
        this.gestureHandler = new SynopsisEventWell(this);
        initViews();
    }

    private void initViews()
    {
        this.listView = new ListViewNoInteraction(this.getContext());


        // Fade length is in pixels; together with the vertical fading edge it softens the top and
        // bottom of the scrolled text.
        this.listView.setFadingEdgeLength(5);
        this.listView.setVerticalFadingEdgeEnabled(true);
        this.listView.setBackgroundColor(Color.TRANSPARENT);
        // A transparent cache hint stops rows from drawing an opaque background while the list
        // scrolls.
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            // remove overscroll for Android >= 2.3
            this.listView.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            /* (non-Javadoc)
             * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Indexes the description's cells rather than cellItems; both have the same order
                // because onLoadContent copies the cells in sequence.
                if (layoutElementDescription.getCells().get(position) != null)
                {
                    /**
                     * Execute the actions for the cell pointed by position
                     */
                    for (AveActionDescription action : layoutElementDescription.getCells().get(position).getActions())
                    {
                        dispatchAction(action);
                    }
                }
            }
        });

        this.addView(this.listView);
    }

    @Override
    public void onLoadContent()
    {
        setBackgroundColor(this.layoutElementDescription.getBackgroundColor());
        // Rebuilt on each load, so every cell starts again at scale 1 until setFactorScale runs.
        this.cellItems = new ArrayList<SynopsisCell>();

        /**
         * Creates the cells.
         */
        for (LESynopsisDescription.Cell cell : this.layoutElementDescription.getCells())
        {
            this.cellItems.add(new SynopsisCell(this.layoutElementDescription, cell));
        }

        // The row class is chosen anew on each load from the description's scale-text flag.
        Class<? extends AFItem> itemClass = this.layoutElementDescription.getScaleText() ? ScaledSynopsisItem.class : SynopsisItem.class;
        this.adapter = new AFGenAdapter<SynopsisCell>(this.getContext(), this.cellItems, itemClass);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onDisplayContent()
    {
    }

    @Override
    public void onStartContent()
    {
    }

    @Override
    public void onPauseContent()
    {
    }

    @Override
    public void onUnloadContent()
    {
        // Unloading scrolls back to the first row and resets the scale to 1, so the next display
        // starts from a clean state.
        this.listView.setSelection(0);
        this.setFactorScale(1d);
    }

    @Override
    public void onReleaseContent()
    {
    }

    @Override
    public EventWellListener<?> getEventWellListener()
    {
        return this.gestureHandler;
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
        // Uses getParentScale rather than the passed factor when rescaling the items.
        this.updateItemScales();
    }

    private void updateItemScales()
    {
        // Only row views that are currently attached are resized here; rows created later get
        // their size from the cell's scale in bindCell.
        int childCount = this.listView.getChildCount();
        double parentScale = this.getParentScale();
        for (int i = 0; i < childCount; i++)
            ((SynopsisItem) this.listView.getChildAt(i)).setScale(parentScale);
        for (SynopsisCell object : this.cellItems)
        {
            object.setScale(parentScale);
        }
    }

    public boolean simulateTouch(MotionEvent event)
    {
        // Returns whether the list consumed the synthetic event.
        return this.listView.simulateTouchEvent(event);
    }

}
