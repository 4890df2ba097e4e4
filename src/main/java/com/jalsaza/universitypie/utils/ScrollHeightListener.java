package com.jalsaza.universitypie.utils;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 计算列表从顶部滚动的像素距离，每次滚动时回调 onScrollOffset
 */
public abstract class ScrollHeightListener implements AbsListView.OnScrollListener {
    private ListView listView;
    private SparseIntArray itemHeights = new SparseIntArray();

    public ScrollHeightListener(ListView listView) {
        this.listView = listView;
    }

    protected abstract void onScrollOffset(int offset);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listView.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            itemHeights.put(firstVisibleItem + i, listView.getChildAt(i).getHeight());
        }
        View first = listView.getChildAt(0);
        int offset = -first.getTop();
        for (int i = 0; i < firstVisibleItem; i++) {
            offset += itemHeights.get(i);
        }
        onScrollOffset(offset);
    }
}
