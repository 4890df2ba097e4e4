/*
 * Base activity that sends every start through one method, so each launch gets a right-to-left
 * slide or a bottom-to-top transition, and each back press that leaves the activity gets the
 * matching exit animation. Back presses first pop the support fragment back stack and finish only
 * when it is empty. Pausing hides the soft keyboard and reports to MobclickAgent, and stopping
 * cancels requests registered under this activity. The nested handler passes Messages to onMessage
 * without keeping the activity alive.
 */
package com.jalsaza.universitypie.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.swipeactivity.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends SwipeBackActivity {

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode, false);
    }

    /**
     * 重写跳转方法,修改跳转动画
     */
    public void startActivityForResult(Intent intent, int requestCode, boolean isGoToTopFirst) {
        super.startActivityForResult(intent, requestCode);
        // overridePendingTransition follows the start call so it applies to this launch; true
        // picks the bottom-to-top pair and false the right-to-left pair.
        if (isGoToTopFirst) {
            this.overridePendingTransition(R.anim.activity_enter_from_bottom,
                    R.anim.activity_enter_to_top);// 从下到顶动画效果
        } else {
            this.overridePendingTransition(R.anim.activity_come_from_right,
                    R.anim.activity_come_to_left);// 从右到左动画效果
        }
    }

    /**
     * BaseActivityHandler calls this on the handler's thread; the default does nothing, and
     * subclasses override it to react to messages.
     */
    protected void onMessage(Message msg) {
    }

    @Override
    public void onBackPressed() {
        onBackPressed(false);
    }

    public void onBackPressed(boolean isBackToTopFirst) {
        // popBackStackImmediate returns false when there is no fragment entry to pop, and only
        // then does the activity finish; the exit animation comes after finish() so it applies to
        // this close.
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
        // A request code of -1 means no result is expected, so this acts as a plain start but
        // still gets the slide animation.
        startActivityForResult(intent, -1, false);
    }

    public void startActivity(Intent intent, boolean isUpDown) {
        startActivityForResult(intent, -1, isUpDown);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonUtils.hideSoftInput(getCurrentFocus());
        /**友盟数据统计*/
        MobclickAgent.onPause(this.getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**友盟数据统计*/
        MobclickAgent.onResume(this.getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on destroy, so requests tied to this activity are dropped
        // whenever it leaves the screen.
        RequestManager.getInstance().cancelAll(this);
    }

    /**
     * The activity is held weakly, so a queued message does not keep a closed activity in memory;
     * messages that arrive after it is collected or while it is finishing are dropped.
     */
    public static class BaseActivityHandler extends Handler {
        WeakReference<? extends BaseActivity> activityRef;

        public BaseActivityHandler(BaseActivity baseActivity) {
            this.activityRef = new WeakReference<BaseActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onMessage(msg);
            }
        }

    }
}
