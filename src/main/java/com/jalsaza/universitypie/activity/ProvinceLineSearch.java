/*
 * Looks up admission score lines for one province and one stream, 文 or 理, and lists them as rows.
 * The province starts from the user's stored default and changes through an
 * onSelectAreaChangedEvent received on the EventBus, which is registered in initData. Search
 * builds the URL from the province id and the selected tab, sends it through RequestManager, and
 * renders either rows or an empty view. A touch listener on the scroll view shows a back-to-top
 * button once the view has scrolled.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.interfaceModel.ProvinceLineListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import de.greenrobot.event.EventBus;

public class ProvinceLineSearch extends BaseLoadActivity implements
        View.OnClickListener {

    private ScrollView scrollView;
    private TextView areaSelectView;
    private TextView wenTab;
    private TextView liTab;
    private LinearLayout listHeader;
    private LinearLayout listContainer;
    private RelativeLayout emptyView;
    private ImageView backTopButton;
    /**
     * Province id used in the search URL and passed to SelectAreaActivity as the current choice.
     */
    private int selectedProvinceId;

    @Override
    protected void initData() {
        setImmersive(true);
        // Registration is needed for onEvent below to receive area changes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("各省录取线");
        actionBars.setLeftBackImage(this);
        scrollView = (ScrollView) findViewById(R.id.svData);
        areaSelectView = (TextView) findViewById(R.id.tvSelectArea);
        wenTab = (TextView) findViewById(R.id.tvWen);
        // 文 is the default. The tab handlers keep exactly one of the two tabs selected, and
        // searchProvinceLines reads only wenTab.
        wenTab.setSelected(true);
        liTab = (TextView) findViewById(R.id.tvLi);
        listHeader = (LinearLayout) findViewById(R.id.llListHeader);
        listContainer = (LinearLayout) findViewById(R.id.llList);
        emptyView = (RelativeLayout) findViewById(R.id.rlEmpty);
        backTopButton = (ImageView) findViewById(R.id.ivBackTop);
        bindListeners();
    }

    /**
     * 绑定事件
     */
    private void bindListeners() {
        areaSelectView.setOnClickListener(this);
        wenTab.setOnClickListener(this);
        liTab.setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);
        backTopButton.setOnClickListener(this);
        // On each move, an offset under 10 pixels hides the back-to-top button and anything larger
        // shows it.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (scrollView.getScrollY() < 10)
                            backTopButton.setVisibility(View.GONE);
                        else
                            backTopButton.setVisibility(View.VISIBLE);
                        break;
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
        loadDefaultProvince();
    }

    /**
     * The stored default province id must be a decimal integer string, since it goes through
     * Integer.parseInt, which throws otherwise.
     */
    private void loadDefaultProvince() {
        UserInfoModelNew user = AppPrefs.getUserInfo();
        selectedProvinceId = Integer.parseInt(user.getDefaultProvID());
        areaSelectView.setText(user.getDefaultProvName());
    }

    @Override
    public int setContentView() {
        return R.layout.activity_provinceline_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSelectArea:
                startActivity(new Intent(this, SelectAreaActivity.class).putExtra(
                        "SELECT_AREA_SELECTID", selectedProvinceId));
                break;
            case R.id.ivBackTop:
                scrollView.scrollTo(0, 0);
                backTopButton.setVisibility(View.GONE);
                break;
            case R.id.tvSearch:
                searchProvinceLines();
                break;
            case R.id.tvWen:
                v.setSelected(true);
                liTab.setSelected(false);
                break;
            case R.id.tvLi:
                v.setSelected(true);
                wenTab.setSelected(false);
                break;
            case R.id.left_image:
                this.onBackPressed();
                break;
        }
    }

    /**
     * 处理选择省份结果
     */
    public void onEvent(onSelectAreaChangedEvent e) {
        // Replaces the province id and label; the new choice takes effect on the next search.
        selectedProvinceId = e.areaID;
        areaSelectView.setText(e.areaName);
    }

    public void searchProvinceLines() {
        // The stream argument is "1" when 文 is selected and "2" otherwise, which covers 理.
        String url = String.format(UrlConstants.batchLineUrl, selectedProvinceId, wenTab.isSelected() ? "1" : "2");
        setLoading(true);
        // The loading state set above is cleared in both onSuccess and onError.
        RequestManager.getInstance().get(url,
                new ResponseCallback2() {
                    @Override
                    public void onSuccess(String response) {
                        setLoading(false);
                        ProvinceLineListResponseModel result = RequestManager.getInstance().fromJson(response,
                                ProvinceLineListResponseModel.class);
                        // An unparseable body shows the JSON error toast, and an errcode other
                        // than "0" shows the server's errmsg. A success with a null res changes
                        // nothing on screen.
                        if (result == null)
                            CommonUtils.showShortToast(R.string.info_json_error);
                        else {
                            if (!"0".equals(result.errcode))
                                CommonUtils.showShortToast(result.errmsg);
                            else {
                                if (result.res != null) {
                                    showProvinceLines(result);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError e) {
                        setLoading(false);
                    }
                }).setTag(this);
    }

    /**
     * An empty or missing list hides the header and rows and shows the empty view; otherwise it
     * does the reverse and rebuilds every row.
     */
    private void showProvinceLines(ProvinceLineListResponseModel provinceLineListResponseModel) {
        if (AppUtils.isEmpty(provinceLineListResponseModel.res.list)) {
            listHeader.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (listHeader.getVisibility() != View.VISIBLE)
                listHeader.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
            // The container is emptied next, so each search replaces the earlier rows instead of
            // appending to them.
            emptyView.setVisibility(View.GONE);
            //清空数据
            listContainer.removeAllViews();

            int length = provinceLineListResponseModel.res.list.size();
            for (int i = 0; i < length; i++) {
                ProvinceLineListResponseModel.ProvinceLineModel item = provinceLineListResponseModel.res.list
                        .get(i);
                View v = View.inflate(getApplicationContext(), R.layout.view_tool_shengkong_item,
                        null);
                TextView tvYear = (TextView) v.findViewById(R.id.tvYear);
                TextView tvBatch = (TextView) v.findViewById(R.id.tvBatch);
                TextView tvShengkong = (TextView) v.findViewById(R.id.tvShengKong);
                tvYear.setText(item.year);
                tvBatch.setText(item.batch);
                tvShengkong.setText(item.shengkong);
                // Rows alternate backgrounds by index: rows 0 and 2 get the "singel" color and row
                // 1 the "double" color.
                if (i % 2 == 0)
                    v.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
                else
                    v.setBackgroundResource(R.color.tool_gkcf_luqu_double);
                listContainer.addView(v);
            }
        }
    }
}
