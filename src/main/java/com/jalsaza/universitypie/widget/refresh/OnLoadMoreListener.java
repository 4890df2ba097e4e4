/*
 * Called when a load-more starts, after a pull past the footer or setLoadingMore(true).
 */
package com.jalsaza.universitypie.widget.refresh;

/**
 * 上拉加载更多回调
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
