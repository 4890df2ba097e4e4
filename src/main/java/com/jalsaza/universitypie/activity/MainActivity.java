/*
 * Hosts the app's four bottom tabs and swaps one fragment at a time into the content frame, either
 * when the tab bar is tapped or when an event asks for it, and it also runs the start-up side
 * jobs. onCreate builds the tabs and posts a delayed handler message; when that message arrives,
 * the activity sends the daily login, registers the push client and checks for a forced update.
 * EventBus events can switch tabs (at once, or after fragments resume), attach argument bundles to
 * a tab, update the unread badge on tab 3 or close the screen. The "isMain" preference ties the
 * update check to exiting: it is set after the first start-up job and cleared only by a
 * double-back exit.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.com.android.common.utils.App;
import com.com.jzb.android.interactor.AppInteractor;
import com.google.gson.JsonObject;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity2;
import com.jalsaza.universitypie.fragment.CommunityHomeFragment;
import com.jalsaza.universitypie.fragment.HomeFragment;
import com.jalsaza.universitypie.fragment.MyFragment;
import com.jalsaza.universitypie.fragment.VolunteerFragment;
import com.jalsaza.universitypie.model.EventBusModel.UnreadMessageNumChange;
import com.jalsaza.universitypie.model.EventBusModel.onChangeHomaTabEvent;
import com.jalsaza.universitypie.model.interfaceModel.ForceUpdateResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.service.GetuiIntentService;
import com.jalsaza.universitypie.service.GetuiPushService;
import com.jalsaza.universitypie.utils.ActivityRouter;
import com.jalsaza.universitypie.utils.ActivityStack;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.FragmentUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.widget.TabView;
import com.jalsaza.universitypie.widget.UpdateDialog;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.igexin.sdk.PushManager;
import com.jzb.android.pojo.BaseGetResult;
import com.jzb.android.rx.subscriber.BaseSubscriber;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import de.greenrobot.event.EventBus;

public class MainActivity extends BaseActivity2 implements TabView.OnTabChangeListener {
    private static final String TAG_CHANGE_TAB = "changeTab";
    /**
     * Per-tab argument bundles, indexed like tabClasses. The array stays null until
     * addTabArguments first runs, and getTabArguments returns null in that case.
     */
    private Bundle[] tabArguments;
    private TabView tabView;
    /**
     * The fragment now in the content frame. Each switch replaces it with its return value, so the
     * next switch knows which fragment to swap out.
     */
    public Fragment currentFragment;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;
    private ArrayList<Class> tabClasses;
    private UserInfoModelNew userInfo;
    private NotifyBean notifyBean;
    private LoadingDialog loadingDialog;
    /**
     * A tab event that came in while another screen was in front (isFromOther). It is held here
     * until onResumeFragments applies it.
     */
    private onChangeHomaTabEvent pendingTabEvent;
    private RequestManager httpManager;
    private BaseActivity2.BaseActivity2Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        userInfo = AppPrefs.getUserInfo();
        setContentView(R.layout.activity_main);
        initViews();
        // 引导完善个人信息
        if (AppUtils.isUserIdValid(userInfo) && !userInfo.isComplete()) {
            Intent intent = new Intent(this, UserCompletePersonalInfoActivity.class);
            intent.putExtra("from_type", 0);
            startActivity(intent);
        }
        showInstallDialog();
    }

    public void initViews() {
        // Registration happens here rather than in onResume, so events keep arriving while other
        // screens cover this one; onBackPressed and onDestroy undo it.
        EventBus.getDefault().register(this);
        // The "index" extra picks the starting tab and must be 0 to 3, a position in tabClasses.
        // When the extra is absent, the home tab opens.
        int index = getIntent().getIntExtra("index", 0);
        // The order of this list defines the tab indexes: 0 home, 1 volunteer, 2 community, 3 my.
        // The tab-3 badge and message 101 rely on that order.
        tabClasses = new ArrayList<>();
        tabClasses.add(HomeFragment.class);
        tabClasses.add(VolunteerFragment.class);
        tabClasses.add(CommunityHomeFragment.class);
        tabClasses.add(MyFragment.class);

        tabView = (TabView) findViewById(R.id.main_radiogroup);
        tabView.setOnTabChangeListener(this);
        onTabSelected(index);

        handler = new BaseActivity2.BaseActivity2Handler(this);
        initHandler();

        // 推送跳转
        String type = getIntent().getStringExtra("redirect_type");
        String content = getIntent().getStringExtra("redirect_val");
        ActivityRouter.route(this, type, content);
    }

    /**
     * Creates one LoadingDialog per activity on first use and returns that same instance on every
     * later call.
     */
    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);

        }
        return loadingDialog;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    private void initHandler() {
        // Message 100 reaches onMessage one second later. The httpManager assignment on the next
        // line completes before that, and the network calls made there depend on it.
        handler.sendEmptyMessageDelayed(100, 1000);
        httpManager = RequestManager.getInstance();
    }

    private void checkForceUpdate() {
        // The optional dialog opens for res.type "1" and the forced one for "2". Any other type, a
        // null model or a null res shows nothing, and errors show the default error.
        httpManager.post(UrlConstants.appVersionPath, null, new ResponseCallback<ForceUpdateResponseModel>() {
            @Override
            public void onSuccess(ForceUpdateResponseModel forceUpdateResponseModel) {
                if (forceUpdateResponseModel != null && forceUpdateResponseModel.res != null) {
                    if ("1".equals(forceUpdateResponseModel.res.type)) {
                        showUpdateDialog(forceUpdateResponseModel, false);
                    } else if ("2".equals(forceUpdateResponseModel.res.type)) {
                        showUpdateDialog(forceUpdateResponseModel, true);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                showDefaultError();
            }
        }).setTag(this);
    }

    private void showUpdateDialog(ForceUpdateResponseModel model, boolean isForce) {
        // A dialog appears only when the response carries a non-empty download value. Mode 2 marks
        // a forced update and mode 1 an optional one.
        if (model != null && model.res != null && !TextUtils.isEmpty(model.res.download)) {
            UpdateDialog updateDialog = new UpdateDialog(this, R.style.mydialog_dialog);
            updateDialog.setCancelable(isForce);
            updateDialog.setUpdateInfo(model);
            updateDialog.setMode(isForce ? 2 : 1);
            updateDialog.setSureText(isForce ? "" : "");
            // show() throws if the activity window is already gone, for example when the response
            // arrives after finishing. The error is printed and no dialog appears.
            try {
                updateDialog.show();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 99 is logged as an analytics event; other results are ignored here.
        if (requestCode == 99) {
            EventLogger.logEvent("", requestCode + "");
        }
    }

    private void postDayLogin() {
        // The request is sent only for logged-in users and has no callback, so its outcome is not
        // handled here.
        if (AppUtils.isUserLoggedIn()) {
            httpManager.post(UrlConstants.accountDayLoginPath, null, null).setTag(this);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        // Message 99 carries a Dialog in obj to dismiss, 100 is the delayed start-up job from
        // initHandler, and 101 switches to tab 3.
        if (msg.what == 99 && msg.obj instanceof Dialog) {
            ((Dialog) msg.obj).dismiss();
        } else if (msg.what == 100) {
            try {
                postDayLogin();
                AppUtils.registerCurrentPushClient();
                // "isMain" becomes true after the first run and is reset only by a double-back
                // exit. The update check therefore runs once per stay on this screen, not on every
                // recreation.
                if (!AppPrefs.getBoolean("isMain")) {
                    checkForceUpdate();// 检查强制升级
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This sits outside the try, so the start-up job is marked done even if a step above
            // throws.
            AppPrefs.setBoolean("isMain", true);
        } else if (msg.what == 101) {
            onTabSelected(3);
        }

    }

    public void onEvent(onChangeHomaTabEvent event) {
        if (event != null) {
            // A non-zero subType is merged into the target tab's arguments under "index" before
            // the switch. For example, tabIndex 1 with subType 2 gives tab 1 the bundle {index=2}.
            if (event.subType != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", event.subType);
                addTabArguments(event.tabIndex, bundle);
            }
            // Events from other screens wait in pendingTabEvent until this activity's fragments
            // resume. A later parked event replaces an earlier one, so only the newest is applied.
            if (event.isFromOther) {
                this.pendingTabEvent = event;
            } else {
                onTabSelected(event.tabIndex);
            }
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Applies and clears at most one parked tab event each time fragments resume.
        if (pendingTabEvent != null) {
            onTabSelected(pendingTabEvent.tabIndex);
            pendingTabEvent = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the stored unread count at once, then asks UserMessageApi to refresh it.
        updateUnreadBadge(AppPrefs.getUserUnreadNum());
        UserMessageApi.getInstance().refreshUnreadCount();//更新角标
        // 初始化推送服务
        PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
        // 注册接受服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
    }

    public void onEvent(UnreadMessageNumChange event) {
        updateUnreadBadge(event.num);
    }

    public void updateUnreadBadge(int num) {
        // The tab-3 badge shows for any positive count; zero or a negative count hides it.
        if (num > 0) {
            tabView.setBadgeVisible(3, true);
        } else {
            tabView.setBadgeVisible(3, false);
        }
    }

    public NotifyBean getNotifyBean() {
        return notifyBean;
    }

    public void clearNotifyBean() {
        notifyBean = null;
    }

    @Override
    public void onTabSelected(int index) {
        // Chooses the analytics tag: indexes 0, 1 and 3 get their own tags, and index 2 keeps
        // TAG_CHANGE_TAB.
        String tagId = TAG_CHANGE_TAB;
        if(0 == index){
            tagId = "shouye";
        }else if(1 == index){
            tagId = "";
        }else if(3 == index){
            tagId = "user";
        }
        MobclickAgent.onEvent(this.getApplicationContext(),tagId);
        // Swaps in the fragment class for this tab together with its stored arguments and keeps
        // the returned fragment. The bar is updated afterwards, so it matches the content.
        currentFragment = FragmentUtils.switchToFragmentWithArgs(getSupportFragmentManager(), R.id.frame_content, currentFragment, tabClasses.get(index),getTabArguments(index));
        tabView.setCurrentTab(index);
    }

    public void setTabBadge(int index, boolean on) {
        tabView.setBadgeVisible(index, on);
    }

    public Bundle getTabArguments(int index) {
        // Returns null when no tab has ever received arguments, or when this tab has none.
        return tabArguments == null ? null : tabArguments[index];
    }

    public void addTabArguments(int index, Bundle bundle) {
        // The array holds four slots, one per entry in tabClasses, so index must be 0 to 3.
        if (tabArguments == null) {
            tabArguments = new Bundle[4];
        }

        // The first bundle for a tab is stored as given, and later ones are merged with putAll, so
        // repeated keys keep the newest value. For example, {index=2} followed by {index=3} leaves
        // index=3.
        if (tabArguments[index] == null) {
            tabArguments[index] = bundle;
        } else {
            tabArguments[index].putAll(bundle);
        }
    }

    public void onEvent(String event) {
        // String events other than "finishMain" are ignored.
        if ("finishMain".equals(event)) {
            finish();
        }
    }

    @Keep
    public static class NotifyBean {
        public String notifyText, tag;
    }

    @Override
    public void onBackPressed() {
        long currentTimeStamp = System.currentTimeMillis();
        // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast; a
        // second press at 11500 ms (gap 1500) exits; at 12500 ms (gap 2500) it shows the toast
        // again and restarts the window.
        if (currentTimeStamp - lastBackPressTime > 2000) {
            CommonUtils.showShortToast(R.string.news_exit_twice_string);
            lastBackPressTime = currentTimeStamp;
        } else {
            // Clearing "isMain" lets the next launch run the forced-update check again.
            AppPrefs.setBoolean("isMain", false);
            EventBus.getDefault().unregister(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check is needed because a double-back exit has already unregistered the activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler != null) {
            // Drops pending dismiss and start-up messages so they do not run against a destroyed
            // activity.
            handler.removeMessages(99);
            handler.removeMessages(100);
        }
    }

    protected void showInstallDialog() {
        // The prompt appears at most once per day and at most as many times as contents has
        // entries. The count and the day are saved only when the dialog is dismissed.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final int installCount = prefs.getInt("com.eduu.bang.install.dialog", 0);
        final int day = prefs.getInt("com.eduu.bang.install.dialog.day", 0);
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Compares against the day-of-year number only, so a prompt already dismissed today
        // returns at once.
        if (day == today) {
            return;
        }
        String[] contents = {
                "选错专业耽误一生 学途通专家为你指点迷津",
                "适合自己才是好志愿！学途通专家志愿指导正在进行中…",
                ""
        };
        // installCount indexes contents, so this bound keeps it in range: counts 0, 1 and 2 show
        // messages 0, 1 and 2, and at 3 the prompt stops. The prompt is also skipped when the
        // package is installed.
        if (installCount < contents.length
                && !App.isPackageInstalled(this, "")) {
            LoadingDialog dialog = new LoadingDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                // The dialog cannot be cancelled by back or an outside touch, so the confirm
                // button's dismiss is what records the new count and today's day.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    prefs.edit().putInt("com.eduu.bang.install.dialog", installCount + 1)
                            .putInt("com.eduu.bang.install.dialog.day", today).apply();
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitleText("");
            dialog.setMessage(contents[installCount])
                    .setCancelText("")
                    .setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(LoadingDialog dialog, int which) {
                            // Launches the package if a launch intent exists; otherwise it opens
                            // the market install. Either way it reports app info and then
                            // dismisses.
                            final PackageManager pm = getPackageManager();
                            Intent launch = pm.getLaunchIntentForPackage("");
                            if (launch != null) {
                                startActivity(launch);
                            } else {
                                App.marketInstall(MainActivity.this, "");
                            }
                            uploadAppInfo();// 统计action
                            dialog.dismiss();
                        }
                    })
                    .setConfirmText("")
                    .show();
        }
    }

    // 上报版本号、系统版本和终端类型
    protected void uploadAppInfo() {
        // The payload holds the app version code, the SDK version string and the fixed channel
        // "Android". The server's result is received and ignored.
        JsonObject json = new JsonObject();
        json.addProperty("version", AppUtils.getAppVersionCode());
        json.addProperty("sysVersion", Build.VERSION.SDK);
        json.addProperty("channel", "Android");
        new AppInteractor.UploadAppInfo()
                .execute(json.toString())
                .subscribe(new BaseSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseGetResult) o);
                    }

                    public void onResult(BaseGetResult result) {
                    }
                });
    }
}
