/*
 * Lays out a list of major names as tappable labels, wrapped into horizontal rows inside
 * container. showMajors estimates each label's width from its character count, keeps adding labels
 * to the current row while fitsInRow accepts them, and otherwise adds that row to container and
 * starts a new one. Each label gets a MajorClickListener, which reads the outer listener at click
 * time, so setOnHotMajorItemClickListener may be called before or after showMajors.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.MyInterface.MajorSearchHotInfoBaseModel;
import com.jalsaza.universitypie.model.MyInterface.OnHotMajorItemClickListener;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.List;

public class ViewMajorRecommend extends LinearLayout {

    /**
     * Rows are appended here. showMajors never removes earlier rows, so a second call adds its
     * rows below the first set.
     */
    private LinearLayout container;
    private OnHotMajorItemClickListener listener;
    private View rootView;

    public ViewMajorRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ViewMajorRecommend(Context context) {
        super(context);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.my_widget_major_recommend, this);

        container = (LinearLayout) rootView.findViewById(R.id.ll_Container);
    }

    /**
     * width is the space available for a row, in the same pixel units as AppUtils.dpToPx results.
     * A null or empty list returns without adding rows.
     */
    public void showMajors(Context context, int width, List<MajorSearchHotInfoBaseModel> majorHotModelList) {
        if (majorHotModelList == null || majorHotModelList.size() <= 0) return;

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);


        // Estimated pixels already used in the current row.
        int currentWidth = 0;
        for (int i = 0; i < majorHotModelList.size(); i++) {
            final TextView major = new TextView(context);
            LinearLayout.LayoutParams textV_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textV_params.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(5), AppUtils.dpToPx(10), AppUtils.dpToPx(5));
            major.setLayoutParams(textV_params);
            major.setText(majorHotModelList.get(i).major_name);
            major.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

            major.setOnClickListener(new MajorClickListener(context, majorHotModelList.get(i)));

            // Widths are estimated, not measured: every character counts as 20dp, the same as the
            // text size set above, whatever the glyph.
            final int singleCharWidth = AppUtils.dpToPx(20);
            final int textMargin = AppUtils.dpToPx(10);
            final int textPadding = AppUtils.dpToPx(10);
            major.setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(5), AppUtils.dpToPx(10), AppUtils.dpToPx(5));
            major.setBackgroundColor(getResources().getColor(R.color.major_seach_item_bg));
            major.setTextColor(getResources().getColor(R.color.major_seach_item_text));

            // major_name must be non-null here and in the next statement, or length() throws.
            int nameLength = majorHotModelList.get(i).major_name.length();

            // In dp, a 4-character name costs 80. Accepting it adds 80 + 2×10 + 2×10 = 120 to
            // currentWidth.
            int newCurrentWidth = singleCharWidth * majorHotModelList.get(i).major_name.length();

            // Working in dp with width 300: at currentWidth 120, a 4-character name tests 120 + 80
            // + 10 + 20 = 230 < 300 and fits, making currentWidth 240. The next 4-character name
            // tests 240 + 110 = 350 and starts a new row.
            if (fitsInRow(currentWidth, newCurrentWidth,  textMargin, textPadding, width)) {
                layout.addView(major);
                currentWidth = currentWidth + newCurrentWidth + textMargin * 2 + textPadding * 2;
                // The last row must be added inside the loop, since nothing after the loop adds
                // it.
                if (i == majorHotModelList.size() - 1) {
                    container.addView(layout);
                }

            } else {
                // The current row is added before a new one starts. If the very first label does
                // not fit, the empty initial row is added too.
                container.addView(layout);
                layout = new LinearLayout(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(param);
                layout.addView(major);

                currentWidth = 0;
                // The new row starts with this label's full cost already counted.
                currentWidth = currentWidth + singleCharWidth * nameLength + textMargin * 2 + textPadding * 2;
                if (i == majorHotModelList.size() - 1) {
                    container.addView(layout);
                }

            }
        }
    }

    private boolean fitsInRow(int currentWidth, int baseWidth, int textMarginWidth, int textPaddingWidth, int parentWidth) {
        // Uses a strict comparison, so an exact fit moves the label to the next row.
        return currentWidth + baseWidth + textMarginWidth +  textPaddingWidth*2 < parentWidth;

    }

    public void setOnHotMajorItemClickListener(OnHotMajorItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the model for one label. On click it passes major_name and major_id to the view's
     * listener; if no listener is set, the click does nothing.
     */
    class MajorClickListener implements View.OnClickListener {
        private MajorSearchHotInfoBaseModel majorModel;

        private Context ctx;

        public MajorClickListener(Context ct, MajorSearchHotInfoBaseModel model) {

            this.majorModel = model;
            this.ctx = ct;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.OnHotMajorItemClick(majorModel.major_name, majorModel.major_id);
            }
        }
    }

}
