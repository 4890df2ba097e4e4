/*
 * Placeholder frame that inflates empty_view, shows a tip text and treats a click anywhere on it
 * as a retry request sent to the EmptyViewListener. showNoNetwork and showEmpty set the two stock
 * messages.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

public class EmptyView extends FrameLayout {
    private TextView tipView;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view, this);
        tipView = (TextView) findViewById(R.id.tv_tip);
        // The whole frame is the click target; with no listener set a click does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }


    private EmptyViewListener listener;

    public void setListener(EmptyViewListener listener) {
        this.listener = listener;
    }


    public void setTip(int resourceId) {
        // A zero or negative id clears the tip instead of looking up a resource.
        if (resourceId > 0) {
            setTip(getResources().getString(resourceId));
        } else {
            setTip("");
        }
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void showNoNetwork() {
        setTip(R.string.has_no_network);
    }

    public void showEmpty(){
        setTip(R.string.result_empty);
    }

    public interface EmptyViewListener {
        void onRetry();
    }

}
