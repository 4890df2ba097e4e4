/*
 * Shows two rank tabs, each a TikuRankFragment in the same container; the first has no arguments
 * and the second gets type 1. initView adds only the first fragment; the second is added on the
 * first switch to tab two, and after that the tabs just show one fragment and hide the other. Each
 * tab view's selected state records which tab is visible and guards against redundant
 * transactions.
 */
package com.jalsaza.universitypie.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.TikuRankFragment;
import com.jalsaza.universitypie.utils.AppUtils;

/**
 * 题库排行
 */
public class TiKuRankActivity extends BaseLoadActivity implements View.OnClickListener {
    //第一个排行标签
    private View tabTops1;
    //第二个排行标签
    private View tabTops2;
    //第一个排行Fragment
    private TikuRankFragment firstFragment;
    //第二个排行Fragment
    private TikuRankFragment secondFragment;
    //第二个Fragment是否尚未添加
    private boolean firstTabShown = true;

    @Override
    protected void initData() {
        setImmersive(true);
        setShowHeadView(false);

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_tops;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findViewById(R.id.left_button).setOnClickListener(this);
        View statusBar = findViewById(R.id.v_statusbar);
        // Above API 18 the spacer is sized to the status bar height from AppUtils; older versions
        // keep the size from the layout.
        if (Build.VERSION.SDK_INT > 18) {
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight()));
        }

        tabTops1 = findViewById(R.id.tv_tiku_tops01);
        // Tab one starts selected, matching the only fragment added below.
        tabTops1.setSelected(true);

        tabTops2 = findViewById(R.id.tv_tiku_tops02);

        tabTops1.setOnClickListener(this);
        tabTops2.setOnClickListener(this);
        firstFragment = new TikuRankFragment();
        secondFragment = new TikuRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        // Only the second fragment gets arguments, type 1; the first is created without any.
        secondFragment.setArguments(bundle);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // After a recreate the system has restored the old fragments; they go, so only the new first tab shows
        for (Fragment restored : manager.getFragments()) {
            transaction.remove(restored);
        }
        transaction.add(R.id.fl_root_content, firstFragment).show(firstFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tv_tiku_tops01:
                // An already selected tab means its fragment is already showing, so nothing is
                // committed.
                if (!tabTops1.isSelected()) {
                    tabTops1.setSelected(true);
                    tabTops2.setSelected(false);
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.show(firstFragment).hide(secondFragment).commit();
                }
                break;
            case R.id.tv_tiku_tops02:
                if (!tabTops2.isSelected()) {
                    tabTops1.setSelected(false);
                    tabTops2.setSelected(true);

                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // firstTabShown stays true until the second fragment has been added once; a
                    // second add of the same fragment would fail, so later switches use show
                    // instead.
                    if (firstTabShown) {
                        transaction.add(R.id.fl_root_content, secondFragment).hide(firstFragment).commit();
                    } else {
                        transaction.show(secondFragment).hide(firstFragment).commit();
                    }
                    firstTabShown = false;
                }
                break;
            default:
                break;
        }
    }
}
