/*
 * Supplies a list widget with one row per category string, each row inflated from a layout and
 * showing the string in a single TextView. When getView receives a recycled row, it takes the
 * cached TextView from the row's tag instead of looking it up again, so findViewById runs only
 * when a new row is inflated.
 */
package com.jalsaza.universitypie.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Stored as passed in, not copied, so getCount and the rows follow whatever the caller later
     * does to this list.
     */
    private ArrayList<String> categories;

    public CategoryAdapter(Activity activity, ArrayList<String> categories) {
        this.categories = categories;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    public String getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = null;

        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_list_zuowen_cate, null);
            holder.nameView = ((TextView) convertView.findViewById(R.id.tv_category01));
            // The holder is stored as the tag so the else branch can recover it when this row
            // comes back recycled.
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        String cat = categories.get(position);
        holder.nameView.setText(cat);

        return convertView;
    }

    /**
     * Caches the row's TextView so that recycled rows skip the view lookup.
     */
    class CategoryViewHolder {
        TextView nameView;
    }
}
