/*
 * Shows a play list received in the intent extra "playList", highlighting the album the music
 * service reports as current and scrolling to it a second after setup. MusicService is started and
 * bound in onResume and unbound in onPause; its start and stop callbacks refresh the highlight
 * while bound. Tapping a row either returns the chosen album to the caller (type 1) or opens its
 * detail screen (type 2), and in both cases closes this screen; any other type leaves taps without
 * effect.
 */
package com.jalsaza.universitypie.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.service.MusicService;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.PlaybackListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

/**
 * 播放列表
 */
public class FMPlayListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private BaseActivity.BaseActivityHandler handler;
    /**
     * On connect, registers a listener whose start and stop callbacks re-read the current album
     * and redraw; the other callbacks do nothing here.
     */
    ServiceConnection connection = new ServiceConnection() {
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
                        if (musicService != null)
                            currentAlbum = musicService.getCurrentAlbum();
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
     * Taken from the intent and can be null when the extra is missing; getCount then reports 0
     * rows.
     */
    private ArrayList<AlbumBean> playList;//播放列表
    private MusicService musicService;
    private AlbumBean currentAlbum;
    private PlayListAdapter adapter;
    /**
     * Read from the "type" extra, defaulting to 0, for which onItemClick does nothing.
     */
    private int type;

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 110:
                if (musicService != null)
                    currentAlbum = musicService.getCurrentAlbum();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // Scrolls to the playing album. findCurrentAlbumIndex returns 0 when nothing matches.
                listView.setSelection(findCurrentAlbumIndex());
                break;
            default:
                break;
        }
    }

    /**
     * Linear scan by id returning the first match; with current id equal to that of the third item
     * it returns 2. Returns 0 when there is no current album, no list or no match.
     */
    private int findCurrentAlbumIndex() {
        int index = 0;
        if (currentAlbum != null && playList != null && !AppUtils.isEmpty(playList)) {
            for (int i=0;i<playList.size();i++) {
                AlbumBean item = playList.get(i);
                if (item != null && item.id.equals(currentAlbum.id)) {
                    return i;
                }
            }
        }
        return index;
    }

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_fm_playlist;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        handler = new BaseActivity.BaseActivityHandler(this);
        type = getIntent().getIntExtra("type", 0);
        playList = getIntent().getParcelableArrayListExtra("playList");
        actionBars.setTitle("播放列表");
        actionBars.setLeftBack(this);
        listView = (ListView) findViewById(R.id.mListView);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(false);
        setupList();
        bindListeners();
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    private void setupList() {
        adapter = new PlayListAdapter();
        listView.setAdapter(adapter);
        // Delayed by a second because musicService is set only once the binding started in
        // onResume connects.
        handler.sendEmptyMessageDelayed(110, 1000);
    }

    /**
     * The position is bounds-checked before use. Type 1 returns result code 200 with the album id
     * and position to the caller; type 2 opens the detail screen without starting playback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!AppUtils.isEmpty(playList) && position >= 0 && position <= playList.size() - 1) {
            AlbumBean itemBean = playList.get(position);
            if (itemBean != null) {
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("fm_id", itemBean.id);
                    intent.putExtra("isFromOtherPager", true);
                    intent.putExtra("position", position);
                    setResult(200, intent);
                    finish();
                } else if (type == 2) {
                    startActivity(new Intent(this, FMDetailActivity.class).putExtra("fm_id", itemBean.id).putExtra("needPlay", false).putExtra("isFromOtherPager", true));
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The service is started before binding so it keeps running after onPause unbinds it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Intent service = new Intent(this, MusicService.class);
            service.setPackage("com.jalsaza.universitypie");
            if (connection != null) {
                startService(service);
            }
            bindService(service, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is cleared before unbinding so the service does not call back into the paused
     * activity.
     */
    @Override
    protected void onPause() {
        try {
            if (musicService != null) {
                musicService.setListener((PlaybackListener) null);
            }
            if (connection != null) {
                unbindService(connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds playList to single-title rows; getItem and getItemId return the position itself.
     */
    public class PlayListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return playList == null ? 0 : playList.size();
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
            ItemHolder holder = null;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(FMPlayListActivity.this).inflate(R.layout.adapter_playlist, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // Reset on each bind because a recycled view may still carry the highlight colour from
            // another row.
            holder.titleView.setTextColor(getResources().getColor(R.color.color_444444));
            if (!AppUtils.isEmpty(playList)) {
                AlbumBean bean = playList.get(position);
                if (bean != null) {
                    if (currentAlbum != null && currentAlbum.id.equals(bean.id)) {
                        holder.titleView.setTextColor(getResources().getColor(R.color.color_61cfff));
                    }
                    holder.titleView.setText(bean.title);
                }
            }
            return convertView;
        }

        class ItemHolder {
            TextView titleView;
        }
    }
}
