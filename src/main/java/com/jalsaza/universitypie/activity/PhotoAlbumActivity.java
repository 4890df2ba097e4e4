/*
 * Shows a photo album picker: an optional recent-photos row built from intent extras, followed by
 * one row per image folder found through MediaStore. All rows sit in one list that both the
 * adapter and the click handler index by position. Tapping a row opens PhotoWallActivity, with
 * code 200 for the recent row or code 100 plus the folder path. The activity registers with
 * EventBus in initView, unregisters in onDestroy, and closes itself when the string event
 * finishAlbum arrives.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.adapter.PhotoAlbumAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.usuallyModel.PhotoAlbumLVItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 相册列表：第一项为最近照片，其余按图片所在文件夹分组，点击进入 PhotoWallActivity
 */
public class PhotoAlbumActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LATEST_NAME = "最近照片";

    /**
     * Backs the ListView directly, so a click position indexes this list. The recent row, when
     * present, is always at index 0.
     */
    private ArrayList<PhotoAlbumLVItem> albums = new ArrayList<>();

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public int setContentView() {
        return R.layout.photo_album;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        actionBars.setTitle("相册");
        actionBars.setLeftBack(this);
        // A missing extra yields -1, so the recent row is added only when the caller passed a
        // positive count.
        int latestCount = getIntent().getIntExtra("latest_count", -1);
        String latestFirstImg = getIntent().getStringExtra("latest_first_img");
        if (latestCount > 0) {
            albums.add(new PhotoAlbumLVItem(LATEST_NAME, latestCount, latestFirstImg));
        }
        albums.addAll(queryImageFolders());
        ListView listView = (ListView) findViewById(R.id.lvPhotoAlbum);
        listView.setAdapter(new PhotoAlbumAdapter(this, albums));
        listView.setOnItemClickListener(this);
    }

    /**
     * Groups images by parent folder. Rows come newest first by DATE_TAKEN, and the LinkedHashMaps
     * keep first-insert order. So each folder's cover is its newest image, and folders are ordered
     * by their newest image. Example: /a/1.jpg, /b/2.jpg, /a/3.jpg gives /a with 2 images and
     * cover 1.jpg, then /b with 1 image.
     */
    private ArrayList<PhotoAlbumLVItem> queryImageFolders() {
        Map<String, String> firstImages = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        Cursor cr = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cr != null) {
            while (cr.moveToNext()) {
                String path = cr.getString(0);
                File parent = path == null ? null : new File(path).getParentFile();
                // Rows with no path or no parent folder are skipped and counted nowhere.
                if (parent == null) continue;
                String folder = parent.getAbsolutePath();
                if (!firstImages.containsKey(folder)) {
                    firstImages.put(folder, path);
                    counts.put(folder, 0);
                }
                counts.put(folder, counts.get(folder) + 1);
            }
            cr.close();
        }
        ArrayList<PhotoAlbumLVItem> list = new ArrayList<>();
        for (Map.Entry<String, String> e : firstImages.entrySet()) {
            list.add(new PhotoAlbumLVItem(e.getKey(), counts.get(e.getKey()), e.getValue()));
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoAlbumLVItem item = albums.get(position);
        Intent intent = new Intent(this, PhotoWallActivity.class);
        // The recent row is told apart by its display name; folder rows carry an absolute path as
        // their name.
        if (LATEST_NAME.equals(item.getPathName())) {
            intent.putExtra("code", 200);
        } else {
            intent.putExtra("code", 100);
            intent.putExtra("folderPath", item.getPathName());
        }
        startActivity(intent);
    }

    public void onEvent(String event) {
        if ("finishAlbum".equals(event)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
