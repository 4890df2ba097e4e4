/*
 * Shows one live question post: a list header with title, teacher, subject, a heat figure and a
 * background, followed by a paged list of replies fetched from the post-info endpoint. initData
 * reads the intent and registers with EventBus, and initView builds the layout, whose adapter
 * setup fires the first load. loadReplies posts a page request, and parseReplies merges the result
 * into replyList, which ReplyAdapter reads directly; a refresh also rebinds the header and can
 * jump to one reply. The ask button goes through login to AskQuestionActivity with request code
 * 110, and that result and payment events patch the reply list and button text locally.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalsaza.audio.AudioPlayer;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiInfolModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewHandleQuestionLiveItem;
import com.jalsaza.universitypie.widget.ViewQuestionTopTime;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings({"unchecked", "unused"})
public class HandleQuestionActivity extends BaseLoadActivity implements View.OnClickListener,
        ViewQuestionTopTime.OnTopTimeChangeListener, EmptyView.EmptyViewListener, OnRefreshListener,
        OnLoadMoreListener {

    // Cleared on the first onResume, so the push re-initialisation check in onResume only applies
    // to later resumes.
    private boolean firstResume = true;
    // Set by initLayout; onResume checks it so the layout is not built a second time.
    private boolean initialized;
    private boolean fromPush;
    // Read from the "post_id" extra; sent with every page request and reused for the share URL and
    // the ask screen.
    private String postId;
    private ListView listView;
    private View footerView;
    private CommunityPostDetaiInfolModel postInfo;
    // Backing list for ReplyAdapter: cleared on refresh, appended on load-more, and prepended
    // after a question is posted.
    private List<CommunityPostDetaiReplylModel> replyList;
    private HandleQuestionActivity.ReplyAdapter replyAdapter;
    private LinearLayout noticeLayout;
    private TextView teacherNameView;
    private String teacherUserId;
    // Set when a page comes back with no replies; onLoadMore then only stops the spinner instead
    // of requesting again.
    private boolean noMoreReplies;
    // loadReplies sends a request only while this is false.
    private boolean loadingReplies = false;
    private String noticeText;
    private TextView titleView, descView;
    private ImageView bgImageView;
    private NetImageView2 teacherIcon;
    private RelativeLayout liveOptLayout;
    private TextView replyCountView;
    // Sent as break_count. It is 0 on refresh and grows by pageSize per load-more; with a page
    // size of 10, the second and third loads send 10 and 20. A failed load-more rolls it back.
    private int replyOffset;
    private TextView askButton;
    private ViewQuestionTopTime topTimeView;
    private int pendingPosition = -1;
    private ImageView shareButton;
    // Offset from the previous scroll callback, so the title line is toggled only when the offset
    // crosses 285 rather than on every callback.
    private int lastScrollY = -1;
    private RelativeLayout bottomLayout;
    private SwipeToLoadLayout swipeLoadLayout;
    private View titleLayout;  //标题栏
    private View titleLine;    //标题栏底部的线

    // "zero" means no reply to jump to. readIntent overwrites it with the extra, which becomes
    // null when absent, and null is not "zero", so a refresh then still selects position 0.
    private String targetReplyId = "zero";  //需要显示的回复id

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        setShowHeadView(false);
        setImmersive(false);
        readIntent();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initLayout();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_handlequestion;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any reply audio so playback does not continue after the screen is left.
        AudioPlayer.getInstance().stop();
    }

    private void initLayout() {
        // Flagged before the views are built so onResume will not run this again.
        initialized = true;
        findViews();
        bindListeners();
        setupAdapter();
        // The footer notice starts hidden; parseReplies shows it only when a refresh returns no
        // replies.
        setFooterVisible(false);
    }

    private void readIntent() {
        postId = getIntent().getStringExtra("post_id");
        fromPush = getIntent().getBooleanExtra("isPush", false);
        if (fromPush) {//为了拦截手势返回
            setSwipeBackEnable(false);
        }
        //跳转到某条回复的位置时使用
        targetReplyId = getIntent().getStringExtra("intentReplyId");
    }

    private void findViews() {
        swipeLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        teacherNameView = (TextView) findViewById(R.id.tvNoticTeacherName);
        noticeLayout = (LinearLayout) findViewById(R.id.llNotifyContent);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);
        listView = (ListView) findViewById(R.id.src_data);
        // The header is inflated without a parent and added as a list header, so it takes position
        // 0 and replies start at position 1; findReplyPosition relies on this.
        View itemView = LayoutInflater.from(this).inflate(R.layout.header_handlequestion_live, null);
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(itemView);
        }
        listView.addHeaderView(itemView);

        // Header widgets are looked up inside the inflated header, while the ask button, countdown
        // and title bar come from the activity layout.
        teacherIcon = (NetImageView2) itemView.findViewById(R.id.niv_teacher_icon);
        teacherIcon.setType(NetImageView2.ShapeType.CIRCLE);

        titleView = (TextView) itemView.findViewById(R.id.tv_handlequsttion_title);
        descView = (TextView) itemView.findViewById(R.id.tv_handlequsttion_desc);
        replyCountView = (TextView) itemView.findViewById(R.id.tvAllReply);
        liveOptLayout = (RelativeLayout) itemView.findViewById(R.id.rlLiveOptItem);
        askButton = (TextView) findViewById(R.id.tv_sure);
        bgImageView = (ImageView) itemView.findViewById(R.id.bg_header);

        topTimeView = (ViewQuestionTopTime) findViewById(R.id.mViewQuestionTopTime);

        titleLayout = findViewById(R.id.layout_title);  //标题栏
        titleLine = findViewById(R.id.line_title);    //标题栏底部的线
    }

    private void bindListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        shareButton.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        askButton.setOnClickListener(this);
        swipeLoadLayout.setOnLoadMoreListener(this);
        swipeLoadLayout.setOnRefreshListener(this);
        teacherIcon.setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Below 285 the title bar alpha is the offset minus 30, clamped at 0: an offset of
                // 130 gives alpha 100, and 285 gives exactly 255, so the fade meets the fully
                // opaque state without a jump.
                int scrollOffset = getScrollOffset();
                // 滚动超过头部后标题栏不透明并显示底线，否则随偏移渐变
                if (scrollOffset >= 285) {
                    // The bar is made opaque and the line shown only when the previous offset was
                    // at or below 285, so this does not repeat while the list stays scrolled past
                    // the header.
                    if (lastScrollY <= 285) {
                        titleLayout.getBackground().mutate().setAlpha(255);
                        titleLine.setVisibility(View.VISIBLE);
                    }
                } else if (scrollOffset < 285) {
                    // The line is hidden only on the callback that crosses back below the
                    // threshold.
                    if (lastScrollY > 285) {
                        titleLine.setVisibility(View.GONE);
                    }
                    titleLayout.getBackground().mutate().setAlpha(scrollOffset >= 30 ? scrollOffset - 30 : 0);
                }

                lastScrollY = scrollOffset;
            }
        });
    }

    //计算列表偏移量
    private int getScrollOffset() {
        // With no child laid out yet, the offset is 0, which leaves the title bar transparent.
        View firstChild = listView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        // Estimates the offset as if every row had the first visible child's height. For example,
        // position 2, a child height of 100 and a child top of -40 give 2*100+40 = 240.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = -firstChild.getTop();
        return firstVisiblePosition * firstChild.getHeight() + top;
    }

    //登录完成后刷新列表
    public void onEvent(String event) {
        // EventBus delivers String events here; only "finishLogin" matters, and it reloads page
        // one using the dialog rather than the full loading view.
        if ("finishLogin".equals(event)) {
            onRefresh();
        }
    }

    // 支付成功后强制本地刷新为购买状态
    public void onEventMainThread(PayResultModel eventBase) {
        // Acts only on status 1, type 1, and a post id and reply id that are both present;
        // anything else is ignored.
        if (eventBase != null && eventBase.status == 1 && eventBase.type == 1 && !TextUtils.isEmpty(eventBase.post_id) && !TextUtils.isEmpty(eventBase.reply_id)) {
            // 本地更新对应回复
            if (replyList != null) {
                for (CommunityPostDetaiReplylModel model : replyList) {
                    // Marks only the first reply matching both post id and reply id as listenable,
                    // then redraws the list.
                    if (eventBase.post_id.equals(model.post_id) && eventBase.reply_id.equals(model.id)) {
                        model.listen_acl = 1;
                        replyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            // 更新顶部
            if (postInfo != null) {
                // Clearing the order number leaves the price as the only thing that decides the
                // button text: a non-zero price gets appended, otherwise the plain label is used.
                postInfo.active_orderno = "";
                if (!CommonUtils.isZeroOrEmpty(postInfo.price) && TextUtils.isEmpty(postInfo.active_orderno)) {
                    askButton.setText("去提问  " + CommonUtils.formatPriceCents(postInfo.price));
                } else {
                    askButton.setText("去提问");
                }
            }
        }
    }

    private void setupAdapter() {
        // The list and adapter must exist before loadReplies, because parseReplies appends into
        // replyList. refreshAdapter then only notifies, since the adapter is already set.
        replyList = new ArrayList<>();
        replyAdapter = new ReplyAdapter();
        listView.setAdapter(replyAdapter);
        loadReplies(true, true);
        refreshAdapter();
    }

    //公告 显示
    private void showNotice(boolean isTeacher) {
        if (isTeacher) {
            noticeLayout.setVisibility(View.VISIBLE);
            teacherNameView.setText(noticeText);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // With replies exhausted, or the list not yet created, only the swipe spinner is stopped,
        // so a pull-up does not issue an empty-page request.
        if (replyList == null || noMoreReplies) {
            CommonUtils.stopSwipeLoading(swipeLoadLayout);
        } else {
            loadReplies(false, false);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads from offset 0 with a dialog, leaving the current content in
        // place.
        loadReplies(true, false);
    }

    @Override
    public void onRetry() {
        // Retry from the empty view reloads from offset 0 with the page-level loading state.
        loadReplies(true, true);
    }

    /**
     * 加载更多 刷新的数据加载
     */
    private void loadReplies(final boolean refresh, final boolean showProgressBar) {
        if (!loadingReplies) {
            // Computed before the request; the error callback undoes the increment for load-more
            // so the same page is asked for again.
            replyOffset = refresh ? 0 : replyOffset + UrlConstants.pageSize;
            // showProgressBar picks the page-level loading state; otherwise a dialog is shown.
            if (showProgressBar) {
                setLoading(true);
            } else {
                showDialog();
            }

            Map<String, String> params = new ArrayMap<>();
            params.put("post_id", postId);
            params.put("break_count", "" + replyOffset);
            params.put("pagesize", "" + UrlConstants.pageSize);

            // Ordering and view filter are always sent as "0".
            params.put("order", "0");
            params.put("look", "0");
            RequestManager.getInstance().post(UrlConstants.postInfoPath, params,
                    new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // Both callbacks clear the swipe spinner, loading state and dialog
                            // first, so no indicator stays on whatever happens next.
                            CommonUtils.stopSwipeLoading(swipeLoadLayout);
                            setLoading(false);
                            dismissDialog();
                            // When isErrorResponse reports an error, nothing is parsed and the
                            // list visibility is left as it was.
                            if (!isErrorResponse(response)) {
                                try {
                                    parseReplies(response, refresh);
                                } catch (Exception e) {
                                    CommonUtils.showShortToast(R.string.info_loaddata_error);
                                }
                                updateListState(refresh);
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            CommonUtils.stopSwipeLoading(swipeLoadLayout);
                            setLoading(false);
                            dismissDialog();
                            showDefaultError();
                            // Rolls back the load-more step; for example, an offset of 20 returns
                            // to 10 so the next pull-up requests 20 again.
                            if (!refresh) {
                                replyOffset -= UrlConstants.pageSize;
                            }
                            updateListState(refresh);
                        }
                    }
            );
        }
    }

    private void updateListState(boolean refresh) {
        // The empty view appears only when a refresh leaves no replies and no post info; a post
        // with no replies still shows its header.
        if (refresh && (replyList == null || replyList.size() == 0) && postInfo == null) {
            listView.setVisibility(View.GONE);
            updateEmptyView(replyList, this);
        } else {
            listView.setVisibility(View.VISIBLE);
            removeEmptyView();
        }
    }


    private void parseReplies(String response, boolean refresh) {
        CommunityPostDetailResponseModel responsePostInfo = RequestManager.getInstance().fromJson(response, CommunityPostDetailResponseModel.class);
        if (responsePostInfo == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else {
            // State "0" is a server-side failure whose errmsg is shown as-is.
            if ("0".equals(responsePostInfo.state)) {
                CommonUtils.showShortToast(responsePostInfo.errmsg);
            } else {
                if (responsePostInfo.res != null) {

                    if (responsePostInfo.res.info != null) {
                        // postInfo is replaced only when the response carries it, so a load-more
                        // page without info keeps the earlier header data.
                        postInfo = responsePostInfo.res.info;
                    }
                    // The header is rebound only on refresh, so the random heat figure and
                    // countdown are not reset on every page.
                    if (postInfo != null && refresh) {
                        bindPostInfo();
                    }
                    if (refresh && replyList != null) {
                        replyList.clear();
                    }

                    // An empty page marks the end of the list; any non-empty page re-enables
                    // load-more.
                    if (responsePostInfo.res.reply.size() > 0) {
                        noMoreReplies = false;
                        replyList.addAll(responsePostInfo.res.reply);
                        // Refresh invalidates the whole list because the earlier rows were
                        // cleared; appending only notifies a change.
                        if (refresh) {
                            replyAdapter.notifyDataSetInvalidated();
                        } else {
                            replyAdapter.notifyDataSetChanged();
                        }
                    } else {
                        noMoreReplies = true;
                    }
                    if (refresh) {
                        // The footer notice is shown when a refresh yields no replies and removed
                        // otherwise.
                        if (replyList.size() <= 0) {
                            setFooterVisible(true);
                        } else {
                            setFooterVisible(false);
                        }
                        if (!"zero".equals(targetReplyId)) {
                            // The position counts the header, and the selection is posted to the
                            // handler so it runs after the list has taken in the new data.
                            final int targetPosition = findReplyPosition();
                            new BaseActivity.BaseActivityHandler(HandleQuestionActivity.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelection(targetPosition);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private void bindPostInfo() {
        if (postInfo != null) {
            // 标题
            titleView.setText(postInfo.title);

            // 是否正在进行
            int state = getTimeState(postInfo.start_time, postInfo.end_time);

            //未结束并且不是老师 则 显示字样
            if (state != 0 && !AppUtils.isCurrentUserTeacher()) {
                bottomLayout.setVisibility(View.VISIBLE);
                // The price is appended unless it is zero or empty, or an active order number
                // exists, in which case the plain label is used.
                if (!CommonUtils.isZeroOrEmpty(postInfo.price) && TextUtils.isEmpty(postInfo.active_orderno)) {
                    askButton.setText("去提问  " + CommonUtils.formatPriceCents(postInfo.price));
                } else {
                    askButton.setText("去提问");
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }

            // 热度
            int heatCount;
            if (state == 1) {   // 即将开始
                // The heat figure is random on each bind: 3000 to 4999 before start, 10000 to
                // 29999 while running, and 500 to 999 after the end or on unparseable times.
                heatCount = (int) (3000 + new Random().nextDouble() * 2000);
            } else if (state == 2) {  // 进行中
                heatCount = (int) (10000 + new Random().nextDouble() * 20000);
            } else {   // 已结束
                heatCount = (int) (500 + new Random().nextDouble() * 500);
            }
            replyCountView.setText(heatCount + "人");

            // 背景
            if (!TextUtils.isEmpty(postInfo.icon)) {
                // Loaded with the application context as a bitmap without animation, over a
                // placeholder; an empty icon skips loading and leaves whatever image is already
                // there.
                Glide.with(GKApplication.getInstance())
                        .load(postInfo.icon)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.drawable.img_handle_quesition_toppic_1)
                        .into(bgImageView);
            }

            // 老师头像、名称
            String teacherName = "";
            if (!AppUtils.isEmpty(postInfo.user)) {
                // The first user entry supplies the avatar, the name and the id used by the avatar
                // click; a null entry clears the avatar but leaves teacherUserId as before.
                UserInfoModelNew userInfoModel = postInfo.user.get(0);
                if (userInfoModel != null) {
                    teacherIcon.setImageUrl(userInfoModel.avatar);
                    teacherName = userInfoModel.nickname;
                    teacherUserId = userInfoModel.user_id;
                } else {
                    teacherIcon.setImageUrl(null);
                }
            } else {
                teacherIcon.setImageUrl(null);
            }

            // 学科
            if (postInfo.live_subject != null && postInfo.live_subject.size() > 0
                    && postInfo.live_subject.get(0) != null) {
                // The first subject's name is appended after " | ", so a name and a subject read
                // "name | subject"; with no name the text starts with the separator.
                teacherName += " | " + postInfo.live_subject.get(0).name;
            }

            descView.setText(teacherName);

            // 倒计时 回调
            if (topTimeView != null) {
                if (postInfo != null) {
                    // Gives the countdown the post's time window and registers onTimeChanged for
                    // its state changes.
                    topTimeView.setTimeRange(postInfo.start_time, postInfo.end_time);
                    topTimeView.setOnTopTimeChangeListener(this);
                } else {
                    topTimeView.setTimeRange("", "");
                }
            }
        }

    }

    /**
     * 根据服务器返回时间判断是否正在直播
     *
     * @return 0 已结束, 1 即将开始, 2进行中
     */
    private int getTimeState(String startTimeStr, String endTimeStr) {
        // Start is checked before end: a future start gives 1; a past start with a future end
        // gives 2; otherwise 0. A ParseException on either time is logged and falls through to 0,
        // which hides the ask bar in bindPostInfo.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long endTime = timeFormat.parse(endTimeStr).getTime();
            long startTime = timeFormat.parse(startTimeStr).getTime();
            long currentTime = System.currentTimeMillis();
            if (startTime > currentTime) {
                return 1;
            } else if (endTime > currentTime) {
                return 2;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.iv_share:
                share();
                break;
            case R.id.tv_sure:
                // Asking requires login; the callback runs after a successful login and opens the
                // ask screen only once post info has loaded, passing the price and any active
                // order number.
                UserLoginActivity.startWithCallback(this, new UserLoginActivity.LoginCallback() {
                    @Override
                    public void loginSuccess() {
                        if (postInfo != null) {
                            // 110: 提问页面的请求码
                            startActivityForResult(new Intent(HandleQuestionActivity.this, AskQuestionActivity.class)
                                    .putExtra("post_id", postId)
                                    .putExtra("info_price", postInfo.price)
                                    .putExtra("orderno", postInfo.active_orderno), 110);
                        }
                    }
                });
                break;
            case R.id.niv_teacher_icon:
                // Opens the teacher page only when bindPostInfo stored a user id.
                if (!TextUtils.isEmpty(teacherUserId)) {
                    startActivity(new Intent(HandleQuestionActivity.this, TeacherCenterActivity2.class).
                            putExtra("user_id", teacherUserId));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a push, the main screen is started first so finishing this screen lands
        // inside the app rather than leaving it.
        if (fromPush) {
            Intent intent = new Intent(HandleQuestionActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    private void refreshAdapter() {
        // Builds the adapter only if it is missing; otherwise it redraws from replyList.
        if (replyAdapter == null) {
            replyAdapter = new ReplyAdapter();
            listView.setAdapter(replyAdapter);
        } else {
            replyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    //查找某条回复在列表中的位置（含头部）
    protected int findReplyPosition() {
        // Returns the list position of the reply whose id equals targetReplyId, plus 1 for the
        // header: a match at index 3 gives 4. No match gives 0, the header itself.
        int index = 0;
        if (!AppUtils.isEmpty(replyList)) {
            for (int i = 0; i < replyList.size(); i++) {
                CommunityPostDetaiReplylModel reply = replyList.get(i);
                if (reply != null && reply.id != null && reply.id.equals(targetReplyId)) {
                    index = replyList.indexOf(reply);
                    index++;
                    break;
                }
            }
        }
        return index;
    }

    private void share() {
        // Sharing is refused without a network connection; otherwise an analytics event is logged,
        // and the share links to the intro URL plus postId with the post content as text, or empty
        // text before info has loaded.
        if (!AppUtils.isNetworkConnected()) {
            CommonUtils.showShortToast(R.string.has_no_network);
            return;
        }
        MobclickAgent.onEvent(getApplicationContext(), "share_thread");
        ShareHelper.getInstance(this)
                .setImageType(0).setShareUrl(UrlConstants.liveShareIntroUrl + postId)
                .setImageUrl("").setShareTitle(UrlConstants.appSlogan)
                .setShareText(postInfo == null ? "" : postInfo.content)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 110 from the ask screen is handled, and only on RESULT_OK.
        switch (requestCode) {
            case 110:
                if (resultCode == RESULT_OK) {
                    String content = data.getStringExtra("response");
                    int type = data.getIntExtra("type", 0);
                    // Type 0 with a response body means a question was posted: the order number is
                    // cleared, and the returned replies are parsed and inserted at the top of the
                    // list.
                    if (type == 0 && !TextUtils.isEmpty(content)) {
                        // 提问成功后 本地刷新顶部数据
                        if (postInfo != null) {
                            postInfo.active_orderno = "";
                            if (!CommonUtils.isZeroOrEmpty(postInfo.price) && TextUtils.isEmpty(postInfo.active_orderno)) {
                                askButton.setText("去提问  " + CommonUtils.formatPriceCents(postInfo.price));
                            } else {
                                askButton.setText("去提问");
                            }
                        }

                        // 问题成功显示 一条提问
                        CommunityPostDetailReplyResponseModel model = RequestManager.getInstance().fromJson(content, CommunityPostDetailReplyResponseModel.class);
                        // The parsed replies go in at index 0 so the new question appears first;
                        // invalidation redraws every row.
                        if (model.res != null && replyList != null) {
                            replyList.addAll(0, model.res);
                            replyAdapter.notifyDataSetInvalidated();
                        }
                    } else if (type == 1 && postInfo != null) {
                        // 去支付完成后未提问成功 重置 活动订单号
                        postInfo.active_orderno = data.getStringExtra("orderno");
                        if (!CommonUtils.isZeroOrEmpty(postInfo.price) && TextUtils.isEmpty(postInfo.active_orderno)) {
                            askButton.setText("去提问  " + CommonUtils.formatPriceCents(postInfo.price));
                        } else {
                            askButton.setText("去提问");
                        }
                        CommonUtils.showShortToast("您已支付成功但未提问，可免费继续提问");
                    }
                }
                break;
        }
    }

    @Override
    public void onTimeChanged(int state, long remain) {
        // Only state 3 reported by the countdown hides the ask bar; other states are ignored.
        switch (state) {
            case 3:
                bottomLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        //从push里面过来的先返回才会开始渲染之前的内容
        if (fromPush && !firstResume && !initialized) {
            initLayout();
        }
        // Cleared before super.onResume, so the first resume never re-initialises and only later
        // resumes can.
        firstResume = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown timer and detaches this listener so no callback reaches the
        // destroyed activity; any exception is logged and swallowed.
        super.onDestroy();
        try {
            if (topTimeView != null) {
                topTimeView.cancelTimer();
                topTimeView.setOnTopTimeChangeListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFooterVisible(boolean visible) {
        // The footer view is inflated once and reused for every show and hide.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(
                    R.layout.view_foot_notice, null);
        }

        if (visible) {
            // An already attached footer is removed first, so showing it twice does not add it
            // twice.
            if (footerView.getParent() != null) {
                listView.removeFooterView(footerView);
            }
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * 问题适配器Adapter
     */
    class ReplyAdapter extends BaseAdapter {
        /**
         * One list shared by every row, handed to each item's setData.
         */
        private List<View> views = new ArrayList<>();

        @Override
        public int getCount() {
            // Counts replies only; the header added to the ListView is not part of this count.
            return replyList == null ? 0 : replyList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the reply model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are ViewHandleQuestionLiveItem instances reused through the holder tag; a null
            // reply leaves a recycled row showing its previous data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = new ViewHandleQuestionLiveItem(HandleQuestionActivity.this);
                holder.itemView = (ViewHandleQuestionLiveItem) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommunityPostDetaiReplylModel reply = replyList.get(position);
            if (reply != null) {
                // 绑定视图数据
                holder.itemView.setData(reply, views);
            }

            return convertView;
        }

        class ViewHolder {
            ViewHandleQuestionLiveItem itemView;
        }
    }
}
