/*
 * A time display built from six digit images, with hours, minutes and seconds each split into a
 * tens image and a ones image. When its handler receives message 1, it sets all six images to the
 * zero drawable and then calls the registered OnCutTimeListener with onEndCutTime(true). The
 * listener is optional; without one, the digits are still reset.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.OnCutTimeListener;

public class MyCutTimeView extends LinearLayout {

    private Context context;
    private ImageView hourTens, hourOnes, minuteTens, minuteOnes, secondTens, secondOnes;
    private long currentTime = (long) 100000, initialTime = (long) 100000;

    public MyCutTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_forecast_cuttime, this);
        initViews();
    }

    private void initViews() {
        hourTens = (ImageView) findViewById(R.id.ivHTime1);
        hourOnes = (ImageView) findViewById(R.id.ivHTime2);
        minuteTens = (ImageView) findViewById(R.id.ivMTime1);
        minuteOnes = (ImageView) findViewById(R.id.ivMTime2);
        secondTens = (ImageView) findViewById(R.id.ivSTime1);
        secondOnes = (ImageView) findViewById(R.id.ivSTime2);
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds the view, so message 1 is
     * handled and the images are changed on that thread; other message codes are ignored.
     */
    private Handler cutTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The digits are zeroed before the listener runs, so the listener already sees
                    // 00:00:00 on screen.
                    resetDigits();
                    if (cutTimeListener != null)
                        cutTimeListener.onEndCutTime(true);
                    break;
            }
        }
    };

    private OnCutTimeListener cutTimeListener;

    public void setOnCutTimeListener(OnCutTimeListener cuttimeListener) {
        this.cutTimeListener = cuttimeListener;
    }

    /**
     * 恢复成初始状态
     */
    private void resetDigits() {
        setZeroPair(hourTens, hourOnes);
        setZeroPair(minuteTens, minuteOnes);
        setZeroPair(secondTens, secondOnes);
    }

    /**
     * Both views must be non-null; they come from findViewById on the inflated layout in
     * initViews.
     */
    private void setZeroPair(ImageView imageTenView, ImageView imageOneView) {
        imageTenView.setImageResource(R.drawable.number_0);
        imageOneView.setImageResource(R.drawable.number_0);
    }
}
