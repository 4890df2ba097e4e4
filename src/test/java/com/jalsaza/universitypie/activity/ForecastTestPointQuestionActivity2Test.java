/*
 * Robolectric tests for ForecastTestPointQuestionActivity2, the paged question screen for point
 * practice (q5), quick tests (qk), the qj mode fed a question list, and papers (qt). The JSON
 * builders here are also used by the other activity tests. open stubs the question endpoints,
 * launches and waits for the expected page count. option and childOption then wait for a page's
 * four options through the activity's static page map, so clicks hit drawn views. setUp clears
 * stored paper answers and progress so no test resumes another's position.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.cache.Question5Dao;
import com.jalsaza.universitypie.cache.QuestionDao;
import com.jalsaza.universitypie.cache.QuestionProgressDao;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForecastTestPointQuestionActivity2Test {

    /**
     * Builds a single-choice question (is_multi 0) with four options; the answer letter decides
     * whether a choice scores 1 (right) or 2 in pushresult, as the submit tests show.
     */
    static String question(String id, String answer) {
        return "{\"id\":\"" + id + "\",\"show_type\":\"1\",\"is_multi\":\"0\",\"q_type\":\"1\",\"paper_name\":\"模拟卷\","
                + "\"main_topic\":[{\"type\":\"normal\",\"value\":\"题目" + id + "\"}],"
                + "\"options\":[" + option("甲") + "," + option("乙") + "," + option("丙") + "," + option("丁") + "],"
                + "\"answer\":[{\"type\":\"normal\",\"value\":\"" + answer + "\"}],"
                + "\"analytical_step\":[{\"type\":\"normal\",\"value\":\"解析\"}],\"kp_content\":\"考点\"}";
    }

    private static String option(String text) {
        return "{\"content\":[{\"type\":\"normal\",\"value\":\"" + text + "\"}]}";
    }

    /**
     * Two questions answered A and B; practice and quick tests show them on three pages, the last
     * being the submit page.
     */
    static final String QUESTIONS = "{\"state\":\"1\",\"res\":[" + question("q1", "A") + "," + question("q2", "B") + "]}";

    /**
     * Paper p1 with three plain questions, shown on four pages including the submit page.
     */
    static final String PAPER = "{\"state\":\"1\",\"res\":{\"paper_id\":\"p1\",\"total\":\"3\",\"question\":["
            + question("t1", "A") + "," + question("t2", "B") + "," + question("t3", "C") + "]}}";

    /**
     * Paper p2: a composite g1 holding c1 and c2, then t9. The composite takes one page, so the
     * pager shows three.
     */
    static final String GROUP_PAPER = "{\"state\":\"1\",\"res\":{\"paper_id\":\"p2\",\"total\":\"3\",\"question\":["
            + "{\"id\":\"g1\",\"show_type\":\"2\",\"is_multi\":\"0\",\"q_type\":\"2\","
            + "\"content\":[{\"type\":\"normal\",\"value\":\"阅读材料\"}],\"child\":["
            + question("c1", "A") + "," + question("c2", "B") + "]}," + question("t9", "C") + "]}}";

    private ForecastTestPointQuestionActivity2 activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
        // Paper answers and progress are stored and restored on the next launch, so leftovers from
        // another test would move the start page.
        QuestionDao.getInstance().deleteByPaperId("p1");
        QuestionProgressDao.getInstance().deleteByPaperId("p1");
        QuestionDao.getInstance().deleteByPaperId("p2");
        QuestionProgressDao.getInstance().deleteByPaperId("p2");
    }

    private ActivityController<ForecastTestPointQuestionActivity2> open(Intent intent, int pages) {
        ApiStub.reply("tiku-pullQuestionsByKid", QUESTIONS);
        ApiStub.reply("tiku-quickTest", QUESTIONS);
        // PAPER is stubbed only while no paper-intro request has been recorded and the paper isn't
        // p2; the resume and composite tests stub paperintro themselves before calling.
        if (ApiStub.requests("tiku-paperintro").isEmpty() && !"p2".equals(intent.getStringExtra("paperid"))) {
            ApiStub.reply("tiku-paperintro", PAPER);
        }
        ActivityController<ForecastTestPointQuestionActivity2> controller =
                Robolectric.buildActivity(ForecastTestPointQuestionActivity2.class, intent).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.vpQuestionContent);
        ApiStub.idleUntil(() -> pager.getAdapter().getCount() == pages);
        return controller;
    }

    /** Option k (0 = A) of the question on page i, once the page has drawn its options. */
    static View option(int page, int k) {
        // Pages register their views in the static page map keyed by index as a string, and
        // options are added after the page; four children mean all options are drawn.
        ApiStub.idleUntil(() -> {
            View view = (View) ForecastTestPointQuestionActivity2.getPageDataMap().get(String.valueOf(page));
            return view != null && ((ViewGroup) view.findViewById(R.id.optionsContent)).getChildCount() == 4;
        });
        View view = (View) ForecastTestPointQuestionActivity2.getPageDataMap().get(String.valueOf(page));
        return ((ViewGroup) view.findViewById(R.id.optionsContent)).getChildAt(k);
    }

    static int background(View view) {
        // The drawable resource the background was created from, which is how the tests tell
        // plain, chosen, correct and restored option states apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void pointPracticeAnswersMovesOnAndSubmitsTheResults() {
        open(new Intent().putExtra("qType", "q5").putExtra("kp_id", "k1").putExtra("subjectId", "2"), 3);
        ApiStub.Request pull = ApiStub.requests("tiku-pullQuestionsByKid").get(0);
        assertEquals("k1", pull.params.get("kid"));
        assertEquals("100", pull.params.get("uid"));
        assertEquals("1/2题", ((TextView) activity.findViewById(R.id.tvQProgress)).getText().toString());

        // Tapping A on q1 stores it in Question5Dao and moves on by itself.
        option(0, 0).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("A", Question5Dao.getInstance().getAnswer("q1").answer_my);
        option(1, 3).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Back on q2, tapping the already chosen D again clears the answer to an empty string and
        // does not advance; choosing C then advances.
        pager.setCurrentItem(1);
        option(1, 3).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("", Question5Dao.getInstance().getAnswer("q2").answer_my);
        option(1, 2).performClick();
        assertEquals(2, pager.getCurrentItem());

        TextView label = (TextView) activity.findViewById(R.id.tvNotDoLabel);
        ApiStub.idleUntil(() -> "恭喜你完成本次练习".equals(label.getText().toString()));
        ApiStub.reply("tiku-pushresult", "{\"state\":\"1\",\"res\":\"提交成功\"}");
        activity.findViewById(R.id.tvCommitAnswer).performClick();
        ApiStub.Request push = ApiStub.awaitRequest("tiku-pushresult");
        assertEquals("POST", push.method);
        assertEquals("0", push.params.get("type"));
        assertEquals("k1", push.params.get("kid"));
        assertEquals("2", push.params.get("subject"));
        // Answers are joined with |. result is 1 for q1 (A is right) and 2 for q2 (C instead of
        // B), so true_rate is 1 of 2, or 0.5, and type 0 marks point practice.
        assertEquals("q1|q2", push.params.get("qid"));
        assertEquals("A|C", push.params.get("answer"));
        assertEquals("1|2", push.params.get("result"));
        assertEquals("0.5", push.params.get("true_rate"));

        ApiStub.idleUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("q5", result.getStringExtra("qType"));
        // On success the activity finishes and hands the raw question JSON to
        // QuestionResultActivity under the q5tring extra.
        assertEquals(QUESTIONS, result.getStringExtra("q5tring"));
    }

    @Test
    public void unansweredQuestionsAreCountedAndGridJumpsBack() {
        open(new Intent().putExtra("qType", "qk").putExtra("subjectId", "3"), 3);
        assertEquals("3", ApiStub.requests("tiku-quickTest").get(0).params.get("subject"));
        // B is wrong for q1, and q2 is skipped by jumping to the submit page, which then counts
        // one unanswered question.
        option(0, 1).performClick();
        pager.setCurrentItem(2);
        TextView label = (TextView) activity.findViewById(R.id.tvNotDoLabel);
        ApiStub.idleUntil(() -> "你还有1道题未完成,确定提交吗？".equals(label.getText().toString()));

        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.myGridView);
        // The grid's first row holds one numbered cell per question; tapping the second jumps back
        // to its page.
        ViewGroup row = (ViewGroup) grid.getChildAt(0);
        assertEquals("2", ((TextView) row.getChildAt(1).findViewById(R.id.tvQuestionNum)).getText().toString());
        row.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        ApiStub.reply("tiku-pushresult", "{\"state\":\"0\",\"res\":\"提交失败\"}");
        pager.setCurrentItem(2);
        activity.findViewById(R.id.tvCommitAnswer).performClick();
        ApiStub.Request push = ApiStub.awaitRequest("tiku-pushresult");
        // Type 2 marks a quick test; the skipped answer is sent as a space and scores 2, like a
        // wrong one.
        assertEquals("2", push.params.get("type"));
        assertEquals("B| ", push.params.get("answer"));
        assertEquals("2|2", push.params.get("result"));
        // With state 0 the res text is toasted and the activity stays open.
        ApiStub.idleUntil(() -> "提交失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void rateIsSentWithADotOnACommaLocale() {
        Locale before = Locale.getDefault();
        // German formatting uses a decimal comma, yet one right answer of two must still go out as
        // 0.5; the old locale is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            open(new Intent().putExtra("qType", "qk").putExtra("subjectId", "3"), 3);
            option(0, 0).performClick();
            pager.setCurrentItem(2);
            ApiStub.idleUntil(() -> activity.findViewById(R.id.tvCommitAnswer) != null);
            ApiStub.reply("tiku-pushresult", "{\"state\":\"0\",\"res\":\"提交失败\"}");
            activity.findViewById(R.id.tvCommitAnswer).performClick();
            assertEquals("0.5", ApiStub.awaitRequest("tiku-pushresult").params.get("true_rate"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void reviewMarksCorrectAndChosenOptions() {
        open(new Intent().putExtra("qType", "q5").putExtra("kp_id", "k1"), 3);
        // C is stored for q1 in practice mode so the qj launch below can show it.
        option(0, 2).performClick();

        // The qj mode takes its questions from the q5tring extra, so pullQuestionsByKid stays at
        // the one earlier request, and there is no submit page, giving two pages.
        open(new Intent().putExtra("qType", "qj").putExtra("qDataType", 1).putExtra("startindex", 0)
                .putExtra("q5tring", QUESTIONS), 2);
        assertEquals(0, ApiStub.requests("tiku-pullQuestionsByKid").size() - 1);
        ApiStub.idleUntil(() -> {
            // Marks are applied after a short delay, so the main looper clock is advanced 20 ms on
            // every check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return background(option(0, 0)) == R.drawable.rounded_rectangle_white_correct_boder;
        });
        // The stored choice C gets the chosen border, the right answer A the correct border, and
        // the rest stay plain; tapping B afterwards leaves the stored C unchanged.
        assertEquals(R.drawable.rounded_rectangle_white_optclick_boder, background(option(0, 2)));
        assertEquals(R.drawable.rounded_rectangle_white, background(option(0, 1)));
        option(0, 1).performClick();
        assertEquals("C", Question5Dao.getInstance().getAnswer("q1").answer_my);
    }

    @Test
    public void paperPracticeKeepsProgressAndResumesAfterTheLastAnswer() {
        ActivityController<ForecastTestPointQuestionActivity2> first =
                open(new Intent().putExtra("qType", "qt").putExtra("paperid", "p1").putExtra("subjectId", "2"), 4);
        // Without qtContinue the intro request carries no nextpaper parameter.
        ApiStub.Request intro = ApiStub.requests("tiku-paperintro").get(0);
        assertEquals("p1", intro.params.get("paperid"));
        assertNull(intro.params.get("nextpaper"));
        option(0, 0).performClick();
        option(1, 1).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Progress keeps the index of the last answered top-level question, here t2 at index 1.
        assertEquals(1, QuestionProgressDao.getInstance().queryProgress("p1").finished_parent_index);

        // Leaving asks for confirmation; confirming finishes, and the controller is destroyed so
        // the relaunch below starts fresh.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
        first.pause().stop().destroy();

        ApiStub.start();
        ApiStub.reply("tiku-paperintro", PAPER);
        open(new Intent().putExtra("qType", "qt").putExtra("paperid", "p1").putExtra("subjectId", "2"), 4);
        // The relaunch restores progress and opens the page after the last answered one, index 2,
        // with t2's B still stored.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("B", QuestionDao.getInstance().queryQuestion("p1", "t2").answer_my);
        option(1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the stored answer is restored 10 ms after the options
        assertEquals(R.drawable.selecter_question_myopt, background(option(1, 1)));
    }

    /** Option k of the child question whose title is "题目" + id, inside the composite on page 0. */
    private static View childOption(String id, int k) {
        // Scans the inner pager's children for the one titled with the id whose four options
        // exist, returning null otherwise so it can serve as a wait condition.
        ViewGroup children = (ViewGroup) ((View) ForecastTestPointQuestionActivity2.getPageDataMap().get("0")).findViewById(R.id.vpContent);
        for (int i = 0; i < children.getChildCount(); i++) {
            View child = children.getChildAt(i);
            TextView title = (TextView) child.findViewById(R.id.questionTitleContent);
            ViewGroup options = (ViewGroup) child.findViewById(R.id.optionsContent);
            if (("题目" + id).equals(title.getText().toString()) && options.getChildCount() == 4) {
                return options.getChildAt(k);
            }
        }
        return null;
    }

    private static ViewPager childPager() {
        return (ViewPager) ((View) ForecastTestPointQuestionActivity2.getPageDataMap().get("0")).findViewById(R.id.vpContent);
    }

    @Test
    public void compositePaperResumesAtTheChildAfterTheFirstAnswer() {
        // Stubbed before open, whose check skips p2 so this reply is not replaced; qtContinue then
        // adds nextpaper 1.
        ApiStub.reply("tiku-paperintro", GROUP_PAPER);
        ActivityController<ForecastTestPointQuestionActivity2> first = open(new Intent().putExtra("qType", "qt")
                .putExtra("paperid", "p2").putExtra("subjectId", "2").putExtra("qtContinue", true), 3);
        ApiStub.Request intro = ApiStub.requests("tiku-paperintro").get(0);
        assertEquals("1", intro.params.get("nextpaper"));
        assertEquals("2", intro.params.get("subject"));
        ApiStub.idleUntil(() -> childOption("c1", 0) != null);
        childOption("c1", 0).performClick();
        // Answering c1 moves the inner pager to c2 while the outer pager stays on the composite
        // page.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, childPager().getCurrentItem());
        assertEquals("A", QuestionDao.getInstance().queryQuestion("p2", "c1").answer_my);
        first.pause().stop().destroy();

        ApiStub.start();
        ApiStub.reply("tiku-paperintro", GROUP_PAPER);
        open(new Intent().putExtra("qType", "qt").putExtra("paperid", "p2").putExtra("subjectId", "2"), 3);
        assertEquals(0, pager.getCurrentItem());
        // The inner pager is restored to c2 after a delay, so the clock is advanced 50 ms per
        // check.
        ApiStub.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return childPager() != null && childPager().getCurrentItem() == 1;
        });
        ApiStub.idleUntil(() -> childOption("c2", 1) != null);
        childOption("c2", 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Answering the last child advances the outer pager, and progress records child index 1.
        assertEquals(1, QuestionProgressDao.getInstance().queryProgress("p2").finished_child_index);

        pager.setCurrentItem(2);
        TextView label = (TextView) activity.findViewById(R.id.tvNotDoLabel);
        ApiStub.idleUntil(() -> "你还有1道题未完成,确定提交吗？".equals(label.getText().toString()));
        ApiStub.reply("tiku-pushresult", "{\"state\":\"1\",\"res\":\"提交成功\"}");
        activity.findViewById(R.id.tvCommitAnswer).performClick();
        ApiStub.Request push = ApiStub.awaitRequest("tiku-pushresult");
        assertEquals("1", push.params.get("type"));
        assertEquals("p2", push.params.get("pid"));
        // Type 1 marks a paper, sent with pid; qid lists the children in place of the composite,
        // then t9, which was left unanswered and scores 2.
        assertEquals("c1|c2|t9", push.params.get("qid"));
        assertEquals("A|B| ", push.params.get("answer"));
        assertEquals("1|1|2", push.params.get("result"));
    }
}
