/*
 * Shows two ranking lists behind two tab TextViews in a header-less screen. Tapping a tab updates
 * the selected state and text colours of both tabs, then asks FragmentUtils to show
 * HongRenFragment or PeriodRankFragment in R.id.vpGoodPostContent. The switch returns the fragment
 * now shown, which is stored in currentFragment and passed back on the next switch. The left tab
 * and HongRenFragment are active at start, and a lazily built LoadingDialog is shared through
 * getLoadingDialog.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.HongRenFragment;
import com.jalsaza.universitypie.fragment.PeriodRankFragment;
import com.jalsaza.universitypie.utils.FragmentUtils;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;

import java.util.ArrayList;

public class UserRankingListActivity extends BaseLoadActivity implements View.OnClickListener {

    private ArrayList<BaseFragment> fragments;
    private TextView goodRankingTab;
    private TextView postRankingTab;
    private View cancelButton;
    /**
     * Starts as null, so the first switch in setupFragments has no fragment to leave.
     */
    private Fragment currentFragment;
    private LoadingDialog dialog;

    @Override
    protected void initData() {
        setShowHeadView(false);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        cancelButton = findViewById(R.id.btCancel);
        goodRankingTab = (TextView) findViewById(R.id.tvGoodRankingName);
        postRankingTab = (TextView) findViewById(R.id.tvPostRankingName);
        // Matches the initial HongRenFragment that setupFragments shows.
        goodRankingTab.setSelected(true);
        bindListeners();
        setupFragments();
    }

    private void setupFragments() {
        fragments = new ArrayList<>();
        fragments.add(new HongRenFragment());
        fragments.add(new PeriodRankFragment());
        currentFragment = FragmentUtils.switchToFragmentWithArgs(getSupportFragmentManager(), R.id.vpGoodPostContent, currentFragment, HongRenFragment.class, null);
    }

    /**
     * Built on first request and reused afterwards, so every caller shares one dialog.
     */
    public LoadingDialog getLoadingDialog() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        return dialog;
    }

    private void bindListeners() {
        this.cancelButton.setOnClickListener(this);
        this.goodRankingTab.setOnClickListener(this);
        this.postRankingTab.setOnClickListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_rankinglist;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btCancel:
                onBackPressed();
                break;
            case R.id.tvGoodRankingName:
                goodRankingTab.setSelected(true);
                postRankingTab.setSelected(false);
                // The selected tab gets colour -1 and the other gets -12007177. The right-tab
                // branch swaps the same pair the other way.
                goodRankingTab.setTextColor(-1);
                postRankingTab.setTextColor(-12007177);
                currentFragment = FragmentUtils.switchToFragmentWithArgs(getSupportFragmentManager(), R.id.vpGoodPostContent, currentFragment, HongRenFragment.class, null);
                break;
            case R.id.tvPostRankingName:
                postRankingTab.setSelected(true);
                goodRankingTab.setSelected(false);
                postRankingTab.setBackgroundResource(R.drawable.rankingborder_right_selected);
                postRankingTab.setTextColor(-1);
                goodRankingTab.setTextColor(-12007177);
                currentFragment = FragmentUtils.switchToFragmentWithArgs(getSupportFragmentManager(), R.id.vpGoodPostContent, currentFragment, PeriodRankFragment.class, null);
                break;
        }
    }

}
