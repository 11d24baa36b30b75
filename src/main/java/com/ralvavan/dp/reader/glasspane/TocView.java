/*
 * Shows the flattened table of contents in a sliding panel. The rows take their colours from this
 * view's fields through the adapter. A tap passes the tapped entry's location to the
 * implementation and then shuts the panel. After the colour fields change, initColors must be
 * called again to repaint the background and the rows.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvavan.utils.widgets.SlidingView;

/**
 * The table of contents panel: a list of the entries; a tap goes to the entry's location and
 * closes the panel.
 */
public class TocView extends SlidingView {

    /**
     * The list of entries.
     */
    public static class TocListView extends ListView {
        public TocListView(Context context) {
            super(context);
        }

        public void setTreeAdapter(TocBar.TocContentAdapter adapter) {
            setAdapter(adapter);
        }
    }

    protected final TocListView _listView;
    protected int _itemBackground = Color.parseColor("#FF263238");
    protected int _activeBackground = Color.parseColor("#FF37474F");
    protected int _itemTextColor = Color.WHITE;
    protected int _activeTextColor = Color.LTGRAY;

    public TocView(Context context, final TocBar.TocBarImplementation implementation) {
        super(context);
        _listView = new TocListView(context);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is cast back to TocContentAdapter, so the list must have been given
                // one through setTreeAdapter before any tap.
                implementation.goToLocation(((TocBar.TocContentAdapter) parent.getAdapter()).getItem(position).getLocation());
                setState(false, true);
            }
        });
        addView(_listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initColors();
    }

    /**
     * Applies the colours to the panel and its entries.
     */
    public void initColors() {
        setBackgroundColor(_itemBackground);
        // Without an adapter only the background is set; with one, notifyDataSetChanged makes
        // every row rebind and pick up the current colour fields.
        if (_listView.getAdapter() != null) ((TocBar.TocContentAdapter) _listView.getAdapter()).notifyDataSetChanged();
    }
}
