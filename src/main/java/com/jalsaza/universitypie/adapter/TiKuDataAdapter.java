/*
 * Shows question-bank practice records in a RecyclerView, grouping rows under a day header that
 * appears only where the date changes from the previous row. One row can be selected; its index is
 * saved in AppPrefs under a key built from parentPosition, so each parent list restores its own
 * highlight. Clicking a row moves the highlight, saves it, and opens the question activity for
 * that record. Times arrive as "yyyy-MM-dd HH:mm:ss" strings, which the helpers reformat and which
 * fall back to the raw text when they do not parse.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.model.interfaceModel.TiKuDataModel.TiKuData;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TiKuDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context context;
    private List<TiKuData> tiKuDataList;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dayFormat;
    /**
     * Captured once at construction, so "今天" means the day the adapter was built, not the day the
     * row is bound.
     */
    private Date today;
    private String tagKey;
    /**
     * -1 means no row is selected, both here and as the AppPrefs default.
     */
    private int selectedIndex = -1;

    public TiKuDataAdapter(Context context, List<TiKuData> tiKuDataList,
                           int parentPosition) {
        this.context = context;
        this.tiKuDataList = tiKuDataList;
        dayFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        today = new Date();
        // With parentPosition 2 the key is "TiKuDatas2", keeping selections of different parent
        // lists apart.
        tagKey = "TiKuDatas" + parentPosition;
        selectedIndex = AppPrefs.getInt(tagKey, -1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tiKuDataView = LayoutInflater.from(context).inflate(
                R.layout.item_tiku_datas, parent, false);
        return new TiKuDataViewHolder(tiKuDataView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TiKuDataViewHolder) holder, position);
    }

    private void bindItem(TiKuDataViewHolder viewHolder, int position) {
        TiKuData tiKuData = tiKuDataList.get(position);
        viewHolder.titleText.setText(tiKuData.name);
        viewHolder.timeUsedText.setText(formatDuration(tiKuData.done_time));
        viewHolder.accuracyText.setText(formatAccuracy(tiKuData.true_rate));
        String createTime = trimCreateTime(tiKuData.create_time);
        viewHolder.createTimeText.setText(createTime);
        // The header is set both ways on every bind because recycled holders keep the visibility
        // of the row they showed before.
        if (position == 0) {
            if (viewHolder.timeText.getVisibility() != View.VISIBLE) {
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.lineView.setVisibility(View.VISIBLE);
            }
            viewHolder.timeText.setText(formatDay(tiKuData.create_time));
        } else {
            // Comparing only with the previous row gives one header per day only if the list is
            // sorted by time, so rows of the same day are contiguous.
            TiKuData preTiKuData = tiKuDataList.get(position - 1);
            if (isSameDay(tiKuData.create_time, preTiKuData.create_time)) {
                if (viewHolder.timeText.getVisibility() == View.VISIBLE) {
                    viewHolder.timeText.setVisibility(View.GONE);
                    viewHolder.lineView.setVisibility(View.GONE);
                }
            } else {
                if (viewHolder.timeText.getVisibility() != View.VISIBLE) {
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.lineView.setVisibility(View.VISIBLE);
                }
                viewHolder.timeText.setText(formatDay(tiKuData.create_time));
            }
        }

        // The highlight is reset explicitly because a recycled holder may still show the
        // previously selected row's look.
        if(selectedIndex == position) {
            viewHolder.tagView.setVisibility(View.VISIBLE);
            viewHolder.itemLayout.setBackgroundColor(CommonUtils.getColor2(R.color.color_f7fbff));
        } else {
            viewHolder.tagView.setVisibility(View.GONE);
            viewHolder.itemLayout.setBackgroundColor(Color.WHITE);
        }

        // The bound position is stored as the tag; onClick reads it back to find the record.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(this);
    }

    private String formatAccuracy(String ori) {
        String result = "正确率0%";
        // "0" skips parsing; any other value is read as a fraction, so 0.856 gives 85.6 and
        // "正确率85.6%", while unparseable text keeps the 0% default.
        if (!"0".equals(ori)) {
            try {
                float rate = Float.parseFloat(ori);
                float percent = rate * 100;
                // The ".#" pattern keeps at most one decimal and no forced leading zero, so 0.001
                // gives "正确率.1%".
                DecimalFormat df = new DecimalFormat(".#");
                result = "正确率" + df.format(percent) + "%";
            } catch (Exception e) {
            }
        }
        return result;
    }

    private String trimCreateTime(String createTime) {
        try {
            // Keeps the text between the first space and the last colon, so "... 14:05:30" becomes
            // "14:05"; with no colon the substring throws, and the original string is returned.
            createTime = createTime.substring(createTime.indexOf(" ") + 1,
                    createTime.lastIndexOf(":"));
        } catch (Exception e) {
        }
        return createTime;
    }

    private String formatDuration(String durationStr) {
        try {
            // Input is a count of seconds: 125 gives "用时2:05" and 45 gives "用时00:45"; minutes are
            // not padded, and non-numeric input is returned unchanged.
            int duration = Integer.parseInt(durationStr);
            StringBuilder sb = new StringBuilder("用时");
            int minute = duration / 60;
            if (minute > 0) {
                sb.append(minute);
                sb.append(":");
            } else {
                sb.append("00:");
            }
            int second = duration % 60;
            if (second < 10) {
                sb.append(0);
            }
            sb.append(second);
            durationStr = sb.toString();
        } catch (Exception e) {
        }
        return durationStr;
    }

    private String formatDay(String ori) {
        String result = ori;
        try {
            Date date = timeFormat.parse(ori);
            // Compares whole calendar days through dayFormat, so any time on the construction day
            // shows "今天" and other days show the formatted date.
            if (dayFormat.format(date).equals(dayFormat.format(today))) {
                result = "今天";
            } else {
                result = dayFormat.format(date);
            }
        } catch (Exception e) {
        }
        return result;
    }

    private boolean isSameDay(String day, String anotherDay) {
        // An unparseable time counts as a different day, so that row gets its own header.
        boolean result = false;
        try {
            Date dayDate = timeFormat.parse(day);
            Date anotherDate = timeFormat.parse(anotherDay);
            if (dayFormat.format(dayDate).equals(dayFormat.format(anotherDate))) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return tiKuDataList.size();
    }

    static class TiKuDataViewHolder extends RecyclerView.ViewHolder {
        View lineView;
        View tagView;
        View itemLayout;
        TextView timeText;
        TextView tagIcon;
        TextView titleText;
        TextView createTimeText;
        TextView timeUsedText;
        TextView accuracyText;

        TiKuDataViewHolder(View itemView) {
            super(itemView);
            lineView = itemView.findViewById(R.id.view_line);
            tagView = itemView.findViewById(R.id.view_tag);
            itemLayout = itemView.findViewById(R.id.rl_tiku_data);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            tagIcon = (TextView) itemView.findViewById(R.id.iv_tag);
            titleText = (TextView) itemView.findViewById(R.id.tv_item_title);
            createTimeText = (TextView) itemView.findViewById(R.id.tv_create_time);
            timeUsedText = (TextView) itemView.findViewById(R.id.tv_time_used);
            accuracyText = (TextView) itemView.findViewById(R.id.tv_zhengquelv);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        TiKuData data = tiKuDataList.get(position);
        // Refreshing both the new and the old row moves the highlight without rebinding the whole
        // list; a click on the already-selected row refreshes nothing.
        if(selectedIndex != position) {
            notifyItemChanged(position);
            if(selectedIndex != -1) {
                notifyItemChanged(selectedIndex);
            }
        }
        selectedIndex = position;
        // Saved so the same row is highlighted again when an adapter with the same parentPosition
        // is rebuilt.
        AppPrefs.setInt(tagKey, position);

        Intent newIntent = new Intent(context, ForecastTestPointQuestionActivity2.class);
        newIntent.putExtra("qType", "qp");
        newIntent.putExtra("pareType", "2");
        newIntent.putExtra("subjectId", "0");
        newIntent.putExtra("date", data.record_id);
        // pareShowType is added only when AppUtils.isFlagOn reports the record's type as on.
        if (AppUtils.isFlagOn(data.type)) {
            newIntent.putExtra("pareShowType", 1);
        }
        context.startActivity(newIntent);
    }
}
