/*
 * Shows the user's follow feed as a pull-to-refresh list inside a ViewPager page, loading pages of
 * a remote JSON feed and opening a detail screen when a row is tapped. loadData picks, from
 * network state, a device memory check and a locally stored copy of the first page, whether to
 * bind stored data, request fresh data or show a retry view. requestFocusList fetches one page and
 * hands the text to bindFocusList, which fills the shared focusList that the adapter displays. The
 * refresh, load-more, retry and event-bus callbacks all go back through requestFocusList, while
 * pageOffset and noMoreData track how far paging has gone. createView must run before anything is
 * bound, since it finds the list and swipe layout.
 */
package com.jalsaza.universitypie.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitypie.activity.BaoZhaoTopicDetailActivity;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.activity.VoteTopicDetailActivity;
import com.jalsaza.universitypie.adapter.AttentionAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySelectTopicModel;
import com.jalsaza.universitypie.model.interfaceModel.FocusCenterModel;
import com.jalsaza.universitypie.model.interfaceModel.FocusCenterResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 关注页面
 */
public class FocusListPager extends BaseView implements AdapterView.OnItemClickListener,
        FailreView.OnFailClickListener, OnRefreshListener, OnLoadMoreListener {
    private ArrayList<FocusCenterModel> focusList;
    private ListView listView;
    private AttentionAdapter adapter;
    private ViewPager viewPager;
    /**
     * Set only in the success callback of requestFocusList, even when the body turns out to be an
     * error; loadData does nothing once it is true, so a page bound only from the stored copy can
     * still load again.
     */
    public boolean dataLoaded = false;//页面已收到接口响应
    /**
     * Offset of the last page whose response passed isErrorResponse; a load-more asks for this
     * value plus 30.
     */
    private int pageOffset; //帖子已响应偏移量
    private RequestManager jsonUtils;
    /**
     * Guards createView so that loadData inflates the layout only once; createView sets it as
     * well.
     */
    private boolean isCreated;
    private SwipeToLoadLayout swipeLayout;
    private ImageView loadingView;
    private FailreView failView;
    /**
     * Set when a response carries an empty focus_center list, after which onLoadMore only stops
     * its indicator; the next refresh that binds rows clears it.
     */
    private boolean noMoreData;
    private FrameLayout rootLayout;
    /**
     * Read once in the constructor; its user_id and the token derived from it go into every
     * request URL.
     */
    private UserInfoModelNew userInfo;
    /**
     * The AttentionCache singleton, which receives focus_all from each non-empty page and records
     * clicked rows.
     */
    private AttentionCache focusCache;

    public FocusListPager(Activity activity, ViewPager viewPager) {
        super(activity);
        this.viewPager = viewPager;
        userInfo = AppPrefs.getUserInfo();
        focusCache = AttentionCache.getInstance();
    }

    @Override
    public void createView() {
        // The isRegistered check keeps a second call from registering this pager with EventBus
        // again.
        isCreated = true;
        jsonUtils = RequestManager.getInstance();
        view = View.inflate(context, R.layout.pager_attention_list, null);
        rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.load_layout);
        loadingView = (ImageView) view.findViewById(R.id.iv_loading);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void loadData() {
        // Nothing happens while the pager shows item 0 or once a response has arrived; the layout
        // is created lazily on the first real load.
        if (viewPager.getCurrentItem() != 0 && !dataLoaded) {
            if (!isCreated) {
                createView();
                isCreated = true;
            }
            // High-memory devices first look up the stored first page, keyed by the same offset-0
            // URL that requestFocusList builds and saves under, so both format calls must stay
            // identical.
            if (AppUtils.isHighMemoryDevice()) {
                String url = String.format(UrlConstants.focusCenterV310Url, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id),
                        0, UrlConstants.pageSize);
                // This local String shadows the AttentionCache field of the same name for the rest
                // of the block.
                String focusCache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
                if (AppUtils.isNetworkConnected()) {
                    if (TextUtils.isEmpty(focusCache)) {
                        requestFocusList(true, true);
                    } else {
                        // With network and a stored copy, the copy is shown at once and a delayed
                        // message is queued so that fresh data follows.
                        bindFocusList(focusCache, true);
                        //延时500毫秒更新数据
                        new WeakHandler(this).sendEmptyMessageDelayed(409, 500);
                    }
                } else {
                    // Offline, a stored copy is shown if there is one; otherwise the retry view
                    // appears.
                    if (!TextUtils.isEmpty(focusCache)) {
                        bindFocusList(focusCache, true);
                    } else {
                        showFailView();
                    }
                }
            } else {
                // Low-memory devices never read the stored copy, though refresh responses are
                // still saved by requestFocusList.
                if (AppUtils.isNetworkConnected()) {
                    requestFocusList(true, true);
                } else {
                    showFailView();
                }
            }
        }
    }

    /**
     * The message is not inspected: any message refetches page 0 with refresh true and loading
     * false, so the list is replaced and the swipe indicator, not the spinner, is stopped
     * afterwards.
     */
    @Override
    public void handleMessage2(Message msg) {
        //更新关注数据
        requestFocusList(true, false);
    }

    /**
     * 显示或隐藏正在加载动画
     */
    private void showLoading(boolean flag) {
        // Does nothing before createView has found loadingView. The drawable must be an
        // AnimationDrawable for the cast to work, and start, stop and visibility changes are made
        // only when the state differs, so repeated calls leave it unchanged.
        if (loadingView != null) {
            AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
            if (flag) {
                if (!drawable.isRunning()) {
                    drawable.start();
                }
                if (loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (drawable.isRunning()) {
                    drawable.stop();
                }
                if (loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 获取关注数据
     */
    public void requestFocusList(final boolean refresh, final boolean loading) {
        // A false flag hides the spinner straight away, which is what the swipe-driven callers
        // want.
        showLoading(loading);
        // A refresh, or a load-more before any page is bound, requests offset 0. Each other
        // load-more requests 30 past the last bound page, giving 0, 30, 60 and so on; the offset
        // is kept only once a valid response arrives.
        final int requestOffset = refresh || focusList == null ? 0 : pageOffset + 30;
        final String url = String.format(UrlConstants.focusCenterV310Url, userInfo.user_id,
                AppUtils.getUserToken(userInfo.user_id), requestOffset, UrlConstants.pageSize);
        // Logs the page's simple class name with the full request URL.
        EventLogger.logEvent(this.getClass().getSimpleName(), url);
        jsonUtils.get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                // dataLoaded goes true before the body is checked, so even an error body stops
                // loadData from running again.
                dataLoaded = true;
                // The same flag picks what to stop: the spinner if it was shown, otherwise the
                // swipe layout's refresh or load-more indicator.
                if (loading) {
                    showLoading(false);
                } else {
                    CommonUtils.stopSwipeLoading(swipeLayout);
                }
                // pageOffset advances only for a valid body, so a failed load-more retries the
                // same offset. Example: after offsets 0 and 30 are bound, pageOffset is 30; if the
                // request for 60 fails, the next load-more asks for 60 again.
                if (!isErrorResponse(response)) {
                    pageOffset = requestOffset;
                    bindFocusList(response, refresh);
                    // Only refresh responses are stored, and refresh URLs always carry offset 0,
                    // so the saved text sits under the key that loadData reads.
                    if (refresh) {
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (loading) {
                    showLoading(false);
                } else {
                    CommonUtils.stopSwipeLoading(swipeLayout);
                }
                // Any network error, on refresh or load-more, brings up the retry view over the
                // list.
                showFailView();
            }
        }).setTag(this);
    }

    /**
     * 显示失败界面
     */
    private void showFailView() {
        // The retry view is made and attached to rootLayout on the first failure and only made
        // visible again later; onFailClick hides it.
        if (failView == null) {
            failView = new FailreView(context);
            rootLayout.addView(failView);
        } else if (failView.getVisibility() != View.VISIBLE) {
            failView.setVisibility(View.VISIBLE);
        }
        if (failView.getOnFailClickListener() == null) {
            failView.setOnFailClickListener(FocusListPager.this);
        }
    }

    /**
     * 解析json数据
     */
    private synchronized void bindFocusList(String json, boolean refresh) {
        // Called both from loadData with stored text and from the network callback, hence
        // synchronized. An unparsable body shows a JSON error toast, a state of "0" shows the
        // server's errmsg, and a missing res changes nothing.
        RequestManager jsonUtils = RequestManager.getInstance();
        FocusCenterResponseModel focusCenterResponseModel = jsonUtils.fromJson(json,
                FocusCenterResponseModel.class);
        if (focusCenterResponseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else {
            if ("0".equals(focusCenterResponseModel.state)) {
                CommonUtils.showShortToast(focusCenterResponseModel.errmsg);
            } else {
                if (focusCenterResponseModel.res != null) {
                    // An empty page, even on refresh, sets noMoreData and returns before the list
                    // is touched, so the current rows stay on screen.
                    if (AppUtils.isEmpty(focusCenterResponseModel.res.focus_center)) {
                        noMoreData = true;
                        return;
                    } else {
                        focusCache.saveFocusAll(focusCenterResponseModel.res.focus_all);
                    }
                } else {
                    return;
                }
                // The list is created once and then cleared in place rather than replaced, because
                // the adapter is built with this list and later only notified of changes.
                if (refresh || focusList == null) {
                    noMoreData = false;
                    if (focusList == null) {
                        focusList = new ArrayList<>();
                    } else {
                        focusList.clear();
                    }
                }
                focusList.addAll(focusCenterResponseModel.res.focus_center);
                // The adapter and the click listener are attached on the first successful bind, so
                // rows are not clickable before then.
                if (adapter == null) {
                    adapter = new AttentionAdapter(context, focusList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 跳转到对应的详情页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // position indexes focusList directly. The row's v_attention_list view is hidden on every
        // tap, before the type is checked.
        FocusCenterModel focusCenterModel = focusList.get(position);
        view.findViewById(R.id.v_attention_list).setVisibility(View.INVISIBLE);
        if (focusCenterModel != null) {
            // Dispatches on the row type; a type other than "1", "2" or "3" opens nothing. Each
            // branch uses only the first element of post_info or subject_info.
            if ("1".equals(focusCenterModel.type)) {
                //帖子
                if (!AppUtils.isEmpty(focusCenterModel.post_info)) {
                    CommunityHomeModel postModel = focusCenterModel.post_info.get(0);
                    // The click is recorded with the row's user_id and the post id before the
                    // activity is chosen.
                    focusCache.recordClick(focusCenterModel.user_id, null, postModel.id);
                    MobclickAgent.onEvent(context.getApplicationContext(), "detail_thread");
                    // The post type picks the detail screen; both the "1" branch and the fallback
                    // pass "zero" reply ids, but only the fallback passes the content as title.
                    if ("4".equals(postModel.type)) {
                        context.startActivity(new Intent(context, BaoZhaoDetailActivity.class)
                                .putExtra("post_id", postModel.id));
                    } else if ("5".equals(postModel.type)) {
                        context.startActivity(new Intent(context, CommunityVoteDetailActivity.class)
                                .putExtra("post_id", postModel.id));
                    } else if ("1".equals(postModel.type)) {
                        Intent intent = new Intent(context, HandleQuestionActivity.class);
                        intent.putExtra("post_id", postModel.id);
                        intent.putExtra("post_title", "");
                        intent.putExtra("intentReplyId", "zero");
                        intent.putExtra("intentReplyReplyId", "zero");
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CommunityPostDetailActivity.class);
                        intent.putExtra("post_id", postModel.id);
                        intent.putExtra("post_title", postModel.content);
                        intent.putExtra("intentReplyId", "zero");
                        intent.putExtra("intentReplyReplyId", "zero");
                        context.startActivity(intent);
                    }
                }
            } else if ("2".equals(focusCenterModel.type)) {
                //话题
                if (!AppUtils.isEmpty(focusCenterModel.post_info)) {
                    // The click is recorded with the subject id and no user id, and only when
                    // post_info exists; opening the topic depends separately on subject_info.
                    focusCache.recordClick(null, focusCenterModel.subject_id, focusCenterModel.post_info.get(0).id);
                }
                if (!AppUtils.isEmpty(focusCenterModel.subject_info)) {
                    CommunitySelectTopicModel subjectModel = focusCenterModel.subject_info.get(0);
                    // send_type picks the topic screen; only the fallback receives the row
                    // position, the index that onEvent(onAttentionStateEvent) checks against
                    // focusList.
                    if ("1".equals(subjectModel.send_type)) {
                        Intent intent = new Intent(context, VoteTopicDetailActivity.class);
                        intent.putExtra("subject_id", focusCenterModel.subject_id);
                        intent.putExtra("subject_title", subjectModel.title);
                        context.startActivity(intent);
                    } else if ("2".equals(subjectModel.send_type)) {
                        Intent intent = new Intent(context, BaoZhaoTopicDetailActivity.class);
                        intent.putExtra("subject_id", focusCenterModel.subject_id);
                        intent.putExtra("subject_title", subjectModel.title);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                        intent.putExtra("subject_id", focusCenterModel.subject_id);
                        intent.putExtra("subject_title", subjectModel.title);
                        intent.putExtra("attentionPosition", position);
                        context.startActivity(intent);
                    }
                }
            } else if ("3".equals(focusCenterModel.type)) {
                //用户
                if (!AppUtils.isEmpty(focusCenterModel.post_info)) {
                    CommunityHomeModel postModel = focusCenterModel.post_info.get(0);
                    focusCache.recordClick(focusCenterModel.user_id, null, postModel.id);
                    // For this row type, a post of type "1" with vip_level "1" is gated. These
                    // branches cast context to MainActivity, so this pager must live in that
                    // activity.
                    if ("1".equals(postModel.type)) {
                        //用户问答
                        if ("1".equals(postModel.vip_level)) {
                            //会员专享
                            if (!AppUtils.isUserLoggedIn()) {
                                ((MainActivity) context).getLoadingDialog().showDialog();
                                // When not logged in, the dialog is shown and nothing opens,
                                // though the click was already recorded.
                                return;
                            } else {
                                // A logged-in user without VIP gets a prompt whose confirm button
                                // opens BrowserActivity at vipBuyUrl; the detail screen is not
                                // opened.
                                if (!AppUtils.isVip()) {
                                    LoadingDialog dialog = ((MainActivity) context).getLoadingDialog();
                                    dialog.setTitleVisible(true);
                                    dialog.setDialogType(0);
                                    dialog.setTitleText("提示");
                                    dialog.setMessage("这是SVIP专享特权，只有SVIP才能进入")
                                            .setConfirmText("开通会员")
                                            .setCancelVisible(true)
                                            .setCancelText("知道啦")
                                            .setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                                                @Override
                                                public void onClick(LoadingDialog dialog, int buttonIndex) {
                                                    dialog.dismiss();
                                                    context.startActivity(new Intent(context, BrowserActivity.class)
                                                            .putExtra("BROWSER_URL_INFO", UrlConstants.vipBuyUrl)
                                                            .putExtra("showRight", false));
                                                }
                                            })
                                            .show();
                                    return;
                                }
                            }
                        }
                        // Reached for any type "1" post that is not gated, or when the user is
                        // logged in and VIP.
                        Intent intent = new Intent(context, HandleQuestionActivity.class);
                        intent.putExtra("post_id", postModel.id);
                        intent.putExtra("post_title", "");
                        intent.putExtra("intentReplyId", "zero");
                        intent.putExtra("intentReplyReplyId", "zero");
                        context.startActivity(intent);
                    } else {
                        //用户帖子
                        MobclickAgent.onEvent(context.getApplicationContext(), "detail_thread");
                        Intent intent = new Intent(context, CommunityPostDetailActivity.class);
                        intent.putExtra("post_id", postModel.id);
                        intent.putExtra("post_title", postModel.content);
                        intent.putExtra("intentReplyId", "zero");
                        intent.putExtra("intentReplyReplyId", "zero");
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 购买成功，更新界面
     */
    public void onEvent(String event) {
        // EventBus delivers posted Strings here; only "buySuccess" triggers a full refresh with
        // the spinner.
        if ("buySuccess".equals(event)) {
            requestFocusList(true, true);
        }
    }

    /**
     * Positions at or past the list size, or -1, are ignored. A value of 0 refetches page 0
     * quietly; otherwise is_focus becomes "1" only for 1, and any other value, such as 2, becomes
     * "0".
     */
    public void onEvent(onAttentionStateEvent event) {
        if (event != null && focusList != null) {
            int attentionPosition = event.attentionPosition;
            if (attentionPosition < focusList.size() && attentionPosition != -1) {
                int attentionIsFocus = event.attentionIsFocus;
                if (attentionIsFocus == 0) {
                    //重新请求接口，获取数据
                    requestFocusList(true, false);
                } else {
                    //0:没有关注  1：已经关注
                    focusList.get(attentionPosition).is_focus = attentionIsFocus == 1 ? "1" : "0";
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailClick(View view, int failNum) {
        if (AppUtils.isNetworkConnected()) {
            view.setVisibility(View.GONE);
            requestFocusList(true, true);
        } else {
            CommonUtils.showShortToast(R.string.has_no_network);
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the pull-to-refresh indicator is simply stopped.
        if (!AppUtils.isNetworkConnected()) {
            swipeLayout.setRefreshing(false);
        } else {
            requestFocusList(true, false);
        }
    }

    @Override
    public void onLoadMore() {
        // No request is made after an empty page or while offline; the load-more indicator is
        // stopped instead.
        if (noMoreData || !AppUtils.isNetworkConnected()) {
            swipeLayout.setLoadingMore(false);
        } else {
            requestFocusList(false, false);
        }
    }

    @Override
    public void unregister() {
        // Stops event delivery to this pager and any swipe indicator still running.
        super.unregister();
        EventBus.getDefault().unregister(this);
        CommonUtils.stopSwipeLoading(swipeLayout);
    }
}
