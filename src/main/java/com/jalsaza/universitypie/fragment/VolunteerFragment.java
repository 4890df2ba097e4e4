/*
 * Drives the volunteer home screen: a list of cooperating universities under a header that holds a
 * grid of eight fixed function icons, a strip of tool cards and several entry layouts.
 * createContentView inflates and wires the views and must run before initView, which styles the
 * action bar buttons, reads the stored score and sends the first index request. The response
 * refills the shared university list, rebuilds the tool card strip and stores the purchase flag
 * that onClick reads later. Pull-to-refresh and the EventBus string events either send the request
 * again or only redraw the score text.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.FunctionIconAdapter;
import com.jalsaza.universitypie.adapter.SchoolCooperationAdapter;
import com.jalsaza.universitypie.activity.AstScoreSearch;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.IndexSchoolRankActivity;
import com.jalsaza.universitypie.activity.MajorQueryActivity;
import com.jalsaza.universitypie.activity.MyAttentionActivity;
import com.jalsaza.universitypie.activity.MyVolunteerActivity;
import com.jalsaza.universitypie.activity.OccupationForMajorActivity;
import com.jalsaza.universitypie.activity.ProvinceLineSearch;
import com.jalsaza.universitypie.activity.RobotRecommendResultActivity;
import com.jalsaza.universitypie.activity.SchoolEnrollActivity;
import com.jalsaza.universitypie.activity.SchoolSelectActivity;
import com.jalsaza.universitypie.activity.SearchSchoolByArea;
import com.jalsaza.universitypie.activity.SelectSchoolScoreActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.model.interfaceModel.IndexResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.SchoolIndexModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.MyGridView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.dialog.ScoreInputDialog;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VolunteerFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
    private ImageView loadingImage;
    private ListView listView;
    private ActionBars actionBar;
    private SwipeToLoadLayout refreshLayout;
    /**
     * Set while an index request is pending and cleared in both callbacks; requestIndexData
     * returns early while it is true.
     */
    private boolean loading;
    private RequestManager networkRequester;
    private SchoolCooperationAdapter schoolAdapter;
    /**
     * The same list instance is handed to schoolAdapter, so it must be changed in place (clear,
     * addAll) and then notified, never reassigned.
     */
    private List<SchoolIndexModel.UniversityList> universities = new ArrayList<>();
    /**
     * Cached score for the logged-in user as read from prefs; null or empty when none is stored,
     * which sends the best-recommendation entry to the score dialog.
     */
    private String gaokaoScore;
    private LinearLayout liveAnswerLayout;
    private NetImageView2 cooperationImage;
    private MyGridView gridView;
    /**
     * List order sets grid positions: onItemClick looks up the tapped position here and dispatches
     * on the entry's id.
     */
    private List<IndexResponseModel.ResBean.FunctionIconBean> functionIcons;
    /**
     * Holds 0 until a successful response arrives, so before that the score entry always opens the
     * unauthorized URL.
     */
    private int buyChooseFlag;

    @Override
    public View createContentView() {
        // Registration lets onEvent receive the strings posted on the default bus.
        EventBus.getDefault().register(this);
        functionIcons = new ArrayList<>();
        rootView = View.inflate(activity, R.layout.fragment_main_volunteer, null);
        View headerView = View.inflate(activity, R.layout.volunteer_header, null);
        // Header children are looked up inside headerView itself, since it is not yet attached to
        // rootView.
        initHeaderViews(headerView);
        actionBar = (ActionBars) rootView.findViewById(R.id.actionbar);
        actionBar.adjustStatusBarHeight();
        actionBar.setMyBackground(getResources().getColor(R.color.text_green));
        actionBar.setLineVisible(false);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        schoolAdapter = new SchoolCooperationAdapter(getActivity(), universities, R.layout.view_schoolindex_schoolitem);
        listView.setAdapter(schoolAdapter);
        refreshLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.load_layout);
        // Only pull-down refresh is active; it reaches onRefresh through the listener set below.
        refreshLayout.setLoadMoreEnabled(false);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void initView() {
        TextView left_button = actionBar.getLeft_button();
        left_button.setTextColor(Color.WHITE);
        left_button.setCompoundDrawablePadding(AppUtils.dpToPx(5));
        // The icon sits to the right of the text; getIconDrawable has already set its bounds,
        // which setCompoundDrawables needs in order to draw it.
        left_button.setCompoundDrawables(null, null, getIconDrawable(R.drawable.icon_score_edit), null);
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        left_button.setText(R.string.input_score);
        TextView rightButton = actionBar.getRightButton();
        rightButton.setText("关注");
        rightButton.setTextColor(Color.WHITE);
        rightButton.setCompoundDrawablePadding(AppUtils.dpToPx(0));
        rightButton.setCompoundDrawables(null, getIconDrawable(R.drawable.icon_star_white), null, null);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextSize(12F);
        networkRequester = RequestManager.getInstance();
        // The stored score is shown at once, before the network request returns.
        refreshScoreText();
        requestIndexData();
    }

    private void refreshScoreText() {
        if (AppUtils.isUserLoggedIn()) {
            // The key adds the user id to a fixed prefix, so each account keeps its own score;
            // user id 42 reads "gaokao_score42".
            gaokaoScore = AppPrefs.getString("gaokao_score" + AppPrefs.getUserInfo().user_id);
            TextView left_button = actionBar.getLeft_button();
            if (TextUtils.isEmpty(gaokaoScore)) {
                left_button.setText(R.string.input_score);
            } else {
                // A stored score of "560" is shown as "560分".
                left_button.setText(gaokaoScore + "分");
            }
        } else {
            actionBar.getLeft_button().setText(R.string.input_score);
        }
    }

    private Drawable getIconDrawable(int iconId) {
        Drawable drawable = getResources().getDrawable(iconId);
        // Bounds are set to the intrinsic size because setCompoundDrawables draws nothing for a
        // drawable with empty bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * A login reloads the index data as well as the score text; a score change or logout only
     * redraws the text, leaving the list and buyChooseFlag as they were. Any other string is
     * ignored.
     */
    public void onEvent(String event) {
        if ("finishLogin".equals(event)) {
            requestIndexData();
            refreshScoreText();
        } else if ("score_change".equals(event)) {
            refreshScoreText();
        } else if ("login_out".equals(event)) {
            refreshScoreText();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
        // When the fragment comes back into view a spinner still showing is hidden; the loading
        // flag is untouched, so a pending request still blocks new ones until it returns.
        if (visibility) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }

        }
    }

    private void handleIndexResponse(String json) {
        SchoolIndexModel model = networkRequester.fromJson(json, SchoolIndexModel.class);
        // A missing model or a null res body both end in the JSON error toast.
        if (model != null && model.res != null) {
            // Only state "0" counts as an error; any other value, null included, takes the success
            // path.
            if ("0".equals(model.state)) {
                CommonUtils.showShortToast(model.errmsg);
            } else {
                // A null or empty university list keeps the previous entries on screen instead of
                // clearing them.
                if (!AppUtils.isEmpty(model.res.university_list)) {
                    universities.clear();
                    universities.addAll(model.res.university_list);
                    schoolAdapter.notifyDataSetChanged();
                }
                // The tool strip is rebuilt on every successful response, even when the list is
                // null, leaving just the fixed card.
                fillToolLiveCards(model.res.tool_live_list);
                buyChooseFlag = model.res.is_buy_chooseuniversity;
            }
        } else {
            CommonUtils.showShortToast(R.string.info_json_error);
        }
    }

    /** 加载首页信息 */
    private void requestIndexData() {
        // A second call while a request is pending returns at once, so a refresh during the first
        // load sends nothing new.
        if (loading) return;
        loading = true;
        networkRequester.get(UrlConstants.zhiyuan140IndexPath, null, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The flag is cleared and the spinner stopped before parsing, so a parse failure
                // still leaves refresh usable.
                loading = false;
                CommonUtils.stopSwipeLoading(refreshLayout);
                handleIndexResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                // On a network error the list and tool strip keep whatever they showed before.
                showDefaultError();
                CommonUtils.stopSwipeLoading(refreshLayout);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The right and left button ids belong to the action bar; the rest are the header layouts
        // wired in initHeaderViews.
        switch (view.getId()) {
            case R.id.right_button:
                if (AppUtils.isUserLoggedIn()) {
                    startActivityWithAnim(new Intent(activity, MyAttentionActivity.class), false);
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;
            case R.id.left_button:
                showScoreInput();
                break;
            case R.id.layout_best:
                // A logged-in user without a stored score gets the score dialog first; with a
                // score, the score string is passed on as the "score" extra.
                if (AppUtils.isUserLoggedIn()) {
                    if (TextUtils.isEmpty(gaokaoScore)) {
                        showScoreInput();
                    } else {
                        activity.startActivity(new Intent(activity, RobotRecommendResultActivity.class).putExtra("score", gaokaoScore));
                    }
                } else {
                    activity.startActivity(new Intent(activity, UserLoginActivity.class));
                }
                break;
            case R.id.layout_fit:
                BrowserActivity.open(activity, UrlConstants.shiheMajorUrl);
                break;
            case R.id.layout_score:
                // The unauthorized URL opens when the flag is 0 or nobody is logged in; only a
                // logged-in user with any non-zero flag reaches SelectSchoolScoreActivity.
                if (buyChooseFlag == 0 || !AppUtils.isUserLoggedIn()) {
                    BrowserActivity.open(activity, UrlConstants.unauthGufenUrl);
                } else {
                    activity.startActivity(new Intent(activity, SelectSchoolScoreActivity.class));
                }
                break;
            case R.id.layout_estimated:
                if (AppUtils.isUserLoggedIn()) {
                    BrowserActivity.open(activity, UrlConstants.zhentiGufenUrl);
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;
            case R.id.layout_get_score:
                activity.startActivity(new Intent(activity, AstScoreSearch.class));
                break;
            case R.id.layout_admission_inquiries:
                BrowserActivity.open(activity, UrlConstants.luquUrl);
                break;
            case R.id.layout_my_voluteer:
                if (AppUtils.isUserLoggedIn()) {
                    startActivityWithAnim(new Intent(activity, MyVolunteerActivity.class), false);
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;
            case R.id.layout_zhongwaihezuo:
                BrowserActivity.open(activity, UrlConstants.zhongwaiMajorUrl);
                break;
        }
    }

    /**
     * 输入成绩弹窗
     */
    private void showScoreInput() {
        // The dialog needs a user id to build the prefs key, so a logged-out user is sent to login
        // instead.
        if (!AppUtils.isUserLoggedIn()) {
            startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
        } else {
            new ScoreInputDialog(activity)
                    .setOnConfirmListener(new ScoreInputDialog.OnScoreConfirmListener() {
                        @Override
                        public void onConfirm(String score) {
                            // Stored under the same key that refreshScoreText reads, which then
                            // updates both gaokaoScore and the button text.
                            AppPrefs.setString("gaokao_score" + AppPrefs.getUserInfo().user_id, score);
                            refreshScoreText();
                        }
                    })
                    .setDefaultScore(gaokaoScore)
                    .show();
        }

    }

    @Override
    public void onRefresh() {
        // With no network no request is sent, so the spinner has to be stopped here, because no
        // callback would stop it.
        if (AppUtils.isNetworkConnected()) {
            requestIndexData();
        } else {
            CommonUtils.showShortToast(R.string.has_no_network);
            CommonUtils.stopSwipeLoading(refreshLayout);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the grid registers this listener, so i is a grid position; one past the last icon
        // returns without action.
        if (i >= functionIcons.size()) return;
        // The ids "1" to "8" are the ones assigned in initFunctionIcons, in grid order.
        switch (functionIcons.get(i).id) {
            case "1":
                MobclickAgent.onEvent(activity.getApplicationContext(), "college_list");
                activity.startActivity(new Intent(activity, SchoolSelectActivity.class));
                break;
            case "2":
                MobclickAgent.onEvent(activity.getApplicationContext(), "search_as_major");
                activity.startActivity(new Intent(activity, MajorQueryActivity.class)
                        .putExtra("BROWSER_URL_INFO", UrlConstants.majorAppUrl)
                        .putExtra("SHARE_OPT_TYPE", 0));
                break;
            case "3":
                activity.startActivity(new Intent(activity, SchoolEnrollActivity.class));
                break;
            case "4":
                MobclickAgent.onEvent(activity.getApplicationContext(), "college_rank");
                activity.startActivity(new Intent(activity, IndexSchoolRankActivity.class));
                break;
            case "5":
                MobclickAgent.onEvent(activity.getApplicationContext(), "tongfen");
                String[] provInfo = AppPrefs.getProvInfo();
                // With no stored province info the URL is built with "11"; otherwise the first
                // element of the stored array fills the format slot.
                activity.startActivity(new Intent(activity, BrowserActivity.class)
                        .putExtra("BROWSER_URL_INFO", String.format(UrlConstants.tongfenIndexUrl, provInfo == null ? "11" : provInfo[0]))
                        .putExtra("SHARE_OPT_TYPE", 0));
                break;
            case "6":
                String provId, provName;
                UserInfoModelNew userInfo = AppPrefs.getUserInfo();
                // Only prov_id "0" falls back to "11" with 北京, the same pair used as the default
                // in case "5"; any other value, null included, is passed on as stored.
                if (!"0".equals(userInfo.prov_id)) {
                    provId = userInfo.prov_id;
                    provName = userInfo.prov_name;
                } else {
                    provId = "11";
                    provName = "北京";
                }
                Intent it = new Intent(activity, SearchSchoolByArea.class);
                it.putExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG", provId);
                it.putExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG", provName);
                startActivityWithAnim(it, false);
                break;
            case "7":
                activity.startActivity(new Intent(activity, OccupationForMajorActivity.class));
                break;
            case "8":
                activity.startActivity(new Intent(activity, ProvinceLineSearch.class));
                break;

        }
    }


    /**
     * Wires the header: the grid, the tool strip with only its fixed card, and click handling for
     * the eight entry layouts, all sent to onClick.
     */
    private void initHeaderViews(View headerView) {
        gridView = (MyGridView) headerView.findViewById(R.id.gridview);
        liveAnswerLayout = (LinearLayout) headerView.findViewById(R.id.layout_live_answer);
        cooperationImage = (NetImageView2) headerView.findViewById(R.id.iv_cooperation);
        cooperationImage.setType(NetImageView2.ShapeType.ROUND);
        cooperationImage.setCornerRadius(AppUtils.dpToPx(3), AppUtils.dpToPx(3), 0, 0);
        initFunctionIcons();
        // Before any response arrives the strip holds only the fixed card; the null list skips the
        // per-tool loop.
        fillToolLiveCards((List<SchoolIndexModel.ToolLiveList>) null);
        headerView.findViewById(R.id.layout_best).setOnClickListener(this);
        headerView.findViewById(R.id.layout_fit).setOnClickListener(this);
        headerView.findViewById(R.id.layout_score).setOnClickListener(this);
        headerView.findViewById(R.id.layout_admission_inquiries).setOnClickListener(this);
        headerView.findViewById(R.id.layout_estimated).setOnClickListener(this);
        headerView.findViewById(R.id.layout_get_score).setOnClickListener(this);
        headerView.findViewById(R.id.layout_my_voluteer).setOnClickListener(this);
        headerView.findViewById(R.id.layout_zhongwaihezuo).setOnClickListener(this);
    }

    /**
     * Builds the eight local icon entries; their add order fixes grid positions 0 to 7 to ids "1"
     * to "8", so reordering here changes what each cell opens.
     */
    private void initFunctionIcons() {
        // Replaces the list created in createContentView, so the grid adapter and onItemClick both
        // use this instance.
        functionIcons = new ArrayList<>();
        IndexResponseModel.ResBean.FunctionIconBean xdx = new IndexResponseModel.ResBean.FunctionIconBean();
        xdx.icon_id = R.drawable.icon_xdx;
        xdx.title = "选大学";
        xdx.id = "1";
        functionIcons.add(xdx);

        IndexResponseModel.ResBean.FunctionIconBean xzy = new IndexResponseModel.ResBean.FunctionIconBean();
        xzy.icon_id = R.drawable.icon_xzy;
        xzy.title = "选专业";
        xzy.id = "2";
        functionIcons.add(xzy);

        IndexResponseModel.ResBean.FunctionIconBean yxlqf = new IndexResponseModel.ResBean.FunctionIconBean();
        yxlqf.icon_id = R.drawable.icon_yxlqf;
        yxlqf.title = "院校录取分";
        yxlqf.id = "3";
        functionIcons.add(yxlqf);

        IndexResponseModel.ResBean.FunctionIconBean dxpm = new IndexResponseModel.ResBean.FunctionIconBean();
        dxpm.icon_id = R.drawable.icon_dxpm;
        dxpm.title = "大学排行";
        dxpm.id = "4";
        functionIcons.add(dxpm);

        IndexResponseModel.ResBean.FunctionIconBean tfqx = new IndexResponseModel.ResBean.FunctionIconBean();
        tfqx.icon_id = R.drawable.icon_tfqx;
        tfqx.title = "同分去向";
        tfqx.id = "5";
        functionIcons.add(tfqx);

        IndexResponseModel.ResBean.FunctionIconBean jyxxx = new IndexResponseModel.ResBean.FunctionIconBean();
        jyxxx.icon_id = R.drawable.icon_jyxxx;
        jyxxx.title = "各地院校";
        jyxxx.id = "6";
        functionIcons.add(jyxxx);

        IndexResponseModel.ResBean.FunctionIconBean zyxzy = new IndexResponseModel.ResBean.FunctionIconBean();
        zyxzy.icon_id = R.drawable.icon_zyxzy;
        zyxzy.title = "职业选专业";
        zyxzy.id = "7";
        functionIcons.add(zyxzy);

        IndexResponseModel.ResBean.FunctionIconBean pcx = new IndexResponseModel.ResBean.FunctionIconBean();
        pcx.icon_id = R.drawable.icon_pcx;
        pcx.title = "批次线";
        pcx.id = "8";
        functionIcons.add(pcx);
        gridView.setAdapter(new FunctionIconAdapter(functionIcons, R.layout.adapter_index_tool));
        gridView.setOnItemClickListener(this);
    }

    private void fillToolLiveCards(List<SchoolIndexModel.ToolLiveList> tool_live_list) {
        // Clearing first keeps repeated calls, one per response, from stacking duplicate cards.
        liveAnswerLayout.removeAllViews();
        View paiCardView = LayoutInflater.from(activity).inflate(R.layout.item_tools_card, null);
        // The fixed card is always first in the strip and sized 250 by 110 dp; tool items below
        // use default layout params.
        LinearLayout.LayoutParams paiCardParam = new LinearLayout.LayoutParams(AppUtils.dpToPx(250), AppUtils.dpToPx(110));
        paiCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.open(activity, UrlConstants.paicardServiceUrl);
            }
        });
        liveAnswerLayout.addView(paiCardView, paiCardParam);
        if (tool_live_list != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // tool is final so each item's listener opens the post id of its own entry; items
            // appear in the order the server sent.
            for (final SchoolIndexModel.ToolLiveList tool : tool_live_list) {
                View toolItemView = inflater.inflate(R.layout.item_tools_school, null);
                ((TextView) toolItemView.findViewById(R.id.tv_title)).setText(tool.title);
                toolItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, HandleQuestionActivity.class).putExtra("post_id", tool.id));
                    }
                });
                liveAnswerLayout.addView(toolItemView);
            }
        }
    }

}
