/*
 * Row holder for BaseListAdapter. It inflates a row layout once, tags the row with itself, and
 * caches child lookups by id, so a recycled row skips both inflation and repeated findViewById
 * calls. The set helpers build on getView to update child text, images, colors and visibility.
 */
package com.jalsaza.universitypie.base;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder{

    private View convertView;

    private int position;

    /**
     * Maps view ids to children already looked up in this row.
     */
    private final SparseArray<View> views;

    protected ViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.views = new SparseArray<View>();
        convertView = inflater.inflate(layoutId, parent, false);
        // The tag lets obtain recover this holder when the list hands the row back for reuse.
        convertView.setTag(this);
    }

    /**
     * 获取一个ViewHolder
     */
    public static ViewHolder obtain(LayoutInflater inflater, View convertView, ViewGroup parent,
                                    int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(inflater, parent, layoutId, position);
        }
        // A recycled row returns its existing holder, whose position still holds the value from
        // when the row was first inflated.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so a wrong target type throws ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    public ViewHolder setText2(int id, CharSequence text){
        TextView view = getView(id);
        view.setText(text);
        return this;
    }

    public void setVisible(int viewId, boolean visible) {
        View view = getView(viewId);

        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE instead of INVISIBLE, so a hidden child takes no space in the layout.
            view.setVisibility(View.GONE);
        }

    }

    /**
     * textColorId is a color resource id, resolved through the row's context.
     */
    public void setTextColor2(int textViewId, int textColorId) {
        ((TextView) getView(textViewId)).setTextColor(getConvertView().getContext().getResources().getColor(textColorId));
    }

    public ViewHolder setImageResource2(int id, int res){
        ImageView view = getView(id);
        view.setImageResource(res);
        return this;
    }
}
