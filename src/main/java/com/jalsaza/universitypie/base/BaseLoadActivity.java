/*
 * Builds each screen inside a RelativeLayout root that holds the subclass's inflated layout and
 * then an optional header, either the default ActionBars or an inflated custom layout. The content
 * goes below the header unless overlay is requested. Subclasses set their flags in initData, which
 * runs before the root is assembled, and look up their views in initView, which runs after the
 * root is attached. On top of that root it lazily adds a loading animation and an empty or
 * no-network view, and it keeps one reusable progress dialog. Lifecycle overrides stop and restart
 * the loading animation and unregister from EventBus on destroy.
 */
package com.jalsaza.universitypie.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.ActivityStack;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.EmptyView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 带有加载图片的基类界面
 *
 */
public abstract class BaseLoadActivity extends BaseActivity {
    /**
     * Holds content, header, loading image and empty view; children added later draw above those
     * added earlier.
     */
    protected RelativeLayout rootLayout;
    protected ActionBars actionBars;
    /**
     * 加载数据进度条对话框
     */
    private ProgressDialog progressDialog;

    private AnimationDrawable loadingDrawable;

    /**
     * The last requested loading state, kept so onResume can restart the animation that onStop
     * stopped.
     */
    private boolean loading;

    private ImageView loadingImage;

    /**
     * Defaults to true; set it in initData to build the screen without any header.
     */
    private boolean showHeadView = true;

    /**
     * 0 selects the default ActionBars header; any other value is treated as a layout resource and
     * inflated as the header.
     */
    private int customHeadLayoutId;
    private View customHeadView;

    /**
     * When true, the content fills the root from the top and the header is drawn over it instead
     * of above it.
     */
    private boolean overLayActionBar;
    /**
     * 是否使用沉浸式，默认不开启
     */
    protected boolean immersive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        super.onCreate(savedInstanceState);
        setOverrideExitAniamtion(false);//不重写退出方向的效果
        // Runs before the layout is built because the flags read below (immersive,
        // overLayActionBar, showHeadView, customHeadLayoutId) are set here by subclasses.
        initData();
        rootLayout = new RelativeLayout(BaseLoadActivity.this);

        if (immersive) {
            //将activity独立加入栈中,
            ActivityStack.getInstance().addActivity(this);
        }

        // Content is added before the header, so the header, added second, draws on top of it when
        // the two overlap.
        rootLayout.addView(this.setContentView2(), createContentParams(overLayActionBar ? false : true));

        if (showHeadView) {
            if (customHeadLayoutId == 0) {
                // 标题栏
                actionBars = new ActionBars(getApplicationContext());
                // This id is the anchor for the RelativeLayout.BELOW rule in createContentParams.
                actionBars.setId(R.id.headview_id);
                if (immersive) {
                    actionBars.adjustStatusBarHeight();
                }
                rootLayout.addView(actionBars);
            } else {
                //自定义
                customHeadView = LayoutInflater.from(getApplicationContext()).inflate(customHeadLayoutId, rootLayout, false);
                rootLayout.addView(customHeadView);
            }
        }
        // Attaches the assembled root; initView runs only after this, so subclasses can find their
        // views there.
        super.setContentView(rootLayout);
        initView(savedInstanceState);
    }

    /**
     * With isPull true the rectangle starts below the header: for the default header through a
     * BELOW rule on headview_id, for a custom header through a 50dp top margin, plus the status
     * bar height on API 19 and above when immersive. With false it is a full-size rectangle with
     * no offset.
     */
    private RelativeLayout.LayoutParams createContentParams(boolean isPull) {
        //内容
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (isPull) {
            // 默认head栏
            if (customHeadLayoutId == 0) {
                contentLayoutParams.addRule(RelativeLayout.BELOW, R.id.headview_id);    //位于标题栏下方
            } else {
                // 自定义head栏
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && immersive) {
                    // 4.4以上 沉浸式 需要加入状态栏高度
                    contentLayoutParams.setMargins(0, AppUtils.dpToPx(50.0F) + AppUtils.getStatusBarHeight(), 0, 0);
                } else {
                    contentLayoutParams.setMargins(0, AppUtils.dpToPx(50.0F), 0, 0);
                }
            }

        }
        return contentLayoutParams;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void setShowHeadView(boolean showHeadView) {
        this.showHeadView = showHeadView;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    /**
     * 设置是否把actionbar放在内容上面，
     */
    public void setOverLayActionBar(boolean overLayActionBar) {
        this.overLayActionBar = overLayActionBar;
    }

    /**
     * 自定义head栏
     */
    protected void setCustomHeadLayoutId(int customHeadLayoutId) {
        this.customHeadLayoutId = customHeadLayoutId;
    }

    public View getCustomHeadView() {
        return customHeadView;
    }

    protected void setRootBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    /**
     * Inflates the resource id returned by setContentView() with no parent, so the LayoutParams
     * from createContentParams decide its size.
     */
    public View setContentView2() {
        return View.inflate(this, setContentView(), null);
    }

    protected abstract int setContentView();

    protected abstract void initData();

    public abstract void initView(Bundle savedInstanceState);

    private EmptyView emptyView;

    /**
     * A null or empty list shows the empty view centered in the root, in its no-network state when
     * the device is offline; a non-empty list removes it. The view is created once and then
     * reused.
     */
    protected void updateEmptyView(List list, EmptyView.EmptyViewListener listener) {
        if (null == emptyView) {
            emptyView = new EmptyView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            emptyView.setLayoutParams(layoutParams);
        }
        if (null == list || list.size() == 0) {
            emptyView.setListener(listener);
            // Detached first because a view can have only one parent; adding it again also puts it
            // above the children added since.
            if (null != emptyView.getParent())
                ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            if (!AppUtils.isNetworkConnected()) {
                emptyView.showNoNetwork();
            } else {
                emptyView.showEmpty();
            }
            rootLayout.addView(emptyView);
        } else {
            rootLayout.removeView(emptyView);
        }
    }

    protected void removeEmptyView() {
        if (null != emptyView) {
            rootLayout.removeView(emptyView);
        }
    }

    protected ActionBars getActionBars() {
        return actionBars;
    }

    /**
     * 创建加载图片
     */
    private void createLoadingImage() {
        // Created once; createContentParams(true) keeps it below the header, so it covers only the
        // content area.
        if (null == loadingImage) {

            loadingImage = new ImageView(this);
            loadingImage.setBackgroundColor(CommonUtils.getColor2(R.color.loading_bg));
            loadingImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            loadingImage.setImageResource(R.drawable.tip_status_animation);
            rootLayout.addView(loadingImage, createContentParams(true));
        }
    }

    /**
     * 判断是否处于正在加载
     */
    public boolean isLoading() {
        // True only when the animation exists, is running and its image is visible, so it is false
        // before the first setLoading(true).
        return loadingDrawable != null && loadingDrawable.isRunning()
                && loadingImage.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置正在加载，默认加载满全屏
     *
     * @param loading
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            // Skipped when the animation is already running, so repeated calls do not restart it.
            if (!isLoading()) {
                createLoadingImage();
                loadingImage.setVisibility(View.VISIBLE);
                // The image resource has to be an AnimationDrawable for this cast to succeed.
                loadingDrawable = (AnimationDrawable) loadingImage.getDrawable();
                if (null != loadingDrawable && !loadingDrawable.isRunning()) {
                    loadingDrawable.start();
                }
            }
        } else {
            if (null != loadingImage
                    && loadingImage.getVisibility() == View.VISIBLE) {
                if (isLoading()) {
                    loadingDrawable.stop();
                }
                // GONE hides the loading image and also frees its space, which shows the content
                // again.
                loadingImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置正在加载
     *
     * @param loading
     */
    public void setLoadingTranslate(boolean loading) {
        // The transparent background remains for later setLoading calls, because
        // createLoadingImage sets loading_bg only when it first creates the image.
        if (loading) {
            createLoadingImage();
            // 加载内容区，透明
            loadingImage.setBackgroundColor(Color.TRANSPARENT);
        }
        setLoading(loading);
    }


    public void showDialog() {
        showDialog("");
    }

    public void showDialog(String message) {
        // Not cancelled by a touch outside the dialog, but the back key can cancel it.
        showProgressDialog(this, message, false, true);
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示progressdialog
     */
    private void showProgressDialog(Context mContext, String message,
                                    boolean canceledOnTouchOutside, boolean cancelable) {
        // One dialog is reused; each call inflates fresh content and restarts the icon animation.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext,
                    R.style.succinctProgressDialog);
        }
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.setCancelable(cancelable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.succinct_progress_content, null);
        ImageView progressIcon = (ImageView) view
                .findViewById(R.id.progress_icon);
        progressIcon.setImageResource(R.drawable.icon_loading);
        TextView progressMessage = (TextView) view
                .findViewById(R.id.progress_message);
        // Null or "" shows the default loading_more_wait text, a blank message such as "  " hides
        // the text, and any other message is shown as given; showDialog() passes "" and so gets
        // the default text.
        if (TextUtils.isEmpty(message)) {
            progressMessage.setVisibility(View.VISIBLE);
            progressMessage.setText(R.string.loading_more_wait);
        } else {
            if (TextUtils.isEmpty(message.trim())) {
                progressMessage.setVisibility(View.GONE);
            } else {
                progressMessage.setVisibility(View.VISIBLE);
                progressMessage.setText(message);
            }
        }
        AnimationUtils animationUtils = new AnimationUtils();
        Animation progressAnimation = animationUtils.loadAnimation(mContext,
                R.anim.succinct_animation);
        progressIcon.startAnimation(progressAnimation);
        progressDialog.show();
        // Set after show(), once the dialog has built its own layout, so this content replaces
        // that layout.
        progressDialog.setContentView(view, params);

    }

    @Override
    protected void onResume() {
        super.onResume();

        /**友盟数据统计*/
        MobclickAgent.onResume(this.getApplicationContext());

        // Restarts the animation that onStop stopped if loading is still requested.
        if (loading && null != loadingDrawable) {
            loadingDrawable.start();
        }

    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop so the animation does not keep running while the activity is
        // off screen.
        if (isLoading()) {
            loadingDrawable.stop();
        }
        super.onStop();
        RequestManager.getInstance().cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Checking registration first avoids unregistering a subscriber that was never
            // registered; any other failure is only printed.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
