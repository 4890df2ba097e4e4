/*
 * A TextView that switches between 3 lines and up to 200 lines on each click and reports on every
 * draw whether the text needs that switch. The maxLines field holds the state: the click listener,
 * toggle and setMaxLine change it and then call setMaxLines, which sets the expanded flag from it.
 * onDraw passes 0 to the listener when the text fits in three lines, 1 when it is longer and
 * collapsed, and 2 when it is longer and not collapsed.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Android Expandable Text View, expands and collapses the text when clicked
 */

public class MyExpandableTextView extends TextView {
    // The number of lines to display by default

    private static int COLLAPSED_LINES = 3;
    private static int EXPANDED_LINES = 200;

    private int maxLines = COLLAPSED_LINES;
    private boolean expanded = false;
    private OnTextViewStateListener stateListener;

    public MyExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs) {
        setMaxLines(maxLines);
        // Registered through super, so the override below, which never stores a listener, cannot
        // discard it.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxLines == COLLAPSED_LINES) {
                    maxLines = EXPANDED_LINES;
                    setMaxLines(maxLines);
                } else {
                    maxLines = COLLAPSED_LINES;
                    setMaxLines(maxLines);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (!isClickable()) {
            setClickable(true);
        }
    }

    public void toggle() {
        if (maxLines == COLLAPSED_LINES) {
            maxLines = EXPANDED_LINES;
            setMaxLines(maxLines);
        } else {
            maxLines = COLLAPSED_LINES;
            setMaxLines(maxLines);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Reads the field, not the parameter, so callers must set maxLines first, as setMaxLine
        // and toggle do.
        if (this.maxLines == EXPANDED_LINES) {
            expanded = true;
        } else {
            expanded = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This runs on every draw, not only when the state changes, so the listener may get the
        // same code many times.
        if (getLineCount() <= COLLAPSED_LINES) {
            super.onDraw(canvas);
            if(stateListener != null){
                stateListener.onStateChanged(0);
            }
        } else {
            if(maxLines == COLLAPSED_LINES){
                if(stateListener != null){
                    stateListener.onStateChanged(1);
                }
            }else{
                if(stateListener != null){
                    stateListener.onStateChanged(2);
                }
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Any count other than 3 counts as not collapsed, so the next click or toggle returns to 3
     * lines.
     */
    public void setMaxLine(int count){
        maxLines = count;
        setMaxLines(maxLines);
    }

    public void setOnETextViewStateListener(OnTextViewStateListener listener){
        this.stateListener = listener;
    }

    public interface OnTextViewStateListener{
        public void onStateChanged(int stateCode);
    }
}
