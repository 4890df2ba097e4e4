/*
 * Lists the knowledge points of one subject as inflated rows and marks the row the user last
 * clicked. The list comes from the network, with each response cached in the database under its
 * URL, or from that cache when offline. A map from subject id to last clicked row index is
 * restored from prefs on start, saved on every click and written back on destroy. Opening the
 * screen also makes sure recommend-schedule data is stored in prefs. Tapping a row, its authority
 * area or the fast-practice block each opens a different screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.ForecastKPListResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.ForecastRecommendScheduleResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 押题知识点
 *
 */
public class ForecastActivity extends BaseLoadActivity implements View.OnClickListener {


    /**
     * Holds one inflated row per knowledge point, so a child's index equals its list index;
     * updateSelection relies on this.
     */
    private LinearLayout contentLayout;
    private UserInfoModelNew currentUser;
    private String subjectId;
    private String subjectName;
    /**
     * Keys are subject ids parsed as int, values are row indexes, and entries for all subjects
     * share this one map.
     */
    private HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();

    /**
     * 被选中的菜单, 默认选中
     */
    private int selectedIndex = 0;//默认选中第一个Item


    @Override
    protected void initData() {
        setImmersive(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // sId must parse as an int, because getSavedPosition and both click handlers call
        // Integer.parseInt on it.
        subjectId = getIntent().getStringExtra("sId");
        subjectName = getIntent().getStringExtra("sName");

        // The saved index is picked before any row exists. updateSelection applies it once the
        // rows are built.
        HashMap<Integer, Integer> savedMaps = AppPrefs.getForecastClickMap();
        if (savedMaps != null) {
            selectedPositions.putAll(savedMaps);
            selectedIndex = getSavedPosition();
        }

        currentUser = AppPrefs.getUserInfo();
        initContent();
    }

    private void initContent() {
        actionBars.setTitle(subjectName);
        actionBars.setLeftBack(this);
        actionBars.setMyBackground2(R.color.white);
        contentLayout = (LinearLayout) findViewById(R.id.llItemContent);
        findViewById(R.id.rlFastPractice).setOnClickListener(this);
        // The schedule is fetched only when prefs do not yet hold it.
        if (TextUtils.isEmpty(AppPrefs.getRecommendScheduleData())) {
            fetchRecommendSchedule();
        }
        loadKpList(subjectId);
        // The fetch above answers asynchronously, so prefs are still empty here on a first run and
        // refreshRecommendSchedule is also called.
        checkCacheState();
    }

    private void checkCacheState() {
        if (TextUtils.isEmpty(AppPrefs.getRecommendScheduleData().trim())) {
            CommonUtils.refreshRecommendSchedule();
        }
    }

    private void fetchRecommendSchedule() {
        String url = String.format(UrlConstants.tikuRecommendScheduleUrl);
        RequestManager.getInstance().post(url, null, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                ForecastRecommendScheduleResponseModel model = RequestManager.getInstance().fromJson(response, ForecastRecommendScheduleResponseModel.class);
                // The response is stored only when begin_period is non-empty. Otherwise prefs stay
                // empty and the fetch repeats on the next visit.
                if (model != null && model.res != null && model.res.begin_period != null && model.res.begin_period.size() != 0) {
                    AppPrefs.setRecommendScheduleData(response);
                }
            }
        }).setTag(this);
    }


    private void loadKpList(String subId) {
        String user_id = currentUser.user_id;
        // A null or empty user id becomes "" so the URL carries an empty value rather than the
        // text null.
        if (TextUtils.isEmpty(user_id)) {
            user_id = "";
        }
        final String url = String.format(UrlConstants.tikuKpListUrl, subId, user_id);
        // When offline, only the cache is read, with no loading state. If nothing is cached for
        // this URL, no rows appear.
        if (!AppUtils.isNetworkConnected()) {
            loadKpListFromCache(url);
        } else {
            setLoading(true);
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    // The raw response is cached under the full URL, the same key the offline path
                    // reads.
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    showKpList(response);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                    setLoading(false);
                }
            }).setTag(this);

        }
    }

    private void loadKpListFromCache(String url) {
        String data = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(data)) {
            showKpList(data);
        }
    }

    /**
     * Rebuilds every row from scratch; removeAllViews keeps repeated calls from duplicating rows.
     * An empty or unparsable response shows the error toast and leaves existing rows untouched.
     */
    private void showKpList(String response) {
        ForecastKPListResponseModel model = RequestManager.getInstance().fromJson(response, ForecastKPListResponseModel.class);
        if (model != null && model.res != null && model.res.size() != 0) {
            contentLayout.removeAllViews();
            for (int i = 0; i < model.res.size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.adapter_forecast_subject_list, null);
                TextView kpName = (TextView) itemView.findViewById(R.id.kpName);
                final TextView kpSubNum = (TextView) itemView.findViewById(R.id.kpSubNum);
                TextView questionType = (TextView) itemView.findViewById(R.id.tvQuestionType);
                LinearLayout authorityForecast = (LinearLayout) itemView.findViewById(R.id.authorityForecast);
                // The loop index and the ids below are captured as finals so each row's listeners
                // know which item they belong to.
                final int position = i;

                ForecastKPListResponseModel.ForecastKPListModel itemData = model.res.get(i);
                final String kp_id = itemData.kp_id;
                final String kp_name = itemData.kp_name;

                if (itemData != null) {
                    kpName.setText(itemData.kp_name);
                    kpSubNum.setText(itemData.kp_sub_num);
                    questionType.setText(CommonUtils.getQuestionTypeName(itemData.kp_ctype));
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getApplicationContext(), "zhishidian_list");
                        // Records this row as the subject's selection, saves the map through
                        // CommonUtils and moves the marker before opening the test-point list.
                        selectedIndex = position;
                        if (selectedPositions != null) {
                            selectedPositions.put(Integer.parseInt(subjectId), selectedIndex);
                            CommonUtils.saveForecastClicks(selectedPositions);
                        }
                        updateSelection();

                        Intent i = new Intent(ForecastActivity.this,ForecastTestPointListActivity.class);
                        i.putExtra("kp_id",kp_id);
                        i.putExtra("kp_name",kp_name);
                        i.putExtra("subject_id",subjectId);
                        startActivity(i);
                    }
                });

                // Does the same selection bookkeeping as a row tap but opens the authority screen,
                // which is given no subject id.
                authorityForecast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getApplicationContext(), "forecast");
                        selectedIndex = position;
                        if (selectedPositions != null) {
                            selectedPositions.put(Integer.parseInt(subjectId), selectedIndex);
                            CommonUtils.saveForecastClicks(selectedPositions);
                        }
                        updateSelection();

                        Intent intent = new Intent(ForecastActivity.this,ForecastAuthorityActivity.class);
                        intent.putExtra("kp_id", kp_id);
                        intent.putExtra("kp_name", kp_name);

                        startActivity(intent);
                    }
                });

                contentLayout.addView(itemView);
            }
            // Marks the saved selection once all rows exist. If the saved index is past the end,
            // for example 3 with only 2 rows, no row is marked.
            updateSelection();
        } else {
            CommonUtils.showShortToast(R.string.info_json_error);
        }
    }



    /**
     * 根据所选下标， 更新图片显示
     * 默认第一个
     */
    private void updateSelection() {
        // INVISIBLE rather than GONE keeps every row's layout the same whether or not it is
        // marked.
        if (contentLayout != null && contentLayout.getChildCount() > 0) {
            ImageView imgSelected;
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                imgSelected = (ImageView) contentLayout.getChildAt(i).findViewById(R.id.ivClickFlag);
                if (selectedIndex == i) {
                    //选中
                    imgSelected.setVisibility(View.VISIBLE);
                } else {
                    //未选中
                    imgSelected.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    @Override
    public int setContentView() {
        return R.layout.activity_forecast;
    }

    /**
     * 获取数据中的上次点击位置
     */
    private int getSavedPosition() {
        // Example: with the map {12=3}, subject "12" gives 3 and subject "15" gives 0.
        return selectedPositions != null && selectedPositions.containsKey(Integer.parseInt(subjectId)) ? selectedPositions.get(Integer.parseInt(subjectId)) : 0;
    }

    @Override
    protected void onDestroy() {
        try {
            // Writes the map to prefs. The try block lets super.onDestroy still run if this or the
            // unregister throws.
            AppPrefs.setForecastClickMap(selectedPositions);
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.rlFastPractice:
                //综合练习
                Intent intent = new Intent(this, ForecastTestPointQuestionActivity2.class);
                intent.putExtra("subjectId", subjectId);
                intent.putExtra("qType", "qk");
                intent.putExtra("startindex", 0);
                startActivity(intent);
                break;
        }
    }
}
