/*
 * Makes a ListView measure to the full height of all its rows by replacing the incoming height
 * constraint with a very large AT_MOST limit, so the list does not scroll inside a bounded height.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 使listview控件自适应高度
 * 重写onMeasure方法，重新定义测量尺寸：width和height
 * width为listview渲染view时的宽度
 * height为使用View.MeasureSpec.makeMeasureSpec，创建一个很大的尺寸值，模式为AT_MOST的一个值
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by two because MeasureSpec keeps the mode in the top two bits, so the size
        // has to fit in the remaining 30.
        int height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }
}
