/*
 * Row view for one synopsis cell: a black title above an optional indented description, filled
 * from a SynopsisCell by the generic adapter through updateModel. The base sizes are 16 dip for
 * the title, 12 dip for the description, 5 px top and 15 px bottom padding. bindCell and setScale
 * multiply all four by the scale. An empty description is hidden.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;

public class SynopsisItem extends AFItem
{

    /**
     * The cell title.
     */
    protected TextView titleView;
    
    /**
     * The cell description.
     */
    protected TextView descriptionView;
    
    
    @Override
    public void updateModel(Object item)
    {
        // The cast relies on the adapter holding SynopsisCell items, as LESynopsis supplies.
        bindCell((LESynopsis.SynopsisCell) item);
    }


    public SynopsisItem(Context context)
    {
        super(context);
        initViews();
    }


    /**
     * Sets up the cell item using the SynopsisCell data
     * @param cell the cell containing the data to show in the item
     */
    public void bindCell(LESynopsis.SynopsisCell cell)
    {
        this.titleView.setText(cell.getTitle());
        // For example, scale 1.5 gives a 24 dip title.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (16 * cell.getScale()));
        
        if (TextUtils.isEmpty(cell.getDescription()))
        {
            // Visibility is set on every bind because recycled rows may have shown a description
            // before.
            this.descriptionView.setVisibility(GONE);
        }
        else
        {
            this.descriptionView.setText(cell.getDescription());
            this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * cell.getScale()));
            this.descriptionView.setVisibility(VISIBLE);
        }
        // Padding is in pixels and truncated: scale 1.5 gives a top of 7 and a bottom of 22.
        this.setPadding(0, (int)(5*cell.getScale()), 0, (int) (15 * cell.getScale()));
    }
    
    
    /**
     * Initialize the view
     */
    private void initViews()
    {
        // AbsListView params are used because the row lives inside the synopsis ListView.
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);
        this.setPadding(0, 5, 0, 15);
        this.titleView = new TextView(this.getContext());
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setBackgroundColor(Color.TRANSPARENT);

        this.descriptionView = new TextView(getContext());
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        this.descriptionView.setTextColor(Color.BLACK);
        this.descriptionView.setPadding(5, 0, 0, 0);
        this.descriptionView.setBackgroundColor(Color.TRANSPARENT);

        this.addView(this.titleView);
        this.addView(this.descriptionView);
    }

    
    /**
     * Sets the cell scale
     * @param scale
     */
    public void setScale(double scale)
    {
        // Resizes the text and padding only, leaving the text and the description visibility
        // alone; for example, scale 0.5 gives 8 and 6 dip with padding of 2 and 7.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (16 * scale));
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * scale));
        int scaleResult = (int) (5 * scale);
        this.setPadding(0, scaleResult, 0, (int) (15 * scale));
    }
}
