/*
 * Robolectric tests for the essay detail screen, which loads zuowen-detail for the zuowen_id in
 * its intent. The collect button calls zuowen-docollect or zuowen-delcollect depending on
 * is_collect. open() waits until right_button2 is visible, which shows the detail has been bound.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZuoWenDetailActivityTest {

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "100";
        AppPrefs.setUserInfo(user);
    }

    /**
     * collected goes into the JSON as a number: 0 for not collected, 1 for collected.
     */
    private static ZuoWenDetailActivity open(int collected) {
        ApiStub.reply("zuowen-detail", "{\"state\":\"1\",\"res\":{\"id\":\"z1\",\"title\":\"我的母亲\","
                + "\"content\":\"<p>正文</p>\",\"is_collect\":" + collected + "}}");
        ZuoWenDetailActivity activity = Robolectric.buildActivity(ZuoWenDetailActivity.class,
                new Intent().putExtra("zuowen_id", "z1")).setup().get();
        assertEquals("z1", ApiStub.awaitRequest("zuowen-detail").params.get("id"));
        ApiStub.idleUntil(() -> activity.findViewById(R.id.right_button2).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsEssayAndCollectsIt() {
        ZuoWenDetailActivity activity = open(0);
        assertEquals("我的母亲", ((TextView) activity.findViewById(R.id.tv_text_title)).getText().toString());
        WebView web = (WebView) activity.findViewById(R.id.mWebView);
        // The essay's HTML content is loaded into the WebView as data.
        assertEquals("<p>正文</p>", shadowOf(web).getLastLoadData().data);
        TextView collect = (TextView) activity.findViewById(R.id.right_button2);
        assertEquals("收藏", collect.getText().toString());

        ApiStub.reply("zuowen-docollect", "{\"state\":\"1\",\"res\":\"收藏成功\"}");
        collect.performClick();
        assertEquals("z1", ApiStub.awaitRequest("zuowen-docollect").params.get("zid"));
        // After a successful collect the button is selected and reads 已收藏, and the reply's res
        // text is toasted.
        ApiStub.idleUntil(collect::isSelected);
        assertEquals("已收藏", collect.getText().toString());
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // right_button opens a dialog.
        activity.findViewById(R.id.right_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void collectedEssayUncollectsAndKeepsStateOnFailure() {
        ZuoWenDetailActivity activity = open(1);
        TextView collect = (TextView) activity.findViewById(R.id.right_button2);
        assertEquals("已收藏", collect.getText().toString());

        // state 0 marks a failed reply. Its res text is toasted, the button stays selected, and no
        // collect request is sent.
        ApiStub.reply("zuowen-delcollect", "{\"state\":\"0\",\"res\":\"操作失败\"}");
        collect.performClick();
        ApiStub.awaitRequest("zuowen-delcollect");
        ApiStub.idleUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collect.isSelected());
        assertEquals(0, ApiStub.requests("zuowen-docollect").size());
    }
}
