/*
 * Shows a two-tab teacher screen whose content area, fl_root_content, holds one fragment at a
 * time: MyTeacherFragment2 for the rl_my_teacher tab, which is shown first, and MyTeacherFragment
 * for the ll_my_focus_teacher tab. Tapping a tab swaps which underline view is visible. It then
 * passes the fragment held in currentFragment to FragmentUtils, together with the class to show,
 * and stores what comes back. updateUnreadBadge can be called from outside to refresh the count
 * badge, and it needs bindViews to have run first.
 */
package com.jalsaza.universitypie.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.MyTeacherFragment;
import com.jalsaza.universitypie.fragment.MyTeacherFragment2;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.FragmentUtils;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;

public class MyTeacherActivity extends BaseLoadActivity implements View.OnClickListener {

    /**
     * The fragment last returned by FragmentUtils.switchToFragment; it is passed back in on each
     * later switch.
     */
    private Fragment currentFragment;

    @Override
    protected void initData() {
        setImmersive(true);
        setCustomHeadLayoutId(R.layout.item_head_teacher);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_my_teachers;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bindViews();
        // null is passed as the current fragment because the container holds nothing yet on first
        // creation.
        currentFragment = FragmentUtils.switchToFragment(getSupportFragmentManager(),
                R.id.fl_root_content, null, MyTeacherFragment2.class);
    }

    private void bindViews() {
        findViewById(R.id.left_button).setOnClickListener(this);
        View statusBar = findViewById(R.id.user_statusBar);
        // On EMUI devices the status bar placeholder gets colour 0, which is fully transparent.
        if (AppUtils.getInstance().isEmui()) statusBar.setBackgroundColor(0);
        // From API 19 up, the placeholder is sized to the real status bar height; -1 makes its
        // width MATCH_PARENT.
        if (Build.VERSION.SDK_INT > 18)
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(-1, AppUtils.getStatusBarHeight()));
        myTeacherView = findViewById(R.id.v_my_teacher);
        myFocusTeacherView = findViewById(R.id.v_myfouce_teacher);
        attentionIconView = (TextView) findViewById(R.id.v_attention_icon);
        findViewById(R.id.rl_my_teacher).setOnClickListener(this);
        findViewById(R.id.ll_my_focus_teacher).setOnClickListener(this);
    }

    private View myTeacherView;
    private View myFocusTeacherView;
    private TextView attentionIconView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.rl_my_teacher:
                // The visibility check makes a tap on the tab that is already selected do nothing,
                // so the same fragment is not switched in again.
                if (myTeacherView.getVisibility() != View.VISIBLE) {
                    myTeacherView.setVisibility(View.VISIBLE);
                    myFocusTeacherView.setVisibility(View.INVISIBLE);
                    currentFragment = FragmentUtils.switchToFragment(getSupportFragmentManager(),
                            R.id.fl_root_content, currentFragment, MyTeacherFragment2.class);
                }
                break;
            case R.id.ll_my_focus_teacher:
                if (myFocusTeacherView.getVisibility() != View.VISIBLE) {
                    myFocusTeacherView.setVisibility(View.VISIBLE);
                    myTeacherView.setVisibility(View.INVISIBLE);
                    currentFragment = FragmentUtils.switchToFragment(getSupportFragmentManager(),
                            R.id.fl_root_content, currentFragment, MyTeacherFragment.class);
                }
                break;
        }
    }

    /**
     * A count above 99 shows "99+" (150 shows "99+"), 1 to 99 shows the number itself, and 0 or
     * less hides the badge with INVISIBLE, which keeps its space in the layout.
     */
    public void updateUnreadBadge() {
        int count = UnreadCounter.getUnreadCount(true);
        if (count > 99) {
            attentionIconView.setVisibility(View.VISIBLE);
            attentionIconView.setText("99+");
        } else if (count > 0) {
            attentionIconView.setVisibility(View.VISIBLE);
            attentionIconView.setText(count + "");
        } else {
            attentionIconView.setVisibility(View.INVISIBLE);
        }
    }
}
