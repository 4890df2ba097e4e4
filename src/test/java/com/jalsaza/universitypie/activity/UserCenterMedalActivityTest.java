/*
 * Robolectric tests for the medal centre, driven through ApiStub. open() answers the medal_list
 * call with three medals, checks the request, waits for the grid and lays out its rows; tap() and
 * label() then work on those rows by position. The tests cover buying an unowned medal, the top-up
 * dialog when a purchase is refused, and manage mode, where only owned medals can be worn and at
 * most five. They also cover reusing the last list when there is no network.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterMedalActivityTest {

    /**
     * Tests address rows by index, so the order matters. m1 is owned and worn, m2 is not owned and
     * costs 30, and m3 is owned but not worn with price 0, so exactly one medal starts out worn.
     */
    private static final String MEDALS = "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"medal_list\":["
            + "{\"id\":\"m1\",\"name\":\"学霸勋章\",\"short_name\":\"学霸\",\"img\":\"/m1.png\",\"is_get\":\"1\",\"is_show\":\"1\",\"price\":\"10\"},"
            + "{\"id\":\"m2\",\"name\":\"早起勋章\",\"short_name\":\"早起\",\"img\":\"/m2.png\",\"is_get\":\"0\",\"is_show\":\"0\",\"price\":\"30\"},"
            + "{\"id\":\"m3\",\"name\":\"答题勋章\",\"short_name\":\"答题\",\"img\":\"/m3.png\",\"is_get\":\"1\",\"is_show\":\"0\",\"price\":\"0\"}]}}";

    @Before
    public void setUp() {
        ApiStub.start();
        // The sample server's user: no worn-medal list at all.
        AppPrefs.setUserInfo(new Gson().fromJson("{\"user_id\":\"100\",\"nickname\":\"小明\"}", UserInfoModelNew.class));
    }

    /**
     * The reply must be registered before the activity is built, because setup() sends the
     * medal_list request. The adapter fills only after the response is handled, so the helper
     * waits for three rows before populateItems creates the child views that getChildAt needs.
     */
    private static UserCenterMedalActivity open() {
        ApiStub.reply("api-medal_list", MEDALS);
        UserCenterMedalActivity activity = Robolectric.buildActivity(UserCenterMedalActivity.class).setup().get();
        ApiStub.Request request = ApiStub.awaitRequest("api-medal_list");
        assertEquals("POST", request.method);
        assertEquals("100", request.params.get("uid"));
        GridView grid = (GridView) activity.findViewById(R.id.gvMedalList);
        ApiStub.idleUntil(() -> grid.getAdapter().getCount() == 3);
        shadowOf(grid).populateItems();
        return activity;
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.gvMedalList);
    }

    /**
     * Rows are laid out again on every tap because a response may have changed the adapter since
     * the last layout. The row's position doubles as its id in performItemClick.
     */
    private static void tap(Activity activity, int position) {
        GridView grid = grid(activity);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static String label(Activity activity, int position) {
        return ((TextView) grid(activity).getChildAt(position).findViewById(R.id.tvMedalLabel)).getText().toString();
    }

    @Test
    public void showsMedalsAndBuysOne() {
        UserCenterMedalActivity activity = open();
        // An unowned medal's label shows its price, "30" for m2, followed by the currency text,
        // while an owned medal shows "已获得".
        assertEquals("30金砖", label(activity, 1));
        assertEquals("已获得", label(activity, 0));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_my_medals)).getChildCount());

        ApiStub.reply("api-buy_medal", "{\"errcode\":\"0\",\"state\":\"1\"}");
        tap(activity, 1);
        assertEquals("m2", ApiStub.awaitRequest("api-buy_medal").params.get("medal_id"));
        // The wait ends once row 1 reads "已获得". After a fresh layout the first row carries m2's
        // short name "早起", so the bought medal is listed first.
        ApiStub.idleUntil(() -> "已获得".equals(label(activity, 1)));
        shadowOf(grid(activity)).populateItems();
        assertEquals("早起", ((TextView) grid(activity).getChildAt(0).findViewById(R.id.tvMedalName)).getText().toString());

        activity.findViewById(R.id.tvBrushFace).performClick();
        assertEquals(BrushGameCameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Leaving the screen reports RESULT_OK and writes the counts back to the stored user:
        // medal_num "1" and one entry in mymedal_list, matching the single worn medal m1.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", AppPrefs.getUserInfo().medal_num);
        assertEquals(1, AppPrefs.getUserInfo().mymedal_list.size());
    }

    @Test
    public void tooFewGoldBricksOffersATopUp() {
        UserCenterMedalActivity activity = open();
        // Errcode "91" is the refusal that leads to the top-up dialog. The wait also requires the
        // confirm button, so it passes only once the dialog's content is in place.
        ApiStub.reply("api-buy_medal", "{\"errcode\":\"91\",\"errmsg\":\"金砖不足\"}");
        tap(activity, 1);
        ApiStub.awaitRequest("api-buy_medal");
        ApiStub.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm) != null);

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, next.getStringExtra("BROWSER_URL_INFO").endsWith("app-buygold"));
    }

    @Test
    public void manageModeWearsOwnedMedalsOnly() {
        UserCenterMedalActivity activity = open();
        // The right-hand button switches to manage mode, where its text becomes "完成" and taps try
        // to wear medals rather than buy them.
        activity.findViewById(R.id.right_button).performClick();
        assertEquals("完成", ((TextView) activity.findViewById(R.id.right_button)).getText().toString());

        // m2 is not owned, so wearing it is refused with a toast.
        tap(activity, 1);
        assertEquals("您还未拥有此勋章，请先购买！", ShadowToast.getTextOfLatestToast());

        ApiStub.reply("api-show_medal", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"medal_list\":["
                + "{\"id\":\"m1\",\"name\":\"学霸勋章\",\"img\":\"/m1.png\"},{\"id\":\"m3\",\"name\":\"答题勋章\",\"img\":\"/m3.png\"}]}}");
        // m3 is owned but not worn. Wearing it sends its id with type "1", the reply's two-medal
        // list rebuilds the worn row, and row 2 then shows its worn marker.
        tap(activity, 2);
        ApiStub.Request wear = ApiStub.awaitRequest("api-show_medal");
        assertEquals("m3", wear.params.get("medal_id"));
        assertEquals("1", wear.params.get("type"));
        LinearLayout worn = (LinearLayout) activity.findViewById(R.id.ll_my_medals);
        ApiStub.idleUntil(() -> worn.getChildCount() == 2);
        shadowOf(grid(activity)).populateItems();
        assertEquals(android.view.View.VISIBLE, grid(activity).getChildAt(2).findViewById(R.id.ivHasWear).getVisibility());
    }

    @Test
    public void sixthMedalCannotBeWorn() {
        // Five medals are already worn, both in the stored user and in the server list. Medal f at
        // position 5 is owned but not worn, so tapping it hits the five-medal limit.
        AppPrefs.setUserInfo(new Gson().fromJson("{\"user_id\":\"100\",\"mymedal_list\":[{\"id\":\"a\"},{\"id\":\"b\"},"
                + "{\"id\":\"c\"},{\"id\":\"d\"},{\"id\":\"e\"}]}", UserInfoModelNew.class));
        ApiStub.reply("api-medal_list", "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"medal_list\":["
                + "{\"id\":\"a\",\"is_get\":\"1\",\"is_show\":\"1\"},{\"id\":\"b\",\"is_get\":\"1\",\"is_show\":\"1\"},"
                + "{\"id\":\"c\",\"is_get\":\"1\",\"is_show\":\"1\"},{\"id\":\"d\",\"is_get\":\"1\",\"is_show\":\"1\"},"
                + "{\"id\":\"e\",\"is_get\":\"1\",\"is_show\":\"1\"},{\"id\":\"f\",\"is_get\":\"1\",\"is_show\":\"0\"}]}}");
        // open() is not used here because it expects three medals; tap() lays out the rows itself.
        UserCenterMedalActivity activity = Robolectric.buildActivity(UserCenterMedalActivity.class).setup().get();
        ApiStub.idleUntil(() -> grid(activity).getAdapter().getCount() == 6);
        activity.findViewById(R.id.right_button).performClick();

        tap(activity, 5);
        assertEquals("最多只能佩戴5个勋章！", ShadowToast.getTextOfLatestToast());
        // The limit is enforced before anything is sent: no show_medal call is recorded.
        assertEquals(0, ApiStub.requests("api-show_medal").size());
    }

    @Test
    public void offlineShowsTheLastMedalList() {
        open();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and the stub restarted, the second screen still shows the three
        // medals loaded by open() and records no medal_list request, so it reuses the last list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ApiStub.start();

        UserCenterMedalActivity offline = Robolectric.buildActivity(UserCenterMedalActivity.class).setup().get();
        assertEquals(3, grid(offline).getAdapter().getCount());
        assertEquals(0, ApiStub.requests("api-medal_list").size());
    }
}
