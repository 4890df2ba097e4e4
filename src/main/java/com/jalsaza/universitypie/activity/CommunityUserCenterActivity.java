/*
 * Shows a community user's profile page: a header with profile details, counts and a row of users
 * from good_users, above a paged list of that user's posts and replies, with a follow toggle when
 * the page belongs to someone else. initData reads the target user id and avatar from the Intent
 * and falls back to the logged-in user; initView builds the action bar and header and then calls
 * loadData(true). loadData fetches pages of 30 from the network, or from the local interface cache
 * when offline. Both paths end in parseResponse, which binds the header on refresh, appends posts,
 * recomputes date labels and feeds PostAdapter. A successful follow toggle sets attentionChanged,
 * so onBackPressed can post an onAttentionStateEvent for the screen that opened this one.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitypie.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.CommunityUserPostModel;
import com.jalsaza.universitypie.model.interfaceModel.UserPageModels;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.PostClickListener;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ScrollHeightListener;
import com.jalsaza.universitypie.utils.SubjectClickListener;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.FailreView;
import com.jalsaza.universitypie.widget.ViewCommunityCircle;
import com.jalsaza.universitypie.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Registers itself with EventBus in initData and receives onUserLoginEvent through onEvent. It is
 * also the listener for clicks, error retries, header clicks, refresh and load-more on its own
 * views.
 */
public class CommunityUserCenterActivity extends BaseLoadActivity implements View.OnClickListener, FailreView.OnFailClickListener, ViewCommunityTopicHeader.OnHeaderClickListener, OnRefreshListener, OnLoadMoreListener {
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    /**
     * attentionButton stays null when the page is the viewer's own; bindUserInfo,
     * postAttentionState and the fans click test it for null to tell the two cases apart.
     */
    private TextView attentionButton, visitorNumText, goodTotalText, userInfoText, signatureText, nicknameText, fansNumText;
    private ImageView genderIcon, levelIcon;
    private LinearLayout userInfoLayout, goodAboveLine;
    /**
     * Logged-in user read from AppPrefs; it is re-read on onUserLoginEvent and supplies the id and
     * token for every page request.
     */
    private UserInfoModelNew currentUser;
    /**
     * userId is the profile being shown and avatarUrl its picture; both fall back to currentUser
     * in initData, and bindUserInfo replaces avatarUrl with the server's avatar.
     */
    private String userId, avatarUrl;
    private FailreView errorView;
    /**
     * offset is the start index of the last requested page and moves in steps of 30; pictureWidth
     * is passed to each row's picture grid.
     */
    private int offset, pictureWidth;
    private ViewCommunityCircle tagCircle;
    /**
     * noMore is set when a page returns no posts and stops onLoadMore from requesting;
     * attentionChanged records a successful follow toggle so onBackPressed reports it.
     */
    private boolean noMore, attentionChanged;
    private LoadingDialog loadingDialog;
    private ViewCommunityTopicHeader goodHeader;

    /**
     * Every loaded row in display order; a refresh clears it and later pages append to it.
     */
    private ArrayList<CommunityUserPostModel> posts;
    private PostAdapter adapter;
    /**
     * Request code for the profile editor; onActivityResult reloads the page for it whatever the
     * result code.
     */
    private final int editRequestCode = 150;

    @Override
    public int setContentView() {
        return R.layout.activity_community_usercenter;
    }

    @Override
    protected void initData() {

        setImmersive(true);
        setOverLayActionBar(true);
        EventBus.getDefault().register(this);
        // Row pictures get the screen width less 67dp, e.g. 1080px minus 201px (67dp at density 3)
        // leaves 879px.
        pictureWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(67.0F);
        currentUser = AppPrefs.getUserInfo();
        // With no extras the page shows the logged-in user; an empty user_pic also falls back to
        // the logged-in user's openpic, even when user_id names someone else.
        userId = getIntent().getStringExtra("user_id");
        avatarUrl = getIntent().getStringExtra("user_pic");
        if (TextUtils.isEmpty(userId)) userId = currentUser.user_id;
        if (TextUtils.isEmpty(avatarUrl)) avatarUrl = currentUser.openpic;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        errorView = (FailreView) findViewById(R.id.view_error);
        errorView.setOnFailClickListener(this);
        listView = (ListView) findViewById(R.id.lvCommunityDetailList);
        // Fades the action bar in with scrolling: under 60px it is transparent, from 60 to 249 the
        // alpha equals the offset (e.g. 180 gives alpha 180 of 255), and above 250 it is opaque
        // with its divider shown. At exactly 250 neither branch runs, so nothing changes.
        listView.setOnScrollListener(new ScrollHeightListener(listView) {

            // Remembers whether the opaque state is applied, so the divider and full alpha are set
            // once on crossing 250 and the divider is hidden only when coming back below it.
            public boolean headerVisible;

            @Override
            protected void onScrollOffset(int offset) {

                if (offset > 250 && !headerVisible) {

                    actionBars.setLineVisible(true);
                    actionBars.getBackGround().mutate().setAlpha(255);
                    headerVisible = true;
                } else if (offset < 250) {

                    if (headerVisible)
                        actionBars.setLineVisible(false);
                    headerVisible = false;
                    actionBars.getBackGround().mutate().setAlpha(offset < 60 ? 0 : offset);
                }
            }
        });
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Starts transparent to match scroll offset zero before any scroll event arrives.
        actionBars.setLineVisible(false);
        actionBars.getBackGround().mutate().setAlpha(0);

        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        TextView rightButton = actionBars.getRightButton();
        if (userId.equals(currentUser.user_id))// 如果是自已的中心，将右上角文字改为"设置"
        {
            rightButton.setText("设置");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        } else {
            // Another user's page turns the right slot into the follow button, so attentionButton
            // is non-null only on this branch.
            attentionButton = actionBars.configureRightButton();
            attentionButton.setOnClickListener(this);
        }
        //个人信息视图部分
        View view = LayoutInflater.from(this).inflate(R.layout.header_userter_view, null);
        userInfoLayout = (LinearLayout) view.findViewById(R.id.llUserCenterInfo);
        goodAboveLine = (LinearLayout) view.findViewById(R.id.viewGoodAboveLine);
        goodHeader = (ViewCommunityTopicHeader) view.findViewById(R.id.mViewUserGoodHeader);
        visitorNumText = (TextView) view.findViewById(R.id.tvVisitorNumber);
        goodTotalText = (TextView) view.findViewById(R.id.tvUserCenterGoodTotal);
        userInfoText = (TextView) view.findViewById(R.id.tvUserCenterInfo);
        signatureText = (TextView) view.findViewById(R.id.tvSignature);
        nicknameText = (TextView) view.findViewById(R.id.tvNickname);
        genderIcon = (ImageView) view.findViewById(R.id.ivGender);
        levelIcon = (ImageView) view.findViewById(R.id.iv_user_level);
        tagCircle = (ViewCommunityCircle) view.findViewById(R.id.mViewCommunityCircle);
        fansNumText = (TextView) view.findViewById(R.id.tvFansNumber);
        // The header is added here, before parseResponse calls setAdapter, which older Android
        // versions require for ListView header views.
        listView.addHeaderView(view);
        // onClick only acts on this when attentionButton is null, i.e. on the viewer's own page.
        fansNumText.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        // Shows the Intent or fallback avatar at once; bindUserInfo requests the server's avatar
        // again when data arrives.
        loadAvatar(avatarUrl);
        // posts must exist before loadData, because the offline path can call parseResponse
        // synchronously.
        posts = new ArrayList<CommunityUserPostModel>();

        loadData(true);
    }

    /**
     * 加载头像
     */
    private void loadAvatar(String url) {

        // An empty URL skips the request. The image is decoded at full size (0 and 0 as limits) in
        // RGB_565 and handed to the tag circle. No error listener is passed, so failures leave the
        // old image. The request is tagged with this activity, as the page request is.
        if (!TextUtils.isEmpty(url))
            RequestManager.getRequestQueue().add(
                    new ImageRequest(url, new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap bitmap) {

                            tagCircle.setImageData(bitmap);
                        }
                    }, 0, 0, Bitmap.Config.RGB_565, null)).setTag(this);

    }

    /**
     * Called by EventBus when a login event is posted; later requests then carry the new user's id
     * and token.
     */
    public void onEvent(onUserLoginEvent event) {
        currentUser = AppPrefs.getUserInfo();
    }

    /**
     * 获取数据
     *
     * @param isRefresh
     */
    protected void loadData(final boolean isRefresh) {

        // A refresh restarts at 0; load-more advances by the page size before the request, giving
        // offsets 0, 30, 60 and so on.
        offset = isRefresh ? 0 : offset + 30;
        // The URL holds the viewer's id and token as well as offset, page size 30 and the profile
        // id, so each page and each viewer gets its own cache key.
        final String url = String.format(UrlConstants.userHomepageUrl, currentUser.user_id,
                AppUtils.getUserToken(currentUser.user_id), offset, 30, userId);

        // Offline, the same URL is looked up in the cache; the swipe indicators are stopped here
        // because no network callback will do it.
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url, isRefresh);
            CommonUtils.stopSwipeLoading(swipeLayout);
            return;
        }

        // The full-screen loading state is shown only for a refresh not started by a swipe
        // gesture, such as the first load or a retry, so it never stacks on the swipe indicator.
        if (isRefresh && (!swipeLayout.isRefreshing() && !swipeLayout.isLoadingMore()))
            setLoading(true);

        RequestManager.getInstance().get(url, new ResponseCallback2() {

            @Override
            public void onSuccess(String response) {

                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
                // Each successful response is stored under its URL before parsing; loadFromCache
                // reads these entries when offline.
                AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                parseResponse(response, isRefresh);
            }

            @Override
            public void onError(VolleyError error) {

                super.onError(error);
                // Undoes the advance made above so the next load-more asks for the same page
                // again, e.g. a failed load from 30 to 60 puts offset back to 30.
                offset = offset - 30;
                CommonUtils.stopSwipeLoading(swipeLayout);
                setLoading(false);
                // Only a failed refresh swaps the list for the error view; a failed load-more
                // keeps the loaded posts showing.
                if (isRefresh) {
                    errorView.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }).setTag(this);
    }

    /**
     * 发送关注的结果
     */
    private void postAttentionState() {


        // attentionPosition comes from the opener's Intent; without it, or on the viewer's own
        // page, nothing is posted. The event carries 1 when the button ended selected (following)
        // and 0 otherwise.
        int attentionPosition = getIntent().getIntExtra("attentionPosition", -1);
        if (attentionPosition == -1 || attentionButton == null) return;

        onAttentionStateEvent event = new onAttentionStateEvent();
        event.attentionPosition = attentionPosition;

        if (attentionButton.isSelected())
            event.attentionIsFocus = 1;
        else
            event.attentionIsFocus = 0;

        EventBus.getDefault().post(event);
    }

    /**
     * 解析
     *
     * @param json
     * @param isRefresh
     */
    private void parseResponse(String json, boolean isRefresh) {

        // Handles both network and cached JSON. A parse failure or an errcode other than "0" shows
        // a toast and leaves the list unchanged; state "0" on a refresh shows the error view
        // instead of the list.
        UserPageModels models = RequestManager.getInstance().fromJson(json, UserPageModels.class);
        if (models == null) {

            CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }
        if (!"0".equals(models.errcode)) {

            CommonUtils.showShortToast(models.errmsg);
            return;
        }
        if ("0".equals(models.state)) {

            if (isRefresh) {
                swipeLayout.setVisibility(View.INVISIBLE);
                errorView.setVisibility(View.VISIBLE);
            }
        } else if (models.res != null) {
            // On refresh noMore is reset, the header is rebound and old posts are dropped before
            // the new page is appended.
            if (isRefresh) {

                noMore = false;
                bindUserInfo(models.res);
                posts.clear();
            }
            // An empty page marks the end, so onLoadMore stops requesting.
            if (!AppUtils.isEmpty(models.res.post_list)) {
                posts.addAll(models.res.post_list);
                // Labels are recomputed over the whole list, because the first post of an appended
                // page must be compared with the last post of the page before it.
                computeTimeLabels();
            } else
                noMore = true;
            // The adapter is created on the first successful parse; later parses only notify it.
            if (adapter == null) {

                adapter = new PostAdapter();
                listView.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives every post its month.day label and shows the label only where it differs from the
     * previous post's, grouping the timeline by day. Labels X, X, Y give needShowTime true, false,
     * true; the first post always shows.
     */
    private void computeTimeLabels() {
        if (!AppUtils.isEmpty(posts)) {

            // The single-post branch yields the same result the loop gives index 0.
            if (posts.size() == 1) {
                posts.get(0).needShowTime = true;
                String shortTime = extractMonthDay(getActionTime(posts.get(0)));
                posts.get(0).simpleShowTime = shortTime;
            } else if (posts.size() > 1) {
                for (int i = 0; i < posts.size(); i++) {
                    if (i == 0) {
                        posts.get(0).needShowTime = true;

                        String shortTime = extractMonthDay(getActionTime(posts.get(0)));
                        posts.get(0).simpleShowTime = shortTime;


                    } else {
                        // Comparison uses only the month.day text, so the same day in different
                        // years counts as equal.
                        String preShortTime = extractMonthDay(getActionTime(posts.get(i - 1)));
                        String currentShortTime = extractMonthDay(getActionTime(posts.get(i)));

                        posts.get(i).simpleShowTime = currentShortTime;

                        if (currentShortTime.equals(preShortTime)) {
                            posts.get(i).needShowTime = false;
                        } else {
                            posts.get(i).needShowTime = true;
                        }
                    }

                }
            }
        }

    }

    /**
     * Takes the text before the first space, splits it on '-' and joins the second and third
     * fields with a dot, so a year-month-day date followed by a space and a time gives month.day
     * with its original padding. An empty value or one without a space gives an empty label.
     */
    private String extractMonthDay(String actionTime) {
        String shortTime;
        if (TextUtils.isEmpty(actionTime)) {
            shortTime = "";
        } else {
            if (actionTime.contains(" ")) {
                String[] times = actionTime.split(" ");
                if (times.length > 0) {
                    String[] shorts = times[0].split("-");
                    shortTime = shorts[1] + "." + shorts[2];
                } else {
                    shortTime = "";
                }
            } else {
                shortTime = "";
            }
        }
        return shortTime;
    }

    private String getActionTime(CommunityUserPostModel userPostModel) {
        // Returns action_time for every post whatever its action_type; a null post gives an empty
        // string.
        return userPostModel == null ? "" : "1".equals(userPostModel.action_type) ? userPostModel.action_time : userPostModel.action_time;
    }

    /**
     * 绑定个人信息
     *
     * @param model
     */
    private void bindUserInfo(UserPageModels.UserPageModel model) {

        // The header is left unchanged when user_info is absent.
        if (model.user_info != null) {

            // Only the first vip_info entry decides the icon: level "100" shows ic_svip and any
            // other value ic_vip. An empty list hides the icon but keeps its space.
            if (AppUtils.isEmpty(model.user_info.vip_info)) {
                levelIcon.setVisibility(View.INVISIBLE);
            } else {
                levelIcon.setVisibility(View.VISIBLE);

                if ("100".equals(model.user_info.vip_info.get(0).vip_level))
                    levelIcon.setImageResource(R.drawable.ic_svip);
                else
                    levelIcon.setImageResource(R.drawable.ic_vip);

            }

            // Applies only on another user's page. is_nofocususer "0" shows the follow state from
            // is_focus, and the button's selected flag becomes the following state that onClick
            // and postAttentionState read; any other value hides the button.
            if (attentionButton != null) {
                if ("0".equals(model.user_info.is_nofocususer)) {
                    if ("1".equals(model.is_focus)) {
                        attentionButton.setText(CommonUtils.getString2(R.string.attention_added));
                        attentionButton.setSelected(true);
                    } else {
                        attentionButton.setText(CommonUtils.getString2(R.string.attention_to_add01));
                        attentionButton.setSelected(false);
                    }
                } else
                    attentionButton.setVisibility(View.GONE);
            }
            // gender "1" selects the man icon and background; every other value, including a
            // missing one, selects the woman ones.
            genderIcon.setImageResource("1".equals(model.user_info.gender) ? R.drawable.icon_community_man_two
                    : R.drawable.icon_community_woman_two);
            userInfoLayout.setBackgroundResource("1".equals(model.user_info.gender) ? R.drawable.rounded_rectangle_usercenter_bg_userinfo_man
                    : R.drawable.rounded_rectangle_usercenter_bg_userinfo_woman);

            nicknameText.setText(model.user_info.nickname);
            actionBars.setTitle(CommonUtils.ellipsize(model.user_info.nickname));
            // Empty province and subject names fall back to default strings, giving a line of
            // constellation|area|subject.
            String areaName = getResources().getString(R.string.community_default_area);
            if (!TextUtils.isEmpty(model.user_info.prov_name)) {
                areaName = model.user_info.prov_name;
            }
            String subject = getResources().getString(R.string.community_default_subject);
            if (!TextUtils.isEmpty(model.user_info.subject_name)) {
                subject = model.user_info.subject_name;
            }
            userInfoText.setText(CommonUtils.getConstellation(model.user_info.xingzuo_id) + "|" + areaName + "|" + subject);
            // A non-empty signature is trimmed, rendered with emoji and wrapped in quotation
            // marks; otherwise a fixed placeholder is shown.
            if (!TextUtils.isEmpty(model.user_info.signature)) {
                String temp = "";
                try {
                    temp = model.user_info.signature.trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println(temp);
                signatureText.setText(TextUtils.concat("“", EmojiUtils.buildEmojiText(temp, false), "”"));
            } else {
                signatureText.setText("“这个家伙太懒了，什么也没有写”");
            }
            if (model.user_info.myface_tags != null)
                tagCircle.setTagData(model.user_info.myface_tags);
            // avatarUrl follows the server's avatar, and the image is requested again even if it
            // matches the one loaded in initView.
            avatarUrl = model.user_info.avatar;
            loadAvatar(model.user_info.avatar);

            // Counts come from the first stat entry only; a null or empty stat list shows zeros.
            if (model.user_info.stat != null) {
                if (model.user_info.stat.size() > 0) {
                    visitorNumText.setText(CommonUtils.formatFloatCount(model.user_info.stat.get(0).home_view_total));
                    fansNumText.setText(CommonUtils.formatFloatCount(model.user_info.stat.get(0).fans_num));
                    //赞
                    goodTotalText.setText("赞  " + CommonUtils.formatCountString(model.user_info.stat.get(0).good_total));
                } else {
                    visitorNumText.setText("0");
                    fansNumText.setText("0");
                    goodTotalText.setText("赞  " + "0");
                    fansNumText.setText("0");
                }
            } else {
                visitorNumText.setText("0");
                goodTotalText.setText("赞  " + "0");
                fansNumText.setText("0");
            }
            bindGoodUsers(model.user_info.good_users);
        }
    }

    /**
     * 绑定赞数据
     *
     * @param temp
     */
    private void bindGoodUsers(List<UserInfoModelNew> temp) {

        // A null or empty list hides the header and the divider above it. Otherwise the header
        // gets the users, their count as text and 3 as its last argument, and sends clicks to
        // onHeaderClick.
        if (AppUtils.isEmpty(temp)) {
            goodHeader.setVisibility(View.GONE);
            goodAboveLine.setVisibility(View.GONE);
        } else {
            goodHeader.setVisibility(View.VISIBLE);
            goodAboveLine.setVisibility(View.VISIBLE);
            goodHeader.setHeaderData(temp, String.valueOf(temp.size()), 3);
            goodHeader.setOnHeaderInterClickListener(this);
        }
    }

    private void loadFromCache(String url, boolean isrefresh) {

        // A cache hit is parsed as if it came from the network, for load-more as well as refresh.
        // A miss on refresh shows the error view; a miss on load-more does nothing and leaves
        // offset advanced.
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cache)) {
            parseResponse(cache, isrefresh);
        } else if (isrefresh) {
            errorView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // The follow result is reported only if a toggle succeeded on this visit, before the
        // activity finishes.
        if (attentionChanged)
            postAttentionState();
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            // The follow button. A logged-out viewer gets LoadingDialog.showDialog instead. A
            // selected (following) button asks for confirmation before unfollowing, while an
            // unselected one follows at once.
            case R.id.tag_first:

                if (AppUtils.isUserLoggedIn())
                    if (v.isSelected()) {
                        // The dialog is created lazily and shared with toggleFollow's progress
                        // display, so its type, cancelability and texts are set again on each use.
                        if (loadingDialog == null)
                            loadingDialog = new LoadingDialog(this);
                        loadingDialog.setDialogType(3);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setMessage("确定取消关注？")
                                .setConfirmText("确定")
                                .setCancelText("取消")
                                .setConfirmListener(
                                        new LoadingDialog.ConfirmDialogListener() {
                                            @Override
                                            public void onClick(LoadingDialog loadingDialog, int id) {
                                                loadingDialog
                                                        .dismiss();
                                                toggleFollow(v, false);
                                            }
                                        }
                                ).show();
                    } else
                        toggleFollow(v, true);
                else {
                    if (loadingDialog == null)
                        loadingDialog = new LoadingDialog(this);
                    loadingDialog
                            .showDialog();
                }
                break;
            // Opens the profile editor for the logged-in user with startActivityForResult, so
            // onActivityResult reloads this page on return.
            case R.id.right_button:
                MobclickAgent.onEvent(getApplicationContext(), "edit_info");
                Intent intent = new Intent(this, UserCompletePersonalInfoActivity.class);
                intent.putExtra("from_type", 1);
                intent.putExtra("user_id", currentUser.user_id);
                intent.putExtra("type", currentUser.type);
                startActivityForResult(intent, editRequestCode);
                break;
            case R.id.tvFansNumber:// 粉丝页只列出当前用户的粉丝
                // The null check limits this to the viewer's own page.
                if (attentionButton == null)
                    startActivity(new Intent(this, UserFansActivity.class).putExtra("type", 1));
                break;
            case R.id.left_button:
                onBackPressed();
                break;
        }
    }

    /**
     * 是否关注
     *
     * @param v
     * @param addFollow
     */
    private void toggleFollow(final View v, final boolean addFollow) {

        // Shows progress for up to 20000 ms while the request runs. On success it updates the
        // followed-user cache, the button text and selected state and the stored follow count, and
        // sets attentionChanged; otherwise only the dialog is dismissed and the button keeps its
        // state.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        loadingDialog.showWithTimeout(20000);
        UserMessageApi.followOrUnfollow(addFollow, userId, new StringTrueFalseResulCallback() {

            @Override
            public void onStringResul(String result, boolean isLoginSuccess, boolean getUserInfoSuccess) {

                loadingDialog.dismiss();
                if (isLoginSuccess) {

                    if (addFollow) {
                        // Following records the first loaded post's id with the user; with no
                        // posts loaded the cache entry is not added.
                        if (!AppUtils.isEmpty(posts))
                            AttentionCache.getInstance().addAttention("1", userId, posts.get(0).id);
                        ((TextView) v).setText(CommonUtils.getString2(R.string.attention_added));
                    } else {
                        ((TextView) v).setText(CommonUtils.getString2(R.string.attention_to_add01));
                        AttentionCache.getInstance().removeAttention("1", userId);
                    }
                    attentionChanged = true;
                    AppPrefs.updateFocusCount(addFollow);
                    v.setSelected(addFollow);

                }
            }
        });
    }

    @Override
    public void onRefresh() {

        // Pull-to-refresh reloads from offset 0 and rebinds the header.
        loadData(true);
    }

    @Override
    public void onLoadMore() {

        // Once a page came back empty, load-more just stops its indicator instead of requesting;
        // the next refresh clears noMore.
        if (noMore)
            swipeLayout.setLoadingMore(false);
        else
            loadData(false);
    }

    @Override
    public void onHeaderClick(UserInfoModelNew info, int position, int resId) {

        // resId 0 opens the clicked user's page. Role "2" (teacher) opens TeacherCenterActivity2
        // and any other role a new instance of this screen. resId 100 opens the full list for the user
        // whose page this is.
        if (resId == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (info != null && !TextUtils.isEmpty(info.user_id)) {
                String id = info.user_id;
                if (!"2".equals(info.role)) {
                    MobclickAgent.onEvent(getApplicationContext(), "homepage");
                    Intent intent = new Intent(this, CommunityUserCenterActivity.class);
                    intent.putExtra("user_id", id);
                    intent.putExtra("user_pic", info.avatar);
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent(this, TeacherCenterActivity2.class);
                    intent1.putExtra("user_id", id);
                    startActivity(intent1);
                }
            }
        } else if (resId == 100) {

            // The user list is opened for the profile's userId with optType 1.
            if (TextUtils.isEmpty(userId)) return;
            Intent intent = new Intent(this, UserGoodListActivity.class);
            intent.putExtra("mId", userId);
            intent.putExtra("optType", 1);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any return from the editor, saved or cancelled, triggers a full refresh.
        if (requestCode == editRequestCode) {
            loadData(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFailClick(View view, int cur_Status) {

        // Retry hides the error view, shows the list again and reloads from the start, which shows
        // the full-screen loading state.
        view.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.VISIBLE);
        loadData(true);
    }

    /**
     * Renders posts as a timeline; the header view added in initView is handled by ListView and
     * not counted here.
     */
    class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return posts == null ? 0 : posts.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position rather than the post; rows read posts directly.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // View-holder reuse: a row is inflated and its views found once, then every field is
            // set below because a recycled row still holds the previous post's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CommunityUserCenterActivity.this).inflate(R.layout.adapter_community_usercenter,
                        null);
                holder.contentText = (TextView) convertView.findViewById(R.id.tvCommunitContent);
                holder.attentionText = (TextView) convertView.findViewById(R.id.tvCommunityAttention);
                holder.seeMeText = (TextView) convertView.findViewById(R.id.tvCommunitySeeMe);
                holder.subjectText = (TextView) convertView.findViewById(R.id.tvSubjectInfoTitle);
                holder.replyTimeText = (TextView) convertView.findViewById(R.id.tvReplyTime);
                holder.newReplyTimeText = (TextView) convertView.findViewById(R.id.tvNewReplyTime);
                holder.postListLabel = (TextView) convertView.findViewById(R.id.tvPostListLabel);
                holder.postFlagText = (TextView) convertView.findViewById(R.id.ivPostFlag);
                holder.attentionIcon = (ImageView) convertView.findViewById(R.id.ivCommunityAttention);
                holder.pictureView = (CommunityPicture) convertView.findViewById(R.id.mCommunityPicture);
                holder.timePoint = convertView.findViewById(R.id.viewTimePoint);
                holder.itemRoot = (LinearLayout) convertView.findViewById(R.id.llItemRoot);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            CommunityUserPostModel item = posts.get(position);
            // The first row always shows its date, the dot and the list label; later rows show
            // date and dot only when needShowTime is set, and hide the label while keeping its
            // space.
            if (position == 0) {
                holder.newReplyTimeText.setText(item.simpleShowTime);
                holder.newReplyTimeText.setVisibility(View.VISIBLE);
                holder.timePoint.setVisibility(View.VISIBLE);
                holder.postListLabel.setVisibility(View.VISIBLE);
            } else {
                holder.postListLabel.setVisibility(View.INVISIBLE);
                if (item.needShowTime) {
                    holder.newReplyTimeText.setText(item.simpleShowTime);
                    holder.newReplyTimeText.setVisibility(View.VISIBLE);
                    holder.timePoint.setVisibility(View.VISIBLE);
                } else {
                    holder.newReplyTimeText.setText("");
                    holder.newReplyTimeText.setVisibility(View.INVISIBLE);
                    holder.timePoint.setVisibility(View.GONE);
                }
            }
            // Other action_type values render as replies; both branches fill the same fields and
            // differ only in the flag text and background.
            if ("1".equals(item.action_type)) {// 1是主贴
                holder.contentText.setText(EmojiUtils.buildEmojiText(item.content, true));
                holder.postFlagText.setText("发帖");
                holder.postFlagText.setBackgroundResource(R.drawable.icon_community_tag_green);
                holder.replyTimeText.setText(item.reply_time);
                holder.attentionText.setText(CommonUtils.formatCountString(item.good_num));

                // A missing view count displays 0.
                if (TextUtils.isEmpty(item.view_num))
                    holder.seeMeText.setText("0");
                else
                    holder.seeMeText.setText(CommonUtils.formatFloatCount(item.view_num));

            } else {
                holder.contentText.setText(EmojiUtils.buildEmojiText(item.content, true));
                holder.postFlagText.setText("回复");
                holder.postFlagText.setBackgroundResource(R.drawable.icon_community_tag_gray);
                holder.replyTimeText.setText(item.reply_time);
                holder.attentionText.setText(CommonUtils.formatCountString(item.good_num));
                if (TextUtils.isEmpty(item.view_num))
                    holder.seeMeText.setText("0");
                else
                    holder.seeMeText.setText(CommonUtils.formatFloatCount(item.view_num));
            }
            // Cleared first so a recycled row does not keep the previous post's topic title.
            holder.subjectText.setText("");
            if (item.subject_info != null && item.subject_info.size() > 0 && item.subject_info.get(0) != null) {

                holder.subjectText.setText("#" + item.subject_info.get(0).title + "#");
                holder.subjectText.setOnClickListener(new SubjectClickListener(CommunityUserCenterActivity.this, item.subject_info.get(0)));
            }
            // Pictures are laid out for the pictureWidth computed in initData.
            if (!AppUtils.isEmpty(item.img)) {

                holder.pictureView.setVisibility(View.VISIBLE);
                holder.pictureView.setPictures(item.img, pictureWidth);

            } else {
                holder.pictureView.setVisibility(View.GONE);
            }

            // item点击
            String postId = "";
            String content = "";
            String type = "0";
            // A reply opens its parent post with the parent's id, content and type; a reply
            // without a parent opens with empty id and content and type "0". Any other type opens
            // the item itself.
            if ("2".equals(item.action_type)) {// 2是从贴
                if (item.post != null) {
                    postId = item.post.id;
                    content = item.post.content;
                    type = item.post.type;
                }
            } else {
                postId = item.id;
                content = item.content;
                type = item.type;
            }
            // The content text and the whole row open the same post; a long press on the content
            // goes to ContentLongClickListener.
            holder.contentText.setOnClickListener(new PostClickListener(CommunityUserCenterActivity.this, postId, content, type));
            holder.itemRoot.setOnClickListener(new PostClickListener(CommunityUserCenterActivity.this, postId, content, type));
            holder.contentText.setOnLongClickListener(new ContentLongClickListener(CommunityUserCenterActivity.this));

            return convertView;

        }

        /**
         * Caches one row's views; it is stored as the row's tag and read back when the row is
         * recycled.
         */
        class ViewHolder {

            TextView contentText, attentionText, seeMeText, subjectText, replyTimeText, newReplyTimeText, postListLabel, postFlagText;
            ImageView attentionIcon;
            CommunityPicture pictureView;
            View timePoint;
            LinearLayout itemRoot;
        }

    }
}
