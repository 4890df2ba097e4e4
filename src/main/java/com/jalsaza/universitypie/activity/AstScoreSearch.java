/*
 * Shows score-query information for one province: a publish date, the lastday count in days, a
 * default web link and phone number, other links or numbers, and admission dates by batch. The
 * province starts as the user's default from AppPrefs. Tapping the area opens SelectAreaActivity,
 * and an onSelectAreaChangedEvent from the event bus updates areaId and reloads. Each load puts
 * areaId into scoreQueryUrl, keeps the parsed reply in the response field, and bindResult rebuilds
 * every list from it. The default link and phone click handlers read the same field. A touch
 * listener shows a back-to-top button once the view is scrolled 10 pixels or more.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalsaza.universitypie.model.interfaceModel.ToolAstSearchModelResponse;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.DrawableCenterTextView;

import de.greenrobot.event.EventBus;

/**
 * 工具 - 去个省查分
 */
public class AstScoreSearch extends BaseLoadActivity implements View.OnClickListener {

    //发布时间
    private TextView publishDateView;
    //录取时长
    private TextView lastDayView;

    //地区
    private DrawableCenterTextView areaText;

    //其他途径
    private LinearLayout otherSearchLayout;

    private TextView yearTitle;

    private LinearLayout lukuListLayout;

    private RelativeLayout emptyLayout;

    private ScrollView dataScroll;

    private ImageView backTopView;

    /**
     * Replaced on every successful request, even when parsing fails. The click handlers therefore
     * check it and its res before use.
     */
    private ToolAstSearchModelResponse response;

    //默认地址
    private TextView urlSearchView;

    private TextView phoneSearchView;

    //用户信息
    private UserInfoModelNew userInfo;

    //省份ID,默认为用户的省份id
    private int areaId;

    //传给选择地区页面的来源标识
    private double fromFlag;

    @Override
    protected void initData() {
        fromFlag = Math.random();
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
        // Parsed from the province id string in the user info.
        areaId = Integer.parseInt(userInfo.getDefaultProvID());
        // Registered so that onEvent receives area changes.
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_astscore_search;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        //发布时间
        publishDateView = (TextView) findViewById(R.id.tvPublish_date);
        //高考时间
        lastDayView = (TextView) findViewById(R.id.tvLastday);
        //地区
        areaText = (DrawableCenterTextView) findViewById(R.id.tvSelectArea);
        //其他查询方式
        otherSearchLayout = (LinearLayout) findViewById(R.id.llOtherSearch);

        yearTitle = (TextView) findViewById(R.id.tvYearTitle);
        //录取信息列表
        lukuListLayout = (LinearLayout) findViewById(R.id.llLuquList);
        //没有录取数据
        emptyLayout = (RelativeLayout) findViewById(R.id.rlEmpty);

        dataScroll = (ScrollView) findViewById(R.id.svData);

        backTopView = (ImageView) findViewById(R.id.ivBackTop);

        //默认查询
        urlSearchView = (TextView) findViewById(R.id.tvUrlSearch);

        phoneSearchView = (TextView) findViewById(R.id.tvPhoneSearch);

        setUpAndLoad();
    }


    private void setUpAndLoad() {
        actionBars.setTitle("高考查分");
        actionBars.setLeftBackImage(this);

        backTopView.setOnClickListener(this);
        urlSearchView.setOnClickListener(this);
        phoneSearchView.setOnClickListener(this);

        //地区选择器
        areaText.setOnClickListener(this);

        //滑动监听
        dataScroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checked only while a finger moves. Returning false leaves the touch to the
                // ScrollView, so scrolling still works.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (dataScroll.getScrollY() < 10) {
                        backTopView.setVisibility(View.GONE);
                    } else {
                        backTopView.setVisibility(View.VISIBLE);
                    }
                }

                return false;
            }
        });

        areaText.setText(userInfo.getDefaultProvName());
        createContentParams(true);
    }

    /**
     * 获取网络数据
     */
    protected void createContentParams(boolean isFirst) {

        // areaId is put into the scoreQueryUrl format string.
        String urlPath = String.format(UrlConstants.scoreQueryUrl, areaId);
        setLoading(true);
        RequestManager.getInstance().get(urlPath, new ResponseCallback2() {

            @Override
            public void onSuccess(String response) {
                setLoading(false);
                AstScoreSearch.this.response = RequestManager.getInstance().fromJson(response,
                        ToolAstSearchModelResponse.class);
                if (AstScoreSearch.this.response == null || AstScoreSearch.this.response.res == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                    return;
                }
                if (!"0".equals(AstScoreSearch.this.response.errcode)) {
                    CommonUtils.showShortToast(AstScoreSearch.this.response.errmsg);
                } else {
                    bindResult();
                }
            }

            @Override
            public void onError(VolleyError defaultErrorModel) {
                setLoading(false);
                CommonUtils.showShortToast(R.string.connect_server_fail);
            }

        }).setTag(this);

    }

    /**
     * Fills the views from response.res. It expects default_url, default_phone, other_list and
     * date_list to be present.
     */
    private void bindResult() {

        //绑定发布时间
        publishDateView.setText(response.res.publish_date);
        //录取时长
        lastDayView.setText(response.res.lastday + "天");
        yearTitle.setText(response.res.year + " 高考录取时间");

        // Each default entry is hidden when its way is empty.
        urlSearchView.setVisibility(TextUtils.isEmpty(response.res.default_url.way)?View.GONE:View.VISIBLE);
        urlSearchView.setText(response.res.default_url.name);

        phoneSearchView.setVisibility(TextUtils.isEmpty(response.res.default_phone.way)?View.GONE:View.VISIBLE);

        //其他查询途径
        otherSearchLayout.removeAllViews();
        int length = response.res.other_list.size();
        // One layout params object is shared by every row.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int paddingSize = AppUtils.dpToPx(5);
        for (int index = 0; index < length; index++) {
            final ToolAstSearchModelResponse.ToolAstWayItem item = response.res.other_list.get(index);
            TextView astTextView = new TextView(this);
            astTextView.setLayoutParams(params);
            astTextView.setGravity(Gravity.CENTER);
            astTextView.setBackgroundColor(CommonUtils.getColor2(R.color.text_bg_light_grey));
            astTextView.setTextColor(CommonUtils.getColor2(R.color.blue_00a1fc));
            astTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            astTextView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            // Type "1" makes a row labelled with name that opens way as a URL. Type "2" shows way
            // as a phone number and dials it. Any other type still adds a row, but with no text
            // and no click action.
            if ("1".equals(item.type)) {
                astTextView.setText(item.name);
                astTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openUrl(item.way);
                    }
                });
            } else if ("2".equals(item.type)) {
                astTextView.setText(item.way);
                astTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialPhone(item.way);
                    }
                });
            }
            otherSearchLayout.addView(astTextView);
        }
        //录取信息
        lukuListLayout.removeAllViews();
        int luqudateLen = response.res.date_list.size();
        for (int i = 0; i < luqudateLen; i++) {
            ToolAstSearchModelResponse.ToolAstLuquItem item = response.res.date_list.get(i);
            View view = View.inflate(getApplicationContext(),
                    R.layout.view_tool_astsearch_luqu_item, null);
            TextView piciText = (TextView) view.findViewById(R.id.tvPici);
            TextView titleText = (TextView) view.findViewById(R.id.tvTitle);
            piciText.setText(item.batch);
            titleText.setText(item.range);
            // Rows alternate backgrounds: even indexes use the single color and odd ones the
            // double color. For example, rows 0, 1 and 2 get single, double, single.
            if (i % 2 == 0) {
                view.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
            } else {
                view.setBackgroundResource(R.color.tool_gkcf_luqu_double);
            }
            lukuListLayout.addView(view);
        }
        // With no dates, the list is hidden and the empty layout is shown instead.
        lukuListLayout.setVisibility(luqudateLen == 0 ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(luqudateLen == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
     */
    private void dialPhone(String num) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + num));
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 打开url
     */
    private void openUrl(String url) {
        // Any string is passed as the data of a VIEW intent, and the system picks the app that
        // handles it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tvSelectArea:
                // Sends the current province and fromFlag to the area picker.
                startActivity(new Intent(this, SelectAreaActivity.class)
                        .putExtra("SELECT_AREA_SELECTID", areaId)
                        .putExtra("SELECT_AREA_FROM_LONG_FLAG", fromFlag));
                break;
            case R.id.tvUrlSearch:
                // Guarded because the button can be tapped before any load has succeeded.
                if (response != null&&response.res!=null
                        && !TextUtils.isEmpty(response.res.default_url.way)) {
                    openUrl(response.res.default_url.way);
                }
                break;
            case R.id.tvPhoneSearch:
                //=只有电话号码
                if (response != null&&response.res!=null
                        && !TextUtils.isEmpty(response.res.default_phone.way)) {
                    dialPhone(response.res.default_phone.way);
                }
                break;


            case R.id.ivBackTop:
                // Hides the button and jumps to the top; the touch listener shows it again on the
                // next scroll.
                v.setVisibility(View.GONE);
                dataScroll.scrollTo(0, 0);
                break;

            case R.id.left_image:
                onBackPressed();
                break;

        }

    }


    /**
     * Switches to the chosen province, updates the label and reloads the data.
     */
    public void onEvent(onSelectAreaChangedEvent event) {
        areaId = event.areaID;
        areaText.setText(event.areaName);
        createContentParams(true);
    }


}
