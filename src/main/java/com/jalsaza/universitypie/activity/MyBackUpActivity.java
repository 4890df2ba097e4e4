/*
 * A menu screen whose rows each open a different saved-items screen. initView sends the back
 * control and every row to onClick, which starts the matching activity. Three rows also log an
 * analytics event before they navigate.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.umeng.analytics.MobclickAgent;

public class MyBackUpActivity extends BaseLoadActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_my_backups;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的收藏");
        actionBars.setLeftBack(this);
        findViewById(R.id.ll_my_univers).setOnClickListener(this);
        findViewById(R.id.ll_my_majors).setOnClickListener(this);
        findViewById(R.id.ll_my_volunteers).setOnClickListener(this);
        findViewById(R.id.ll_my_godquestions).setOnClickListener(this);
        findViewById(R.id.ll_my_fm).setOnClickListener(this);
        findViewById(R.id.ll_my_zuowen).setOnClickListener(this);
        findViewById(R.id.ll_my_class).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id without a case here does nothing.
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.ll_my_univers:
                MobclickAgent.onEvent(getApplicationContext(), "my_uni");
                startActivity(new Intent(this, MySchoolListActivity.class));
                break;
            case R.id.ll_my_majors:
                startActivity(new Intent(this, UserMyMajorActivity.class));
                break;
            case R.id.ll_my_volunteers:
                MobclickAgent.onEvent(getApplicationContext(), "my_medal");
                startActivity(new Intent(this, MyVolunteerActivity.class));
                break;
            case R.id.ll_my_godquestions:
                MobclickAgent.onEvent(getApplicationContext(), "my_exercise");
                startActivity(new Intent(this, ForecastMyQuestionActivity.class));
                break;
            case R.id.ll_my_fm:
                startActivity(new Intent(this, FMMyActivity.class));
                break;
            case R.id.ll_my_zuowen:
                startActivity(new Intent(this, ZuoWenCollsActivity.class));
                break;
            case R.id.ll_my_class:
                // The group list is the only row that sends an extra, with type set to 1.
                startActivity(new Intent(this, XiaozuListActivity.class)
                        .putExtra("type", 1));
                break;

        }
    }
}
