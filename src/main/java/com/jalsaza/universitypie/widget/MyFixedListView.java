/*
 * A ListView subclass that adds no behaviour and only passes the context and XML attributes up to
 * ListView.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyFixedListView extends ListView {

    public MyFixedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
