/*
 * Exercises the FM screen against a real MusicService built in setUp. The shadow application hands
 * that service's binder to any bindService call for MusicService and connects it right away. Each
 * test starts logged in as user 1001 with mobile playback allowed and queues canned fm-index,
 * fm-find or fm-album replies. It then drives the my-FM tab, the find tab, the bottom play bar,
 * the banner and the notice. Playback is checked through the shared service field, so a test that
 * builds a new service must register that service's binder again before starting the activity.
 */
package com.jalsaza.universitypie.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.fragment.CategoryListFragment;
import com.jalsaza.universitypie.fragment.SecondCategoryFragment;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AudioPlayer;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMActivityTest {

    /**
     * Two channels, 11 and 12, and a banner pointing at fm_id 11; the my-FM list shows them as
     * four rows, with the channels at positions 1 and 2 and the find entry last.
     */
    private static final String INDEX = "{\"state\":\"1\",\"res\":{\"banner\":\"\",\"banner_fmid\":\"11\","
            + "\"banner_redirect_type\":\"12\",\"content\":[{\"fm_id\":\"11\",\"title\":\"早安英语\",\"desc\":\"每天十分钟\"},"
            + "{\"fm_id\":\"12\",\"title\":\"晚间数学\",\"desc\":\"睡前一题\"}]}}";

    /**
     * The same instance the activity binds to, so tests can read and drive playback through it
     * directly.
     */
    private MusicService service;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        AppPrefs.setUserInfo(user);
        // Allows playing on mobile networks so the play icon actually plays; the warning test
        // turns this off.
        AppPrefs.setFmPlayIn3gState(true);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        // Without direct connection the activity would not receive the service binder during
        // setup.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MusicService.class).setPackage(app.getPackageName()),
                new ComponentName(app, MusicService.class), service.onBind(null));
    }

    private FMActivity start() {
        return Robolectric.buildActivity(FMActivity.class).setup().get();
    }

    @Test
    public void myFmTabListsChannelsAndOpensDetail() {
        ApiStub.reply("fm-index", INDEX);
        FMActivity activity = start();
        assertEquals("1001", ApiStub.awaitRequest("fm-index").params.get("uid"));
        ListView list = (ListView) activity.findViewById(R.id.mViewMyFM).findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 4);
        TextView last = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tvTitle);
        assertEquals("发现", last.getText().toString());

        // Calls the item listener directly without a row view; position 2 is channel 12, which is
        // expected as fm_id.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("fm_id"));
    }

    @Test
    public void findTabChildOpensSecondCategory() {
        ApiStub.reply("fm-find", "{\"state\":\"1\",\"res\":[{\"id\":\"5\",\"title\":\"学习方法\","
                + "\"child\":[{\"id\":\"51\",\"title\":\"记忆\"}]}]}");
        FMActivity activity = start();
        activity.findViewById(R.id.tvFind).performClick();
        ListView groups = (ListView) activity.findViewById(R.id.mViewFMFind).findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> groups.getAdapter().getCount() == 1);
        GridView grid = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.mMyGridView);
        // Grid item 0 is child 51, so clicking it requests fm-clist-two with cid 51 and shows
        // SecondCategoryFragment.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertEquals("51", ApiStub.awaitRequest("fm-clist-two").params.get("cid"));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof SecondCategoryFragment);

        // The group's more link opens CategoryListFragment with the group id 5; pending
        // transactions are run first so the fragment lookup sees the replacement.
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.tvMore).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof CategoryListFragment);
        assertEquals("5", shown.getArguments().getString("cid"));
    }

    @Test
    public void findTabPulledOfflineStopsRefreshing() {
        ApiStub.reply("fm-find", "{\"state\":\"1\",\"res\":[{\"id\":\"5\",\"title\":\"学习方法\","
                + "\"child\":[{\"id\":\"51\",\"title\":\"记忆\"}]}]}");
        FMActivity activity = start();
        activity.findViewById(R.id.tvFind).performClick();
        View find = activity.findViewById(R.id.mViewFMFind);
        ListView groups = (ListView) find.findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> groups.getAdapter().getCount() == 1);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SwipeToLoadLayout refresh = (SwipeToLoadLayout) find.findViewById(R.id.swipe_load_layout);
        // Offline, a pull to refresh is cancelled at once and the one loaded group stays in the
        // list.
        refresh.setRefreshing(true);
        assertFalse(refresh.isRefreshing());
        assertEquals(1, groups.getAdapter().getCount());
    }

    @Test
    public void playIconPlaysTheChannelInTheBottomBar() {
        String music = UrlConstants.baseUrl + "/fm/11.mp3";
        // Registers the URL's media info (180000 ms) with ShadowMediaPlayer so the shadow player
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(music)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        ApiStub.reply("fm-index", INDEX);
        ApiStub.reply("fm-album", "{\"state\":\"1\",\"res\":[{\"id\":\"11\",\"title\":\"早安英语\",\"music\":\""
                + music + "\",\"duration\":\"03:00\",\"size\":\"100\"},{\"id\":\"13\",\"title\":\"第二期\"}]}");
        FMActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.mViewMyFM).findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 4);
        // The play icon on row 1 (channel 11) requests fm-album with id 11; the service then plays
        // the first album and keeps both returned albums as its list, and the AudioPlayer
        // singleton reports the same album.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ivMusicPlay).performClick();

        assertEquals("11", ApiStub.awaitRequest("fm-album").params.get("id"));
        ApiStub.idleUntil(() -> service.isPlaying2());
        assertEquals("早安英语", service.getCurrentAlbum().title);
        assertEquals(2, service.getAlbumList().size());
        assertEquals("早安英语", AudioPlayer.getInstance().getCurrentAlbum().title);
    }

    @Test
    public void bottomBarPausesAndOpensTheDetailAndTheList() {
        String music = UrlConstants.baseUrl + "/fm/11.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(music)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        List<AlbumBean> albums = new ArrayList<>();
        for (String id : new String[]{"11", "13"}) {
            AlbumBean album = new AlbumBean();
            album.id = id;
            album.title = "第" + id + "期";
            album.music = music;
            albums.add(album);
        }
        // Playback starts before the activity exists, so the bar must pick up the current album
        // when it starts.
        service.setAlbumList(albums);
        service.playAlbum(albums.get(0), true);
        ApiStub.idleUntil(() -> service.isPlaying2());

        FMActivity activity = start();
        View bar = activity.findViewById(R.id.mViewMusicBottomBar);
        assertEquals("第11期", ((TextView) bar.findViewById(R.id.tvFmTitle)).getText().toString());
        // ivPlay toggles playback off; llBarCenter opens the detail for album 11; ivPlayList opens
        // the list with type 2 and both albums.
        bar.findViewById(R.id.ivPlay).performClick();
        assertFalse(service.isPlaying2());

        bar.findViewById(R.id.llBarCenter).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("fm_id"));
        bar.findViewById(R.id.ivPlayList).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, list.getIntExtra("type", 0));
        assertEquals(2, list.getParcelableArrayListExtra("playList").size());
    }

    @Test
    public void bottomBarWithoutAPlaylistSaysSo() {
        // Clears the stored recent list and builds a fresh service, so the service has no
        // playlist. The binder from setUp belongs to the old service, so this one is registered
        // again.
        AppPrefs.setString("gaokao_fm_recentet_list", "");
        service = Robolectric.buildService(MusicService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MusicService.class).setPackage(app.getPackageName()),
                new ComponentName(app, MusicService.class), service.onBind(null));
        FMActivity activity = start();
        activity.findViewById(R.id.mViewMusicBottomBar).findViewById(R.id.ivPlayList).performClick();
        assertEquals("播放列表没有音乐哦", ShadowToast.getTextOfLatestToast());
        // Only the toast appears; no list screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bannerAndNoticeOpenWhatTheirTypeSays() {
        // Content is empty, so only the banner (fm_id 11) and the notice (alert_fmid 77, redirect
        // type 16) lead anywhere.
        ApiStub.reply("fm-index", "{\"state\":\"1\",\"res\":{\"banner\":\"\",\"banner_fmid\":\"11\","
                + "\"banner_redirect_type\":\"12\",\"alert\":\"新专辑上线\",\"alert_fmid\":\"77\","
                + "\"alert_redirect_type\":\"16\",\"content\":[]}}");
        FMActivity activity = start();
        View myFm = activity.findViewById(R.id.mViewMyFM);
        View notice = myFm.findViewById(R.id.rlnotice);
        ApiStub.idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("新专辑上线", ((TextView) myFm.findViewById(R.id.tvAdContent)).getText().toString());

        myFm.findViewById(R.id.ivAd).performClick();
        assertEquals("11", shadowOf(activity).getNextStartedActivity().getStringExtra("fm_id"));
        notice.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_content);
        assertTrue(shown instanceof SecondCategoryFragment);
        // The notice passes its id under the key id, not cid as the more link does.
        assertEquals("77", shown.getArguments().getString("id"));

        // Back in the fragment only removes SecondCategoryFragment; the activity must stay open.
        shown.getView().findViewById(R.id.left_button).performClick();
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SecondCategoryFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineTheLastChannelListIsShown() {
        ApiStub.reply("fm-index", INDEX);
        // The first, online start stores the channel list that the offline start must show again.
        ListView online = (ListView) start().findViewById(R.id.mViewMyFM).findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> online.getAdapter().getCount() == 4);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Restarting the stub means the emptiness check below covers only the offline screen.
        ApiStub.start();
        ListView offline = (ListView) start().findViewById(R.id.mViewMyFM).findViewById(R.id.mListView);
        assertEquals(4, offline.getAdapter().getCount());
        assertTrue(ApiStub.requests("fm-index").isEmpty());
    }

    @Test
    public void openedFromTheNotificationBackGoesHome() {
        FMActivity activity = Robolectric.buildActivity(FMActivity.class,
                new Intent().putExtra("isPush", true)).setup().get();
        // When opened with isPush, back starts MainActivity and finishes the FM screen.
        activity.findViewById(R.id.left_button).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withMobilePlayingSwitchedOffThePlayIconOnlyWarns() {
        // With mobile playback off, the album list is still requested, but the screen only warns
        // with a toast and nothing plays.
        AppPrefs.setFmPlayIn3gState(false);
        ApiStub.reply("fm-index", INDEX);
        ApiStub.reply("fm-album", "{\"state\":\"1\",\"res\":[{\"id\":\"11\",\"title\":\"早安英语\"}]}");
        FMActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.mViewMyFM).findViewById(R.id.mListView);
        ApiStub.idleUntil(() -> list.getAdapter().getCount() == 4);
        list.getAdapter().getView(1, null, list).findViewById(R.id.ivMusicPlay).performClick();
        ApiStub.awaitRequest("fm-album");
        ApiStub.idleUntil(() -> "当前为移动网络，已关闭3G/4G网络下播放和下载".equals(ShadowToast.getTextOfLatestToast()));
        AppPrefs.setFmPlayIn3gState(true);
        assertFalse(service.isPlaying2());
        assertNull(service.getPlayingAlbum());
    }
}
