/*
 * Hosts the FM home fragment under a status-bar spacer, with a music bottom bar that is bound to
 * its service only while the activity is in the foreground. The push flag read from the intent is
 * handed to the fragment and also changes what back does.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.FMHomeFragment;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.FragmentUtils;
import com.jalsaza.universitypie.widget.ViewMusicBottomBar;

public class FMActivity extends BaseLoadActivity {

    private ViewMusicBottomBar musicBottomBar;
    private FMHomeFragment homeFragment;
    public Fragment currentFragment;
    private boolean fromPush;

    @Override
    protected void initData() {
        setShowHeadView(false);
        setImmersive(true);

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_fm;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        fromPush = getIntent().getBooleanExtra("isPush", false);


        View stateView = findViewById(R.id.v_statusbar);
        // Above SDK 18 the spacer is sized to the status bar height to fill the space the
        // immersive layout leaves; on EMUI it is made transparent.
        if (Build.VERSION.SDK_INT > 18) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight());
            stateView.setLayoutParams(params);
        }

        if (AppUtils.getInstance().isEmui()) {//如果是华为的rom的话
            stateView.setBackgroundColor(Color.TRANSPARENT);
        }


        homeFragment = new FMHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPush", fromPush);

        homeFragment.setArguments(bundle);
        // currentFragment is null at this point; the fragment returned here becomes the current
        // one.
        currentFragment = FragmentUtils.switchToBaseFragment(getSupportFragmentManager(), R.id.frame_content, currentFragment, homeFragment, null);


        musicBottomBar = (ViewMusicBottomBar) findViewById(R.id.mViewMusicBottomBar);


    }

    public ViewMusicBottomBar getMusicBottomBar() {
        return musicBottomBar;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bound on resume and unbound on pause, so the bar is attached to the service and
        // refreshed only while visible.
        if (musicBottomBar != null) {
            musicBottomBar.bindService();
            musicBottomBar.refresh();
        }
    }

    @Override
    protected void onPause() {
        if (musicBottomBar != null) {
            musicBottomBar.unbindService();
            musicBottomBar.refresh();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // When started from a push, this opens MainActivity and finishes, so back leads to the
        // main screen instead of only closing this one.
        if (fromPush) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
