/*
 * RecyclerView decoration that spaces the cells of a grid evenly, 2dp apart, with no gap along the
 * outer edges.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的间距：格子之间留出同样宽的空隙，外边不留
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(Context context) {
        // Converts 2dp to pixels and rounds to the nearest pixel. At density 3, 6.5 becomes 6.
        spacing = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that are no longer bound to an adapter position get no offsets.
        if (position < 0) {
            return;
        }
        // Layout managers that are not grids are treated as one column, so items only get a top
        // gap after the first one.
        int spanCount = 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        }
        // The column comes from the position alone, so each item is treated as exactly one span
        // wide.
        int column = position % spanCount;
        // 每格分到的左右间距之和相同，所有格子一样宽
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Only rows after the first get a top gap.
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}
