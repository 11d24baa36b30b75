package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A horizontal gallery of items from a SpinnerAdapter that reports the item selected while it
 * scrolls and the item validated by a tap.
 */
@SuppressWarnings("deprecation")
public class GalleryAbsSpinner extends Gallery {

    /**
     * Told of the gallery's selection.
     */
    public interface OnItemSelectedChangeListener {
        /** The selected item changed, while scrolling or settled. */
        void onItemSelectedChange(int position);

        /** The selected item changed while the gallery laid out its items. */
        void onItemSelectedChangeInLayout(int position);

        /** The item was chosen by a tap. */
        void onItemValidated(int position);
    }

    /**
     * Layout parameters of the gallery's items.
     */
    public static class LayoutParams extends Gallery.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private OnItemSelectedChangeListener onItemSelectedChangeListener;

    public GalleryAbsSpinner(Context context) {
        super(context);
        // Installs this gallery's own listeners; replacing them with setOnItemSelectedListener or
        // setOnItemClickListener stops the reports to onItemSelectedChangeListener.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Called for every selection change, also while the gallery scrolls.
                if (onItemSelectedChangeListener != null) onItemSelectedChangeListener.onItemSelectedChange(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on an item validates it; scrolling only selects.
                if (onItemSelectedChangeListener != null) onItemSelectedChangeListener.onItemValidated(position);
            }
        });
    }

    public void setOnItemSelectedChangeListener(OnItemSelectedChangeListener listener) {
        onItemSelectedChangeListener = listener;
    }
}
