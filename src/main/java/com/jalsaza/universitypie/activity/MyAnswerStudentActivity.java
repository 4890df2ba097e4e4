package com.jalsaza.universitypie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.fragment.MyQuestionFragment;
import com.jalsaza.universitypie.fragment.OtherQuestionFragment;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.FragmentUtils;

import java.util.ArrayList;

/** 我的问答 学生版 */
public class MyAnswerStudentActivity extends BaseLoadActivity implements View.OnClickListener {

    private TextView myQuestionTab;
    private TextView otherQuestionTab;
    private View myQuestionLine;
    private View otherQuestionLine;
    private View redDotView;

    /**
     * -1 means no tab selected, so the first selectTab(0) is not skipped.
     */
    private int currentTab = -1;
    private Fragment currentFragment;
    /**
     * The index matches the tab number: 0 is my questions, 1 is other questions.
     */
    private ArrayList<Class> fragmentClasses;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
         public int setContentView() {
        return R.layout.activity_my_answer_student;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的问答");
        View backBtn = actionBars.getLeftImage();
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        myQuestionTab = (TextView) findViewById(R.id.tv_my_question);
        otherQuestionTab = (TextView) findViewById(R.id.tv_other_question);
        myQuestionLine = findViewById(R.id.line_my_question);
        otherQuestionLine = findViewById(R.id.line_other_question);
        redDotView = findViewById(R.id.myMessageReddot);

        fragmentClasses = new ArrayList<Class>();
        fragmentClasses.add(MyQuestionFragment.class);
        fragmentClasses.add(OtherQuestionFragment.class);
        // Must run after fragmentClasses is filled and the tab views are found.
        selectTab(0);

        findViewById(R.id.layout_my_question).setOnClickListener(this);
        findViewById(R.id.layout_other_question).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the red dot follows unread changes made elsewhere.
        if (AppPrefs.getUserUnreadNum() > 0) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotView.setVisibility(View.GONE);
        }
    }

    private void selectTab(int tab) {
        // Selecting the current tab again does nothing, so the fragment is not switched twice.
        if (currentTab != tab) {
            currentTab = tab;
            if (tab == 0) {
                myQuestionTab.setTextColor(getResources().getColor(R.color.text_green));
                myQuestionLine.setVisibility(View.VISIBLE);
                otherQuestionTab.setTextColor(getResources().getColor(R.color.title_text));
                otherQuestionLine.setVisibility(View.GONE);
            } else {
                myQuestionTab.setTextColor(getResources().getColor(R.color.title_text));
                myQuestionLine.setVisibility(View.GONE);
                otherQuestionTab.setTextColor(getResources().getColor(R.color.text_green));
                otherQuestionLine.setVisibility(View.VISIBLE);
            }
            // The returned fragment is kept as the one to switch away from next time.
            currentFragment = FragmentUtils.switchToFragmentWithArgs(getSupportFragmentManager(), R.id.layout_fragment,
                            currentFragment, fragmentClasses.get(tab), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_my_question:
                selectTab(0);
                break;
            case R.id.layout_other_question:
                selectTab(1);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }
}
