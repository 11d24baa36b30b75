/*
 * Flattens a table-of-contents tree into rows a list can show. The adapter walks the nodes depth
 * first and stores each node's depth next to it. Each row is drawn as a text view indented by that
 * depth and coloured from the owning TocView's fields. The implementation interface receives the
 * location of a tapped entry.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.gui.TocNode;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents.
 */
public class TocBar {

    /**
     * Goes to the location of a chosen entry.
     */
    public interface TocBarImplementation {
        void goToLocation(ReaderLocation location);
    }

    /**
     * The entries of the table of contents, all levels, each indented by its depth.
     */
    public static class TocContentAdapter extends BaseAdapter {

        private final Context context;
        private final TocView tocView;
        /**
         * Parallel lists: the entry at a position and its depth share the same index, and add
         * fills both together.
         */
        private final List<TocNode> nodes = new ArrayList<TocNode>();
        private final List<Integer> depths = new ArrayList<Integer>();

        public TocContentAdapter(Context context, TocView tocView, List<?> children) {
            this.context = context;
            this.tocView = tocView;
            add(children, 0);
        }

        /**
         * Depth first, parent before children, so each node is followed by its whole subtree; A
         * with child B and sibling C gives A at depth 0, B at 1, C at 0. Children are cast to
         * TocNode, so any other element type throws ClassCastException.
         */
        private void add(List<?> children, int depth) {
            for (Object child : children) {
                nodes.add((TocNode) child);
                depths.add(depth);
                add(((TocNode) child).getChildren(), depth + 1);
            }
        }

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public TocNode getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            // Left padding grows by one 12 dp step per level: at density 2 the step is 24 px, so
            // depth 0 gets 24 px and depth 2 gets 72 px.
            view.setPadding(padding * (1 + depths.get(position)), padding, padding, padding);
            view.setText(nodes.get(position).getTitle());
            // The colours are read on every bind, so after TocView's fields change,
            // notifyDataSetChanged redraws the rows with the new values.
            view.setTextColor(tocView._itemTextColor);
            view.setBackgroundColor(tocView._itemBackground);
            return view;
        }
    }
}
