/*
 * Generic list adapter. It holds the caller's list by reference and builds every row from one
 * layout id through ViewHolder.obtain, which reuses the holder tagged on a recycled row. getView
 * then hands the holder, position and item to the subclass's convert to fill in the row.
 */
package com.jalsaza.universitypie.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalsaza.universitypie.GKApplication;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected String className = getClass().getSimpleName();

    protected LayoutInflater inflater;

    protected Context context;

    protected List<T> items;

    protected int layoutId;


    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }


    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
     * refresh.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public BaseListAdapter(List<T> items, int layoutId) {
        // Uses the application-wide instance as context when none is given.
        this.context = GKApplication.getInstance();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {

        // Out-of-range positions are clamped to the last item: with size 3, i = 5 reads index 2.
        // An empty list gives index -1, which List.get rejects.
        int index = i >= items.size() ? items.size() - 1 : i;

        return items.get(index);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder = createViewHolder(i, view, viewGroup);
        // convert runs for both new and recycled rows, so it must set every field a row shows.
        convert(holder, i, getItem(i));
        return holder.getConvertView();
    }

    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.obtain(inflater, convertView, parent, layoutId, position);
    }

    public abstract void convert(ViewHolder helper, int position, T item);


}
