/*
 * Tests for the paper set list, where the type extra picks which kind of papers to show. The type
 * sets both the action bar title and the papertype parameter sent to tiku-paper, and the subject
 * tabs set the subject parameter. Tapping a paper opens the question screen with that paper's id
 * and subject id.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiKuMoreActivityTest {

    /**
     * zhunquelv is a JSON number here, unlike the string fields around it.
     */
    private static final String PAPERS = "{\"state\":\"1\",\"res\":[{\"paper_id\":\"p9\",\"subject_id\":\"4\","
            + "\"zhunquelv\":0.5,\"subject_name\":\"物理\",\"join_num\":\"3\",\"name\":\"二模\"}]}";

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    @Test
    public void mockPaperSetsListAndOpenTappedPaper() {
        ApiStub.reply("tiku-paper", PAPERS);
        TiKuMoreActivity activity = Robolectric.buildActivity(TiKuMoreActivity.class,
                new Intent().putExtra("type", 2)).setup().get();

        ApiStub.Request request = ApiStub.awaitRequest("tiku-paper");
        assertEquals("0", request.params.get("subject"));
        // type 2 is sent as papertype "2" and titles the screen 模考套卷.
        assertEquals("2", request.params.get("papertype"));
        assertEquals("模考套卷", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_datas);
        ApiStub.idleUntil(() -> list.getChildCount() == 1);
        // zhunquelv 0.5 shows as 50%.
        assertEquals("正确率50%", ((TextView) list.getChildAt(0).findViewById(R.id.tv_paper_rate)).getText().toString());

        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForecastTestPointQuestionActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("p9", next.getStringExtra("paperid"));
        assertEquals("4", next.getStringExtra("subjectId"));
    }

    @Test
    public void otherSubjectLoadsWhenItsTabIsPicked() {
        ApiStub.reply("tiku-paper", PAPERS);
        // Without a type extra the screen acts as type 1, with the title 真题套卷 and papertype "1".
        TiKuMoreActivity activity = Robolectric.buildActivity(TiKuMoreActivity.class).setup().get();
        ApiStub.awaitRequest("tiku-paper");
        assertEquals("真题套卷", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());

        activity.findViewById(R.id.tv_subject_01).performClick();
        ApiStub.idleUntil(() -> ApiStub.requests("tiku-paper").size() == 2);
        // Tab 01 sends subject 1 and keeps the screen's papertype.
        assertEquals("1", ApiStub.requests("tiku-paper").get(1).params.get("subject"));
        assertEquals("1", ApiStub.requests("tiku-paper").get(1).params.get("papertype"));
    }
}
