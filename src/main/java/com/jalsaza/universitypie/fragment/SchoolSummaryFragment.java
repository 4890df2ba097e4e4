/*
 * Renders a school's summary (intro text, notice, sex ratio, purchase entry and admissions phone)
 * from a SchoolInfo pushed in by the host, and routes the tag taps to web pages or the dialer.
 * createContentView must run first to find the views, and each onSchoolInfoChanged call stores the
 * info and redraws through initView and renderSchoolInfo.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.widget.ConfirmDialog;
import com.jalsaza.universitypie.widget.LineProgressBar;

/**
 * 学校摘要信息
 */
public class SchoolSummaryFragment extends BaseSchoolFragment implements View.OnClickListener {

    private View contentView;
    private ScrollView scrollView;

    /**
     * Latest info from the host; every render and every click reads it, and both do nothing while
     * it is null.
     */
    private SchoolInfo schoolInfo;
    private TextView tipsText;
    private TextView introText;
    private ImageView expandArrow;
    private TextView scaleText;
    private LineProgressBar sexRatioBar;
    private View admisTelView;
    private View descLayout;
    private View paicardLayout;
    private TextView paicardPriceText;
    /**
     * The current line limit of the intro text: 5 when collapsed and 150 when expanded; the toggle
     * reads it to choose the next state.
     */
    private int introMaxLines;

    /**
     * Hands back the scroll container found inside the layout rather than the inflated root.
     */
    @Override
    public View getView() {
        return scrollView;
    }

    /**
     * Storing before initView matters, because renderSchoolInfo returns early while schoolInfo is
     * null.
     */
    @Override
    public void onSchoolInfoChanged(SchoolInfo schoolInfo) {
        this.schoolInfo = schoolInfo;
        initView();
    }

    @Override
    public View createContentView() {

        contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_school_detail_summary, null);
        //find view
        scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
        tipsText = (TextView) contentView.findViewById(R.id.tv_title);
        introText = (TextView) contentView.findViewById(R.id.tv_desc);
        expandArrow = (ImageView) contentView.findViewById(R.id.iv_array_more);
        scaleText = (TextView) contentView.findViewById(R.id.tv_scale);
        sexRatioBar = (LineProgressBar) contentView.findViewById(R.id.line_progress);
        // The ratio bar draws two values: women as the main progress and men as the second.
        sexRatioBar.setSecondProgressEnabled(true);
        paicardLayout = contentView.findViewById(R.id.layout_paicard);
        paicardPriceText = (TextView) contentView.findViewById(R.id.tv_price);
        descLayout = contentView.findViewById(R.id.layout_desc);
        admisTelView = contentView.findViewById(R.id.tv_tag_06);

        //set listener
        contentView.findViewById(R.id.tv_tag_01).setOnClickListener(this);
        contentView.findViewById(R.id.tv_tag_02).setOnClickListener(this);
        contentView.findViewById(R.id.tv_tag_03).setOnClickListener(this);
        contentView.findViewById(R.id.tv_tag_04).setOnClickListener(this);
        contentView.findViewById(R.id.tv_tag_05).setOnClickListener(this);
        contentView.findViewById(R.id.tv_tag_06).setOnClickListener(this);
        admisTelView.setOnClickListener(this);
        paicardLayout.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void initView() {
        renderSchoolInfo();

    }

    /**
     * Applies each section of the current info to the views; it returns if either the info or the
     * views are missing, so call order between the two setup paths does not matter.
     */
    private void renderSchoolInfo() {

        if(schoolInfo == null||contentView == null)
            return;

        //description
        if(!TextUtils.isEmpty(schoolInfo.uni_intro)|| !TextUtils.isEmpty(schoolInfo.tips)) {
            if (!TextUtils.isEmpty(schoolInfo.uni_intro)) {
                descLayout.setVisibility(View.VISIBLE);
                introText.setText(schoolInfo.uni_intro);
                // The line count is known only after layout, so the check runs in a one-time
                // layout listener that removes itself on the first pass.
                introText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int lines = introText.getLineCount();
                        introText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Text longer than five lines is clamped to five and gets the expand
                        // arrow; shorter text hides the arrow but keeps its space.
                        if (lines > 5) {
                            introText.setMaxLines(5);
                            expandArrow.setVisibility(View.VISIBLE);
                            introMaxLines = 5;
                        } else {
                            expandArrow.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // Tapping switches between 5 and 150 lines and flips the arrow icon; from the
                // collapsed state 5 is not above 5, so the first tap expands.
                expandArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (introMaxLines > 5) {
                            introText.setMaxLines(5);
                            expandArrow.setImageResource(R.drawable.icon_array_down_gray);
                            introMaxLines = 5;
                        } else {
                            introMaxLines = 150;
                            introText.setMaxLines(introMaxLines);
                            expandArrow.setImageResource(R.drawable.icon_array_up_gray);
                        }
                    }
                });


                // The notice is handled only inside the intro branch, so a notice without an intro
                // stays hidden along with the description area.
                if (!TextUtils.isEmpty(schoolInfo.tips)) {
                    tipsText.setText(schoolInfo.tips);
                    tipsText.setVisibility(View.VISIBLE);
                } else {
                    tipsText.setVisibility(View.GONE);
                }
            } else {
                descLayout.setVisibility(View.GONE);
            }
        }


        //draw sex ratio
        if(schoolInfo.sex_ratio!=null && schoolInfo.sex_ratio.size()==2){
            // Expects two [value, label] pairs, first for men and second for women. Values are
            // parsed as floats and truncated, e.g. "55.6" gives 55.
            try {
                if (schoolInfo.sex_ratio.get(0).size() == 2 &&
                        schoolInfo.sex_ratio.get(1).size() == 2) {
                    // Any parse error is caught below, so bad ratio data leaves the bar and the
                    // text as they were.
                    int man = (int) Float.parseFloat(schoolInfo.sex_ratio.get(0).get(0));
                    int woman = (int) Float.parseFloat(schoolInfo.sex_ratio.get(1).get(0));
                    sexRatioBar.setProgress(woman);
                    sexRatioBar.setSecondProgress(man);
                    scaleText.setText(woman + ":" + man);
                }
            }catch (Exception e){

            }
        }

        //paicard buy
        if(schoolInfo.is_buy_paicard == 0){
            // A purchase flag of 0 shows the purchase entry with the server's price text as given;
            // any other value hides it.
            paicardLayout.setVisibility(View.VISIBLE);
            paicardPriceText.setText(schoolInfo.paicard_price);
        }else{
            paicardLayout.setVisibility(View.GONE);
        }

        //admis_tel
        if(TextUtils.isEmpty(schoolInfo.admis_tel)|| TextUtils.isEmpty(schoolInfo.admis_tel.trim())){
            // An empty or whitespace-only number makes the phone tag INVISIBLE, which keeps its
            // space in the row.
            admisTelView.setVisibility(View.INVISIBLE);
        }else{
            admisTelView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tags 01 to 05 open a web page for this school by adding its uni_id as a query parameter;
        // they do nothing before the info arrives.
        switch (v.getId()) {
            case R.id.tv_tag_01:
                if (schoolInfo != null)
                    BrowserActivity.open(activity, UrlConstants.banxueTeseUrl + "?uni_id=" + schoolInfo.uni_id);
                break;
            case R.id.tv_tag_02:
                if (schoolInfo != null)
                    BrowserActivity.open(activity, UrlConstants.jiangxuejinUrl + "?uni_id=" + schoolInfo.uni_id);
                break;
            case R.id.tv_tag_03:
                if (schoolInfo != null)
                    BrowserActivity.open(activity, UrlConstants.biyeshengUrl + "?uni_id=" + schoolInfo.uni_id);
                break;
            case R.id.tv_tag_04:
                if (schoolInfo != null)
                    BrowserActivity.open(activity, UrlConstants.cityHighlightsUrl + "?uni_id=" + schoolInfo.uni_id);
                break;
            case R.id.tv_tag_05:
                if (schoolInfo != null)
                    BrowserActivity.open(activity, UrlConstants.campusLifeUrl + "?uni_id=" + schoolInfo.uni_id);
                break;
            case R.id.tv_tag_06:
                // confirm before dialing the admissions phone number
                if (schoolInfo != null && !TextUtils.isEmpty(schoolInfo.admis_tel)) {
                    // The dialog shows the trimmed number, and ACTION_DIAL only opens the dialer
                    // with that number filled in, so the user still places the call.
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                    confirmDialog.setCancelText(getResources().getString(R.string.main_cancel));
                    confirmDialog.setTitle("拨打电话");
                    confirmDialog.setMessage(schoolInfo.admis_tel.trim());
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + schoolInfo.admis_tel.trim()));
                                startActivityWithAnim(intent, false);
                            }
                        }
                    });
                    confirmDialog.show();
                }
                break;
            // The purchase page URL carries no school id and opens even when no info has arrived.
            case R.id.layout_paicard:
                BrowserActivity.open(activity, UrlConstants.paicardServiceUrl);
                break;
        }
    }
}
