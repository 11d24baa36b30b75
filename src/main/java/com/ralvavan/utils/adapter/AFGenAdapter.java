package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose item views are of one AFIGenItem class, made through its (Context)
 * constructor and given each item.
 */
public class AFGenAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private final Class<?> itemClass;

    /**
     * @param itemClass a View class with a (Context) constructor that implements AFIGenItem
     */
    public AFGenAdapter(Context context, List<T> items, Class<?> itemClass) {
        this.context = context;
        this.items = items;
        this.itemClass = itemClass;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a view of exactly itemClass is reused; a subclass or other class is replaced.
        if (view == null || view.getClass() != itemClass) {
            try {
                // Needs a public (Context) constructor; any failure, including a missing one,
                // becomes IllegalStateException.
                view = (View) itemClass.getConstructor(Context.class).newInstance(context);
            } catch (Exception e) {
                throw new IllegalStateException("cannot make a " + itemClass.getName(), e);
            }
        }
        ((AFIGenItem<T>) view).updateModel(getItem(position));
        return view;
    }
}
