/*
 * Base class for ListView adapters that hold a typed item list and use the view-holder pattern.
 * getView inflates the subclass layout only when no recycled view is given. It then has
 * createHolder look up the child views once, keeps that holder in the view's tag, and calls
 * bindHolder with the item on every call. addItem and clearItems do not notify, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.ixrovik.presencepro.storybook.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {
    private LayoutInflater inflater;
    protected Context context;
    protected List<T> items;

    public SimpleListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<T>();
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        getItems().clear();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null instead of throwing.
        return i < items.size() ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // getLayoutRes is consulted only for a fresh view, and a recycled view is assumed to
            // carry a holder. So every position must share one layout unless getViewTypeCount is
            // overridden.
            view = inflater.inflate(getLayoutRes(i), viewGroup, false);
            holder = createHolder(i, view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }
        T item = (T)getItem(i);
        bindHolder(i, item, holder);
        return view;
    }

    protected abstract int getLayoutRes(int i);

    protected abstract ViewHolder createHolder(int i, View view);

    protected abstract void bindHolder(int i, T item, ViewHolder holder);

    protected View findView(View view, int i) {
        return view.findViewById(i);
    }

    protected class ViewHolder {}
}
