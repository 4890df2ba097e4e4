/*
 * Checks the hot tab of CommunityHotTopicActivity for a guest user. The tab makes one "find-index"
 * request for the first page, fills the activity header from hot_activity, and lists the rest of
 * the data below the header rows. The test also checks that tapping ivTopPic1 opens
 * IndexSchoolRankActivity.
 */
package com.jalsaza.universitypie.page;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.CommunityHotTopicActivity;
import com.jalsaza.universitypie.activity.IndexSchoolRankActivity;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryHotPageTest {

    @Test
    public void showsTopPostsActivityAndPostPairs() {
        ApiStub.start();
        // A user with no fields set acts as a guest.
        AppPrefs.setUserInfo(new UserInfoModelNew());
        ApiStub.reply("find-index", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{"
                + "\"top10\":[{\"id\":\"1\",\"title\":\"头条一\",\"type\":\"1\"},{\"id\":\"2\",\"title\":\"头条二\",\"type\":\"1\"}],"
                + "\"hot_activity\":[{\"title\":\"排行活动\",\"desc\":\"看排行\",\"redirect_type\":\"4\"}],"
                + "\"post_tag\":[{\"id\":\"11\",\"title\":\"帖一\"},{\"id\":\"12\",\"title\":\"帖二\"},{\"id\":\"13\",\"title\":\"帖三\"}]}}");
        CommunityHotTopicActivity activity = Robolectric.buildActivity(CommunityHotTopicActivity.class,
                new Intent().putExtra("selectIndex", 2)).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("find-index");
        assertEquals("0", request.params.get("break_count"));
        assertEquals("30", request.params.get("pagesize"));
        TextView title = (TextView) activity.findViewById(R.id.tvActivitiesTitle);
        // The title is filled in only after the response is handled, so waiting on its text also
        // waits for the list to be populated.
        ApiStub.idleUntil(() -> "排行活动".equals(title.getText().toString()));
        // The list is found from the root view, so the lookup reaches it wherever it sits in the
        // hierarchy.
        ListView list = (ListView) activity.findViewById(R.id.tvActivitiesTitle).getRootView().findViewById(R.id.swipe_target);
        // Header rows are subtracted so that only the data rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        activity.findViewById(R.id.ivTopPic1).performClick();
        assertEquals(IndexSchoolRankActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
