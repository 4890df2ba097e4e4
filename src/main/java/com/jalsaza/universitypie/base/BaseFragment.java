/*
 * Base fragment for the app's screens. onCreate caches the host activity and its support fragment
 * manager. onCreateView stores the view built by createContentView, and onActivityCreated then
 * calls initView, so initView always runs against a non-null rootView. onResume and
 * onHiddenChanged both feed onVisibilityChanged, which calls onVisible only when the fragment
 * becomes shown. Teardown cancels requests tagged with this fragment and unregisters it from
 * EventBus. The fragment also offers back-key handling, an empty or no-network overlay placed
 * inside the view with id fl_root, and one reusable progress dialog.
 */
package com.jalsaza.universitypie.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.widget.EmptyView;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseFragment extends Fragment{


    /**
     * Assigned in onCreate, so it is null before that callback and requires the fragment to be
     * attached by then.
     */
    public FragmentActivity activity;

    /**
     * Uses getClass(), so it holds the concrete subclass name, not "BaseFragment".
     */
    protected String className = getClass().getSimpleName();

    public View rootView;

    private ProgressDialog progressDialog;

    protected FragmentManager fragmentManager;

    private EmptyView loadingView ;

    /** 指示加载框的根布局 */
    private ViewGroup rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // This is the activity's manager, not the child manager, so handleBackPressed pops the
        // activity-level back stack.
        fragmentManager = activity.getSupportFragmentManager();
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes every plain startActivity call through the animated variant, so callers get the
        // right-to-left slide without asking.
        startActivityWithAnim(intent, false);
    }

    /**
     * 启动页面并设置切换动画
     */
    public void startActivityWithAnim(Intent intent, boolean shouldFinishCurrent) {
        // overridePendingTransition is called after super.startActivity so it applies to the
        // transition that call starts.
        super.startActivity(intent);
        // The flag only picks the animation pair: true gives the bottom-to-top pair, false the
        // right-to-left pair; this method does not finish the current activity.
        if (shouldFinishCurrent) {
            activity.overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_enter_to_top);
        } else {
            activity.overridePendingTransition(R.anim.activity_come_from_right, R.anim.activity_come_to_left);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because showEmptyState later searches it for fl_root.
        rootView = createContentView();
        return rootView;
    }

    public abstract void initView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onCreateView so subclasses can rely on both rootView and the
        // activity being ready.
        initView();
    }

    public abstract View createContentView();

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden through a transaction still gets onResume; this check keeps onVisible
        // from firing while it is hidden.
        if (!isHidden()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hide() and show() transactions do not call onResume, so this path reports visibility
        // when switching between fragments that way.
        onVisibilityChanged(!hidden);
    }

    /** 页面显示或隐藏时调用 */
    public void onVisibilityChanged(boolean visibility) {
        // A false value is dropped here; subclasses that care about being hidden must override
        // this method.
        if (visibility) {
            onVisible();
        }
    }

    /** 页面显示时调用 */
    public void onVisible() {
    }


    @Override
    public void onDestroy() {
        // Cancels every pending request registered with this fragment as its tag before the
        // fragment goes away.
        RequestManager.getInstance().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration is left to subclasses, so the isRegistered check avoids unregistering a
        // subscriber that never registered; any exception is printed rather than stopping view
        // teardown.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 处理返回键逻辑 */
    protected void handleBackPressed() {
        // Back first closes the soft keyboard; only when none was open does it try
        // popBackStackImmediate(), finishing the activity if that returns false.
        if (!CommonUtils.hideSoftInput(activity.getCurrentFocus())) {
            if (!fragmentManager.popBackStackImmediate())
                activity.finish();
        }
    }

    /** 显示空视图状态 */
    protected void showEmptyState(List data, EmptyView.EmptyViewListener listener) {

        // If the layout has no fl_root, the whole method does nothing.
        View v = rootView.findViewById(R.id.fl_root);

        if (v != null) {
            if (v instanceof RelativeLayout) {
                rootLayout = (ViewGroup) v;
                // Both the RelativeLayout and FrameLayout branches reuse one EmptyView.
                if (loadingView == null) {
                    loadingView = new EmptyView(activity);
                    // The overlay is built once and centered with parameters that match the parent
                    // type; later calls reuse it.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    loadingView.setLayoutParams(lp);
                }
            }
            else if (v instanceof FrameLayout) {
                rootLayout = (ViewGroup) v;
                if (loadingView == null) {
                    loadingView = new EmptyView(activity);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    loadingView.setLayoutParams(lp);
                }
            }
            if (rootLayout != null) {

                // Example: a null list or a list of size 0 shows the overlay, while a list of size
                // 3 removes it.
                if (data == null || data.size() == 0) {

                    loadingView.setListener(listener);
                    // A view may have only one parent, and addView throws if it already has one,
                    // so the overlay is detached first.
                    if (loadingView.getParent() != null)
                        ((ViewGroup) loadingView.getParent()).removeView(loadingView);

                    // The same overlay shows either a no-network state or a plain empty state,
                    // depending on connectivity at call time.
                    if (!AppUtils.isNetworkConnected()) {
                        loadingView.showNoNetwork();
                    } else {
                        loadingView.showEmpty();
                    }
                    // Added last, so it is drawn above the root's other children.
                    rootLayout.addView(loadingView);

                } else {
                    rootLayout.removeView(loadingView);
                }
            }
        }
    }

    /** 隐藏空视图状态 */
    protected void hideEmptyState() {
        // Does nothing until showEmptyState has created the overlay and found a root layout.
        if (loadingView != null) {
            if (rootLayout != null) {
                rootLayout.removeView(loadingView);
            }
        }
    }



    //显示进度条
    public void showProgress(String message) {
        // Outside touches do not close the dialog, but the back key can cancel it.
        showProgressDialog(getContext(), message, false, true);
    }

    //关闭进度条
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * One dialog instance is reused across calls, so the context from the first call is the one it
     * keeps. Its content view is inflated again on every call.
     */
    private void showProgressDialog(Context context, String message, boolean canceledOnTouchOutside, boolean cancelable) {
        // new progress dialog
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, R.style.succinctProgressDialog);
        }
        // set can cancel on touch outside.
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // set cancelable.
        progressDialog.setCancelable(cancelable);
        // set content view.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.succinct_progress_content, null);
        ImageView mPic = (ImageView) view.findViewById(R.id.progress_icon);
        mPic.setImageResource(R.drawable.icon_loading);
        TextView mTv = (TextView) view.findViewById(R.id.progress_message);
        // set message.
        if (TextUtils.isEmpty(message)) {
            mTv.setVisibility(View.VISIBLE);
            mTv.setText(R.string.loading_more_wait);
        } else {
            if (TextUtils.isEmpty(message.trim())) {
                mTv.setVisibility(View.GONE);
            } else {
                mTv.setVisibility(View.VISIBLE);
                mTv.setText(message);
            }
        }
        AnimationUtils mAnimationUtils = new AnimationUtils();
        Animation mAnimation = mAnimationUtils.loadAnimation(context, R.anim.succinct_animation);
        // The animation is started before the view is attached; it runs once the dialog displays
        // it.
        mPic.startAnimation(mAnimation);
        // show dialog.
        progressDialog.show();
        // Set after show(), once the dialog has built its default progress layout, so this custom
        // view replaces that layout.
        progressDialog.setContentView(view, mParams);
    }

}
