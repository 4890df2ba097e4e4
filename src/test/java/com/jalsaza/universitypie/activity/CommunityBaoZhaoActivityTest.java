/*
 * Drives the picture picker against a fake device gallery and checks how picks are counted, capped
 * and handed on. The Gallery provider answers MediaStore queries with the two paths set in setUp.
 * open() waits until the grid holds the camera cell plus those pictures, and cell() binds a fresh
 * row for one position so its buttons can be clicked. Picks are read back through the static
 * SelectionStore, which setUp empties before each test.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.page.CommunityHomePagerTest;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.SelectionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommunityBaoZhaoActivityTest {

    /** The device gallery: two pictures. */
    public static class Gallery extends ContentProvider {
        /**
         * Set in setUp before the provider is registered. Every query returns these paths as rows,
         * whatever projection, selection or order is asked for.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DATA column is offered, and it holds the file path of each picture.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        ApiStub.start();
        CommunityHomePagerTest.login();
        // SelectionStore is static, so both its cache and its selection are cleared to keep picks
        // from one test out of the next.
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
        // These are real picture files made by the send-post test, so the file later copied as a
        // camera shot exists on disk.
        Gallery.paths = new String[]{CommunitySendPostActivity2Test.picture("g1.png"), CommunitySendPostActivity2Test.picture("g2.png")};
        // Registered under the media authority, so MediaStore image queries from the activity
        // reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Both permissions are granted up front, so the picker can read the gallery and open the
        // camera without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private CommunityBaoZhaoActivity open(Intent intent, int cells) {
        CommunityBaoZhaoActivity activity = Robolectric.buildActivity(CommunityBaoZhaoActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_imgs);
        // The grid fills only after the query, so the test idles until the expected count appears.
        // With the two gallery paths that count is 3: the camera cell plus two pictures.
        ApiStub.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == cells);
        return activity;
    }

    private static View cell(Activity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_imgs);
        // A new holder of view type 0 is created and bound for the position, rather than taking a
        // laid-out child. The returned view therefore shows that position's data even if the grid
        // has not laid it out.
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void galleryPicksAreCountedAndHandedBack() {
        CommunityBaoZhaoActivity activity = open(new Intent().putExtra("maxNums", 9), 3);
        // the camera comes first, then the newest picture
        cell(activity, 1).findViewById(R.id.iv_cb_check).performClick();
        TextView count = (TextView) activity.findViewById(R.id.tv_right_tag);
        assertEquals("1", count.getText().toString());
        activity.findViewById(R.id.right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Position 1 holds the newest picture, which here is the second path, so paths[1] is what
        // comes back.
        assertEquals(Gallery.paths[1], SelectionStore.getSelected().get(0));
    }

    @Test
    public void picksFromAPhotoTopicGoToTheComposerAsAPhotoPost() {
        // Setting from to 1 sends the picks to the composer instead of finishing with a result.
        CommunityBaoZhaoActivity activity = open(new Intent().putExtra("maxNums", 9).putExtra("from", 1), 3);
        cell(activity, 2).findViewById(R.id.iv_cb_check).performClick();
        activity.findViewById(R.id.right_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunitySendPostActivity2.class.getName(), intent.getComponent().getClassName());
        // The composer is opened with type 4, and the single pick is still in SelectionStore.
        assertEquals(4, intent.getIntExtra("type", 0));
        assertEquals(1, SelectionStore.getSelectedCount());
    }

    @Test
    public void singlePickReplacesTheEarlierOne() {
        // With maxNums 1, checking a second cell replaces the first pick rather than adding to it.
        CommunityBaoZhaoActivity activity = open(new Intent().putExtra("maxNums", 1), 3);
        cell(activity, 1).findViewById(R.id.iv_cb_check).performClick();
        cell(activity, 2).findViewById(R.id.iv_cb_check).performClick();
        assertEquals(1, SelectionStore.getSelectedCount());
        // Position 2 holds the older picture, paths[0], which is the one left selected.
        assertEquals(Gallery.paths[0], SelectionStore.getSelected().get(0));
    }

    @Test
    public void cameraPhotoIsSelectedAndShownFirst() throws Exception {
        // Storage is reported as mounted before the activity opens and before the camera cell is
        // tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityBaoZhaoActivity activity = open(new Intent().putExtra("maxNums", 9), 3);
        cell(activity, 0).findViewById(R.id.iv_baozhao_bg).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The camera is faked by copying a gallery picture to the output path the activity asked
        // for and then returning RESULT_OK.
        Files.copy(Paths.get(Gallery.paths[0]), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_imgs);
        // The shot joins the grid, so 3 cells become 4. It is also selected first, which makes the
        // counter read 1.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(shot.getPath(), SelectionStore.getSelected().get(0));
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_right_tag)).getText().toString());
    }
}
