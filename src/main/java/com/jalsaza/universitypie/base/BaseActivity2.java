/*
 * FragmentActivity base with the same launch and back animations, keyboard hiding, analytics calls
 * and request cancelling as the swipe-back base, but with the animated start named
 * startActivityWithAnim and the animated close named finishWithAnim. Both startActivity and
 * startActivityForResult go through startActivityWithAnim, so each launch slides right-to-left
 * unless isUpDown is set. Subclasses also get visibility helpers and a weakly held Handler that
 * forwards messages to onMessage.
 */
package com.jalsaza.universitypie.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity2 extends FragmentActivity {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityWithAnim(intent, requestCode, false);
    }

    /**
     * 重写跳转方法,修改跳转动画
     */
    public void startActivityWithAnim(Intent intent, int requestCode, boolean isUpDown) {
        super.startActivityForResult(intent, requestCode);
        // The transition is set right after the start call so it applies to this launch; true
        // gives bottom-to-top and false gives right-to-left.
        if (isUpDown) {
            this.overridePendingTransition(R.anim.activity_enter_from_bottom,
                    R.anim.activity_enter_to_top);// 从下到顶动画效果
        } else {
            this.overridePendingTransition(R.anim.activity_come_from_right,
                    R.anim.activity_come_to_left);// 从右到左动画效果
        }
    }

    /**
     * BaseActivity2Handler calls this only while the activity is alive and not finishing; the
     * default ignores the message.
     */
    protected void onMessage(Message msg) {
    }

    @Override
    public void onBackPressed() {
        finishWithAnim(false);
    }

    public void finishWithAnim(boolean isBackToTopFirst) {
        // The activity closes only when the support fragment back stack has nothing to pop;
        // otherwise the back press just removes the top fragment and no animation is set.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
            if (isBackToTopFirst) {
                this.overridePendingTransition(R.anim.activity_out_from_top,
                        R.anim.activity_out_to_bottom);
            } else {
                this.overridePendingTransition(R.anim.activity_back_from_left,
                        R.anim.activity_back_to_right); // 右跳转左动画效果
            }
        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Request code -1 means no result is wanted, so this is a plain launch with the
        // right-to-left slide.
        startActivityWithAnim(intent, -1, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**友盟数据统计*/
        MobclickAgent.onPause(this.getApplicationContext());
        CommonUtils.hideSoftInput(getCurrentFocus());
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**友盟数据统计*/
        MobclickAgent.onResume(this);


    }

    /**
     * Visibility is only written when it would change; hideView uses GONE, so a hidden view also
     * stops taking layout space.
     */
    protected void showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Requests registered under this activity are cancelled each time it stops, not only when
        // it is destroyed.
        RequestManager.getInstance().cancelAll(this);
    }

    /**
     * handler语法糖
     */
    public static class BaseActivity2Handler extends Handler {
        /**
         * Weak so that a pending message does not keep a closed activity in memory.
         */
        WeakReference<? extends BaseActivity2> activityRef;

        public BaseActivity2Handler(BaseActivity2 baseActivity) {
            this.activityRef = new WeakReference<BaseActivity2>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity2 activity = this.activityRef.get();
            // Messages that arrive after the activity is collected or while it is finishing are
            // dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.onMessage(msg);
            }
        }

    }
}
