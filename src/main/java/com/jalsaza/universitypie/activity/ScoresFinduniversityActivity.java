/*
 * Collects an exam score, a track choice (wenButton or liButton) and a province, then either asks
 * the server for score-tier counts and opens ScoresFinduniversityListActivity, or opens a web page
 * for the province when the launching intent's "type" is nonzero. initData loads type and the
 * stored user info, which initView then reads to preselect the track and show the default
 * province. A later province choice arrives as an onSelectAreaChangedEvent through EventBus and
 * updates selectAreaId, which both submit paths and the area picker read.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.interfaceModel.FinduniversityResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import de.greenrobot.event.EventBus;

/**
 * 按分数找大学页
 */
public class ScoresFinduniversityActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * initView and showDefaultArea dereference this, so it must be loaded before the views are set
     * up.
     */
    private UserInfoModelNew userInfo;
    private TextView areaText;
    private EditText scoresInput;
    private TextView wenButton, liButton;
    /**
     * Province id used in both request URLs and handed to SelectAreaActivity; it comes from the
     * user's default province, falls back to 11 when that can't be parsed, and is replaced by
     * onEvent.
     */
    private int selectAreaId;
    /**
     * 0 (also the default when the extra is absent) means score lookup through submitScores; any
     * other value opens the browser page instead and changes the title.
     */
    private int type;



    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type",0);
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_scoresfinduniversity;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        setupTitle();
        EventBus.getDefault().register(this);
        areaText = (TextView) findViewById(R.id.tvSelectArea);
        scoresInput = (EditText) findViewById(R.id.etScores);
        wenButton = (TextView) findViewById(R.id.tvWen);
        liButton = (TextView) findViewById(R.id.tvLi);
        // Only subtype "1" preselects wenButton; any other value, null included, selects liButton,
        // so exactly one track button starts selected.
        if ("1".equals(userInfo.subtype)) {
            wenButton.setSelected(true);
        } else {
            liButton.setSelected(true);
        }
        findViewById(R.id.tvSure).setOnClickListener(this);
        findViewById(R.id.ll_choose_area).setOnClickListener(this);
        liButton.setOnClickListener(this);
        wenButton.setOnClickListener(this);
        scoresInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hides the keyboard on Done; returning false still lets the default editor action
                // handling run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtils.hideSoftInput(v);
                }
                return false;
            }
        });
        showDefaultArea();
    }

    private void showDefaultArea() {
        areaText.setText(userInfo.getDefaultProvName());
        try {
            // A null or non-numeric id makes parseInt throw, and the catch keeps the shown name
            // but falls back to id 11.
            selectAreaId = Integer.parseInt(userInfo.getDefaultProvID());

        } catch (Exception e) {
            selectAreaId = 11;
            e.printStackTrace();
        }
    }


    /**
     * Replaces both the id and the label together, so the next submit uses the newly picked
     * province.
     */
    public void onEvent(onSelectAreaChangedEvent event) {
        if (event != null) {
            selectAreaId = event.areaID;
            areaText.setText(event.areaName);
        }
    }

    private void setupTitle() {
        if(type==0)
            actionBars.setTitle(CommonUtils.getString2(R.string.scores_select_univisty));
        else
            actionBars.setTitle("同分考生去向");
        actionBars.setLeftBack(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWen:
                // The two track buttons behave as a radio pair: selecting one clears the other,
                // and submitScores reads only wenButton's state.
                v.setSelected(true);
                liButton.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                wenButton.setSelected(false);
                break;
            case R.id.ll_choose_area:
                // Passes the current id so the picker knows the present choice; the new choice
                // comes back through onEvent, not onActivityResult.
                startActivity(new Intent(ScoresFinduniversityActivity.this, SelectAreaActivity.class).putExtra("SELECT_AREA_SELECTID", selectAreaId));
                break;
            case R.id.tvSure:
                if (type == 0) {
                    submitScores();
                } else {
                    Intent intent = new Intent(this, BrowserActivity.class);
                    // Only the province id is put into this URL; the score and track are not used
                    // in this mode.
                    intent.putExtra("BROWSER_URL_INFO", String.format(UrlConstants.tongfenIndexUrl, selectAreaId));
                    intent.putExtra("SHARE_OPT_TYPE", 0);
                   startActivity(intent);
                }
                break;
            // Any other view routed here, such as the back control given this listener in
            // setupTitle, goes back.
            default:
                onBackPressed();
                break;
        }
    }

    private void submitScores() {
        // Validation: empty text shows a toast; non-integer text such as "65.5" throws and shows
        // the not-a-score toast; values outside 1..900 such as "0" or "901" show the range toast;
        // "650" passes.
        final String scores = scoresInput.getText().toString().trim();
        if (TextUtils.isEmpty(scores)) {
            CommonUtils.showShortToast("请输入分数！");
        } else {
            try {
                int n = Integer.parseInt(scores);
                if (n > 900 || n < 1) {
                    CommonUtils.showShortToast(R.string.info_input_fraction_error1);
                    return;
                }
                CommonUtils.hideSoftInput(getCurrentFocus());
            } catch (Exception e) {
                CommonUtils.showShortToast("你输入的不是分数吧");
                return;
            }
            // Loading is shown only after validation passes, and both callbacks turn it off again.
            setLoading(true);
            String wenLiType;
            if (wenButton.isSelected()) {
                wenLiType = "1";
            } else {
                wenLiType = "2";
            }

            // The trimmed string, not the parsed int, is formatted into the URL, so "0650" is sent
            // as typed; the track is "1" when wenButton is selected, otherwise "2".
            String url = String.format(UrlConstants.gufenUrl, new Object[]{
                    scores, wenLiType, selectAreaId, ""});
            // Final copy so the anonymous callback can capture the track value.
            final String wenLiId = wenLiType;
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String result) {
                    setLoading(false);
                    FinduniversityResponseModel response = RequestManager.getInstance().fromJson(result, FinduniversityResponseModel.class);
                    if (response == null) {
                        CommonUtils.showShortToast(R.string.info_json_error);
                    } else if ("0".equals(response.state) || response.res == null || AppUtils.isEmpty(response.res.cate_list))  {
                        CommonUtils.showShortToast(response.errmsg);
                    } else {
                        // The id is sent as a String because the list screen reads it with
                        // getStringExtra.
                        startActivity(new Intent(ScoresFinduniversityActivity.this, ScoresFinduniversityListActivity.class)
                                .putStringArrayListExtra("cate_list", response.res.cate_list)
                                .putExtra("scores", scores)
                                .putExtra("wenLiId", wenLiId)
                                .putExtra("selectAreaID", String.valueOf(selectAreaId)));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Runs the callback's default error handling before hiding the loading state.
                    super.onError(error);
                    setLoading(false);
                }
            }).setTag(this);
        }
    }

}
