package com.jalsaza.universitypie.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of text items over a cancel button, shown at the bottom of the screen.
 */
public class ActionSheet {
    private Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;
    private List<SheetItem> items = new ArrayList<SheetItem>();
    private ActionSheetListener listener;

    public enum ActionSheetColor {
        Black("#333333"), Green("#2BAB85");

        private final String color;

        ActionSheetColor(String color) {
            this.color = color;
        }
    }

    public interface ActionSheetListener {
        /**
         * @param position 1 for the first item added
         * @param index    0 for the first item added
         * @param text     the item's text
         */
        void onItemSelected(int position, int index, String text);
    }

    private static class SheetItem {
        String text;
        ActionSheetColor color;

        SheetItem(String text, ActionSheetColor color) {
            this.text = text;
            this.color = color;
        }
    }

    public ActionSheet(Context context) {
        this.context = context;
    }

    public ActionSheet addItem(String text, ActionSheetColor color) {
        items.add(new SheetItem(text, color == null ? ActionSheetColor.Black : color));
        return this;
    }

    public void clearItems() {
        items.clear();
    }

    public ActionSheet setListener(ActionSheetListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Lays out the items added so far; call again after the items change.
     */
    public ActionSheet build() {
        if (dialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_sheet_items);
            view.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        itemLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final SheetItem item = items.get(i);
            View row = LayoutInflater.from(context).inflate(R.layout.item_action_sheet, itemLayout, false);
            TextView textView = (TextView) row.findViewById(R.id.tv_sheet_item);
            textView.setText(item.text);
            textView.setTextColor(android.graphics.Color.parseColor(item.color.color));
            row.findViewById(R.id.v_sheet_line).setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemSelected(index + 1, index, item.text);
                    }
                }
            });
            itemLayout.addView(row);
        }
        return this;
    }

    public ActionSheet setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheet setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
