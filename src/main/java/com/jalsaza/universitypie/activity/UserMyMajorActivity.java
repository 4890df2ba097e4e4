/*
 * Screen listing the majors the user follows: it sets the title and back image, then fills
 * R.id.layout_fragment with MajorListFragment through FragmentUtils.
 */
package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.MajorListFragment;
import com.jalsaza.universitypie.utils.FragmentUtils;

/**
 * 我关注的专业
 */
public class UserMyMajorActivity extends BaseLoadActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_user_mymajor;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我关注的专业");
        actionBars.setLeftBackImage(this);
        FragmentUtils.switchToFragment(getSupportFragmentManager(), R.id.layout_fragment, null, MajorListFragment.class);
    }

    @Override
    public void onClick(View v) {
        // Only the left back image is handled; any other view reaching here is ignored.
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }
}
