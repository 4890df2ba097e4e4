/*
 * Checks the episode list screen's two modes, chosen by the "type" extra. Type 1 returns the
 * chosen id to the caller as result 200 with fm_id. Type 2 instead opens FMDetailActivity for it
 * with needPlay false. Both modes finish afterwards. setUp builds albums 21 to 23 and binds
 * MusicService so the screen can read the currently playing album to highlight its row.
 */
package com.jalsaza.universitypie.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FMPlayListActivityTest {

    private MusicService music;
    /**
     * The same list is passed in the intent and, in the highlight test, given to MusicService, so
     * positions line up: 0 is 21, 1 is 22, 2 is 23.
     */
    private final ArrayList<AlbumBean> albums = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, MusicService.class).setPackage(app.getPackageName()),
                new ComponentName(app, MusicService.class), music.onBind(null));
        for (String id : new String[]{"21", "22", "23"}) {
            AlbumBean album = new AlbumBean();
            album.id = id;
            album.title = "第" + id + "期";
            albums.add(album);
        }
    }

    private FMPlayListActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMPlayListActivity.class)
                .putParcelableArrayListExtra("playList", albums).putExtra("type", type);
        return Robolectric.buildActivity(FMPlayListActivity.class, intent).setup().get();
    }

    @Test
    public void fromTheDetailTheChoiceGoesBack() {
        FMPlayListActivity activity = open(1);
        ListView list = (ListView) activity.findViewById(R.id.mListView);
        assertEquals(3, list.getAdapter().getCount());
        // A null view is enough because the choice comes from the position: position 1 selects
        // episode 22.
        list.performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(200, shadow.getResultCode());
        assertEquals("22", shadow.getResultIntent().getStringExtra("fm_id"));
        assertTrue(activity.isFinishing());
        // In mode 1 nothing new is started; the choice only travels back as the result.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void fromTheBarTheChoiceOpensItsDetailWithoutPlaying() {
        FMPlayListActivity activity = open(2);
        ((ListView) activity.findViewById(R.id.mListView)).performItemClick(null, 2, 2);
        // Position 2 selects episode 23; in mode 2 the detail is opened directly instead of
        // returning a result.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("23", next.getStringExtra("fm_id"));
        assertEquals(false, next.getBooleanExtra("needPlay", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlayingEpisodeIsHighlighted() {
        // The playing album is set on the service before the screen opens, so the adapter can
        // compare each row with it.
        music.setAlbumList(albums);
        music.setCurrentAlbum(albums.get(1));
        FMPlayListActivity activity = open(2);
        // Idling a second lets the service binding and any posted list refresh finish before rows
        // are built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = (ListView) activity.findViewById(R.id.mListView);
        // Fresh rows from getView show the playing episode's title in color_61cfff and every other
        // title in color_444444.
        int playing = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvTitle)).getCurrentTextColor();
        int other = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTitle)).getCurrentTextColor();
        assertEquals(activity.getResources().getColor(R.color.color_61cfff), playing);
        assertEquals(activity.getResources().getColor(R.color.color_444444), other);
    }
}
