/*
 * Shows a styled dialog with a ListView of names taken from the first value of each pair.
 * ItemAdapter reads the shared items list and the selectedIndex field, so setItems and
 * setSelectedIndex refresh the list by notifying the adapter. A tap records the position, closes
 * the dialog, and reports the position and its name to the listener.
 */
package com.jalsaza.universitypie.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of named choices; tapping one reports its position and name and closes the dialog.
 */
public class BatchPickerDialog extends Dialog implements AdapterView.OnItemClickListener {
    /**
     * The list given to setItems is stored as it is, not copied. The adapter reads it on every
     * bind, so later changes by the caller show up on the next refresh.
     */
    private List<Pair<String, Integer>> items = new ArrayList<Pair<String, Integer>>();
    private int selectedIndex = -1;
    private OnItemSelectListener listener;
    private ItemAdapter adapter;

    public interface OnItemSelectListener {
        void onItemSelected(int index, String value);
    }

    public BatchPickerDialog(Context context) {
        super(context, R.style.mydialog_dialog);
        setContentView(R.layout.dialog_batch_picker);
        ListView listView = (ListView) findViewById(R.id.lv_picker);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setItems(List<Pair<String, Integer>> items) {
        // A null list is replaced by an empty one, so the adapter's size and lookups never see
        // null.
        this.items = items == null ? new ArrayList<Pair<String, Integer>>() : items;
        adapter.notifyDataSetChanged();
    }

    /**
     * -1 marks no item.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is recorded before dismissing, so it is highlighted the next time the
        // dialog is shown. The listener runs after dismiss, so it may safely reopen or replace the
        // dialog.
        selectedIndex = position;
        dismiss();
        if (listener != null) {
            // The reported value is the pair's first element, the same text shown in the row.
            listener.onItemSelected(position, items.get(position).first);
        }
    }

    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled row views are reused as they are. Only their text and selected state
                // are rebound.
                convertView = View.inflate(getContext(), R.layout.item_batch_picker, null);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_picker_name);
            nameView.setText(items.get(position).first);
            // setSelected drives any selected-state styling in the row layout. With selectedIndex
            // −1, no row matches.
            nameView.setSelected(position == selectedIndex);
            return convertView;
        }
    }
}
