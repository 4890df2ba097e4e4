/*
 * Checks the photo browser for one school: it requests the photo list by uni_id and keeps a
 * "current / total" counter in step with the pager.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.testutil.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SchoolInfoImageListTest {

    @Test
    public void pagesThroughThePhotos() {
        ApiStub.start();
        ApiStub.reply("api-school_imglist", "{\"errcode\":\"0\",\"res\":{\"total\":\"3\",\"list\":"
                + "[{\"img_url\":\"a.jpg\"},{\"img_url\":\"b.jpg\"},{\"img_url\":\"c.jpg\"}]}}");
        SchoolInfoImageList activity = Robolectric.buildActivity(SchoolInfoImageList.class,
                new Intent().putExtra("UNI_ID_FLAG", "5")).setup().get();
        assertEquals("5", ApiStub.awaitRequest("api-school_imglist").params.get("uni_id"));
        TextView pages = (TextView) activity.findViewById(R.id.tvPages);
        // The counter is 1-based: index 0 of a total of 3 shows "1 / 3".
        ApiStub.idleUntil(() -> "1 / 3".equals(pages.getText().toString()));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.jazzy_pager);
        pager.setCurrentItem(2);
        // No idling is needed here, because the counter changes as soon as the page is set.
        assertEquals("3 / 3", pages.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1 / 3", pages.getText().toString());
    }
}
