/*
 * Lets the user pick an area from the area_info string array, whose entries take the form
 * "id,name", or use the stored current area. The choice is posted as an onSelectAreaChangedEvent
 * on the default EventBus, and the screen then finishes. Callers launch it through start, passing
 * a fromFlag that is copied unchanged into every posted event and the id of the area to mark as
 * selected. The marked row is found by matching that id against each entry's first field, and the
 * list scrolls to it.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.CommonUtils;

import de.greenrobot.event.EventBus;

public class SelectAreaActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static String EXTRA_SELECT_ID = "SELECT_AREA_SELECTID";
    private static String EXTRA_FROM_FLAG = "SELECT_AREA_FROM_LONG_FLAG";
    private ListView areaList;
    private String[] areaEntries;
    private int selectedIndex;
    private String[] currentArea;
    private TextView useCurrentAreaView;
    /**
     * Defaults to 0 when the launching intent carries no flag.
     */
    private double fromFlag = 0;
    private int selectId = 0;
    /**
     * Both extras are read back in initData.
     */
    public static void start(Context cxt,double fromLong,int selectID) {
        cxt.startActivity(new Intent(cxt, SelectAreaActivity.class).putExtra(EXTRA_FROM_FLAG,fromLong).putExtra(EXTRA_SELECT_ID,selectID));
    }

    @Override
    protected void initData() {
        // A missing id becomes 0, so findSelectedIndex falls back to the first row unless an
        // entry's id is "0".
        selectId = getIntent().getIntExtra(EXTRA_SELECT_ID,0);
        fromFlag = getIntent().getDoubleExtra(EXTRA_FROM_FLAG,0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        areaList = (ListView) findViewById(R.id.lvList);
        useCurrentAreaView = (TextView) findViewById(R.id.tvUseThisArea);
        useCurrentAreaView.setOnClickListener(this);
        areaList.setOnItemClickListener(this);
        actionBars.setTitle("选择地区");
        TextView leftButton = actionBars.getLeft_button();
        leftButton.setText("返回");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        showAreas();
    }

    private void showAreas() {
        // Each entry is split on its comma: field 0 is the numeric id and field 1 is the display
        // name.
        areaEntries = getResources().getStringArray(R.array.area_info);
        selectedIndex = findSelectedIndex();
        areaList.setAdapter(new AreaAdapter());
        // The scroll is posted so it runs after the adapter has just been set and the list can lay
        // out its rows.
        areaList.post(new Runnable() {
            @Override
            public void run() {
                areaList.smoothScrollToPosition(selectedIndex);
            }
        });
        // The "use current location" row and its divider appear only when the stored province info
        // has exactly two elements, id and name.
        currentArea = AppPrefs.getProvInfo();
        if (currentArea != null && currentArea.length == 2) {
            useCurrentAreaView.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            useCurrentAreaView.setText("使用当前位置-" + currentArea[1]);
        } else {
            findViewById(R.id.line).setVisibility(View.GONE);
            useCurrentAreaView.setVisibility(View.GONE);
        }
    }

    @Override
    public int setContentView() {
        return R.layout.activity_select_area_list;
    }

    @Override
    public void onClick(View v) {
        // Besides the back button, the only other view given this listener is the current-area
        // row.
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            default:
                confirmCurrentArea();
                break;
        }
    }

    /**
     * The stored id is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    private void confirmCurrentArea() {
        if (currentArea != null && currentArea.length == 2) {
            onSelectAreaChangedEvent event = new onSelectAreaChangedEvent();
            event.areaID = Integer.parseInt(currentArea[0]);
            event.areaName = currentArea[1];
            event.fromFlag = fromFlag;
            EventBus.getDefault().post(event);
            finish();
        } else {
            CommonUtils.showShortToast(R.string.info_getarea_error_string);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onSelectAreaChangedEvent event = new onSelectAreaChangedEvent();
        // The list position indexes areaEntries directly, since the adapter shows one row per
        // entry in order.
        event.areaID = Integer.parseInt(areaEntries[position].split(",")[0]);
        event.areaName = areaEntries[position].split(",")[1];
        event.fromFlag = fromFlag;
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Compares each entry's id with selectId as text; for example, selectId 5 matches an entry
     * starting "5,". Returns 0 when nothing matches.
     */
    private int findSelectedIndex() {
        for (int i = 0; i < areaEntries.length; i++) {
            if (areaEntries[i].split(",")[0].equals(selectId+"")) {
                return i;
            }
        }
        return 0;
    }
    /**
     * getItem and getItemId return placeholders because rows read areaEntries by position.
     */
    private class AreaAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return areaEntries.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaViewHolder holder;
            // Row views are recycled, and their child views are cached in the tag so inflation
            // happens only for new rows.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.activity_select_area_item, null);
                holder = new AreaViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                holder.idText = (TextView) convertView.findViewById(R.id.tvID);
                holder.selectFlag = (ImageView) convertView.findViewById(R.id.ivSelectFlag);
                convertView.setTag(holder);
            } else {
                holder = (AreaViewHolder) convertView.getTag();
            }
            holder.idText.setText(areaEntries[position].split(",")[0]);
            holder.nameText.setText(areaEntries[position].split(",")[1]);
            // The check mark must be hidden explicitly on every other row, because a recycled view
            // may still show it.
            if (selectedIndex == position) {
                holder.selectFlag.setVisibility(View.VISIBLE);
            } else {
                holder.selectFlag.setVisibility(View.GONE);
            }
            return convertView;
        }

        class AreaViewHolder {
            TextView nameText;
            TextView idText;
            ImageView selectFlag;
        }

    }
}
