/*
 * Popup menu whose rows are inflated one at a time into a vertical container as addMenuItem is
 * called, each row showing an icon and a title. A row click dismisses the popup and reports the
 * item, with its zero-based position in order of addition, to a single listener.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

/**
 * A small menu of icon and title rows that drops down from an anchor view.
 */
public class DropDownMenu extends PopupWindow {
    private Context context;
    private LinearLayout itemLayout;
    private int itemCount;
    private OnMenuItemClickListener listener;

    /**
     * Holds only the title and icon resource that its row shows.
     */
    public static class MenuItem {
        private final String title;
        private final int iconResId;

        public MenuItem(Context context, String title, int iconResId) {
            this.title = title;
            this.iconResId = iconResId;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position 0 for the first item added
         */
        void onMenuItemClick(MenuItem item, int position);
    }

    public DropDownMenu(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_dropdown_menu, null);
        itemLayout = (LinearLayout) contentView.findViewById(R.id.ll_menu_items);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the menu close it; the background is
        // fully transparent so only the inflated layout is visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void addMenuItem(final MenuItem item) {
        // Positions come from a counter that only grows, so they match the order of addMenuItem
        // calls, and rows are never removed.
        final int position = itemCount++;
        View row = LayoutInflater.from(context).inflate(R.layout.item_dropdown_menu, itemLayout, false);
        ((ImageView) row.findViewById(R.id.iv_menu_icon)).setImageResource(item.iconResId);
        ((TextView) row.findViewById(R.id.tv_menu_title)).setText(item.title);
        // The separator line is hidden on the first row only, so lines appear between rows and
        // never above the top one.
        row.findViewById(R.id.v_menu_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the menu closes even without a listener.
                dismiss();
                if (listener != null) {
                    listener.onMenuItemClick(item, position);
                }
            }
        });
        itemLayout.addView(row);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
