/*
 * Shows a recommended wish-list result using one of three sources, checked in order: a JSON
 * "model" extra parsed in place, a request by volunteer id, or a request by score. Every source
 * ends in showResult. showResult fills the list header from my_info, stores the reported year in
 * the static lastYear and binds wish_list to WishListAdapter. Each adapter row uses lastYear in
 * its label and opens SchoolDetailActivity when tapped. A null response, a state of "0" or an
 * empty wish list switches the screen to the no-result view instead.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.RobotVolunsResult;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;

import java.util.List;
import java.util.Map;

/**
 * 我的志愿推荐结果
 */
public class RobotRecommendResultActivity extends BaseLoadActivity implements View.OnClickListener {
    private View headerView;
    private ListView resultList;
    private TextView sourcesView;
    private TextView timeView;
    private TextView indexView;
    private TextView batchView;
    private List<RobotVolunsResult.WishListBean> wishList;
    private String volunteerId;
    /**
     * Static, so a year stored by one showResult call stays in effect for later instances in the
     * same process. Rows drawn before any year arrives use "15".
     */
    private static String lastYear = "15";
    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        setImmersive(true);
        // When this extra is missing or empty and no "model" extra is given, initView falls back
        // to loading by the "score" extra.
        volunteerId = getIntent().getStringExtra("volunteer_id");
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_volunteer_result;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("\u6700\u4f18\u5fd7\u613f");
        actionBars.setLeftBackImage(this);
        headerView = findViewById(R.id.bg_header);
        // The header is inflated without a parent, so its text views are looked up on the header
        // itself rather than on the activity.
        View header = LayoutInflater.from(this).inflate(R.layout.header_volunteer_result, null);
        resultList = (ListView) findViewById(R.id.lv_volunteer_results);
        sourcesView = (TextView) header.findViewById(R.id.tv_myvolunteer_sources);
        timeView = (TextView) header.findViewById(R.id.tv_myvolunteer_time);
        indexView = (TextView) header.findViewById(R.id.tv_myvolunteer_index);
        batchView = (TextView) header.findViewById(R.id.tv_myvolunteer_pici);
        // The header and footer are attached here, before showResult ever calls setAdapter on this
        // list.
        resultList.addHeaderView(header);

        TextView footer = new TextView(this);
        footer.setText("\u6700\u4f18\u5fd7\u613f\u7ed3\u679c\u4ec5\u4f9b\u53c2\u8003\uff0c\u975e\u505a\u6b63\u5f0f\u586b\u62a5\u4e4b\u7528");
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(13);
        footer.setTextColor(getResources().getColor(R.color.color_666666));
        // The footer height is given in list layout params, converted from 50dp to pixels.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50)));
        resultList.addFooterView(footer);

        // A serialized result passed by the caller wins over both network paths, so no request is
        // made when it is present.
        String model = getIntent().getStringExtra("model");
        if(!TextUtils.isEmpty(model)){
            showResult(RequestManager.getInstance().fromJson(model, RobotVolunsResult.class));
        }else if(TextUtils.isEmpty(volunteerId)){
            loadByScore(getIntent().getStringExtra("score"));
        }else {
            loadById(volunteerId);
        }
    }
    /**
     * Requests a fresh recommendation for the given score. With no stored user or an empty
     * user_id, the activity closes without sending anything.
     */
    private void loadByScore(String score){
        UserInfoModelNew userInfo = AppPrefs.getUserInfo();
        if(userInfo == null || TextUtils.isEmpty(userInfo.user_id)){
            finish();
            return;
        }
        showDialog();
        Map<String, String> params = new ArrayMap<>();
        params.put("score", score);
        RequestManager.getInstance().post(UrlConstants.serveZhiyuanbiaoPath, params, new ResponseCallback<RobotVolunsResult>() {

            @Override
            public void onSuccess(RobotVolunsResult response) {
                dismissDialog();
                showResult(response);
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
                // This path reports failure through showError(null), while loadById uses
                // showDefaultError.
                showError(null);
            }

        }).setTag(this);
    }
    /**
     * Fetches a previously saved recommendation by its id. Both outcomes dismiss the dialog that
     * was shown before the request.
     */
    private void loadById(String id){
        showDialog();
        final Map<String, String> params = new ArrayMap<>();
        params.put("id", id);
        RequestManager.getInstance().post(UrlConstants.serveMyWishDetailPath, params, new ResponseCallback<RobotVolunsResult>() {

            @Override
            public void onSuccess(RobotVolunsResult response) {
                dismissDialog();
                showResult(response);
            }

            @Override
            public void onError(VolleyError error) {
                dismissDialog();
                showDefaultError();
            }
        }).setTag(this);
    }

    /**
     * All three failure cases hide the list and the background header and show tv_no_res. Only a
     * non-empty wish_list makes them visible again.
     */
    private void showResult(RobotVolunsResult response){
        View noResultView = findViewById(R.id.tv_no_res);
        if(response == null){
            resultList.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }else if("0".equals(response.state)){
            CommonUtils.showShortToast(response.errmsg);
            resultList.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        }else {
            // If res is null while state is not "0", nothing changes, so the views keep whatever
            // visibility they already had.
            if(response.res != null){//自我评估结果
                if(response.res.my_info != null){
                    sourcesView.setText(response.res.my_info.score);
                    indexView.setText(response.res.my_info.weici);
                    // A batch that is empty or contains the text "null" anywhere, for example
                    // "null", is shown as " - ".
                    if(TextUtils.isEmpty(response.res.my_info.batch) || response.res.my_info.batch.contains("null")){
                        batchView.setText(" - ");
                    }else {
                        batchView.setText(response.res.my_info.batch);
                    }
                    timeView.setText(response.res.my_info.date);
                    // An empty year leaves the previous lastYear in place. This must be set before
                    // the adapter below is created, because the rows read it.
                    if(!TextUtils.isEmpty(response.res.my_info.year)){
                        lastYear = response.res.my_info.year;
                    }
                }
                wishList = response.res.wish_list;
                if(AppUtils.isEmpty(wishList)) {
                    resultList.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.VISIBLE);
                    return;
                }
                resultList.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
                // A new adapter is built on every call rather than updating an existing one.
                resultList.setAdapter(new WishListAdapter(wishList, R.layout.item_volunteer_result));
            }
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Inner class, so its rows can read lastYear and start activities from this activity.
     */
    class WishListAdapter extends BaseListAdapter<RobotVolunsResult.WishListBean> {

        public WishListAdapter(List<RobotVolunsResult.WishListBean> list, int layoutId) {
            super(list, layoutId);
        }

        @Override
        public void convert(final com.jalsaza.universitypie.base.ViewHolder holder, int position, RobotVolunsResult.WishListBean result) {
            // Rows are recycled, so all six major slots are hidden first. Only the entries this
            // item has are shown again.
            holder.setVisible(R.id.tv_major01, false);
            holder.setVisible(R.id.tv_major02, false);
            holder.setVisible(R.id.tv_major03, false);
            holder.setVisible(R.id.tv_major04, false);
            holder.setVisible(R.id.tv_major05, false);
            holder.setVisible(R.id.tv_major06, false);

            holder.setText2(R.id.tv_source, ""+result.low);
            holder.setText2(R.id.tv_need_nums, ""+result.plan_num);
            holder.setText2(R.id.tv_rank_name, result.uni_name);
            holder.setText2(R.id.tv_major_rate, result.major_rate);
            holder.setText2(R.id.tv_last_year_desc,  lastYear + "\u5e74\u5f55\u53d6\u5206\uff1a");
            final RobotVolunsResult.WishListBean bean = result;

            View tagHead = holder.getView(R.id.view_tag_head);
            // The tag background cycles by position: 0, 3, 6 get tag_head_1; 1, 4 get tag_head_2;
            // 2, 5 get tag_head_3.
            if(position % 3 == 0){
                tagHead.setBackgroundResource(R.drawable.tag_head_1);
            }else if(position % 3 == 1){
                tagHead.setBackgroundResource(R.drawable.tag_head_2);
            }else if(position % 3 == 2){
                tagHead.setBackgroundResource(R.drawable.tag_head_3);
            }

            // With no major list the row keeps all majors hidden, drops the listener a recycled row
            // may carry, and returns before the click listener below is set.
            if(bean.major_list == null) {
                holder.getConvertView().setOnClickListener(null);
                return;
            }

            // Shows at most six majors, numbered from 1. For example, four majors fill tv_major01
            // to tv_major04 as "1." to "4.", and slots 05 and 06 stay hidden. Any entries past the
            // sixth are not shown.
            if(bean.major_list.size() > 0){
                holder.setVisible(R.id.tv_major01, true);
                holder.setText2(R.id.tv_major01, "1." + bean.major_list.get(0));
            }
            if(bean.major_list.size() > 1){
                holder.setVisible(R.id.tv_major02, true);
                holder.setText2(R.id.tv_major02, "2." + bean.major_list.get(1));
            }

            if(bean.major_list.size() > 2){
                holder.setVisible(R.id.tv_major03, true);
                holder.setText2(R.id.tv_major03, "3."+bean.major_list.get(2));
            }
            if(bean.major_list.size() > 3){
                holder.setVisible(R.id.tv_major04, true);
                holder.setText2(R.id.tv_major04, "4."+bean.major_list.get(3));
            }
            if(bean.major_list.size() > 4){
                holder.setVisible(R.id.tv_major05, true);
                holder.setText2(R.id.tv_major05, "5."+bean.major_list.get(4));
            }
            if(bean.major_list.size() > 5){
                holder.setVisible(R.id.tv_major06, true);
                holder.setText2(R.id.tv_major06, "6."+bean.major_list.get(5));
            }
            // Tapping the row opens the school detail screen for this item's uni_id.
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RobotRecommendResultActivity.this, SchoolDetailActivity.class).putExtra("UNI_ID_FLAG", bean.uni_id));
                }
            });
        }

    }
}
