/*
 * Shows a teacher's profile page: header, follow button, teaching stats, tags, an expandable bio,
 * lists of lives, videos and news, and a bottom bar for buying or entering the teacher's paid
 * group. initView builds the views and calls loadPage, which fetches the page JSON (or reads the
 * cached copy when offline) and passes it through showPageData to bindPage, which fills every
 * section. Clicks all go to onClick, which routes by the clicked view's tag type before falling
 * back to view ids. Follow changes, purchases and refreshes share the fields filled by bindPage
 * (userInfo, classRoom, firstPostId), and EventBus registration in initData is paired with
 * unregistration in onDestroy.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.interfaceModel.CommunityUserCenterUserInfoModel;
import com.jalsaza.universitypie.model.interfaceModel.LiveListModel;
import com.jalsaza.universitypie.model.interfaceModel.MyTeachersModel;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitypie.model.interfaceModel.UserPageModels;
import com.jalsaza.universitypie.model.interfaceModel.VideoModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.BitmapUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.BuyVipDialog;
import com.jalsaza.universitypie.widget.MyExpandableTextView;
import com.jalsaza.universitypie.widget.MyFloatScrollView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewLiveItem;
import com.jalsaza.universitypie.widget.ViewLiveItem3;
import com.jalsaza.universitypie.widget.ViewTeacherNewsItem;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every view on the page, the listener for the bio's expand
 * state, the scroll listener that fades the title bar, the purchase callback and the unfollow
 * confirmation listener.
 */
public class TeacherCenterActivity extends BaseLoadActivity implements
        View.OnClickListener, MyExpandableTextView.OnTextViewStateListener, MyFloatScrollView.OnScrollListener,
        BuyVipDialog.PayCallback, LoadingDialog.ConfirmDialogListener {
    /**
     * Logged-in user read from AppPrefs in initView; its user_id and token sign every request, so
     * it must be set before loadPage runs.
     */
    private UserInfoModelNew currentUser;
    /**
     * Id of the teacher being shown; loadPage falls back to the logged-in user's id when the
     * intent carries none, and bindPage compares the two to hide the follow button on one's own
     * page.
     */
    private String userId;
    private View headBgView;
    private NetImageView2 headerImage;
    private TextView nameText;
    private TextView tagOneText;
    private TextView tagTwoText;
    private TextView tagThreeText;
    private TextView subjectText;
    private TextView yearsText;
    private TextView renewalRateText;
    private TextView studentsText;
    private TextView likesText;

    private MyExpandableTextView descText;

    private LinearLayout liveContent;
    private LinearLayout xiaozuContent;
    private LinearLayout newsContent;
    private TextView xiaozuListText;
    private TextView teacherListText;
    private RelativeLayout liveRoot;
    private RelativeLayout xiaozuRoot;
    private RelativeLayout newsRoot;

    /**
     * Offset sent with the page request; it steps by 30, the page size also put in the URL.
     */
    private int pageOffset;
    private CommunityUserCenterUserInfoModel userInfo;
    /**
     * Set once a follow or unfollow succeeds, so onBackPressed knows to post the new state to the
     * opening screen.
     */
    private boolean attentionChanged;

    private TextView attentionButton;

    /**
     * One lazily made dialog reused for login prompts, the unfollow confirmation and follow
     * progress, so a title or type set by one use stays until the next use changes it.
     */
    private LoadingDialog tipDialog;

    private ImageView levelImage;
    private View dividerView;

    private TextView expandText;

    private Dialog permissDialog;
    /**
     * Id of the first post in the loaded page, kept so a successful follow can be written to
     * AttentionCache; stays null when the page has no posts.
     */
    private String firstPostId;
    /**
     * Guards onScrolled so the opaque title bar and name are set up only once per crossing of the
     * 250 threshold.
     */
    private boolean titleShown;   //判断标题是否已经出现
    /**
     * Read from the "fromMian" extra; when true, onBackPressed posts "teacherBack" on EventBus.
     */
    private boolean fromMain;
    //购买相关
    private TextView priceText;
    private TextView buyButton;
    private TextView buyDescText;
    private TextView leftTimeText;
    private View bottomBuyView;
    private View notBuyView;
    private View hasBoughtView;
    private View buyEndView;
    /**
     * First classroom of the teacher, set in bindPage only when the teacher has one; onClick skips
     * opening the buy dialog while it is null.
     */
    private TeacherListModel.ClassRoom classRoom;
    /**
     * Built on the first buy click and reused afterwards, so it keeps the teacher id, price,
     * discount and description it was created with.
     */
    private BuyVipDialog buyDialog;

    @Override
    protected void initData() {
        // The action bar overlays the content and starts fully transparent; onScrolled later fades
        // it in over the blurred header.
        setOverLayActionBar(true);
        setImmersive(true);

        // An absent "user_id" extra leaves this null, which loadPage treats as viewing the
        // logged-in user's own page.
        userId = getIntent().getStringExtra("user_id");
        fromMain = getIntent().getBooleanExtra("fromMian", false);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_teacher_usercenter;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must run before loadPage because bindPage writes into attentionButton, which is taken
        // from the action bar here.
        initActionBar();
        MyFloatScrollView scrollView = (MyFloatScrollView) findViewById(R.id.llMyContent);
        scrollView.setOnScrollListener(this);
        descText = (MyExpandableTextView) findViewById(R.id.mExpandableTextView);
        headBgView = findViewById(R.id.rl_head_bg);
        subjectText = (TextView) findViewById(R.id.tv_teacher_subject);
        findViewById(R.id.tv_teach_plan).setOnClickListener(this);
        findViewById(R.id.tv_teacher_desc).setOnClickListener(this);
        dividerView = findViewById(R.id.v_teacher_line1);
        yearsText = (TextView) findViewById(R.id.tv_teach_years);
        likesText = (TextView) findViewById(R.id.tv_teacher_zans);
        studentsText = (TextView) findViewById(R.id.tv_teacher_studs);
        renewalRateText = (TextView) findViewById(R.id.tv_teacher_marks);
        //购买相关
        bottomBuyView = findViewById(R.id.ll_bottom_buy);
        priceText = (TextView) findViewById(R.id.tv_gold_price);
        buyDescText = (TextView) findViewById(R.id.tv_buy_desc);
        buyButton = (TextView) findViewById(R.id.tv_buy_rebuy);
        notBuyView = findViewById(R.id.rl_not_buy);
        hasBoughtView = findViewById(R.id.ll_has_buyed);
        buyEndView = findViewById(R.id.tv_buy_end);
        leftTimeText = (TextView) findViewById(R.id.tv_left_time);
        // The same button handles joining, renewing and entering the group; onClick tells these
        // apart by the text bindPage put on it.
        buyButton.setOnClickListener(this);

        liveContent = (LinearLayout) findViewById(R.id.llLiveContent);
        xiaozuContent = (LinearLayout) findViewById(R.id.llXiaozuContent);
        newsContent = (LinearLayout) findViewById(R.id.llNewsContent);

        headerImage = (NetImageView2) findViewById(R.id.ivTeacherHeader);
        headerImage.setType(NetImageView2.ShapeType.CIRCLE);
        headerImage.setDefaultImageResId(R.drawable.topic_default_header_icon);
        nameText = (TextView) findViewById(R.id.tvTeacherName);
        tagOneText = (TextView) findViewById(R.id.tvTagOne);
        tagTwoText = (TextView) findViewById(R.id.tvTagTwo);
        tagThreeText = (TextView) findViewById(R.id.tvTagThree);
        expandText = (TextView) findViewById(R.id.tvOptE);
        liveRoot = (RelativeLayout) findViewById(R.id.rlLiveRoot);
        newsRoot = (RelativeLayout) findViewById(R.id.rlNewsRoot);
        xiaozuRoot = (RelativeLayout) findViewById(R.id.rlXiaozuRoot);
        teacherListText = (TextView) findViewById(R.id.ivTeacherList);
        xiaozuListText = (TextView) findViewById(R.id.ivXiaozuList);
        levelImage = (ImageView) findViewById(R.id.iv_user_level);
        expandText.setOnClickListener(this);
        teacherListText.setOnClickListener(this);
        xiaozuListText.setOnClickListener(this);
        // Read before loadPage, which needs the user's id and token to build the request.
        currentUser = AppPrefs.getUserInfo();
        // First load starts at offset 0 and shows the loading state.
        loadPage(true, true);
    }

    private void initActionBar() {
        // mutate() gives this background its own drawable state, so changing its alpha here and in
        // onScrolled does not alter other views that share the same drawable.
        actionBars.getBackGround().mutate().setAlpha(0);
        actionBars.setLineVisible(false);
        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        // The action bar's right button becomes the follow toggle; its selected state stands for
        // "already following" throughout this class.
        attentionButton = actionBars.getRightButton();
        attentionButton.setTextSize(14f);
        attentionButton.setTextColor(Color.WHITE);
        attentionButton.setBackgroundResource(R.drawable.attention_green_select_bar);
        attentionButton.setVisibility(View.VISIBLE);
        attentionButton.setOnClickListener(this);
    }

    /**
     * @param isRefreate  是否从第一页重新加载
     * @param needLoading 是否显示加载状态
     */
    private void loadPage(boolean isRefreate, boolean needLoading) {
        // A refresh resets to offset 0; otherwise the offset moves one page of 30 forward, e.g. 0
        // becomes 30.
        pageOffset = isRefreate ? 0 : pageOffset + 30;
        if (needLoading) {
            setLoading(true);
        }
        // With no teacher id given, the page shows the logged-in user, which also hides the follow
        // button in bindPage.
        if (TextUtils.isEmpty(userId)) {
            userId = currentUser.user_id;
        }
        // The URL carries the user's id and token, the offset, the page size of 30 and the teacher
        // id; the full string is also the cache key, so a cached copy is found only for the same
        // user, token, offset and teacher.
        final String url = String.format(UrlConstants.userHomepageUrl, currentUser.user_id,
                AppUtils.getUserToken(currentUser.user_id), pageOffset,
                30, userId);
        // Offline, the page comes only from the copy saved by an earlier successful request to the
        // same URL.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url);
        } else {
            RequestManager.getInstance().get(url, new ResponseCallback2() {

                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    // The raw response is stored before parsing, keyed by URL, so loadFromCache
                    // can show it later when offline.
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                    showPageData(response);
                }

                @Override
                public void onError(VolleyError error) {
                    // Steps the offset back by one page so the next paging call asks for the same
                    // offset again, e.g. a failed request at 30 leaves 0 and the next page request
                    // again uses 30.
                    pageOffset -= 30;
                    setLoading(false);
                }
            }).setTag(this);
        }
    }

    private void loadFromCache(String url) {
        String resultJson = AppDatabaseHelper.getInstance().getInterfaceCache(
                url);
        // A missing or empty cached entry shows nothing and raises no message.
        if (!TextUtils.isEmpty(resultJson)) {
            showPageData(resultJson);
        }
    }

    private void showPageData(String result) {
        UserPageModels userPageModels = RequestManager.getInstance().fromJson(
                result, UserPageModels.class);
        // A response that does not parse, or parses without a res body, ends in an error toast and
        // leaves the current views as they were.
        if (userPageModels == null || userPageModels.res == null) {
            CommonUtils.showShortToast(R.string.info_loaddata_error);
        } else {
            bindPage(userPageModels.res);
        }
    }

    /**
     * Invoked by EventBus for every String posted while registered; only the two purchase messages
     * trigger a silent refresh from offset 0.
     */
    public void onEvent(String message) {
        if ("buy".equals(message) || "buySuccess".equals(message)) {
            loadPage(true, false);
        }
    }

    private void bindPage(UserPageModels.UserPageModel userInfoModel) {
        // Remembers the first post's id for AttentionCache entries written after a successful
        // follow.
        if (!AppUtils.isEmpty(userInfoModel.post_list)) {
            firstPostId = userInfoModel.post_list.get(0).id;
        }
        userInfo = userInfoModel.user_info;
        if (userInfo != null) {
            // The follow button appears only when is_nofocususer is "0"; its label and selected
            // state then follow is_focus, where "1" means already followed.
            if ("0".equals(userInfo.is_nofocususer)) {
                if ("1".equals(userInfoModel.is_focus)) {
                    attentionButton.setText(CommonUtils
                            .getString2(R.string.attention_added));
                    attentionButton.setSelected(true);
                } else {
                    attentionButton.setText(CommonUtils
                            .getString2(R.string.attention_to_add01));
                    attentionButton.setSelected(false);
                }
            } else {
                attentionButton.setVisibility(View.GONE);
            }

            // Viewing one's own page always hides the follow button, even if the earlier check
            // made it visible.
            if (userId.equals(currentUser.user_id)) {
                attentionButton.setVisibility(View.GONE);
            }

            headerImage.setImageUrl(userInfo.avatar);
            CommonUtils.applyUserRoleIcon(levelImage, nameText, userInfo);

            // Above API 14 the header background is the avatar, fetched at screen width by 150dp
            // in RGB_565 and blurred; otherwise it is flat grey. The request passes null as its
            // error listener.
            if (Build.VERSION.SDK_INT > 14) {
                RequestManager.getRequestQueue()
                        .add(new ImageRequest(userInfo.avatar,
                                new Response.Listener<Bitmap>() {

                                    @Override
                                    public void onResponse(Bitmap response) {
                                        headBgView
                                                .setBackgroundDrawable(new BitmapDrawable(
                                                        BitmapUtils
                                                                .blur(response)));
                                    }
                                }, AppUtils.getScreenWidth(), AppUtils.dpToPx(150f), Bitmap.Config.RGB_565, null));
            } else {
                headBgView.setBackgroundColor(0xffcccccc);
            }

            nameText.setText(userInfo.nickname);
            subjectText.setText(userInfo.teach_subject);//科目
            yearsText.setText(userInfo.teach_year);
            renewalRateText.setText(userInfo.xubaolv);
            studentsText.setText(CommonUtils.formatCountString(userInfo.student_num));
            // The like count comes only from the first stat entry, and the text stays as it was
            // when stat is empty.
            if (!AppUtils.isEmpty(userInfo.stat)) {
                likesText.setText(CommonUtils.formatCountString(userInfo.stat.get(0).good_total));
            }
            //购买相关
            if (AppUtils.isEmpty(userInfo.classroom)) {
                bottomBuyView.setVisibility(View.GONE);
                newsContent.setPadding(0, 0, 0, 0);
            } else {
                bottomBuyView.setVisibility(View.VISIBLE);
                newsContent.setPadding(0, 0, 0, AppUtils.dpToPx(45f));
                classRoom = userInfo.classroom.get(0);
                // A non-empty user_active means the user has bought this group; expire_day then
                // selects one of three states: positive days left, zero, or negative for expired.
                if (!AppUtils.isEmpty(userInfoModel.user_active)) {
                    notBuyView.setVisibility(View.GONE);
                    hasBoughtView.setVisibility(View.VISIBLE);
                    MyTeachersModel.UserActiveModel mUserActive = userInfoModel.user_active.get(0);
                    // A non-numeric expire_day or a start or end time shorter than ten characters
                    // throws here; the catch only logs it, leaving the bought panel visible and
                    // the other texts as they were.
                    try {
                        //用户购买过
                        int leftTime = Integer.parseInt(mUserActive.expire_day);
                        if (leftTime > 0) {
                            //还在有效期内
                            notBuyView.setVisibility(View.GONE);
                            hasBoughtView.setVisibility(View.VISIBLE);
                            // This label makes the next buy click open the group chat instead of
                            // the purchase dialog.
                            buyButton.setText("进组");
                            leftTimeText.setText(leftTime + "");
                            // Keeps the first ten characters of each time and swaps '-' for '.';
                            // in replaceAll's replacement string the escaped dot means a literal
                            // dot, so a start of "aaaa-bb-cc ..." becomes "aaaa.bb.cc-", and the
                            // end date is then appended.
                            String buyTime = mUserActive.start_time.substring(0, 10).replaceAll("-", "\\.") + "-";
                            String outTiem = buyTime + mUserActive.expire_time.substring(0, 10).replaceAll("-", "\\.");
                            buyDescText.setText(outTiem);
                        } else if (leftTime < 0) {
                            //购买时间已到期
                            notBuyView.setVisibility(View.VISIBLE);
                            buyEndView.setVisibility(View.VISIBLE);
                            hasBoughtView.setVisibility(View.GONE);
                            priceText.setText(classRoom.price);
                            buyDescText.setText("每天两小时组内答疑或讲座");
                            // Any label other than the enter-group one makes the buy click open
                            // the purchase dialog, which also handles renewal.
                            buyButton.setText("续报");
                        } else if (leftTime == 0) {
                            //即将到期
                            notBuyView.setVisibility(View.VISIBLE);
                            hasBoughtView.setVisibility(View.GONE);
                            // INVISIBLE rather than GONE keeps the space this view takes in the
                            // layout.
                            buyEndView.setVisibility(View.INVISIBLE);
                            priceText.setText("即将到期");
                            String buyTime = mUserActive.start_time.substring(0, 10).replaceAll("-", "\\.") + "-";
                            String outTiem = buyTime + mUserActive.expire_time.substring(0, 10).replaceAll("-", "\\.");
                            buyDescText.setText(outTiem);
                            // On the last day the group can still be entered, so the button keeps
                            // the enter-group label while the price slot shows the expiry notice.
                            buyButton.setText("进组");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //用户未购买
                    buyButton.setText("加入");
                    notBuyView.setVisibility(View.VISIBLE);
                    buyEndView.setVisibility(View.VISIBLE);
                    hasBoughtView.setVisibility(View.GONE);
                    priceText.setText(classRoom.price);
                    buyDescText.setText("每天2小时组内答疑或讲座");
                }
            }

            List<TeacherListModel.TeachQualityModel> mTeachQuality = userInfo.teach_quality;
            // Up to three teaching-quality names fill the three tag views in list order, and any
            // further entries are ignored.
            if (!AppUtils.isEmpty(mTeachQuality)) {
                tagOneText.setVisibility(View.VISIBLE);
                tagOneText.setText(mTeachQuality.get(0).name);
                if (mTeachQuality.size() > 1) {
                    tagTwoText.setVisibility(View.VISIBLE);
                    tagTwoText.setText(mTeachQuality.get(1).name);
                }
                if (mTeachQuality.size() > 2) {
                    tagThreeText.setVisibility(View.VISIBLE);
                    tagThreeText.setText(mTeachQuality.get(2).name);
                }
            }
            descText.setText(userInfo.teach_exp);
            // The bio view reports its collapsed or expanded state back through onStateChanged,
            // which updates expandText.
            descText.setOnETextViewStateListener(this);

            // Each section is cleared before it is rebuilt, so a refresh replaces items instead of
            // adding to them.
            liveContent.removeAllViews();
            List<LiveListModel> lives = userInfoModel.live;
            if (!AppUtils.isEmpty(lives)) {
                ViewLiveItem mViewLiveItem;
                for (int i = 0; i < lives.size(); i++) {
                    LiveListModel model = lives.get(i);
                    if (model != null) {
                        mViewLiveItem = new ViewLiveItem(this);
                        mViewLiveItem.setLiveData(1, model);
                        // The model is stored as the tag so onClick can recognise a live item by
                        // the tag's type and read its fields.
                        mViewLiveItem.setTag(model);
                        mViewLiveItem.setOnClickListener(this);
                        liveContent.addView(mViewLiveItem);
                    }
                }
                liveRoot.setVisibility(View.VISIBLE);
                // The "see all" link appears only when at least three lives came back, e.g. two
                // lives show the section without the link.
                if (lives.size() >= 3) {
                    teacherListText.setVisibility(View.VISIBLE);
                } else {
                    teacherListText.setVisibility(View.GONE);
                }
            } else {
                liveRoot.setVisibility(View.GONE);
            }

            List<VideoModel> video = userInfoModel.video;
            xiaozuContent.removeAllViews();
            if (!AppUtils.isEmpty(video)) {
                LinearLayout.LayoutParams params;
                for (int i = 0; i < video.size(); i++) {
                    VideoModel model = video.get(i);
                    if (model != null) {
                        params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Only the first video has no top margin; every later one sits 10dp below
                        // the one before.
                        if (i == 0) {
                            params.setMargins(0, 0, 0, 0);
                        } else {
                            params.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
                        }
                        ViewLiveItem3 mViewLiveItem3 = new ViewLiveItem3(this);
                        mViewLiveItem3.setLayoutParams(params);
                        mViewLiveItem3.setData(model);
                        mViewLiveItem3.setTag(model);
                        mViewLiveItem3.setOnClickListener(this);
                        xiaozuContent.addView(mViewLiveItem3);
                    }
                }
                xiaozuRoot.setVisibility(View.VISIBLE);
                // As with lives, the link to the full video list appears only at three or more
                // items.
                if (video.size() >= 3) {
                    xiaozuListText.setVisibility(View.VISIBLE);
                } else {
                    xiaozuListText.setVisibility(View.GONE);
                }
            } else {
                xiaozuRoot.setVisibility(View.GONE);
            }
            newsContent.removeAllViews();
            if (!AppUtils.isEmpty(userInfoModel.news)) {
                newsRoot.setVisibility(View.VISIBLE);
                for (int i = 0; i < userInfoModel.news.size(); i++) {
                    UserPageModels.TeacherNewsModel model = userInfoModel.news.get(i);
                    ViewTeacherNewsItem viewNewsItem = new ViewTeacherNewsItem(this);
                    // The thumbnail URL is built from the news id and an 80dp by 80dp size in
                    // pixels.
                    viewNewsItem.setNews(String.format(UrlConstants.newsImageUrl,
                            model.id, AppUtils.dpToPx(80f), AppUtils.dpToPx(80f)),
                            model.title, model.create_time);
                    // A plain String tag marks a news item; onClick opens any view whose tag is a
                    // String as a news page.
                    viewNewsItem.setTag(model.id);
                    viewNewsItem.setOnClickListener(this);
                    newsContent.addView(viewNewsItem);
                }
            } else {
                newsRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the follow state to the opening screen only if it changed while this page was
        // open.
        if (attentionChanged) {
            sendAttentionResult();
        }
        if (fromMain) {
            EventBus.getDefault().post("teacherBack");
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Routing checks the tag type first, then falls back to the view id, so views carrying a
        // LiveListModel, String or VideoModel tag never reach the id switch.
        Object object = v.getTag();
        if (object instanceof LiveListModel) {
            LiveListModel model = (LiveListModel) object;
            // Only lives of type "1" open here; any other type shows a message in the shared tip
            // dialog.
            if (!"1".equals(model.type)) {
                LoadingDialog loadingDialog = getTipDialog();
                loadingDialog.showMessage(getString(R.string.not_support_forupgrade));
            } else {
                //VIP检测
                if ("1".equals(model.vip_level)) {
                    if (!AppUtils.isUserLoggedIn()) {
                        LoadingDialog loadingDialog = getTipDialog();
                        loadingDialog.showDialog();
                        return;
                    }

                    if (!AppUtils.isVip()) {
                        LoadingDialog loadingDialog = getTipDialog();
                        loadingDialog.setTitleVisible(true);
                        loadingDialog.setDialogType(0);
                        loadingDialog.setTitleText("提示");
                        loadingDialog.setMessage("这是SVIP专享特权，只有SVIP才能进入")
                                .setConfirmText("开通会员").setCancelVisible(true).setCancelText("知道啦")
                                .setConfirmListener(new LoadingDialog.ConfirmDialogListener() {

                                    @Override
                                    public void onClick(
                                            LoadingDialog dialog, int whitch) {
                                        dialog.dismiss();
                                        startActivity(new Intent(TeacherCenterActivity.this,
                                                BrowserActivity.class)
                                                .putExtra(
                                                        "BROWSER_URL_INFO",
                                                        UrlConstants.vipBuyUrl)
                                                .putExtra(
                                                        "showRight",
                                                        false));
                                    }
                                }).show();

                        return;
                    }
                }
                // Opens the live's post with an empty title and "zero" as both reply ids.
                Intent mIntent = new Intent(this, HandleQuestionActivity.class);
                mIntent.putExtra("post_id", model.post_id);
                mIntent.putExtra("post_title", "");
                mIntent.putExtra("intentReplyId", "zero");
                mIntent.putExtra("intentReplyReplyId", "zero");
                startActivity(mIntent);
            }
        } else if (object instanceof String) {
            Intent mIntent = new Intent(this, BrowserActivity.class);
            mIntent.putExtra("BROWSER_URL_INFO",
                    String.format(UrlConstants.applicationNewsUrl, (String) object));
            mIntent.putExtra("SHARE_OPT_TYPE", 2);
            startActivity(mIntent);
        } else if (object instanceof VideoModel) {
            final VideoModel model = (VideoModel) object;

            // With permission, a non-empty permiss_alert is shown as a toast and nothing opens;
            // otherwise play_status "0" opens the recorded video, and "1" or "2" opens the first
            // classroom's group chat when one is loaded. Without permission, the paid-unlock
            // dialog opens.
            if (isPermissVideo(model)) {
                if (TextUtils.isEmpty(model.permiss_alert)) {
                    if ("0".equals(model.play_status)) {
                        startActivity(new Intent(this, RecordVideoActivity.class)
                                .putExtra("video_model", model));
                    } else if (("1".equals(model.play_status) || "2".equals(model.play_status))
                            && userInfo != null && !AppUtils.isEmpty(userInfo.classroom)) {
                        Intent intent = new Intent(this, ClassRoomChatActivity.class);
                        intent.putExtra("groupId", userInfo.classroom.get(0).group_id);
                        startActivity(intent);
                    }
                } else {
                    CommonUtils.showShortToast(model.permiss_alert);
                }
            } else {
                showPermissDialog(model);
            }
        } else {
            switch (v.getId()) {
                case R.id.right_button:
                    if (!AppUtils.isUserLoggedIn()) {
                        LoadingDialog loadingDialog = getTipDialog();
                        loadingDialog.showDialog();
                    } else {
                        // Not following yet follows at once; unfollowing first asks for
                        // confirmation, and the confirm click arrives in onClick(LoadingDialog,
                        // int).
                        if (!attentionButton.isSelected()) {
                            changeFocus(true);
                        } else {
                            LoadingDialog loadingDialog = getTipDialog();
                            loadingDialog.setTitleText("确定取消关注？").setContentVisible(false).setConfirmText("确定")
                                    .setCancelText("取消").setConfirmListener(this)
                                    .setDialogType(3);
                            loadingDialog.show();
                        }
                    }
                    break;
                case R.id.tv_teacher_desc:
                    // When the divider is not visible, the bio is set again through Html.fromHtml
                    // twice: the first pass turns escaped text such as "&lt;b&gt;x&lt;/b&gt;" into
                    // "<b>x</b>", and the second renders that as bold x.
                    if (dividerView.getVisibility() != View.VISIBLE) {
                        if (userInfo != null) {
                            descText.setText(Html.fromHtml(Html.fromHtml(userInfo.teach_exp).toString()));
                        }
                    }
                    break;
                case R.id.tv_teach_plan:
                    // Items that need the loaded profile do nothing until bindPage has set
                    // userInfo.
                    if (userInfo == null) {
                        break;
                    }
                    MobclickAgent.onEvent(getApplicationContext(), "plan");
                    startActivity(new Intent(this, TeacherPlanActivity.class)
                            .putExtra("data", userInfo.teach_plan)
                            .putExtra("title", userInfo.nickname));
                    break;
                case R.id.tvOptE:
                    descText.toggle();
                    break;
                case R.id.ivXiaozuList:
                    if (userInfo == null) {
                        break;
                    }
                    startActivity(new Intent(this, XiaozuListActivity.class)
                            .putExtra("tid", userInfo.user_id));
                    break;
                case R.id.ivTeacherList:
                    MobclickAgent.onEvent(getApplicationContext(), "live_list");
                    Intent mIntent = new Intent(this, LiveListActivity.class);
                    mIntent.putExtra("optType", 1);
                    // Uses the teacher id from the intent, so it works before the page has loaded.
                    mIntent.putExtra("uid", userId);
                    startActivity(mIntent);
                    break;
                case R.id.tv_buy_rebuy://购买
                    //检测用户是否登陆
                    if (!AppUtils.isUserLoggedIn()) {
                        LoadingDialog dialog = getTipDialog();
                        dialog.showDialog();
                    } else {
                        // The button label set by bindPage decides whether this click enters the
                        // group chat or opens the purchase dialog.
                        if ("进组".equals(buyButton.getText())) {
                            enterGroupChat();
                        } else {

                            if (classRoom != null) {
                                //用户购买小组（续费小组也是购买）
                                if (buyDialog == null) {
                                    buyDialog = new BuyVipDialog(this);
                                    buyDialog.show(classRoom.teacher_id, classRoom.price, classRoom.price_discount, classRoom.desc, this);
                                }
                                buyDialog.show();
                            }
                        }
                    }
                    break;
                case R.id.left_button:
                    onBackPressed();
                    break;
            }
        }
    }

    /**
     * Builds a new dialog on every call, showing the HTML permiss_alert and a button labelled with
     * the permiss_gold price.
     */
    private void showPermissDialog(final VideoModel model) {
        permissDialog = new Dialog(this, R.style.mydialog_dialog);
        permissDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissDialog.setContentView(R.layout.popup_xiaozu_no_permiss);
        TextView dialogText = (TextView) permissDialog.findViewById(R.id.tvPremissNotice);
        dialogText.setText(Html.fromHtml(model.permiss_alert));
        TextView upgradeButton = (TextView) permissDialog.findViewById(R.id.tvPremissBuy);
        upgradeButton.setText(model.permiss_gold + "金砖开通");
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (permissDialog != null) {
                    permissDialog.dismiss();
                    permissDialog.cancel();
                }
                // Buys access to this one video with the user's id, token and the video id; no
                // onError handler is given here.
                final String url = UrlConstants.classroomVideoPayUrl;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", currentUser.user_id);
                params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
                params.put("vid", model.id);
                RequestManager.getInstance()
                        .post(url, params, new ResponseCallback2() {

                            @Override
                            public void onSuccess(String response) {
                                StringResResponseModel responseModel
                                        = RequestManager.getInstance().fromJson(response, StringResResponseModel.class);
                                if (responseModel == null) {
                                    CommonUtils.showShortToast(R.string.info_json_error);
                                } else {
                                    // errcode "91" opens the not-enough-gold dialog; otherwise
                                    // state "1" shows the returned text and reloads the page from
                                    // offset 0 so the video's permission is updated, and any other
                                    // reply shows errmsg.
                                    if ("91".equals(responseModel.errcode)) {
                                        showGoldShortDialog();
                                    } else if ("1".equals(responseModel.state)) {
                                        CommonUtils.showShortToast(responseModel.res);
                                        loadPage(true, false);
                                    } else {
                                        CommonUtils.showShortToast(responseModel.errmsg);
                                    }
                                }
                            }
                        });
            }
        });
        permissDialog.show();
    }

    private void showGoldShortDialog() {
        // One listener serves both buttons, so the which value tells them apart: only 6 opens the
        // gold purchase page, and any other value just closes the dialog.
        LoadingDialog.ConfirmDialogListener onClick = new LoadingDialog.ConfirmDialogListener() {

            @Override
            public void onClick(LoadingDialog dialog, int whitch) {
                dialog.dismiss();
                if (whitch == 6) {
                    startActivity(new Intent(TeacherCenterActivity.this, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO", "http://m.campus.example/app-buygold"));
                }
            }
        };
        LoadingDialog buyDialog = new LoadingDialog(TeacherCenterActivity.this, 3);
        buyDialog.setMessage("您的金砖数不足，无法完成购买").setCancelText("知道了")
                .setConfirmText("去充值").setConfirmListener(onClick).setCancelListener(onClick).show();
    }

    private boolean isPermissVideo(VideoModel model) {
        boolean result = false;
        if (model != null) {
            // True only when permiss is exactly "1"; a null model, or a null, empty or other
            // value, counts as no permission.
            result = !TextUtils.isEmpty(model.permiss) && "1".equals(model.permiss);
        }
        return result;
    }

    /**
     * 进入小组
     */
    private void enterGroupChat() {
        // Requires userInfo with at least one classroom; the callers reach it only after bindPage
        // set the enter-group label inside its classroom branch, or after a successful purchase.
        Intent intent = new Intent(TeacherCenterActivity.this, ClassRoomChatActivity.class);
        intent.putExtra("groupId", userInfo.classroom.get(0).group_id);
        startActivity(intent);
        // Passing 0 for both animations turns off the transition to the chat screen.
        overridePendingTransition(0, 0);
    }

    private LoadingDialog getTipDialog() {
        if (tipDialog == null) {
            tipDialog = new LoadingDialog(this);
        }
        return tipDialog;
    }

    //通过EventBus发送关注状态
    private void sendAttentionResult() {
        // -1 is the default for a missing "attentionPosition", and in that case nothing is posted.
        int attentionPosition = getIntent().getIntExtra("attentionPosition", -1);
        if (attentionPosition != -1 && attentionButton != null) {
            onAttentionStateEvent event = new onAttentionStateEvent();
            event.attentionPosition = attentionPosition;
            // The selected button means followed, sent as 1; otherwise 0.
            if (attentionButton.isSelected()) {
                event.attentionIsFocus = 1;
            } else {
                event.attentionIsFocus = 0;
            }
            EventBus.getDefault().post(event);
        }
    }

    private void changeFocus(final boolean isFocus) {
        String url;
        tipDialog = getTipDialog();
        // The shared tip dialog shows progress with a 20000 ms timeout while the request runs.
        tipDialog.showWithTimeout(20000);
        if (isFocus) {
            MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            url = UrlConstants.focusUserUrl;
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "follow_teacher");
            url = UrlConstants.unfocusUserUrl;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", currentUser.user_id);
        params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
        // fuid is the teacher being followed or unfollowed; uid and gkptoken identify the
        // logged-in user.
        params.put("fuid", userId);


        RequestManager.getInstance().post(url, params,
                new ResponseCallback2() {

                    @Override
                    public void onSuccess(String response) {
                        // The dialog is dismissed first, and each result message below is shown
                        // only if the dialog still reports itself as showing.
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                        }
                        StringResResponseModel responseModel = RequestManager
                                .getInstance().fromJson(response,
                                        StringResResponseModel.class);
                        if (responseModel == null) {
                            if (tipDialog != null && tipDialog.isShowing()) {
                                if (isFocus) {
                                    tipDialog.setTitleText("关注失败");
                                } else {
                                    tipDialog.setTitleText("取消关注失败");
                                }
                                tipDialog.setDialogType(1);
                                tipDialog.show();
                                tipDialog.dismissDelayed(500);
                            }
                        } else if (!"0".equals(responseModel.errcode)) {
                            if (tipDialog != null && tipDialog.isShowing()) {
                                tipDialog.setTitleText(responseModel.errmsg);
                                tipDialog.setDialogType(1);
                                tipDialog.show();
                                tipDialog.dismissDelayed(500);
                            }
                        } else {
                            if (tipDialog != null && tipDialog.isShowing()) {
                                if (isFocus) {
                                    tipDialog.setTitleText("关注成功");
                                } else {
                                    tipDialog.setTitleText("取消关注成功");
                                }
                                tipDialog.setDialogType(2);
                                tipDialog.show();
                                tipDialog.dismissDelayed(500);
                            }
                            AttentionCache attentionCache = AttentionCache.getInstance();
                            if (isFocus) {
                                attentionButton
                                        .setText(CommonUtils
                                                .getString2(R.string.attention_added));
                                attentionButton.setSelected(true);
                                // A follow goes into AttentionCache under type "3" only when the
                                // page had a first post; an unfollow removes the teacher's entry
                                // regardless.
                                if (!TextUtils.isEmpty(firstPostId)) {
                                    attentionCache.addAttention("3", userId, firstPostId);
                                }
                            } else {
                                attentionButton
                                        .setText(CommonUtils
                                                .getString2(R.string.attention_to_add01));
                                attentionButton.setSelected(false);
                                attentionCache.removeAttention("3", userId);
                            }
                            // Marks the change for onBackPressed and updates the stored follow
                            // count by one in the matching direction.
                            attentionChanged = true;
                            AppPrefs.updateFocusCount(isFocus);

                        }
                    }
                }).setTag(this);
    }

    @Override
    public void onStateChanged(int state) {
        // State 0 hides the toggle text, 1 shows the expand label for a collapsed bio, and 2 shows
        // the collapse label for an expanded one.
        switch (state) {
            case 0:
                expandText.setVisibility(View.GONE);
                break;
            case 1:
                expandText.setVisibility(View.VISIBLE);
                expandText.setText("展开更多");
                break;
            case 2:
                expandText.setVisibility(View.VISIBLE);
                expandText.setText("收缩");
                break;
        }
    }

    @Override
    public void onClick(LoadingDialog dialog, int whitch) {
        dialog.setDialogType(5);
        dialog.setTitleText("取消中").show();
        changeFocus(false);
    }

    /**
     * 滑动改变TitleBar渐变色
     */
    @Override
    public void onScrolled(int y) {
        // Past 250 the bar becomes fully opaque and shows the teacher's name; titleShown keeps
        // this from repeating on every scroll event.
        if (y > 250 && !titleShown) {
            actionBars.setLineVisible(true);
            actionBars.getBackGround().mutate().setAlpha(255);
            titleShown = true;
            actionBars.getTitleView().setText(nameText.getText());
            actionBars.getTitleView().setVisibility(View.VISIBLE);
        } else if (y < 250) {
            if (titleShown) {
                actionBars.getTitleView().setVisibility(View.GONE);
                actionBars.setLineVisible(false);
            }
            titleShown = false;
            // Below 60 the bar stays fully transparent; from 60 to 249 the scroll value is used
            // directly as alpha, e.g. y=100 gives alpha 100 of 255.
            int alpha = y < 60 ? 0 : y;
            actionBars.getBackGround().mutate().setAlpha(alpha);
        }
    }

    @Override
    public void onResult(BuyVipDialog.PayResult result) {
        // Only the not-enough-gold and success results are handled; any other result does nothing
        // here.
        if (result == BuyVipDialog.PayResult.GoldProblem) {
            LoadingDialog.ConfirmDialogListener onClick = new LoadingDialog.ConfirmDialogListener() {
                @Override
                public void onClick(LoadingDialog dialog, int whitch) {
                    dialog.dismiss();
                    if (whitch == 6) {
                        openBuyGold();
                    }
                }
            };
            LoadingDialog buyDialog = new LoadingDialog(TeacherCenterActivity.this, 3);
            buyDialog.setMessage("您的金砖数不足，无法完成购买").setCancelText("知道了")
                    .setConfirmText("去充值").setConfirmListener(onClick).setCancelListener(onClick).show();
        } else if (result == BuyVipDialog.PayResult.Success) {
            // The success dialog cannot be cancelled by back or an outside tap, so the user must
            // press one of its buttons, which both reload the page.
            final LoadingDialog loadingDialog = new LoadingDialog(TeacherCenterActivity.this, 2);
            loadingDialog.setCancelable(false);
            loadingDialog.setTitleVisible(true);
            LoadingDialog.ConfirmDialogListener onClick = new LoadingDialog.ConfirmDialogListener() {
                @Override
                public void onClick(LoadingDialog dialog, int whitch) {
                    dialog.dismiss();
                    loadPage(true, false);
                    // Every button except the one reported as 7 goes on into the group chat after
                    // the reload starts.
                    if (whitch != 7) {
                        enterGroupChat();
                    }
                }
            };
            loadingDialog.setTitleText("加入成功").setMessage("恭喜你，你已成功加入小组！\n去小组里和老师同学们打声招呼吧")
                    .setCancelText("先不去").setConfirmText("进组看看").setConfirmListener(onClick).setCancelListener(onClick).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the EventBus registration made in initData, so onEvent is no longer called for this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void openBuyGold() {
        // Opens the same gold purchase page as showGoldShortDialog, in the in-app browser.
        startActivity(new Intent(TeacherCenterActivity.this, BrowserActivity.class)
                .putExtra("BROWSER_URL_INFO", "http://m.campus.example/app-buygold"));
    }
}
