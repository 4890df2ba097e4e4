/*
 * Exercises the answer-result screen in two modes. In the knowledge-point quiz mode ("q5"),
 * answers live in Question5Dao. In the paper mode ("qt"), questions and progress live in
 * QuestionDao and QuestionProgressDao, keyed by paper id. Each test seeds the stores, opens the
 * screen and waits for the result list to lay out. It then checks the elapsed-time and progress
 * labels, each row's verdict, the intent each row or button starts, and which stored data is
 * removed when the screen is left.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.cache.Question5Dao;
import com.jalsaza.universitypie.cache.QuestionDao;
import com.jalsaza.universitypie.cache.QuestionProgressDao;
import com.jalsaza.universitypie.model.interfaceModel.ForecastPaperResponseModelNet;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoResponseModelNet;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionResultActivityTest {

    /**
     * Shares the question fixture of the analysis-screen test, so both screens read the same
     * questions.
     */
    private static final String QUESTIONS = ForecastTestPointQuestionActivity2Test.QUESTIONS;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    private QuestionResultActivity open(Intent intent) {
        QuestionResultActivity activity = Robolectric.buildActivity(QuestionResultActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        // Rows are bound only after layout, so the list is empty right after setup. Tests read
        // children only after this wait.
        ApiStub.idleUntil(() -> list.getChildCount() > 0);
        return activity;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pointResultShowsEachQuestionAndLeadsToItsAnalysis() {
        // The parsed questions are stored first so that updateAnswer has an entry to mark.
        Question5Dao.getInstance().saveAnswers(RequestManager.getInstance()
                .fromJson(QUESTIONS, ForecastQuestionInfoResponseModelNet.class).res);
        Question5Dao.getInstance().updateAnswer("q1", "A");
        // q5CommitTime is in seconds: 125 is 2 min 5 s, shown as "02:05" with no hour part.
        QuestionResultActivity activity = open(new Intent().putExtra("q5tring", QUESTIONS).putExtra("q5CommitTime", 125)
                .putExtra("qType", "q5").putExtra("kid", "k1").putExtra("subjectId", "2"));

        assertEquals("共用时02:05", text(activity.findViewById(R.id.tvCostTime), R.id.tvCostTime));
        // One of the two questions has an answer, giving "1/2题".
        assertEquals("1/2题", text(activity.findViewById(R.id.tvProgress), R.id.tvProgress));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        // q1 was answered "A", which the fixture counts as correct. q2 has no answer.
        assertEquals("正确", text(list.getChildAt(0), R.id.tv_question_result));
        assertEquals("第2题", text(list.getChildAt(1), R.id.tv_question_number));
        assertEquals("未作答", text(list.getChildAt(1), R.id.tv_question_result));

        // Row index 1 is the second question. The analysis therefore opens at startindex 1 in "qj"
        // mode, the analysis counterpart of "q5", carrying the same question JSON.
        list.getChildAt(1).performClick();
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), analysis.getComponent().getClassName());
        assertEquals("qj", analysis.getStringExtra("qType"));
        assertEquals(1, analysis.getIntExtra("startindex", -1));
        assertEquals(1, analysis.getIntExtra("qDataType", 0));
        assertEquals(QUESTIONS, analysis.getStringExtra("q5tring"));

        // Practising again restarts "q5" with kid passed on as kp_id. It also finishes this screen
        // and clears the stored quiz answers.
        activity.findViewById(R.id.tvPractice).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals("q5", again.getStringExtra("qType"));
        assertEquals("k1", again.getStringExtra("kp_id"));
        assertTrue(activity.isFinishing());
        assertNull(Question5Dao.getInstance().getAnswer("q1"));
    }

    @Test
    public void paperResultReadsThePaperAndForgetsItOnLeaving() {
        // Clears any p1 rows first, so the counts below rest only on what this test stores.
        QuestionProgressDao.getInstance().deleteByPaperId("p1");
        QuestionDao.getInstance().deleteByPaperId("p1");
        QuestionDao.getInstance().saveQuestionList("p1", RequestManager.getInstance().fromJson(
                ForecastTestPointQuestionActivity2Test.PAPER, ForecastPaperResponseModelNet.class).res.question);
        // Progress is stored for the paper here so that its removal can be checked at the end.
        QuestionProgressDao.getInstance().insertProgress("p1", 0L);
        QuestionDao.getInstance().updateAnswer("p1", "t3", "B");
        // 3725 s is 1 h 2 min 5 s. Here the hour part appears ("01:02:05"), whereas 125 s above
        // had none.
        QuestionResultActivity activity = open(new Intent().putExtra("q5CommitTime", 3725)
                .putExtra("qType", "qt").putExtra("paperid", "p1").putExtra("subjectId", "2"));

        assertEquals("共用时01:02:05", text(activity.findViewById(R.id.tvCostTime), R.id.tvCostTime));
        assertEquals("1/3题", text(activity.findViewById(R.id.tvProgress), R.id.tvProgress));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        // t3 is the third stored question, and its answer "B" is marked wrong against the fixture.
        assertEquals("错误", text(list.getChildAt(2), R.id.tv_question_result));
        list.getChildAt(2).performClick();
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        // Paper mode maps "qt" to the analysis mode "qtj" and passes paperid along.
        assertEquals("qtj", analysis.getStringExtra("qType"));
        assertEquals(2, analysis.getIntExtra("startindex", -1));
        assertEquals("p1", analysis.getStringExtra("paperid"));

        activity.findViewById(R.id.tvAnalysisAll).performClick();
        assertEquals("qtj", shadowOf(activity).getNextStartedActivity().getStringExtra("qType"));
        // Finishing the screen deletes both the paper's questions and its progress.
        activity.finish();
        assertNull(QuestionDao.getInstance().queryQuestion("p1", "t3"));
        assertNull(QuestionProgressDao.getInstance().queryProgress("p1"));
    }
}
