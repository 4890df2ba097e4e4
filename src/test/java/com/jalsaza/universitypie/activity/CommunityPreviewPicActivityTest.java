/*
 * Checks that the picture preview opens on the picture it was started with and keeps a
 * "current/total" label in step with the pager. It is started with three local picture paths under
 * "imgs", a zero-based "index" and "isNetPic" false. The pictures are real files made by
 * CommunitySendPostActivity2Test.picture.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommunityPreviewPicActivityTest {

    @Test
    public void opensAtTheTappedPictureAndCountsPages() throws Exception {
        // Three real files give the pager three pages. Each call copies into its own temporary
        // directory, so the paths never collide.
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(
                CommunitySendPostActivity2Test.picture("p1.png"), CommunitySendPostActivity2Test.picture("p2.png"),
                CommunitySendPostActivity2Test.picture("p3.png")));
        // setup() runs create, start and resume, so the views can be looked up right away.
        CommunityPreviewPicActivity activity = Robolectric.buildActivity(CommunityPreviewPicActivity.class, new Intent()
                .putStringArrayListExtra("imgs", pictures).putExtra("index", 1).putExtra("isNetPic", false)).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpCommunityPic);
        TextView label = (TextView) activity.findViewById(R.id.tvLabel);
        assertEquals(1, pager.getCurrentItem());
        // The index is zero-based and the label is one-based, so index 1 of 3 shows "2/3".
        assertEquals("2/3", label.getText().toString());
        // The label is checked straight after the page change with no idling, so it must be
        // updated from the pager's page-change callback as it happens.
        pager.setCurrentItem(2);
        assertEquals("3/3", label.getText().toString());
    }
}
