/*
 * Shows the user's followed schools and majors as two tabs over one fragment container. Each tab
 * handler recolours both labels, shows only its own underline, and asks FragmentUtils to switch
 * the container to its fragment class. The fragment returned is kept in currentFragment and passed
 * back on the next switch. The school tab is opened when the view is built.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.MajorListFragment;
import com.jalsaza.universitypie.fragment.SchoolListFragment;
import com.jalsaza.universitypie.utils.FragmentUtils;

public class MyAttentionActivity extends BaseLoadActivity implements View.OnClickListener {

    private TextView schoolText, majorText;
    private View schoolLine, majorLine;
    /**
     * Fragment currently in R.id.layout_fragment, given to FragmentUtils as the one being
     * replaced; it is null before the first switch.
     */
    private Fragment currentFragment;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_my_attention;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的关注");
        actionBars.setLeftBackImage(this);
        schoolText = (TextView) findViewById(R.id.tv_attention_school);
        majorText = (TextView) findViewById(R.id.tv_attention_major);
        schoolLine = findViewById(R.id.line_attention_school);
        majorLine = findViewById(R.id.line_attention_major);
        findViewById(R.id.layout_attention_school).setOnClickListener(this);
        findViewById(R.id.layout_attention_major).setOnClickListener(this);
        showSchoolTab();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.layout_attention_school:
                showSchoolTab();
                break;
            case R.id.layout_attention_major:
                showMajorTab();
                break;
        }
    }

    private void showSchoolTab() {
        schoolText.setTextColor(getResources().getColor(R.color.text_green));
        majorText.setTextColor(getResources().getColor(R.color.color_666666));
        schoolLine.setVisibility(View.VISIBLE);
        majorLine.setVisibility(View.GONE);
        // Neither list fragment receives arguments.
        currentFragment = FragmentUtils.switchToFragmentWithArgs(getSupportFragmentManager(), R.id.layout_fragment, currentFragment, SchoolListFragment.class, null);
    }

    private void showMajorTab() {
        schoolText.setTextColor(getResources().getColor(R.color.color_666666));
        majorText.setTextColor(getResources().getColor(R.color.text_green));
        schoolLine.setVisibility(View.GONE);
        majorLine.setVisibility(View.VISIBLE);
        currentFragment = FragmentUtils.switchToFragmentWithArgs(getSupportFragmentManager(), R.id.layout_fragment, currentFragment, MajorListFragment.class, null);
    }
}
