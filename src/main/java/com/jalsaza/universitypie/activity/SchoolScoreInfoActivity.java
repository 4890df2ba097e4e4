/*
 * Shows a university's past admission scores for one province, split into arts (文科) and science
 * (理科) tabs. initData reads the university id and name from the launching Intent and registers
 * with EventBus. initView wires the views, picks the province from the saved user info and calls
 * loadScores. loadScores stores the response in the shared scoreInfo field and renders the science
 * tab through showScores, which rebuilds the batch lists and calls showEmptyState to toggle the
 * no-data message. Tab taps re-render from scoreInfo, while an onSelectAreaChangedEvent delivered
 * to onEvent sets a new province and reloads.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.interfaceModel.SchoolScoreInfoResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SchoolScoreInfoActivity extends BaseLoadActivity implements View.OnClickListener {

    private UserInfoModelNew userInfo;
    /**
     * Province id formatted into the score request URL; 11 is the fallback paired with the label
     * 北京 when the stored id is "0" or too large to parse as an int.
     */
    private int provinceId;//高考所属省份
    private TextView areaNameView, wenTab, liTab,luquLabel,avgView;//所在地，文 理科切换按钮，历年最新录取线
    private LinearLayout scoreContent,scoreTopContent,scoreInfoContainer;//容器
    private TextView noDataView;//没有数据的时候显示
    /**
     * Replaced in initData by the UNI_ID_FLAG extra, so this default only holds until then.
     */
    private String uniId = "0";
    /**
     * Last successful response body, shared by both tabs; set to null on a request error so a
     * later tab tap shows the no-data text. showScores rewrites item fields inside it to "-".
     */
    private SchoolScoreInfoResponseModel.SchoolScoreInfoBenkeyipiModel scoreInfo;
    private String uniName = "";//学校名字

    @Override
    public int setContentView() {
        return R.layout.activity_school_scoreinfo;
    }

    @Override
    protected void initData() {
        uniId = getIntent().getStringExtra("UNI_ID_FLAG");
        uniName = getIntent().getStringExtra("UNI_NAME_FLAG");
        userInfo = AppPrefs.getUserInfo();
        setImmersive(true);
        // Needed before any area change can reach onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        //初始化ActionBar
        actionBars.setTitle(uniName);
        TextView leftButton = actionBars.getLeft_button();
        leftButton.setText("返回");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        areaNameView = (TextView) findViewById(R.id.tvAreaName);
        wenTab = (TextView) findViewById(R.id.tvWen);
        liTab = (TextView) findViewById(R.id.tvLi);
        luquLabel = (TextView) findViewById(R.id.tvLuquLabel);
        avgView = (TextView) findViewById(R.id.tvThisAvg);
        scoreInfoContainer = (LinearLayout) findViewById(R.id.llScroeInfo);

        areaNameView.setOnClickListener(this);
        wenTab.setOnClickListener(this);
        liTab.setOnClickListener(this);

        scoreContent = (LinearLayout) findViewById(R.id.llScoreInfoContent);
        scoreTopContent = (LinearLayout) findViewById(R.id.llScoreTopContent);
        noDataView = (TextView) findViewById(R.id.tvScoreNodate);

        //初始化数据
        if (!"0".equals(userInfo.prov_id)){
            // A non-"0" id is used only if it is all digits; a null, empty or non-numeric id
            // leaves provinceId at its default 0 and the area label as the layout set it.
            if (!TextUtils.isEmpty(userInfo.prov_id) && userInfo.prov_id.matches("[0-9]+")){
                try {
                    provinceId = Integer.parseInt(userInfo.prov_id);
                }catch (NumberFormatException e){
                    // matches() already guarantees digits, so this only catches values beyond int
                    // range, such as "99999999999", which fall back to 11.
                    provinceId = 11;
                }
                areaNameView.setText(userInfo.prov_name);
            }
        } else { // 省份为0时默认是北京
            provinceId = 11;
            areaNameView.setText("北京");
        }
        // provinceId must be assigned before this call because loadScores formats it into the URL.
        loadScores(); // 获取数据
    }

    /**
    * 重试获取数据
     */
    protected void loadScores() {
        setLoading(true);
        // The two format arguments fill the URL's placeholders in order: first uniId, then
        // provinceId.
        String requestUrl = String.format(UrlConstants.schoolScoreListUrl,uniId,provinceId);
        RequestManager.getInstance().get(requestUrl, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                setLoading(false);
                // A null parse result shows the science no-data text; a parsed model whose res is
                // null changes nothing on screen, so any earlier scores stay visible.
                SchoolScoreInfoResponseModel scoreInfoModel = RequestManager.getInstance().fromJson(response, SchoolScoreInfoResponseModel.class);
                if (scoreInfoModel == null){
                    showEmptyState(false, true, true);
                }else {
                    if (scoreInfoModel.res != null){
                        scoreInfo = scoreInfoModel.res;
                        // Every successful load renders the science tab, whichever tab was
                        // selected before.
                        showScores(false);
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                // Dropping the old data keeps a later tab tap from redrawing scores of the
                // previous province after a failed reload.
                scoreInfo = null;
                showEmptyState(false, true, true);
                showDefaultError();
            }
        }).setTag(this);

    }

    /**
     * 创建列表
     */
    private void showScores(boolean ifWen) {
        SchoolScoreInfoResponseModel.SchoolScoreInfoList scoreInfoList = null;
        List<SchoolScoreInfoResponseModel.SchoolScoreInfoItem> scoreInfoItemList = null;
        boolean isFirstScore = true;//是否为显示的第一个分数
        String subjectLabel = "";
        String sCiLabel = "本科一批";
        // Tab colors are set first, so the highlight switches even when the branches below end in
        // the no-data state.
        if (ifWen){
            wenTab.setTextColor(CommonUtils.getColor2(R.color.score_line_text_select));
            wenTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_select);
            liTab.setTextColor(CommonUtils.getColor2(R.color.score_line_text_unselect));
            liTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_unselect);
        }else {
            wenTab.setTextColor(CommonUtils.getColor2(R.color.score_line_text_unselect));
            wenTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_unselect);
            liTab.setTextColor(CommonUtils.getColor2(R.color.score_line_text_select));
            liTab.setBackgroundResource(R.drawable.bg_schoolinfo_score_button_select);
        }
        // scoreInfo is null before the first successful load and after any request error.
        if (scoreInfo == null){
            showEmptyState(ifWen, true, true);
        }else {
            //无数据
            if (scoreInfo.benkeyipi == null && scoreInfo.benkeerpi == null && scoreInfo.benkesanpi == null && scoreInfo.zhuankepi == null){
                // All four batch groups missing counts as no data for either subject.
                showEmptyState(ifWen, true, true);
            }else {
                // At least one batch exists here; emptying the container and resetting the
                // headline average keeps a tab switch from stacking rows onto the previous tab's.
                scoreContent.setVisibility(View.VISIBLE);
                scoreTopContent.setVisibility(View.VISIBLE);
                if (scoreInfoContainer != null) scoreInfoContainer.removeAllViews();

                avgView.setText("-");//回复默认
                // When hasScores finds no rows for this subject, this hides scoreContent again
                // right after the lines above showed it; clearing is passed as false because the
                // container was just emptied.
                showEmptyState(ifWen, hasScores(scoreInfo, ifWen) ? false : true, false);//是否显示暂时无数据
                // Batches are visited in the fixed order 本科一批, 本科二批, 本科三批, 专科一批, and null batches
                // are skipped, so the earliest batch that yields rows supplies the headline year
                // and average.
                for (int i = 0; i < 4; i++) {
                    if (i == 0){
                        scoreInfoList = scoreInfo.benkeyipi;
                        sCiLabel = "本科一批";
                    }
                    else if (i == 1){
                        scoreInfoList = scoreInfo.benkeerpi;
                        sCiLabel = "本科二批";
                    }
                    else if (i == 2){
                        scoreInfoList = scoreInfo.benkesanpi;
                        sCiLabel = "本科三批";
                    }
                    else if (i == 3){
                        scoreInfoList = scoreInfo.zhuankepi;
                        sCiLabel = "专科一批";
                    }

                    if (scoreInfoList == null) continue;
                    if (ifWen){
                        subjectLabel = "文科";
                        if (scoreInfoList.score_list_wen != null) scoreInfoItemList = scoreInfoList.score_list_wen;
                        else scoreInfoItemList = null;
                    }else {
                        subjectLabel = "理科";
                        if (scoreInfoList.score_list_li != null) scoreInfoItemList = scoreInfoList.score_list_li;
                        else scoreInfoItemList = null;
                    }

                    if (!AppUtils.isEmpty(scoreInfoItemList)){
                        // Each batch gets one block holding its title and one row per item of the
                        // chosen subject.
                        View view = View.inflate(getApplicationContext(), R.layout.view_schoolinfo_scorelist_item,null);//批次布局的对象
                        LinearLayout llScoreList = (LinearLayout)view.findViewById(R.id.llScoreList);
                        TextView piciLabelView = (TextView) view.findViewById(R.id.tvPiciLabel);

                        piciLabelView.setText("往年 " + sCiLabel + " 录取分数");//批次

                        int liItsSize = scoreInfoItemList.size();
                        for (int j = 0; j < liItsSize; j++) {
                            View viewScoreItem = View.inflate(getApplicationContext(),R.layout.view_school_scoreinfo_item,null);
                            TextView yearView = (TextView) viewScoreItem.findViewById(R.id.tvYear);
                            // This local avgView shadows the field; the headline average is
                            // reached through this.avgView below.
                            TextView avgView = (TextView) viewScoreItem.findViewById(R.id.tvAvg);
                            TextView weiciView = (TextView) viewScoreItem.findViewById(R.id.tvWeici);
                            TextView shengKongView = (TextView) viewScoreItem.findViewById(R.id.tvShengKong);
                            TextView luquRenshuView = (TextView) viewScoreItem.findViewById(R.id.tvLuqurenshu);

                            SchoolScoreInfoResponseModel.SchoolScoreInfoItem scoreInfoItem = scoreInfoItemList.get(j);
                            // Empty or "0" values become "-" by writing back into the shared
                            // model, so the substitution persists across later tab switches and
                            // re-renders.
                            if (TextUtils.isEmpty(scoreInfoItem.year) || scoreInfoItem.year.equals("0")) scoreInfoItem.year = "-";
                            if (TextUtils.isEmpty(scoreInfoItem.avg) || scoreInfoItem.avg.equals("0")) scoreInfoItem.avg = "-";
                            if (TextUtils.isEmpty(scoreInfoItem.weici) || scoreInfoItem.weici.equals("0")) scoreInfoItem.weici = "-";
                            if (TextUtils.isEmpty(scoreInfoItem.shengkong) || scoreInfoItem.shengkong.equals("0")) scoreInfoItem.shengkong = "-";
                            if (TextUtils.isEmpty(scoreInfoItem.luqurenshu) || scoreInfoItem.luqurenshu.equals("0")) scoreInfoItem.luqurenshu = "-";

                            yearView.setText(scoreInfoItem.year);
                            avgView.setText(scoreInfoItem.avg);
                            weiciView.setText(scoreInfoItem.weici);
                            shengKongView.setText(scoreInfoItem.shengkong);
                            luquRenshuView.setText(scoreInfoItem.luqurenshu);
                            // Example: with no 本科一批 science rows, the first 本科二批 science item sets
                            // luquLabel to its year, then 年, 理科 and the school_score_luquLabel
                            // string, and its avg becomes the headline.
                            if (isFirstScore){
                                luquLabel.setText(scoreInfoItem.year + "年" + subjectLabel + getResources().getString(R.string.school_score_luquLabel));
                                this.avgView.setText(scoreInfoItem.avg);
                                isFirstScore = false;
                            }
                            llScoreList.addView(viewScoreItem);
                        }
                        if (scoreInfoContainer != null) scoreInfoContainer.addView(view);
                    }
                }
            }
        }
    }

    /**
     * 学校是否有文科/理科分数
     */
    private boolean hasScores(SchoolScoreInfoResponseModel.SchoolScoreInfoBenkeyipiModel scoreModel, boolean ifWen){
        // Each flag is true only when that batch exists and its list for the chosen subject is
        // non-null with size above zero; the loop and switch amount to four independent checks,
        // and the result is their OR.
        boolean hasYipi;
        boolean hasErpi;
        boolean hasSanpi;
        boolean hasZhuankePi;
        hasYipi = hasErpi = hasSanpi = hasZhuankePi = false;
        for (int i = 0; i < 4; i++) { //分为本科一批，本科二批，本科三批,专科第一批，直接遍历四个型号的list
            switch (i){
                case 0:
                    hasYipi = scoreModel.benkeyipi == null ? false : (ifWen ? (scoreModel.benkeyipi.score_list_wen == null ? false : scoreModel.benkeyipi.score_list_wen.size() > 0 ? true : false)
                            : (scoreModel.benkeyipi.score_list_li == null ? false : scoreModel.benkeyipi.score_list_li.size() > 0 ? true : false));
                    break;
                case 1:
                    hasErpi = scoreModel.benkeerpi == null ? false : (ifWen ? (scoreModel.benkeerpi.score_list_wen == null ? false : scoreModel.benkeerpi.score_list_wen.size() > 0 ? true : false)
                            : (scoreModel.benkeerpi.score_list_li == null ? false : scoreModel.benkeerpi.score_list_li.size() > 0 ? true : false));
                    break;
                case 2:
                    hasSanpi = scoreModel.benkesanpi == null ? false : (ifWen ? (scoreModel.benkesanpi.score_list_wen == null ? false : scoreModel.benkesanpi.score_list_wen.size() > 0 ? true : false)
                            : (scoreModel.benkesanpi.score_list_li == null ? false : scoreModel.benkesanpi.score_list_li.size() > 0 ? true : false));
                    break;
                case 3:
                    hasZhuankePi = scoreModel.zhuankepi == null ? false : (ifWen ? (scoreModel.zhuankepi.score_list_wen == null ? false : scoreModel.zhuankepi.score_list_wen.size() > 0 ? true : false)
                            : (scoreModel.zhuankepi.score_list_li == null ? false : scoreModel.zhuankepi.score_list_li.size() > 0 ? true : false));
                    break;
            }
        }

         if (hasYipi || hasErpi || hasSanpi || hasZhuankePi){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 根据是否有分数显示暂无数据的文字
     * @param ifWen 是否为文科
     * @param show 是否显示暂无数据
     * @param ifNeedClearScoreInfoContainer 是否需要去除scoreInfoContainer中的内容
     */
    private void showEmptyState(boolean ifWen, boolean show, boolean ifNeedClearScoreInfoContainer){
        // Example: ifWen false with area 北京 gives 该校理科在北京暂无招生或暂无数据. The area comes from
        // areaNameView's current text, so the label must be updated before this runs.
        if (show){
            luquLabel.setVisibility(View.GONE);
            avgView.setVisibility(View.GONE);

            String subjectLabel = ifWen ? "文科" : "理科";
            String noDateShowString = "该校" + subjectLabel + "在" + areaNameView.getText().toString() + "暂无招生或暂无数据";

            noDataView.setText(noDateShowString);
            noDataView.setVisibility(View.VISIBLE);
            scoreContent.setVisibility(View.GONE);

        }else {
            luquLabel.setVisibility(View.VISIBLE);
            avgView.setVisibility(View.VISIBLE);

            noDataView.setVisibility(View.GONE);
            scoreContent.setVisibility(View.VISIBLE);
        }
        // Clearing is independent of show: the request paths pass true to drop old rows, while
        // showScores passes false because it has just emptied the container and refills it next.
        if (ifNeedClearScoreInfoContainer && scoreInfoContainer != null)  scoreInfoContainer.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_button:
                onBackPressed();
                break;

            case R.id.tvAreaName:
                // Hands the current provinceId to SelectAreaActivity under SELECT_AREA_SELECTID;
                // no result is read here, and a new area arrives through onEvent instead.
                startActivity(new Intent(SchoolScoreInfoActivity.this, SelectAreaActivity.class).putExtra("SELECT_AREA_SELECTID", provinceId));
                break;

            case R.id.tvWen:
                // Tab taps only re-render the cached scoreInfo; no request is made.
                showScores(true);
                break;

            case R.id.tvLi:
                showScores(false);
                break;
        }
    }

    /**
     * EventBus calls this for each onSelectAreaChangedEvent posted after the register call in
     * initData; the label is set before loadScores so any no-data text names the new area.
     */
    public void onEvent(onSelectAreaChangedEvent event){
        this.provinceId = event.areaID;
        areaNameView.setText(event.areaName);
        loadScores();
    }
}
