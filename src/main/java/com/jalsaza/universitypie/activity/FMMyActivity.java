/*
 * Lists the albums stored by MusicDownLoadDao, each row with its download progress, a pause/resume
 * toggle, swipe-to-delete and a link to details, plus a clear-all action. Most updates go through
 * the handler: message 210 reloads the list from the DAO and hands it to the music service as its
 * playlist, 110 re-reads the playing album so its row is highlighted, and 310 carries one album's
 * download percent to its row. Both services are started and bound in onResume and, after their
 * callbacks are cleared, unbound in onPause, so playback and download events reach the activity
 * only while it is in the foreground. Download progress arrives in onProgress, drops repeats, and
 * is matched to a drawn row through the holders registry.
 */
package com.jalsaza.universitypie.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.cache.MusicDownTaskDao;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.usuallyModel.MusicDownBean;
import com.jalsaza.universitypie.service.DownLoadService;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.DownloadListener2;
import com.jalsaza.universitypie.utils.PlaybackListener;
import com.jalsaza.universitypie.widget.CircleProgressBar;
import com.jalsaza.universitypie.widget.SwipeView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的电台
 */
public class FMMyActivity extends BaseLoadActivity implements View.OnClickListener, DownloadListener2, OnRefreshListener {

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    /**
     * Adapter data; reassigned as a whole from MusicDownLoadDao.findAll in setupList and on each
     * message 210.
     */
    private List<MusicDownBean> downloadList;
    private DownloadAdapter adapter;
    /**
     * Stays null until the binding started in onResume connects, which is why the handler checks
     * it before use.
     */
    private MusicService musicService;
    private DownLoadService downloadService;
    /**
     * Album the music service reports as current; getView colours the row whose id matches it.
     */
    private AlbumBean currentAlbum;
    /**
     * Created in initView before setupList, because setupList already posts a message on it.
     */
    private BaseActivity.BaseActivityHandler handler;
    /**
     * Registry of rows drawn by getView, one ListEntry per call, used by findHolder so progress
     * messages can update a row's views in place without redrawing the list. clearHolders empties it
     * before a redraw so it is rebuilt from the rows drawn next. While it is empty, sendProgress
     * posts nothing.
     */
    private List<ListEntry> holders;
    /**
     * On connect, registers a playback listener whose start and stop callbacks re-read the current
     * album, empty the row registry and redraw, so the highlight follows playback; the other
     * callbacks do nothing here.
     */
    ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.LocalBinder) service).getService();
            if (musicService != null) {
                musicService.setListener(new PlaybackListener() {
                    @Override
                    public void onStart() {
                        currentAlbum = musicService.getCurrentAlbum();
                        // The registry is emptied before the redraw so that it holds only the
                        // entries getView adds for the rows drawn next.
                        clearHolders();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onResume() {
                    }

                    @Override
                    public void onStop() {
                        currentAlbum = musicService.getCurrentAlbum();
                        clearHolders();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(long progress, long total, int percent) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    };
    /**
     * Routes the download service's progress and finish callbacks to this activity; onPause sets
     * the callback back to null.
     */
    ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((DownLoadService.DownloadBinder) service).getService();
            downloadService.setDownloadCallback(FMMyActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // Re-reads the playing album; if the music service is not connected yet, the previous
            // value is kept and the list is redrawn anyway.
            case 110:
                if (musicService != null)
                    currentAlbum = musicService.getCurrentAlbum();
                clearHolders();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            // Reloads all stored albums, redraws, and gives the same list to the music service as
            // its playlist starting at index 0.
            case 210:
                downloadList = MusicDownLoadDao.getInstance().findAll();
                clearHolders();
                adapter.notifyDataSetChanged();
                if (musicService != null)
                    musicService.setPlaylist(downloadList, 0, false);
                break;
            // arg1 is the percent and obj the album id, as packed by sendProgress. Only the
            // progress views of the matching row change; if no drawn row shows that id, the
            // message has no effect.
            case 310:
                int progress = msg.arg1;
                String id = (String) msg.obj;
                ListEntry listEntry = findHolder(id);
                if (listEntry != null && listEntry.holder != null) {
                    if (listEntry.holder.progressBar != null)
                        listEntry.holder.progressBar.setProgress(progress);
                    if (listEntry.holder.progressText != null)
                        listEntry.holder.progressText.setText(progress + "%");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the registry when it is missing, so playback callbacks can call this before
     * setupList has run.
     */
    private void clearHolders() {
        if (holders == null)
            holders = new ArrayList<>();
        holders.clear();
    }

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_myfm;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must precede setupList, which posts message 110 on this handler.
        handler = new BaseActivity.BaseActivityHandler(this);
        initTitleBar();
        setupList();
        bindListeners();
    }

    private void bindListeners() {
        swipeLayout.setOnRefreshListener(this);
    }

    /**
     * Message 110 is posted a second later rather than now because musicService is set only once
     * the binding started in onResume connects.
     */
    private void setupList() {
        holders = new ArrayList<>();
        // Only pull-to-refresh is used; there is no paging.
        swipeLayout.setLoadMoreEnabled(false);
        downloadList = MusicDownLoadDao.getInstance().findAll();
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);
        handler.sendEmptyMessageDelayed(110, 1000);
    }

    private void initTitleBar() {
        actionBars.setLeftBack(this);
        actionBars.setTitle("我的电台");
        actionBars.getRightButton().setText("清空");
        actionBars.getRightButton().setVisibility(View.VISIBLE);
        actionBars.getRightButton().setOnClickListener(this);
        actionBars.setBackgroundColor(Color.WHITE);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.mListView);
    }

    /**
     * The reload runs as a handler message, so the refresh indicator is turned off straight away
     * instead of waiting for it.
     */
    @Override
    public void onRefresh() {
        handler.sendEmptyMessage(210);
        swipeLayout.setRefreshing(false);
    }

    /**
     * Progress is passed to the handler as message 310 instead of touching views here, so row
     * views change only inside onMessage. With no rows registered there is nothing to update and
     * nothing is posted.
     */
    private void sendProgress(String id, int progress) {
        if(!AppUtils.isEmpty(holders)) {
            Message message = Message.obtain();
            message.what = 310;
            message.obj = id;
            message.arg1 = progress;
            handler.sendMessage(message);
        }
    }

    private ListEntry findHolder(String id) {
        if(!AppUtils.isEmpty(holders)) {
            // Newest entries first; an older entry whose row was drawn again later is stale.
            List<ViewHolder> seen = new ArrayList<>();
            // Example: holder H drew album A, then was recycled for album B, giving entries [A/H,
            // B/H]. Searching for A meets B/H first, marks H as seen, then skips A/H and returns
            // null, so A's progress is not written into B's row.
            for (int i = holders.size() - 1; i >= 0; i--) {
                ListEntry item = holders.get(i);
                if (item == null || seen.contains(item.holder)) {
                    continue;
                }
                seen.add(item.holder);
                if (item.album != null && item.album.id.equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The right title button asks before clearing all downloads; the left one goes back.
        switch (v.getId()) {
            case R.id.right_button:
                showClearDialog();
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * On confirm, deletes every record in both DAOs and the gkb_fm folder on external storage,
     * then reloads the emptied list 300 ms later; cancel only closes the dialog.
     */
    private void showClearDialog() {
        new LoadingDialog(this, 0).setTitleText("提示").setConfirmText("确定").setMessage("确定清空吗？").setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
            @Override
            public void onClick(LoadingDialog loadingDialog, int position) {
                MusicDownLoadDao.getInstance().deleteAll();
                MusicDownTaskDao.getInstance().deleteAll();
                String path = Environment.getExternalStorageDirectory() + "/gkb_fm";
                File file = new File(path);
                if (file.exists()) {
                    FileUtils2.deleteRecursively(file.getAbsolutePath());
                }
                handler.sendEmptyMessageDelayed(210, 300);
                loadingDialog.dismiss();
                loadingDialog.cancel();
            }
        }).setCancelText("取消").setCancelListener(new LoadingDialog.ConfirmDialogListener() {
            @Override
            public void onClick(LoadingDialog loadingDialog, int position) {
                loadingDialog.dismiss();
                loadingDialog.cancel();
            }
        }).show();
    }

    /**
     * A percent is forwarded only when it differs from the last one sent. lastPercent is one field
     * for all albums, so, for example, a 41 reported right after another 41 is dropped whichever
     * album sent it.
     */
    @Override
    public void onProgress(String albumTag, long current, long total, int percent) {
        if(lastPercent!=percent) {
            sendProgress(albumTag, percent);
            lastPercent = percent;
        }
    }
    private int lastPercent = 0;
    @Override
    public void onFinished(String albumTag) {
        handler.sendEmptyMessage(210);
        handler.sendEmptyMessageDelayed(110, 500);
    }

    /**
     * true shows the play icon and false the pause icon; getView passes false for downState 0 and
     * true otherwise.
     */
    private void updatePlayIcon(ImageView imageView, boolean isDown) {
        if (isDown) {
            imageView.setImageResource(R.drawable.icon_fm_my_play);
        } else {
            imageView.setImageResource(R.drawable.icon_fm_my_pause);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callbacks are cleared before unbinding so neither service calls into this activity while it
     * is paused.
     */
    @Override
    protected void onPause() {
        if (downloadService != null) {
            downloadService.setDownloadCallback((DownloadListener2) null);
        }
        if (musicService != null) {
            musicService.setListener((PlaybackListener) null);
        }
        unbindServices();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindServices();
    }

    /**
     * Each unbind has its own try, so a failure on the first, such as the IllegalArgumentException
     * Android throws for a connection that is not bound, does not skip the second.
     */
    private void unbindServices() {
        try {
            if (musicConnection != null) {
                unbindService(musicConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (downloadConnection != null) {
                unbindService(downloadConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each service is started before it is bound; a started service keeps running after onPause
     * unbinds it.
     */
    private void bindServices() {
        try {
            Intent service = new Intent(this, MusicService.class);
            service.setPackage("com.jalsaza.universitypie");
            if (musicConnection != null) {
                startService(service);
                bindService(service, musicConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent service = new Intent(this, DownLoadService.class);
            service.setPackage("com.jalsaza.universitypie");
            if (musicConnection != null) {
                startService(service);
                bindService(service, downloadConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles one album's download. For downState 1 it marks the album's state false, creating and
     * queueing a task first when none is pending, and starts the next download if the service
     * allows. For downState 0 it removes the task, marks the state true and, if this album is the
     * one downloading, cancels it and moves on. Both paths reload the list after 300 ms.
     */
    class DownloadClickListener implements View.OnClickListener {
        private MusicDownBean music;
        private ViewHolder holder;

        public DownloadClickListener(MusicDownBean music, ViewHolder holder) {
            this.music = music;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (music != null) {
                // The pending task is looked up once and used only by the downState 1 branch.
                MusicDownBean bean = MusicDownTaskDao.getInstance().findPending((AlbumBean) music);
                if (music.downState == 1) {
                    if (bean != null) {
                        MusicDownLoadDao.getInstance().updateDownState(music.id, false);
                        updatePlayIcon(holder.downIcon, false);
                    } else {
                        bean = MusicDownTaskDao.getInstance().convertToMusicDownBean((AlbumBean) music);
                        MusicDownTaskDao.getInstance().insert(bean);
                        MusicDownLoadDao.getInstance().updateDownState(music.id, false);
                    }
                    if (downloadService != null && downloadService.canDownload()) {
                        downloadService.downloadNext();
                    }
                } else if (music.downState == 0) {
                    MusicDownTaskDao.getInstance().delete(music);
                    MusicDownLoadDao.getInstance().updateDownState(music.id, true);
                    updatePlayIcon(holder.downIcon, true);
                    // Cancelling first stops the service from continuing the album whose task was
                    // just removed.
                    if(downloadService != null&&downloadService.getCurrentAlbum()!=null&& downloadService.getCurrentAlbum().id.equals(music.id)) {
                        downloadService.cancelCurrentDownload();
                        downloadService.downloadNext();
                    } else if (downloadService != null && downloadService.canDownload()) {
                        downloadService.downloadNext();
                    }
                }
                handler.sendEmptyMessageDelayed(210, 300);
            }
        }
    }

    /**
     * Deletes one album: its cached file or folder, its records in both DAOs, then closes the
     * swipe views of the registered rows and reloads the list after 300 ms.
     */
    class DeleteClickListener implements View.OnClickListener {
        private AlbumBean album;

        public DeleteClickListener(AlbumBean album) {
            this.album = album;
        }

        @Override
        public void onClick(View v) {
            if (album != null) {
                // The album is converted and then looked up so that cachePath comes from the
                // stored record rather than from the row's data.
                MusicDownBean bean = MusicDownLoadDao.getInstance().convertToMusicDownBean(album);
                bean = MusicDownLoadDao.getInstance().find((AlbumBean) bean);
                if (bean != null && !TextUtils.isEmpty(bean.cachePath)) {
                    File file = new File(bean.cachePath);
                    if (file.exists()) {
                        FileUtils2.deleteRecursively(file.getAbsolutePath());
                    }
                }
                MusicDownLoadDao.getInstance().delete(album);
                MusicDownTaskDao.getInstance().delete(album);
                for (ListEntry item : holders) {
                    if (item != null && item.holder != null && item.holder.swipeView != null)
                        item.holder.swipeView.close();
                    else
                        holders.remove(item);
                }
                handler.sendEmptyMessageDelayed(210, 300);
            }
        }
    }

    /**
     * Opens the detail screen, without starting playback, only for albums whose download is
     * finished or at 100 percent; taps on other rows are ignored.
     */
    class OpenDetailListener implements View.OnClickListener {
        private MusicDownBean music;

        public OpenDetailListener(MusicDownBean music) {
            this.music = music;
        }

        @Override
        public void onClick(View v) {
            if (music != null) {
                if (music.isDownFinished || music.datCacheProgress == 100) {
                    startActivity(new Intent(FMMyActivity.this, FMDetailActivity.class).putExtra("fm_id", music.id).putExtra("needPlay", false).putExtra("isFromOtherPager", true));
                }
            }
        }
    }

    /**
     * Binds downloadList to rows; getItem and getItemId both return the position itself.
     */
    class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return downloadList == null ? 0 : downloadList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FMMyActivity.this).inflate(R.layout.adapter_my_fm, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.progressText = (TextView) convertView.findViewById(R.id.tvTextProgress);
                holder.downIcon = (ImageView) convertView.findViewById(R.id.ivDown);
                holder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.mCircleProgressBar);
                // Colours are set once at inflation because they are the same for every row.
                holder.progressBar.setCircleBgColor(Color.argb(255, 236, 236, 236));
                holder.progressBar.setCircleProgressColor(Color.rgb(96, 206, 255));
                holder.deleteButton = (TextView) convertView.findViewById(R.id.tvDelete);
                holder.leftItem = (RelativeLayout) convertView.findViewById(R.id.rlLeftItem);
                holder.downRoot = (RelativeLayout) convertView.findViewById(R.id.rlDownRoot);
                holder.swipeView = (SwipeView) convertView.findViewById(R.id.swipeView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset on every bind, because a recycled view may still carry the highlight colour
            // from the row it showed before.
            holder.titleView.setTextColor(getResources().getColor(R.color.color_444444));
            if (!AppUtils.isEmpty(downloadList)) {
                MusicDownBean bean = downloadList.get(position);
                ListEntry listEntry = new ListEntry();
                listEntry.holder = holder;
                listEntry.album = bean;
                // Every call appends a new entry, including for recycled holders. clearHolders is what
                // keeps this list bounded.
                holders.add(listEntry);
                if (bean != null) {
                    if (currentAlbum != null && currentAlbum.id.equals(bean.id)) {

                        holder.titleView.setTextColor(getResources().getColor(R.color.color_61cfff));
                    }
                    if (bean.downState == 0) {
                        updatePlayIcon(holder.downIcon, false);
                    } else {
                        updatePlayIcon(holder.downIcon, true);
                    }
                    // Finished albums hide the progress area; others show the stored percent, for
                    // example 37 gives "37%" and a bar at 37.
                    if (bean.datCacheProgress == 100 || bean.isDownFinished) {
                        holder.progressText.setText("100%");
                        holder.progressBar.setProgress(100);
                        holder.downRoot.setVisibility(View.GONE);
                        holder.progressText.setVisibility(View.GONE);
                    } else {
                        holder.progressText.setText(bean.datCacheProgress + "%");
                        holder.progressBar.setProgress(bean.datCacheProgress);
                        holder.downRoot.setVisibility(View.VISIBLE);
                        holder.progressText.setVisibility(View.VISIBLE);
                    }
                    holder.titleView.setText(bean.title);
                    // New listeners are attached on every bind so they hold the current bean and
                    // holder, not those of the row this view was first inflated for.
                    holder.downIcon.setOnClickListener(new DownloadClickListener(bean, holder));
                    holder.progressBar.setOnClickListener(new DownloadClickListener(bean, holder));
                    holder.leftItem.setOnClickListener(new OpenDetailListener(bean));
                    holder.deleteButton.setOnClickListener(new DeleteClickListener(bean));
                }
            }
            return convertView;
        }
    }

    /**
     * Pairs a row's view holder with the album it was drawn for, so findHolder can tell which
     * album a holder shows.
     */
    class ListEntry {
        public ViewHolder holder;
        public AlbumBean album;
    }

    class ViewHolder {
        TextView titleView;
        TextView progressText;
        ImageView downIcon;
        CircleProgressBar progressBar;
        TextView deleteButton;
        RelativeLayout leftItem;
        RelativeLayout downRoot;
        SwipeView swipeView;
    }
}
