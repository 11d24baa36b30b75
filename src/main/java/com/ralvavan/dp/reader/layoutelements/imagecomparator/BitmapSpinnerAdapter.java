/*
 * Serves a list of bitmap wrappers to a gallery spinner, each shown as one ImageView. Wrappers
 * join the list through onValidBitmap and leave it through onInvalidBitmap. Both callbacks tell
 * every registered DataSetObserver to reload, so the spinner's count and views follow the loading
 * results.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A very simple implementation of a SpinnerAdapter (aka get bitmaps, place in view and that's all).
 */
class BitmapSpinnerAdapter implements SpinnerAdapter, BitmapWrapper.BitmapWrapperListener {

    Context context;
    /**
     * Items are kept in the order their bitmaps first became valid; a wrapper reported valid again
     * keeps its place.
     */
    List<BitmapWrapper> bitmaps = new ArrayList<BitmapWrapper>();
    List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    BitmapSpinnerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so removing a wrapper shifts the IDs of every later item.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {
            v = createImageView();
        } else {
            // Only one view type is reported, so a recycled view is taken to be an ImageView and
            // is cast without a check.
            v = convertView;
        }

        ((ImageView) v).setImageBitmap(bitmaps.get(position).get());

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return bitmaps.isEmpty();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        // The contains check stops repeated valid reports from adding duplicates; observers are
        // notified in both cases.
        if (!bitmaps.contains(bitmapWrapper)) {
            bitmaps.add(bitmapWrapper);
        }

        notifyObservers();
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) {
        // Removing a wrapper that was never added leaves the list unchanged but still notifies
        // observers.
        bitmaps.remove(bitmapWrapper);
        notifyObservers();
    }

    private void notifyObservers() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    private View createImageView() {
        ImageView view = new ImageView(context);

        // Width wraps the bitmap and height fills the gallery, each capped at 256 dp;
        // adjustViewBounds lets the view shrink to keep the bitmap's aspect ratio.
        ViewGroup.LayoutParams params = new GalleryAbsSpinner.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        view.setMaxWidth(Pixels.convertDipsToPixels(context, 256));
        view.setMaxHeight(Pixels.convertDipsToPixels(context, 256));
        view.setAdjustViewBounds(true);

        return view;
    }
}
