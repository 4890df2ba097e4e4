/*
 * Builds the account tab: a header with avatar, name and a description line, order and purchase
 * shortcuts, a menu list and a login/logout button. Each resume reloads the stored user from
 * AppPrefs and redraws the screen through refreshUI. When that user has an id, it also asks the
 * server for fresh user data, which is saved back and redrawn. Unread counts come both from
 * AppPrefs and from UnreadMessageNumChange events on EventBus, and both paths end in
 * updateUnreadBadge. Clicks go through one onClick switch, where most account entries send a
 * signed-out user to the login screen, and scrolling fades the action bar in over the header.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.AboutActivity;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.FeedbackActivity;
import com.jalsaza.universitypie.activity.MyAnswerStudentActivity;
import com.jalsaza.universitypie.activity.MyAnswerTeacherActivity;
import com.jalsaza.universitypie.activity.MyAttentionActivity;
import com.jalsaza.universitypie.activity.OrderListActivity;
import com.jalsaza.universitypie.activity.ServiceBoughtActivity;
import com.jalsaza.universitypie.activity.UserCompletePersonalInfoActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.cache.AlbumFileCache;
import com.jalsaza.universitypie.model.EventBusModel.UnreadMessageNumChange;
import com.jalsaza.universitypie.model.interfaceModel.LoginResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.ActionSheet;
import com.jalsaza.universitypie.widget.ConfirmDialog;
import com.jalsaza.universitypie.widget.MyFloatScrollView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewMyMenuItem;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MyFragment extends BaseFragment implements View.OnClickListener, MyFloatScrollView.OnScrollListener {
    private TextView logoutText;
    private ViewMyMenuItem openCardItem, serverItem, answerItem, attentionItem, clearItem, feedbackItem, aboutItem;
    private ActionBars actionBar;
    private MyFloatScrollView scrollView;
    private TextView nameText, descText;
    private NetImageView2 avatarView;
    private TextView messageRedDot;
    private View headTabLayout;
    private UserInfoModelNew userInfo;
    private ImageView arrowImage;
    /**
     * Scroll position from the previous onScrolled call. Starting at -1 means the first scroll to
     * 285 or beyond counts as a crossing, so the bar turns opaque.
     */
    private int lastScrollY = -1;

    @Override
    public View createContentView() {
        // Registers for EventBus delivery so that onEvent receives unread-count changes;
        // greenrobot EventBus 2 finds handler methods by their onEvent name prefix.
        EventBus.getDefault().register(this);
        rootView = View.inflate(activity, R.layout.fragment_main_my, null);
        actionBar = (ActionBars) rootView.findViewById(R.id.actionbar);
        actionBar.adjustStatusBarHeight();
        actionBar.setLineVisible(false);
        actionBar.setMyBackground(getResources().getColor(R.color.text_green));
        // Starts the bar fully transparent over the header. mutate() gives this view its own
        // drawable state, so changing the alpha does not alter other views that share the same
        // drawable.
        actionBar.getBackGround().mutate().setAlpha(0);
        scrollView = (MyFloatScrollView) rootView.findViewById(R.id.swipe_target);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        avatarView = (NetImageView2) rootView.findViewById(R.id.iv_icon);
        avatarView.setType(NetImageView2.ShapeType.CIRCLE);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_array);
        headTabLayout = rootView.findViewById(R.id.layout_head_tab);
        openCardItem = (ViewMyMenuItem) rootView.findViewById(R.id.menu_open_card);
        serverItem = (ViewMyMenuItem) rootView.findViewById(R.id.menu_server_one_by_one);
        answerItem = (ViewMyMenuItem) rootView.findViewById(R.id.menu_answer);
        attentionItem = (ViewMyMenuItem) rootView.findViewById(R.id.menu_attention);
        clearItem = (ViewMyMenuItem) rootView.findViewById(R.id.menu_clear);
        feedbackItem = (ViewMyMenuItem) rootView.findViewById(R.id.menu_feedback);
        aboutItem = (ViewMyMenuItem) rootView.findViewById(R.id.menu_about);
        logoutText = (TextView) rootView.findViewById(R.id.tv_loginout);
        messageRedDot = (TextView) rootView.findViewById(R.id.myMessageReddot);

        rootView.findViewById(R.id.layout_head).setOnClickListener(this);
        rootView.findViewById(R.id.layout_order).setOnClickListener(this);
        rootView.findViewById(R.id.layout_bounght).setOnClickListener(this);
        rootView.findViewById(R.id.layout_my_answer_head).setOnClickListener(this);

        logoutText.setOnClickListener(this);
        openCardItem.setOnClickListener(this);
        serverItem.setOnClickListener(this);
        answerItem.setOnClickListener(this);
        attentionItem.setOnClickListener(this);
        clearItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);

        scrollView.setOnScrollListener(this);

        return rootView;
    }

    /**
     * EventBus calls this plain onEvent handler on the posting thread. The new count goes straight
     * to the badge, without being written to AppPrefs.
     */
    public void onEvent(UnreadMessageNumChange change) {
        updateUnreadBadge(change.num);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is reread on every resume so that a login or logout on another screen shows up
        // here. refreshUI first draws the stored copy, and the network reload below replaces it
        // only if the server returns a user with an id.
        userInfo = AppPrefs.getUserInfo();
        refreshUI();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.user_id)) {
            loadUserInfo();
        }
    }

    @Override
    public void initView() {
        actionBar.setTitle("我的");
        actionBar.setTextColor(Color.WHITE);
    }

    /**
     * Posts to the user-info endpoint with no parameters. A reply whose state is anything but "0"
     * and that carries a user with a non-empty id replaces the in-memory user, is saved to
     * AppPrefs and is redrawn. Errors, a state of "0" or a reply without an id leave the current
     * display as it is.
     */
    private void loadUserInfo() {
        RequestManager.getInstance().post(UrlConstants.userGetInfoPath, null, new ResponseCallback<LoginResponseModel>() {
            @Override
            public void onSuccess(LoginResponseModel response) {
                if (response != null && !"0".equals(response.state)) {
                    if (response.res != null && !TextUtils.isEmpty(response.res.user_id)) {
                        // 登陆成功
                        userInfo = response.res;
                        AppPrefs.setUserInfo(userInfo);
                        refreshUI();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 刷新界面UI
     */
    private void refreshUI() {
        // Role "2" gets its signature as the description, no arrow and no header tabs, and it sees
        // the answer item instead of the card and one-to-one service items. Every other role, and
        // a missing user, gets the reverse layout.
        if (userInfo != null && "2".equals(userInfo.role)) {
            arrowImage.setVisibility(View.GONE);
            descText.setText(userInfo.signature);
            headTabLayout.setVisibility(View.GONE);
            answerItem.setVisibility(View.VISIBLE);
            openCardItem.setVisibility(View.GONE);
            serverItem.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            answerItem.setVisibility(View.GONE);
            openCardItem.setVisibility(View.VISIBLE);
            serverItem.setVisibility(View.VISIBLE);
            // For other roles the description is built from province and subject type. With
            // prov_name set and subtype "1" it reads province, a spaced bar, then the fixed label.
            // Without prov_name only the subject label appears, and with no signed-in user the
            // text is empty.
            StringBuilder areaBuilder = new StringBuilder();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.user_id)) {
                if (!TextUtils.isEmpty(userInfo.prov_name)) {
                    areaBuilder.append(userInfo.prov_name);
                    areaBuilder.append("   |   ");
                }
                if ("1".equals(userInfo.subtype)) {
                    areaBuilder.append("文科");
                } else {
                    areaBuilder.append(CommonUtils.getString2(R.string.community_default_subject));
                }
            }
            descText.setText(areaBuilder.toString());
            headTabLayout.setVisibility(View.VISIBLE);
        }

        // Sign-in here is judged by a non-empty user_id, separately from the role branch above.
        // The empty image URL and the placeholder name cover both a null user and a user without
        // an id.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.user_id)) {
            avatarView.setImageUrl(userInfo.avatar);
            nameText.setText(userInfo.nickname);
            logoutText.setText(R.string.login_out);
        } else {
            avatarView.setImageUrl("");
            nameText.setText("请登录");
            logoutText.setText(R.string.login_in);
        }

        // 刷新消息未读提示
        updateUnreadBadge(AppPrefs.getUserUnreadNum());
    }

    /**
     * A count of zero or below hides the red dot and clears the answer item's tip. A positive
     * count is shown as plain text with no cap, so 120 is displayed as "120".
     */
    private void updateUnreadBadge(int num) {
        if (num > 0) {
            messageRedDot.setVisibility(View.VISIBLE);
            messageRedDot.setText(num + "");
            answerItem.setRedTip(true);
        } else {
            messageRedDot.setVisibility(View.GONE);
            answerItem.setRedTip(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Account entries check AppUtils.isUserLoggedIn and otherwise open the login screen. The
        // card and one-to-one items open web pages in BrowserActivity, and feedback and about open
        // whether or not anyone is signed in.
        switch (v.getId()) {
            case R.id.layout_head:
                if (AppUtils.isUserLoggedIn()) {
                    // Only an empty role or role "1" may edit personal info; for role "2" a tap on
                    // the header does nothing. This branch expects userInfo to be set whenever
                    // isUserLoggedIn is true, because it reads role directly.
                    if (TextUtils.isEmpty(userInfo.role) || "1".equals(userInfo.role)) {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "edit_info");
                        activity.startActivity(new Intent(activity, UserCompletePersonalInfoActivity.class).putExtra("from_type", 1));
                    }
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;
            case R.id.layout_order:
                if (AppUtils.isUserLoggedIn()) {
                    startActivityWithAnim(new Intent(activity, OrderListActivity.class), false);
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;
            case R.id.layout_bounght:
                if (AppUtils.isUserLoggedIn()) {
                    startActivityWithAnim(new Intent(activity, ServiceBoughtActivity.class), false);
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;

            case R.id.menu_answer:
            // The menu item and the header shortcut share one branch. Role "2" opens the teacher
            // answer list, and every other role opens the student one.
            case R.id.layout_my_answer_head:
                if (AppUtils.isUserLoggedIn()) {
                    if ("2".equals(userInfo.role)) {
                        startActivityWithAnim(new Intent(activity, MyAnswerTeacherActivity.class), false);
                    } else {
                        startActivityWithAnim(new Intent(activity, MyAnswerStudentActivity.class), false);
                    }
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;

            case R.id.menu_open_card:
                BrowserActivity.open(activity, UrlConstants.paicardServiceUrl);
                break;
            case R.id.menu_server_one_by_one:
                BrowserActivity.open(activity, UrlConstants.zhuanjiaListUrl);
                break;

            case R.id.menu_attention:
                if (AppUtils.isUserLoggedIn()) {
                    startActivityWithAnim(new Intent(activity, MyAttentionActivity.class), false);
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;

            case R.id.menu_clear:
                // The sheet offers a single item, so selecting any position starts clearCache.
                ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.addItem("清空本地所有缓存", ActionSheet.ActionSheetColor.Green);
                actionSheet.setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onItemSelected(int position, int id, String text) {
                        clearCache();
                    }
                });
                actionSheet.build().setCancelable(false).setCanceledOnTouchOutside(true).show();
                break;
            case R.id.menu_feedback:
                startActivityWithAnim(new Intent(activity, FeedbackActivity.class), false);
                break;
            case R.id.menu_about:
                startActivityWithAnim(new Intent(activity, AboutActivity.class), false);
                break;

            case R.id.tv_loginout:
                // When signed in, the button asks for confirmation before logging out. Otherwise
                // the same button leads to login, which matches the label refreshUI gave it.
                if (AppUtils.isUserLoggedIn()) {
                    ConfirmDialog dialog = new ConfirmDialog(activity);
                    dialog.setMessage("确定要退出登录吗？");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onResult(boolean confirmed) {
                            // The server logout is sent first, while the request still carries
                            // the user's uid and token; it is fire-and-forget, so local state is
                            // cleared whatever the server answers. Then the in-memory and stored
                            // user are dropped and the screen is redrawn, the unread count is
                            // zeroed both in storage and on the badge, and other screens are
                            // notified.
                            if (confirmed) {
                                logout();
                                userInfo = null;
                                AppPrefs.setUserInfo(null);
                                refreshUI();
                                AppPrefs.setUserUnreadNum(0);
                                updateUnreadBadge(0);
                                EventBus.getDefault().post(new UnreadMessageNumChange());
                                EventBus.getDefault().post("login_out");
                            }
                        }
                    }).show();
                } else {
                    startActivityWithAnim(new Intent(activity, UserLoginActivity.class), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the account logout path with neither parameters nor a response handler.
     */
    private void logout() {
        String logoutPath = UrlConstants.accountLogoutPath;
        RequestManager.getInstance().post(logoutPath, null, null);
    }

    /**
     * Shows a progress dialog, then wipes the request cache, the app's cache, WebView, FM and
     * audio-record directories, the album cache and Glide's disk cache on a background thread.
     * Glide requires clearDiskCache to run off the main thread and clearMemory to run on it. That
     * is why the memory clear happens in onPostExecute, after the progress is dismissed and the
     * toast is shown.
     */
    private void clearCache() {
        showProgress("清理缓存中...");
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                RequestManager.getCache().clear();

                FileUtils2.deleteRecursively(FileUtils2.getInternalCachePath());
                FileUtils2.deleteRecursively(FileUtils2.getWebViewCachePath());
                FileUtils2.deleteRecursively(FileUtils2.getFmCacheDir());
                FileUtils2.deleteRecursively(FileUtils2.getAudioRecordDir());
                // 相册缓存
                AlbumFileCache.getInstance().clear();

                Glide.get(activity).clearDiskCache();
                // The result is always true and is not inspected, so the success toast appears
                // whenever the background work finishes.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean o) {
                super.onPostExecute(o);
                dismissProgress();
                CommonUtils.showShortToast(R.string.setting_cacheclear_success);
                Glide.get(activity).clearMemory();
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0x18f with a result of -1, the value of Activity.RESULT_OK, reloads
        // the stored user. This updates the field only; the screen itself is drawn by refreshUI.
        if (requestCode == 0x18f && resultCode == -1) {
            userInfo = AppPrefs.getUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onScrolled(int y) {
        // From 285 up, the bar turns opaque and shows its divider, but only when crossing from 285
        // or below. Under 285 the alpha is the offset minus 30, floored at 0: y = 100 gives 70, y
        // = 20 gives 0, and y = 284 gives 254, so the value stays within 0 to 255.
        if (y >= 285) {
            if (lastScrollY <= 285) {
                actionBar.getBackGround().mutate().setAlpha(255);
                actionBar.setLineVisible(true);
            }

        } else if (y < 285) {
            // The divider is hidden again only when coming down from above 285, while the alpha is
            // recomputed on every call below the threshold.
            if (lastScrollY > 285) {
                actionBar.setLineVisible(false);
            }
            actionBar.getBackGround().mutate().setAlpha(y >= 30 ? y - 30 : 0);
        }

        // Recording y after both branches is what lets the next call detect a threshold crossing.
        lastScrollY = y;
    }
}
