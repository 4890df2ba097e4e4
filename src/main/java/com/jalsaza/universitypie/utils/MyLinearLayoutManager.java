/*
 * Vertical, non-reversed LinearLayoutManager built from only a Context.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 竖直方向的列表布局
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
