package com.wn.cutvideo.widget.dygrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over a list of items that may be reordered; the subclass makes the item views.
 * A list given to the constructor is used as it is, so changes to it show after
 * notifyDataSetChanged.
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter implements DynamicGridAdapterInterface {

    private final Context mContext;
    private final List<T> mItems;
    private final int mColumnCount;

    public BaseDynamicGridAdapter(Context context, int columnCount) {
        // Owns a new empty list.
        this(context, new ArrayList<>(), columnCount);
    }

    public BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
        mContext = context;
        // Not copied; the caller's list and this adapter share changes.
        mItems = items;
        mColumnCount = columnCount;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so an item's id changes when it moves.
        return position;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public boolean canReorder(int position) {
        // Every item may move; override to pin some.
        return true;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // A newPosition at or past the count is ignored. The item is removed first, so it ends
        // exactly at newPosition, e.g. [A,B,C,D] moving 0→2 gives [B,C,A,D].
        if (newPosition < getCount()) {
            mItems.add(newPosition, mItems.remove(originalPosition));
            notifyDataSetChanged();
        }
    }
}
