/*
 * Robolectric test for MyAttentionActivity, which shows followed schools in a grid and, on its
 * major tab, followed majors in a list inside a fragment. Logging in through
 * CommunityHomePagerTest.login supplies the uid that the school request must carry. Both replies
 * are registered before the activity is built, and the major list is found by searching the
 * fragment container.
 */
package com.jalsaza.universitypie.activity;

import android.widget.GridView;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyAttentionActivityTest {

    @Test
    public void tabsListFollowedSchoolsAndMajors() {
        ApiStub.start();
        String uid = CommunityHomePagerTest.login().user_id;
        ApiStub.reply("focus-myfocusUniversity", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"school_list\":[{\"uni_id\":\"10001\",\"uni_name\":\"北京大学\"}]}}");
        ApiStub.reply("focus-myfocusMajor", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"major_list\":[{\"major_id\":\"m1\",\"major_name\":\"临床医学\"}]}}");
        MyAttentionActivity activity = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
        // The school request must carry the logged-in user's id as uid.
        assertEquals(uid, ApiStub.awaitRequest("focus-myfocusUniversity").params.get("uid"));
        GridView schools = (GridView) activity.findViewById(R.id.gv_my_schools);
        // the school, then the add and edit cells
        ApiStub.idleUntil(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 3);

        // The major tab fills layout_fragment, so the list is searched for on every poll because
        // it may not exist yet.
        activity.findViewById(R.id.layout_attention_major).performClick();
        ApiStub.awaitRequest("focus-myfocusMajor");
        // Two entries for one followed major means the list holds one row besides the major.
        ApiStub.idleUntil(() -> {
            ListView majors = findList(activity.findViewById(R.id.layout_fragment));
            return majors != null && majors.getAdapter().getCount() == 2;
        });
    }

    /**
     * Depth-first search that returns the first ListView under root, or null while there is none
     * yet.
     */
    private static ListView findList(android.view.View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
