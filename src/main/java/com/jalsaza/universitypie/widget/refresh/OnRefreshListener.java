/*
 * Called when a refresh starts, after a pull past the header or setRefreshing(true).
 */
package com.jalsaza.universitypie.widget.refresh;

/**
 * 下拉刷新回调
 */
public interface OnRefreshListener {
    void onRefresh();
}
