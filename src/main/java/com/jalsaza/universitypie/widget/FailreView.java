/*
 * Inflates the failure layout into itself and turns a tap anywhere on the view into one retry
 * callback. The code-built instance sizes itself to fill its parent; the XML-built one uses
 * whatever layout the inflater gives it.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalsaza.universitypie.R;

/**
 * Covers its parent when a page failed to load; a tap anywhere asks the listener to retry.
 */
public class FailreView extends FrameLayout {
    /**
     * Read only when a tap happens, so it can be set, swapped or cleared at any time; while it is
     * null, taps do nothing.
     */
    private OnFailClickListener onFailClickListener;

    public interface OnFailClickListener {
        /**
         * @param view the fail view itself
         * @param type always 0
         */
        void onFailClick(View view, int type);
    }

    public FailreView(Context context) {
        super(context);
        // Only the code path sets MATCH_PARENT both ways, so the view covers whatever parent it is
        // added to. The XML constructor relies on layout attributes instead.
        setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        init(context);
    }

    public FailreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_fail, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFailClickListener != null) {
                    // FailreView.this is passed because plain this here would be the anonymous
                    // OnClickListener.
                    onFailClickListener.onFailClick(FailreView.this, 0);
                }
            }
        });
    }

    public OnFailClickListener getOnFailClickListener() {
        return onFailClickListener;
    }

    public void setOnFailClickListener(OnFailClickListener listener) {
        this.onFailClickListener = listener;
    }
}
