/*
 * Shows one community post with a 0–10 score bar, its likes and its replies, and lets the user
 * like, score, reply (with pictures), share, report or delete it. initView either sends a
 * push-opened, logged-out user to login or calls onRetry, which wires the views, inflates the
 * header once and requests the first page. Each request URL carries the post id, a reply offset
 * and a page size of 30. Responses are cached by URL in AppDatabaseHelper and read back when
 * offline, then parsed into postDetail for the header and into replyList for the adapter. A reply
 * with pictures goes through OssManager first, then sendReply posts it, and handleReplyResponse
 * inserts the result locally.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.ReplyListAdapter;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.BaoZhaoResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiInfolModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.TextChangeListener;
import com.jalsaza.universitypie.widget.ActionSheet;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.PeriscopeLayout;
import com.jalsaza.universitypie.widget.PostDetailInputView;
import com.jalsaza.universitypie.widget.TaskPopup;
import com.jalsaza.universitypie.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情页面
 */
public class BaoZhaoDetailActivity extends BaseLoadActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        TextChangeListener, FailreView.OnFailClickListener, ViewCommunityTopicHeader.OnHeaderClickListener, ActionSheet.ActionSheetListener, LoadingDialog.ConfirmDialogListener,
        OnRefreshListener, OnLoadMoreListener {
    /**
     * Taken from the "post_id" extra; every detail, like, reply, report and delete request is
     * built around it.
     */
    private String postId;                                      // 内容ID
    private UserInfoModelNew currentUser;                       // 用户信息
    /**
     * The shared RequestManager instance; its fromJson is also used to parse every response
     * handled here.
     */
    private RequestManager requestManager;

    // 控件
    private FailreView errorView;                               // 错误页面
    private SwipeToLoadLayout swipeLayout;                      // 刷新布局
    private ListView replyListView;                             // 回复列表
    private NetImageView2 avatarView;                           // 头像
    private ImageView userLevelIcon;                            // 会员图标
    private TextView nicknameView;                              // 昵称
    private ImageView genderIcon;                               // 性别
    private TextView levelView;                                 // 用户等级
    private TextView contentView;                               // 问题内容
    private TextView zanCountView;                              // 赞数
    private TextView replyCountView;                            // 回复数
    private TextView allRepliesTitleView;                       // 所有回复标题
    private RadioGroup sourceRadioGroup;                        // 打分
    private TextView replyTimeView;                             // 回复时间
    private TextView markNumsView;                              // 打分人数
    private TextView sourceView;                                // 分数
    private PeriscopeLayout periscopeLayout;                    // 点赞动画
    private ViewCommunityTopicHeader goodUserHeader;            // 点赞头像
    private CommunityPicture pictureView;                       // 问题图片
    private PostDetailInputView inputView;                      // 底部回复工具栏
    private ImageView zanIcon;                                  // 赞的图标
    private View zanNumsLine;                                   // 竖线

    private CommunityPostDetaiInfolModel postDetail;            // 帖子信息
    private String authorId;                                    // 帖子作者ID
    /**
     * Index of the first reply in the current page. A refresh resets it to 0 and each load-more
     * adds 30, so successive pages start at 0, 30, 60 and so on.
     */
    private int replyOffset;                                    // 记录请求回复所需数据参数
    private LoadingDialog loadingDialog;                        // 网络加载对话框
    private TaskShareBean shareParams;                          // 分享参数
    /**
     * Set from the last parsed page; while true, onLoadMore only stops the loading indicator and
     * sends no request.
     */
    private boolean replyListEmpty;                             // 回复列表是否为空
    /**
     * Set after a successful grade request, so that finish posts the "baozhao" event.
     */
    private boolean scoreChanged;                               // 打分是否改变
    /**
     * When true, swipe-back is off, a logged-out user is routed to login, and back navigation
     * opens MainActivity on tab 2.
     */
    private boolean isPush;                                     // 是否是推送打开
    /**
     * Reply the screen should jump to. When it is non-empty and not "zero", the location URL is
     * used and the list is scrolled to that reply after a refresh. onRefresh sets it to "zero".
     */
    private String intentReplyId;                               // 楼层ID
    private String intentReplyReplyId;                          // 回帖ID
    /**
     * Width handed to CommunityPicture for laying out the post images.
     */
    private int picWidth;                                       // 图片宽度
    private List<CommunityPostDetaiReplylModel> replyList;        // 回复列表
    private ReplyListAdapter replyAdapter;                      // 回复适配器
    /**
     * Together with hasReloadedOnPush, makes onResume reload the post exactly once, on the first
     * resume after the initial one.
     */
    private boolean firstResume = true;
    private boolean hasReloadedOnPush;


    @Override
    protected void initData() {
        // picWidth is the screen width minus 10 dp. For example, a 1080 px wide screen where
        // dpToPx(10) returns 30 gives 1050.
        setImmersive(false);
        picWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(10);
        requestManager = RequestManager.getInstance();
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
        postId = getIntent().getStringExtra("post_id");
        currentUser = AppPrefs.getUserInfo();
        // Only push-launched screens disable swipe-back; back navigation for them goes through
        // onBackPressed.
        isPush = getIntent().getBooleanExtra("isPush", false);
        if (isPush) {
            setSwipeBackEnable(false);
        }
        intentReplyId = getIntent().getStringExtra("intentReplyId");
        intentReplyReplyId = getIntent().getStringExtra("intentReplyReplyId");
    }

    /**
     * 设置主要布局
     */
    @Override
    protected int setContentView() {
        return R.layout.activity_vote_detail;
    }

    /**
     * 初始化UI
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // A push-opened screen without a logged-in user loads nothing here. It starts
        // UserLoginActivity, and onResume triggers onRetry when the user comes back.
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class).putExtra("isPush", true));
        } else {
            onRetry();
        }
    }

    /**
     * 引导登录之后，重新刷新
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume firstResume is still true, so nothing happens. On the next resume of
        // a push-opened screen the user is re-read from prefs and the page is loaded once, because
        // hasReloadedOnPush is set first.
        if (isPush && !firstResume && !hasReloadedOnPush) {
            hasReloadedOnPush = true;
            currentUser = AppPrefs.getUserInfo();
            onRetry();
        }
        firstResume = false;
    }

    /**
     * 重新获取数据
     */
    public void onRetry() {
        // Views are looked up again on every call, because onRetry runs both from initView and
        // from onResume after login.
        swipeLayout = ((SwipeToLoadLayout) findViewById(R.id.swipe_load_layout));
        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        replyListView = ((ListView) findViewById(R.id.lv_vote_replys));
        inputView = (PostDetailInputView) findViewById(R.id.pdiv_input);
        inputView.setOnInputViewClickListener(this);

        // 错误页面
        errorView = ((FailreView) findViewById(R.id.view_error));
        errorView.setOnFailClickListener(this);

        // 刷新控件
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        // 列表
        replyListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideSoftInput(BaoZhaoDetailActivity.this.getCurrentFocus());
                return false;
            }
        });

        // 工具栏
        if (replyListView.getHeaderViewsCount() == 0) {
            this.inflateHeader();
        }
        this.actionBars.setLeftBack(this);
        ImageView rightImage = this.actionBars.getRightImage();
        rightImage.setImageResource(R.drawable.icon_goodlist_header_more);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);
        // A new list and adapter replace any previous ones on each call, so earlier replies are
        // dropped before the first page is requested.
        replyList = new ArrayList<>();
        replyAdapter = new ReplyListAdapter(this, replyList);
        replyListView.setAdapter(replyAdapter);

        // 发送请求
        this.createContentParams(true);
    }

    /**
     * 帖子详情头部
     */
    private void inflateHeader() {
        // Inflated without a parent; it is attached later through addHeaderView.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_baozhao_detail, null);

        avatarView = (NetImageView2) headerView.findViewById(R.id.ivHeadView);
        userLevelIcon = (ImageView) headerView.findViewById(R.id.iv_user_level);
        goodUserHeader = (ViewCommunityTopicHeader) headerView.findViewById(R.id.mViewUserGoodHeader);
        zanNumsLine = headerView.findViewById(R.id.ll_zan_nums_line);

        avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
        avatarView.setType(NetImageView2.ShapeType.CIRCLE);
        nicknameView = (TextView) headerView.findViewById(R.id.tvCommunityNickName);
        contentView = (TextView) headerView.findViewById(R.id.tvCommunitContent);
        allRepliesTitleView = (TextView) headerView.findViewById(R.id.tv_reply_all_nums);
        pictureView = (CommunityPicture) headerView.findViewById(R.id.mCommunityPicture);
        replyTimeView = (TextView) headerView.findViewById(R.id.tvCommunitReplyTime);
        genderIcon = (ImageView) headerView.findViewById(R.id.iv_user_gender);
        levelView = (TextView) headerView.findViewById(R.id.tv_user_level);
        sourceRadioGroup = (RadioGroup) headerView.findViewById(R.id.rg_sources);
        markNumsView = (TextView) headerView.findViewById(R.id.tv_mark_nums);
        sourceView = (TextView) headerView.findViewById(R.id.tv_source);

        contentView.setOnClickListener(this);
        // A long press on the post text goes to ContentLongClickListener, while a short click goes
        // to onClick.
        contentView.setOnLongClickListener(new ContentLongClickListener(this));
        zanCountView = (TextView) headerView.findViewById(R.id.tv_vote_zan);

        zanIcon = (ImageView) headerView.findViewById(R.id.iv_vote_zan);
        headerView.findViewById(R.id.ll_vote_zan).setOnClickListener(this);

        headerView.findViewById(R.id.tv_vote_share).setOnClickListener(this);
        replyCountView = (TextView) headerView.findViewById(R.id.tv_vote_reply);
        replyCountView.setOnClickListener(this);
        // Because the header occupies list position 0, positions in replyList are shifted by one
        // when selecting a reply (see findReplyPosition).
        replyListView.addHeaderView(headerView);
    }

    /**
     * 获取选择图片路径
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK result replaces the cached picture set
        // with the picker's current selection, shows it in the input bar and then clears the
        // selection.
        if (resultCode == RESULT_OK) {
            SelectionStore.clearCached();
            SelectionStore.addCached(SelectionStore.getSelected());
            this.inputView.showPictures(SelectionStore.getCached(), false);
            SelectionStore.clearSelected();
        }
    }

    /**
     * 请求回复内容，分页
     *
     * @param refresh
     */
    private void createContentParams(final boolean refresh) {

        // A refresh starts at 0. Otherwise the offset moves one page forward; for example, 30
        // becomes 60.
        replyOffset = refresh ? 0 : replyOffset + 30;

        final String url;
        // A concrete target reply id switches to the location URL, which takes that id as an extra
        // argument. The empty value and "zero" use the plain paged URL.
        if (!TextUtils.isEmpty(this.intentReplyId) && !"zero".equals(this.intentReplyId)) {
            url = String.format(UrlConstants.postInfoLocUrl, this.postId, this.replyOffset, 30,
                    AppUtils.getUserToken(this.currentUser.user_id), this.currentUser.user_id, this.intentReplyId);
        } else {
            url = String.format(UrlConstants.postInfoUrl, this.postId, this.replyOffset, 30,
                    AppUtils.getUserToken(this.currentUser.user_id), this.currentUser.user_id);
        }
        // When offline, the cached response for the exact same URL is parsed synchronously and the
        // swipe indicators are stopped. No network call is made.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url, refresh);
            CommonUtils.stopSwipeLoading(swipeLayout);
        } else {
            // The list may have been hidden by an earlier failed refresh, so it is shown again
            // before the request starts.
            if (swipeLayout.getVisibility() != View.VISIBLE) {
                swipeLayout.setVisibility(View.VISIBLE);
            }
            // The full-screen loading state is shown only when neither pull-to-refresh nor
            // load-more already shows its own indicator.
            if (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()) {
                setLoading(true);
            }
            requestManager.get(url, new ResponseCallback2() {

                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    // The cache key is the full URL, including offset, token and user id, so each
                    // page is stored separately for this user.
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    parseDetailResponse(response, refresh);
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Rolls the offset back by one page so the next load-more asks for the same
                    // page again. For example, a failed page at 60 leaves the offset at 30, and
                    // the next load-more asks for 60 again.
                    BaoZhaoDetailActivity.this.replyOffset -= 30;
                    setLoading(false);
                    CommonUtils.stopSwipeLoading(swipeLayout);
                    // Only a failed refresh swaps the list for the error view. A failed load-more
                    // keeps the replies already shown.
                    if (refresh) {
                        swipeLayout.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }).setTag(this);
        }
    }

    /**
     * 无网络时读取缓存数据
     *
     * @param url
     * @param refresh
     */
    private void loadFromCache(String url, boolean refresh) {
        // A cache miss on a refresh shows the error view. A cache miss on load-more changes
        // nothing on screen.
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (cache != null) {
            parseDetailResponse(cache, refresh);
        } else if (refresh) {
            this.errorView.setVisibility(View.VISIBLE);
            this.swipeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 解析返回数据
     *
     * @param response
     * @param refresh
     */
    private void parseDetailResponse(String response, boolean refresh) {
        // A null model means the JSON could not be parsed. A non-"0" errcode shows the server
        // message and also closes the screen when state is "0". Only errcode "0" reaches the
        // binding code.
        CommunityPostDetailResponseModel responseModel = this.requestManager.fromJson(response, CommunityPostDetailResponseModel.class);
        if (responseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(responseModel.errcode)) {
            CommonUtils.showShortToast(responseModel.errmsg);
            if ("0".equals(responseModel.state)) {
                finish();
            }
        } else {
            if (responseModel.res != null) {
                // The header is bound only on a refresh. Load-more pages only append replies.
                if (refresh && responseModel.res.info != null) {
                    bindPostDetail(responseModel.res.info);
                }
                // The list is cleared only inside this branch. A refresh whose page has no replies
                // therefore leaves the replies already in the list in place.
                replyListEmpty = AppUtils.isEmpty(responseModel.res.reply);
                if (!replyListEmpty) {
                    if (refresh) {
                        this.replyList.clear();
                    }
                    this.replyList.addAll(responseModel.res.reply);
                    this.replyAdapter.notifyDataSetChanged();
                }
                // Jumping to a reply is done only on a refresh while a concrete target id is still
                // set. A result of 0 means the reply is not in the loaded page, and then no scroll
                // is made.
                if (refresh && intentReplyId != null && !"zero".equals(intentReplyId)) {
                    final int position = findReplyPosition();
                    this.replyListView.clearFocus();
                    if (position != 0) {
                        // The selection is posted through the activity's handler with a 500 ms
                        // delay instead of being applied right away.
                        new BaseActivity.BaseActivityHandler(this).postDelayed(new Runnable() {
                            public void run() {
                                replyListView.setSelection(position);
                            }
                        }, 500);
                    }
                }
            }
        }
    }

    /**
     * 查找要跳转的某个回复位置
     *
     * @return
     */
    private int findReplyPosition() {
        // Returns the list position of the target reply, counting the header. A reply at index 2
        // of replyList gives position 3. Returns 0 when it is not found or the list is empty.
        if (!AppUtils.isEmpty(replyList)) {
            for (int i = 0; i < replyList.size(); i++) {
                CommunityPostDetaiReplylModel replyListModel = replyList.get(i);
                if (replyListModel != null && replyListModel.id != null
                        && replyListModel.id.equals(intentReplyId)) {
                    return (i + 1);
                }
            }
        }
        return 0;
    }

    /**
     * 选择分数
     *
     * @param radioGroup
     * @param index
     */
    private void updateScoreSelection(RadioGroup radioGroup, int index) {
        // The listener is detached first so that checking a button in code does not call
        // onCheckedChanged and send a grade request.
        radioGroup.setOnCheckedChangeListener(null);
        // A negative index means the user has not scored the post. The check is cleared, all
        // buttons are enabled, and the listener is reattached so a tap sends a score.
        if (index < 0) {
            radioGroup.clearCheck();
            for (int j = 0; j < radioGroup.getChildCount(); j++) {
                (radioGroup.getChildAt(j)).setEnabled(true);
            }
            radioGroup.setOnCheckedChangeListener(this);
        } else {
            ((RadioButton) radioGroup.getChildAt(index / 2)).setChecked(true);
            for (int k = 0; k < radioGroup.getChildCount(); k++) {
                (radioGroup.getChildAt(k)).setEnabled(false);
            }
        }
    }

    /**
     * 解析返回数据,显示到界面
     *
     * @param data
     */
    private void bindPostDetail(CommunityPostDetaiInfolModel data) {

        // 设置帖子评分。如果已经评分，置灰
        updateScoreSelection(this.sourceRadioGroup, data.ext_do);

        // 保存当前item
        this.postDetail = data;
        // Only the first ext_grade entry is shown, as the average score and the number of raters.
        // With no entry the two views keep their previous text.
        if (!AppUtils.isEmpty(data.ext_grade)) {
            CommunityHomeModel.BaoZhaoModel baoZhaoModel = data.ext_grade.get(0);
            this.sourceView.setText(baoZhaoModel.avg_score + "分");
            this.markNumsView.setText(Integer.toString(baoZhaoModel.total_num));
        }
        // Passes the post images together with picWidth, which was computed in initData.
        pictureView.setPictures(data.img, picWidth);
        // postDetail is assigned above, and updateGoodUsers reads it, so this call must come after
        // that assignment.
        updateGoodUsers(false);
        replyTimeView.setText(data.create_time);

        // 填充用户信息
        if (!AppUtils.isEmpty(data.user)) {
            UserInfoModelNew user = data.user.get(0);
            // authorId decides whether the menu offers delete, and it is passed to the adapter for
            // the replies.
            authorId = user.user_id;
            avatarView.setImageUrl(user.avatar);
            CommonUtils.applyUserRoleIcon(userLevelIcon, nicknameView, user);
            nicknameView.setText(user.nickname);
            avatarView.setTag(R.id.tag_first, user);
            nicknameView.setTag(R.id.tag_first, user);
            avatarView.setOnClickListener(this);
            nicknameView.setOnClickListener(this);
            // Gender "1" shows the male icon. Any other value, including null, shows the female
            // icon.
            if ("1".equals(user.gender)) {
                genderIcon.setImageResource(R.drawable.ic_feed_man);
            } else {
                genderIcon.setImageResource(R.drawable.ic_feed_woman);
            }
            CommonUtils.applyRoleBadge(levelView, user, this);
        } else {
            // Without user data the author id falls back to the current user, which makes the
            // delete item appear in the menu.
            authorId = currentUser.user_id;
            avatarView.setImageUrl(null);
        }

        // "0" marks the post itself as the reply target, so a reply sent right after loading is a
        // top-level floor.
        replyAdapter.setReplyTarget("0", intentReplyReplyId);
        replyAdapter.setPostContext(authorId, postId, periscopeLayout, inputView);
        // The title gets the emoji-rendered text. The body gets linkified text, and
        // LinkMovementMethod is needed for its links to react to taps.
        Spannable spannable = EmojiUtils.buildEmojiText(data.content, false);
        actionBars.setTitle(spannable);
        SpannableStringBuilder spanned = CommonUtils.linkifyText(data.content, this);
        contentView.setText(spanned);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // The raw count is stored as the tag only when it is non-zero, so upvotePost can increment
        // it. With no tag, the increment fails and the count is set to "1".
        if (TextUtils.isEmpty(data.good_num) || "0".equals(data.good_num)) {
            zanCountView.setText("赞");
        } else {
            zanCountView.setText(CommonUtils.formatCountString(data.good_num));
            zanCountView.setTag(data.good_num);
        }

        // The "所有评论 N" title is written only for a non-zero count. increaseReplyCount parses N
        // from that title and falls back to 1 when the title has no number.
        if (TextUtils.isEmpty(data.reply_num) || "0".equals(data.reply_num)) {
            replyCountView.setText("回复");
        } else {
            replyCountView.setTag(data.reply_num);
            replyCountView.setText(CommonUtils.formatCountString(data.reply_num));
            allRepliesTitleView.setText("所有评论 " + data.reply_num);
        }
    }

    /**
     * 更新点赞数
     *
     * @param addSelf
     */
    private void updateGoodUsers(boolean addSelf) {
        // With addSelf, any existing entry for the current user is removed and the user is put
        // first, so a like never lists the same user twice. The break matters: going on with the
        // for-each after remove would throw ConcurrentModificationException.
        if (addSelf) {
            if (postDetail.good_user == null) {
                postDetail.good_user = new ArrayList<>();
            }
            for (UserInfoModelNew user : postDetail.good_user) {
                if (user.user_id.equals(currentUser.user_id)) {
                    postDetail.good_user.remove(user);
                    break;
                }
            }
            postDetail.good_user.add(0, currentUser);
        }
        // An empty or null liker list hides both the avatar strip and its divider line.
        if (AppUtils.isEmpty(postDetail.good_user)) {
            goodUserHeader.setVisibility(View.GONE);
            zanNumsLine.setVisibility(View.GONE);
        } else {
            zanNumsLine.setVisibility(View.VISIBLE);
            goodUserHeader.setVisibility(View.VISIBLE);
            // The shown count is the size of the local liker list, not the server's good_num.
            goodUserHeader.setHeaderData(postDetail.good_user, String.valueOf(postDetail.good_user.size()), 3);
            goodUserHeader.setOnHeaderInterClickListener(this);
        }
    }

    /**
     * 刷新页面
     *
     * @param view
     * @param failType
     */
    @Override
    public void onFailClick(View view, int failType) {
        // Hides the error view that was tapped and starts a fresh first-page request.
        view.setVisibility(View.GONE);
        this.createContentParams(true);
    }

    /**
     * 重新请求
     */
    @Override
    public void onRefresh() {
        // The URL is built inside createContentParams before intentReplyId is reset. An online
        // response is parsed after the reset and so does not scroll. An offline cache hit is
        // parsed before the reset and still scrolls.
        this.createContentParams(true);
        this.intentReplyId = "zero";
        this.intentReplyReplyId = "zero";
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // replyListEmpty reflects the last page parsed, so an empty page stops further paging
        // until the next refresh.
        if (this.replyListEmpty) {
            swipeLayout.setLoadingMore(false);
        } else {
            this.createContentParams(false);
        }
    }

    @Override
    public void onClick(View view) {
        // A single dispatcher handles the action bar, the header widgets and picture taps, keyed
        // by view id.
        switch (view.getId()) {
            case R.id.left_button:
                this.onBackPressed();
                break;
            case R.id.ivHeadView:
            case R.id.tvCommunityNickName: {
                UserInfoModelNew user = (UserInfoModelNew) view.getTag(R.id.tag_first);
                if (user != null) {
                    // Role "2" opens the teacher center. Every other role logs a "homepage" event
                    // and opens the community user center with the avatar URL.
                    if ("2".equals(user.role)) {
                        Intent intent = new Intent(this, TeacherCenterActivity2.class);
                        intent.putExtra("user_id", user.user_id);
                        this.startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", user.user_id);
                        intent.putExtra("user_pic", user.avatar);
                        this.startActivity(intent);
                    }
                }
            }
            break;
            case R.id.tv_user_level:
                // Only a level label reading exactly "SVIP" or "VIP" opens the browser page.
                if ("SVIP".equals(((TextView) view).getText()) || "VIP".equals(((TextView) view).getText())) {
                    startActivity(new Intent(this, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO", "http://api.portal.example/vip-detail"));
                }
                break;
            case R.id.ll_vote_zan:
                // A like needs a post id. A repeat like is not blocked here; upvotePost sends a
                // new request each time.
                if (!TextUtils.isEmpty(postId)) {
                    this.upvotePost();
                }
                break;
            case R.id.tv_vote_share:
                // Sharing needs a network connection. The text is the current action bar title,
                // and the task parameters come from the "shareParams" extra.
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showShortToast(R.string.has_no_network);
                    break;
                }
                MobclickAgent.onEvent(getApplicationContext(), "share_thread");
                ShareHelper
                        .getInstance(this)
                        .setShareTitle(UrlConstants.appSlogan)
                        .setShareUrl(UrlConstants.shareDownloadUrl)
                        .setImageUrl("")
                        .setShareText(actionBars.getTitle())
                        .setTaskShare(ShareHelper.ShareType.Task, shareParams).show();
                break;
            case R.id.tv_vote_reply:
                // A logged-in user opens the input for a top-level reply, with target "0".
                // Otherwise the loading dialog is shown.
                if (AppUtils.isUserLoggedIn()) {
                    MobclickAgent.onEvent(getApplicationContext(), "state_reply");
                    replyAdapter.setReplyTarget("0", intentReplyReplyId);
                    inputView.showInput();
                    inputView.setHintText("请输入");
                    inputView.setReplyObject(true);
                } else {
                    this.getLoadingDialog().showDialog();
                }
                break;
            // "删除" is listed only when authorId equals the current user id. onItemSelected tells
            // the items apart by their text.
            case R.id.right_image:
                ActionSheet actionSheet = new ActionSheet(this);
                if (authorId != null && authorId.equals(currentUser.user_id)) {
                    actionSheet.addItem("删除", ActionSheet.ActionSheetColor.Black);
                }
                actionSheet.addItem("举报", ActionSheet.ActionSheetColor.Black);
                actionSheet.addItem("分享", ActionSheet.ActionSheetColor.Black);
                actionSheet.setListener(this);
                actionSheet.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            // Any id not matched above is treated as a picture. Its tag_first string becomes the
            // only path given to CommunityPreviewPicActivity, and the transition animation is
            // turned off.
            default:
                Intent intent = new Intent(this, CommunityPreviewPicActivity.class);
                ArrayList<String> imagePaths = new ArrayList<>();
                imagePaths.add((String) view.getTag(R.id.tag_first));
                intent.putStringArrayListExtra("imgs", imagePaths);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * 退出时检查输入框
     */
    @Override
    public void onBackPressed() {
        // An open input panel is closed first. Only a second back press leaves the screen.
        if (this.inputView.isPanelShowing()) {
            this.inputView.hidePanel();
        } else {
            // A push-opened screen starts MainActivity and posts a tab-change event for index 2
            // before closing.
            if (this.isPush) {
                startActivity(new Intent(this, MainActivity.class));
                onChangeHomaTabEvent event = new onChangeHomaTabEvent();
                event.tabIndex = 2;
                EventBus.getDefault().post(event);
            }
            super.onBackPressed();
        }
    }

    /**
     * 关闭页面
     */
    @Override
    public void finish() {
        // Runs on every close, including the finish calls after a parse error or a delete, so
        // pictures picked here do not carry over to other screens.
        super.finish();
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
        if (scoreChanged) {
            AppUtils.postEventAfterDelay("baozhao", 400);
        }
    }

    /**
     * 点赞
     */
    private void upvotePost() {

        MobclickAgent.onEvent(getApplicationContext(), "upvote_thread");

        // 显示Periscope动画
        try {
            // The animation starts at the like icon's window position, moved up by dpToPx(24). Any
            // exception is printed and ignored, so the like request is still sent.
            int[] location = new int[2];
            zanIcon.getLocationInWindow(location);
            location[1] -= AppUtils.dpToPx(25 - 1);
            AppUtils.showPeriscopeAnimation(periscopeLayout, location, AppUtils.dpToPx(50));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 发送点赞
        String tokenUrl = String.format(UrlConstants.postGoodUrl, postId, "", AppUtils.getUserToken(currentUser.user_id), currentUser.user_id);
        // The like URL takes the post id, an empty second argument, the token and the user id.
        // Network errors fall to ResponseCallback2's own onError.
        RequestManager.getInstance().get(tokenUrl, new ResponseCallback2() {

            @Override
            public void onSuccess(String response) {
                StringResponseModel stringResponseModel = RequestManager.getInstance().fromJson(response, StringResponseModel.class);
                // A like counts as successful only when res contains "成功". For example, a tag of
                // "12" then becomes 13 on screen and in the tag. A missing or non-numeric tag
                // resets both to "1".
                if (stringResponseModel == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if ("0".equals(stringResponseModel.state)) {
                    CommonUtils.showShortToast(stringResponseModel.errmsg);
                } else if (stringResponseModel.res != null && stringResponseModel.res.contains("成功")) {
                    updateGoodUsers(true);
                    try {
                        int goodNum = Integer.parseInt((String) zanCountView.getTag()) + 1;
                        zanCountView.setText(CommonUtils.formatCount(goodNum));
                        zanCountView.setTag(String.valueOf(goodNum));
                    } catch (Exception e) {
                        zanCountView.setText("1");
                        zanCountView.setTag("1");
                    }
                } else {
                    CommonUtils.showShortToast("点赞失败！");
                }
            }
        }).setTag(this);
    }

    /**
     * 输入栏图片操作回调
     *
     * @param requestCode
     * @param position
     * @param text
     */
    @Override
    public void onTextChanged(int requestCode, int position, String text) {
        // Picture actions from the input bar, by request code: 4 opens the picker only when no
        // picture is cached, 7 always opens it, 6 removes the picture at position, and 8 previews
        // the cached pictures. Picker results come back through onActivityResult.
        switch (requestCode) {
            case 4:
                if (SelectionStore.getCachedCount() <= 0) {
                    SelectionStore.clearSelected();
                    this.startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                }
                break;
            case 7:
                SelectionStore.clearSelected();
                this.startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class), 120);
                break;
            case 6:
                ArrayList<String> cachePath = SelectionStore.getCached();
                // position must be a valid index into the cached paths; the path found there is
                // what gets removed.
                String path = cachePath.get(position);
                SelectionStore.removeCached(path);
                this.inputView.showPictures(SelectionStore.getCached(), true);
                break;
            case 8:
                if (SelectionStore.getCachedCount() != 0) {
                    MobclickAgent.onEvent(getApplicationContext(), "view_pic");
                    Intent intent = new Intent(this, CommunityPreviewPicActivity.class);
                    intent.putStringArrayListExtra("imgs", SelectionStore.getCached());
                    intent.putExtra("isNetPic", false);
                    intent.putExtra("index", position);
                    this.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 检查输入长度
     *
     * @param requestCode
     * @param position
     * @param text
     */
    @Override
    public void onTextChanged(int requestCode, int position, Editable text) {
        // Only request code 3 (send) is handled. The text must be 1 to 300 characters long before
        // the panel or keyboard is closed and the reply is sent.
        if (requestCode == 3) {
            if (TextUtils.isEmpty(text)) {
                CommonUtils.showShortToast("请输入内容");
            } else {
                int length = text.length();
                if (length < 1) {
                    CommonUtils.showShortToast("内容长度必须大于1个字符");
                } else if (length > 300) {
                    CommonUtils.showShortToast("内容长度必须小于于300个字符");
                } else {
                    if (this.inputView.isPanelShowing()) {
                        this.inputView.hidePanel();
                    } else {
                        CommonUtils.hideSoftInput(getCurrentFocus());
                    }
                    // With cached pictures the reply waits for the upload and is sent with the
                    // returned paths. Otherwise it is sent at once without images.
                    if (SelectionStore.getCachedCount() > 0) {
                        this.uploadImagesThenReply(text);
                    } else {
                        this.sendReply(text, null);
                    }
                }
            }
        }
    }

    /**
     * Spannable input changes are ignored.
     */
    @Override
    public void onTextChanged(int type, int position, Spannable spannable) {

    }

    private void sendReply(Editable editable, List<String> uploadedPaths) {
        // The emoji spans are turned back into plain text for the request. The length checks below
        // run on the editable's own length.
        String content = (EmojiUtils.spansToText(editable));
        if (TextUtils.isEmpty(editable)) {
            CommonUtils.showShortToast("请输入内容！");
            return;
        }
        int length = editable.length();
        if (length < 1) {
            CommonUtils.showShortToast("内容长度必须大于1个字符");
            return;
        }
        if (length > 300) {
            CommonUtils.showShortToast("内容长度必须小于于300个字符");
            return;
        }

        // When offline, nothing is sent and no message is shown.
        if (AppUtils.isNetworkConnected()) {
            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("uid", currentUser.user_id);
            params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
            params.put("post_id", postId);
            // The reply target comes from the adapter: "0" for the post itself, or the id of the
            // floor the user chose to answer.
            params.put("reply_id", replyAdapter.getReplyFloor());
            params.put("content", content);
            if (!AppUtils.isEmpty(uploadedPaths)) {
                // Uploaded paths are joined with "#" and the trailing separator is removed; for
                // example, ["a.jpg", "b.jpg"] becomes "a.jpg#b.jpg".
                StringBuilder sb = new StringBuilder();
                for (String path : uploadedPaths) {
                    sb.append(path);
                    sb.append("#");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                params.put("img", sb.toString());
            }

            requestManager.post(UrlConstants.replySendUrl, params, new ResponseCallback2() {

                @Override
                public void onSuccess(String str) {
                    // Responses that isErrorResponse flags are not parsed any further here.
                    if (!isErrorResponse(str)) {
                        BaoZhaoDetailActivity.this.handleReplyResponse(str);
                    }
                }
            }).setTag(this);
        }
    }

    private void handleReplyResponse(String str) {
        CommunityPostDetailReplyResponseModel replyResponseModel = requestManager.fromJson(str,
                CommunityPostDetailReplyResponseModel.class);
        if (replyResponseModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(replyResponseModel.errcode) || "0".equals(replyResponseModel.state)) {
            CommonUtils.showShortToast(replyResponseModel.errmsg);
        } else {
            // With an empty res the input, the pictures and the list are left unchanged.
            if (AppUtils.isEmpty(replyResponseModel.res)) {
                return;
            } else {
                this.inputView.clearInput();
                if (AppUtils.isEmpty(replyResponseModel.ext_1)) {
                    CommonUtils.showShortToast("回复成功");
                } else if (replyResponseModel.ext_1.get(0) != null && "1".equals(replyResponseModel.ext_1.get(0).show_task)) {
                    TaskPopup taskPopup = new TaskPopup(GKApplication.getInstance());
                    taskPopup.setTaskProcess(replyResponseModel.ext_1.get(0).task_process);
                    taskPopup.showAtLocation((View) findViewById(R.id.llMyContent), Gravity.CENTER, 0, 0);
                } else {
                    CommonUtils.showShortToast("回复成功");
                }

                // The reply is inserted locally instead of reloading the page. The cached and
                // selected pictures are then cleared and the input bar's picture row is emptied.
                this.addReplyToList(replyResponseModel.res.get(0));
                this.replyAdapter.notifyDataSetChanged();
                SelectionStore.clearCached();
                SelectionStore.clearSelected();
                this.inputView.showPictures(SelectionStore.getCached(), true);
            }
        }
    }

    private void addReplyToList(CommunityPostDetaiReplylModel reply) {
        if (this.replyList != null) {
            // A reply_id of "0" is a new floor: it is put first and the counters go up. A nested
            // reply is added to the floor whose id matches. If that floor is not loaded, it is put
            // first as a new floor and counted.
            if ("0".equals(reply.reply_id)) {
                this.replyList.add(0, reply);
                this.increaseReplyCount();
            } else {
                int index = this.findReplyIndex(reply.reply_id);
                if (index != -1) {
                    if (this.replyList.get(index).reply == null) {
                        this.replyList.get(index).reply = new ArrayList<>();
                    }
                    this.replyList.get(index).reply.add(reply);
                } else {
                    this.replyList.add(0, reply);
                    this.increaseReplyCount();
                }
            }
        }
    }

    /**
     * Linear search by id. Returns -1 when no loaded floor matches or the list is empty.
     */
    private int findReplyIndex(String id) {
        if (!AppUtils.isEmpty(replyList)) {
            for (int i = 0; i < this.replyList.size(); i++) {
                if (id.equals(this.replyList.get(i).id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void increaseReplyCount() {
        try {
            // The count comes from the tag set in bindPostDetail; a tag of "5" becomes 6. Without
            // a numeric tag both the text and the tag become "1". The new text is written without
            // formatCountString.
            int replynum = Integer.parseInt((String) this.replyCountView.getTag()) + 1;
            this.replyCountView.setText(Integer.toString(replynum));
            this.replyCountView.setTag(Integer.toString(replynum));
        } catch (Exception e) {
            this.replyCountView.setText("1");
            this.replyCountView.setTag("1");
        }

        try {
            // Reads the number after the space in a title such as "所有评论 5" and writes "所有评论 6". A
            // title with no number is replaced with "所有评论 1".
            int num = Integer.parseInt(this.allRepliesTitleView.getText().toString().split(" ")[1]) + 1;
            this.allRepliesTitleView.setText("所有评论 " + num);
        } catch (Exception e) {
            this.allRepliesTitleView.setText("所有评论 1");
        }
    }

    private void uploadImagesThenReply(final Editable text) {
        // The dialog uses a 20000 timeout and is not cancelable. The upload starts at index 0 of
        // the cached paths.
        this.getLoadingDialog().showLoading(20000, "加载中...", false);
        ArrayList<String> photoPath = SelectionStore.getCached();
        OssManager.getInstance().uploadPictures(photoPath, 0, new OssManager.MultiUploadCallback() {

            @Override
            public void onUploaded(List<String> ossPath) {
                // The dialog is dismissed after 1000 ms. Any returned path sends the reply with
                // those paths. An empty list switches the dialog to type 1 with an upload-failure
                // message.
                BaoZhaoDetailActivity.this.getLoadingDialog().dismissDelayed(1000);

                // 上传成功
                if (ossPath.size() > 0) {
                    BaoZhaoDetailActivity.this.sendReply(text, ossPath);
                } else {
                    BaoZhaoDetailActivity.this.getLoadingDialog().setDialogType(1);
                    BaoZhaoDetailActivity.this.getLoadingDialog().setMessage("图片上传失败！");
                }
            }
        });
    }

    public LoadingDialog getLoadingDialog() {
        // Created on first use and then reused for loading, delete confirmation and upload
        // progress.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        return loadingDialog;
    }

    /**
     * 菜单选项处理
     *
     * @param type
     * @param position
     * @param item
     */
    @Override
    public void onItemSelected(int type, int position, String item) {
        // "删除" asks for confirmation, and the actual delete runs in onClick(LoadingDialog, int).
        // "举报" reports the post with an empty reason. Anything else is treated as share.
        if ("删除".equals(item)) {
            this.getLoadingDialog().setDialogType(3);
            this.getLoadingDialog()
                    .setMessage("记忆无法抹去，确定要删除？").setConfirmText("确定").setConfirmListener(this)
                    .setCancelText("再想想").show();
        } else if ("举报".equals(item)) {
            reportPost(this.postId, "");
        } else {
            if (!AppUtils.isNetworkConnected()) {
                CommonUtils.showShortToast(R.string.has_no_network);
                return;
            }

            MobclickAgent.onEvent(getApplicationContext(), "share_thread");
            ShareHelper.getInstance(this).setShareTitle(UrlConstants.appSlogan)
                    .setShareUrl(UrlConstants.shareDownloadUrl).setImageUrl("")
                    .setShareText(this.actionBars.getTitle()).setTaskShare(ShareHelper.ShareType.Task, this.shareParams)
                    .show();
        }
    }

    /**
     * 举报
     *
     * @param postId 帖子id
     * @param reason 举报原因
     */
    private void reportPost(final String postId, String reason) {
        // The loading state is cleared in both callbacks. Only a res containing "成功" is shown, so
        // other responses end quietly.
        this.setLoading(true);
        AppUtils.reportPost(postId, reason, new ResponseCallback2() {

            @Override
            public void onSuccess(String response) {
                BaoZhaoDetailActivity.this.setLoading(false);
                StringResponseModel stringResponseModel = BaoZhaoDetailActivity.this.requestManager.fromJson(response, StringResponseModel.class);
                if (stringResponseModel == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if (stringResponseModel.res != null && stringResponseModel.res.contains("成功")) {
                    CommonUtils.showShortToast(stringResponseModel.res);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showShortToast("举报失败！");
                BaoZhaoDetailActivity.this.setLoading(false);
            }
        });
    }

    @Override
    public void onClick(LoadingDialog loadingDialog, int which) {
        // The value of which is not checked, so this callback always sends the delete. A state of
        // "1" closes the screen and posts the "deletePost" string on EventBus.
        this.setLoading(true);
        AppUtils.deletePost(this.postId, this.currentUser, new StringResulCallback() {

            @Override
            public void onStringResul(String result, boolean flag) {
                BaoZhaoDetailActivity.this.setLoading(false);
                if (flag) {
                    StringResponseModel stringResponseModel = requestManager.fromJson(result, StringResponseModel.class);
                    if (stringResponseModel != null) {
                        if ("1".equals(stringResponseModel.state)) {
                            BaoZhaoDetailActivity.this.finish();
                            EventBus.getDefault().post("deletePost");
                        }
                    }
                }
            }
        });
    }

    /**
     * 用户点击到个人首页
     *
     * @param user
     * @param position
     * @param requestId
     */
    @Override
    public void onHeaderClick(UserInfoModelNew user, int position, int requestId) {
        // requestId 0 is a tap on one liker's avatar and opens that user's page by role, as in
        // onClick. 100 opens the full liker list for this post with optType 0.
        if (requestId == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (user != null) {
                String userId = user.user_id;
                if (!TextUtils.isEmpty(userId)) {
                    if ("2".equals(user.role)) {
                        Intent intent = new Intent(this, TeacherCenterActivity2.class);
                        intent.putExtra("user_id", userId);
                        this.startActivity(intent);
                    } else {
                        MobclickAgent.onEvent(getApplicationContext(), "homepage");
                        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                        intent.putExtra("user_id", userId);
                        intent.putExtra("user_pic", user.avatar);
                        this.startActivity(intent);
                    }
                }
            }
        } else if (requestId == 100) {
            MobclickAgent.onEvent(getApplicationContext(), "upvote_list");
            Intent intent = new Intent(this, UserGoodListActivity.class);
            intent.putExtra("mId", this.postDetail.id);
            intent.putExtra("optType", 0);
            this.startActivity(intent);
        }
    }

    /**
     * 打分操作
     *
     * @param group
     * @param checkedId
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids map to the even scores 0–8. Any other id, including the last button, maps to
        // "10".
        MobclickAgent.onEvent(this, "option_score");
        String score;
        switch (checkedId) {
            case R.id.rb_source_0:
                score = "0";
                break;
            case R.id.rb_source_2:
                score = "2";
                break;
            case R.id.rb_source_4:
                score = "4";
                break;
            case R.id.rb_source_6:
                score = "6";
                break;
            case R.id.rb_source_8:
                score = "8";
                break;
            default:
                score = "10";
                break;
        }

        // The grade goes to postGradeUrl with the post id, the score, the user id and the token.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("pid", this.postDetail.id);
        params.put("score", score);
        params.put("uid", currentUser.user_id);
        params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));

        RequestManager
                .getInstance()
                .post(UrlConstants.postGradeUrl, params, new ResponseCallback2() {

                    @Override
                    public void onSuccess(String response) {
                        BaoZhaoResultModel gradeResult = RequestManager.getInstance()
                                .fromJson(response, BaoZhaoResultModel.class);
                        if (gradeResult != null) {
                            // Only state "1" with a result updates anything. If ext_grade is
                            // empty, nothing is stored or redrawn, and the group stays enabled
                            // with its listener attached.
                            if ("1".equals(gradeResult.state) && gradeResult.res != null) {
                                scoreChanged = true;
                                if (!AppUtils.isEmpty(postDetail.ext_grade)) {
                                    postDetail.ext_grade.get(0).avg_score = Float.valueOf(gradeResult.res.avg_score);
                                    // Storing the chosen score in ext_do and passing it to
                                    // updateScoreSelection checks that button and disables the
                                    // whole group. For example, score "8" checks child 4.
                                    postDetail.ext_do = Integer.parseInt(score);
                                    postDetail.ext_grade.get(0).total_num = gradeResult.res.total_num;
                                    sourceView.setText(gradeResult.res.avg_score + "分");
                                    markNumsView.setText(Integer.toString(gradeResult.res.total_num));
                                    updateScoreSelection(sourceRadioGroup, postDetail.ext_do);
                                }
                            }
                        }
                    }
                });
    }
}
