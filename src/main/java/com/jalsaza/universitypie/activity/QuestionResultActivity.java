/*
 * Shows the result screen after a set of questions has been answered. initView reads the paper,
 * subject, knowledge-point and type identifiers from the launching Intent, and then showResults
 * reloads the question list from a cache chosen by questionType. showResults also fills in the
 * elapsed time and answered count and attaches the list adapter. The two buttons reopen
 * ForecastTestPointQuestionActivity2, either to practise again or to view every analysis, passing
 * on the same identifiers. When the screen finishes, the cached questions for "qt", "q5" and "qk"
 * sessions are deleted.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.QuestionResultAdapter;
import com.jalsaza.universitypie.cache.Question5Dao;
import com.jalsaza.universitypie.cache.QuestionDao;
import com.jalsaza.universitypie.cache.QuestionProgressDao;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.ListDividerDecoration;

import java.util.List;

/**
 * 答题结果界面：显示用时、作答进度以及题目列表
 */
public class QuestionResultActivity extends BaseLoadActivity implements View.OnClickListener {
    private TextView costTimeText,progressText;
    /**
     * The list received in the "result" extra is replaced in showResults by a cache query, so the
     * displayed rows always come from the cache.
     */
    private List<Question5Bean> resultList;
    private RecyclerView resultRecycler;
    private QuestionResultAdapter resultAdapter;
    /**
     * paperId is only used on the "qt" path, and knowledgePointId only on the other question
     * types.
     */
    private String paperId,questionText,questionType,subjectId,knowledgePointId;
    /**
     * Elapsed time in seconds; it defaults to 0 when the extra is absent, which formatTime renders
     * as "00:00".
     */
    private int commitTime;

    @Override
    protected void initData() {

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_questionresult;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        resultList =getIntent().getParcelableArrayListExtra("result");
        questionText=getIntent().getStringExtra("q5tring");
        commitTime=getIntent().getIntExtra("q5CommitTime",0);
        questionType=getIntent().getStringExtra("qType");
        paperId=getIntent().getStringExtra("paperid");
        subjectId=getIntent().getStringExtra("subjectId");
        knowledgePointId=getIntent().getStringExtra("kid");
        getActionBars().setTitle("结果查看");
        getActionBars().setLeftBack(this);
        getActionBars().setMyBackground2(R.color.white);
        findViewById(R.id.tvPractice).setOnClickListener(this);
        findViewById(R.id.tvAnalysisAll).setOnClickListener(this);
        resultRecycler=(RecyclerView)findViewById(R.id.mRecyclerView);
        // With no item animator, changes to the list are drawn without animation.
        resultRecycler.setItemAnimator(null);
        resultRecycler.setLayoutManager(new MyLinearLayoutManager(this));
        resultRecycler.addItemDecoration(new ListDividerDecoration(
                1, CommonUtils.getColor2(R.color.color_dcdcdc)));
        costTimeText = (TextView) findViewById(R.id.tvCostTime);
        progressText = (TextView) findViewById(R.id.tvProgress);
        // Must run after the views above are looked up, because it writes into costTimeText,
        // progressText and resultRecycler.
        showResults();
    }

    private void showResults(){
        // "qt" reads the questions stored under paperId; every other type reads the shared answer
        // cache.
        if(questionType.equals("qt")){
            resultList= QuestionDao.getInstance().queryQuestions(paperId);
        }else {
            resultList= Question5Dao.getInstance().getAllAnswers();
        }
        costTimeText.setText("共用时"+formatTime(commitTime));
        int answeredCount=0;
        // A null list leaves the count at 0 and progressText unchanged, and the adapter is then
        // given null.
        if(resultList!=null){
            for(Question5Bean bean:resultList){
                if(AppUtils.isQuestionAnswered(bean)){
                    answeredCount++;
                }
            }
        }
        if(resultList!=null){
            // For example, 3 answered out of 10 questions shows "3/10题".
            progressText.setText(String.valueOf(answeredCount)+"/"+resultList.size()+"题");
        }

        resultAdapter=new QuestionResultAdapter(this,questionType,resultList,questionText,paperId,subjectId,knowledgePointId);
        resultRecycler.setAdapter(resultAdapter);
    }

    /**
     * 格式化时间输出
     * @param time 时间 秒
     */
    public String formatTime(int time) {
        String timeString = "00:00";
        if(time<=0){
            timeString="00:00";
        }else if(time/60<60){
            int second=time%60;
            timeString=this.padTwoDigits(time/60)+":"+this.padTwoDigits(second);
        }else if (time/60/60 > 99) {
            timeString = "99:59:59";
        } else {
            int hour=(time/60/60);
            int minute=(time/60%60);
            // This is the same value as time % 60, obtained by subtracting the whole hours and
            // minutes.
            int second=time-(hour*3600+minute*60);
            timeString = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" +padTwoDigits(second);
        }
        return timeString;
    }
    /**
     * 0到9之间的数字前补零
     */
    public String padTwoDigits(int time) {
        if(time<10&&time>=0){
            return "0"+Integer.toString(time);
        }else{
            return time+"";
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            // This is the back button registered through setLeftBack(this) in initView.
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tvPractice:
                // Practising a "qt" paper passes the paperid and qtContinue=true. Other types pass
                // the knowledge point id instead, and both paths start at index 0 with the
                // original qType.
                if(questionType.equals("qt")){
                    intent=new Intent(this, ForecastTestPointQuestionActivity2.class);
                    intent.putExtra("startindex", 0);
                    intent.putExtra("subjectId",subjectId);
                    intent.putExtra("paperid", paperId);
                    intent.putExtra("qType", questionType);
                    intent.putExtra("qtContinue", true);
                    startActivity(intent);
                }else {
                    intent = new Intent(this, ForecastTestPointQuestionActivity2.class);
                    intent.putExtra("startindex", 0);
                    intent.putExtra("kp_id", knowledgePointId);
                    intent.putExtra("subjectId",subjectId);
                    intent.putExtra("qType", questionType);
                    startActivity(intent);
                }
                // This screen is closed after the practice screen starts, whereas the analysis
                // button below keeps it on the back stack.
                onBackPressed();
                break;
            case R.id.tvAnalysisAll:
                // Analysis mode swaps the type to "qtj" for papers or "qj" otherwise. Only the
                // non-paper path also sends qDataType 1 and the question text.
                if(questionType.equals("qt")){
                    intent = new Intent(this, ForecastTestPointQuestionActivity2.class);
                    intent.putExtra("startindex", 0);
                    intent.putExtra("subjectId",subjectId);
                    intent.putExtra("paperid", paperId);
                    intent.putExtra("qType", "qtj");
                    startActivity(intent);
                }else {
                    intent = new Intent(this, ForecastTestPointQuestionActivity2.class);
                    intent.putExtra("startindex", 0);
                    intent.putExtra("kp_id", knowledgePointId);
                    intent.putExtra("subjectId",subjectId);
                    intent.putExtra("qType", "qj");
                    intent.putExtra("qDataType",1 );
                    intent.putExtra("q5tring",questionText );
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        //删除这部分缓存题
        if(questionType.equals("q5")||questionType.equals("qk")){
            Question5Dao.getInstance().clearAnswers();
        }else if(questionType.equals("qt")){
            QuestionDao.getInstance().deleteByPaperId(paperId);
            QuestionProgressDao.getInstance().deleteByPaperId(paperId);
        }
    }


}
