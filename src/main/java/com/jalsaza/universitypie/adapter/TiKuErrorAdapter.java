/*
 * Lists wrong-answer groups in a RecyclerView, each row showing a formatted date and a count.
 * Clicking a row opens the question activity for that group's subject and date, passing the raw
 * date string.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.model.interfaceModel.TiKuErrorModel;
import com.jalsaza.universitypie.model.interfaceModel.TiKuErrorModel.TiKuErrors;
import com.jalsaza.universitypie.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TiKuErrorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    private Context context;
    private List<TiKuErrors> errorList;
    private SimpleDateFormat timeFormat;
    private Date today;

    public TiKuErrorAdapter(Context context, List<TiKuErrors> tiKuDataList) {
        this.context = context;
        this.errorList = tiKuDataList;
        // Formats timestamps down to the minute, e.g. "HH时mm分" after the date.
        timeFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.CHINA);
        today = new Date();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tiKuErrorView = LayoutInflater.from(context).inflate(
                R.layout.item_tiku_error, parent, false);
        return new TiKuErrorViewHolder(tiKuErrorView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TiKuErrorViewHolder) holder, position);
    }

    private void bindItem(TiKuErrorViewHolder viewHolder, int position) {
        TiKuErrorModel.TiKuErrors tiKuError = errorList.get(position);
        viewHolder.timeText.setText(formatDate(tiKuError.date));
        // The value is passed to setText unchanged, without formatting.
        viewHolder.numText.setText(tiKuError.num);

        // The bound position is stored as the tag so onClick can find the entry.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnClickListener(this);
    }

    private String formatDate(String ori) {
        String result = ori;
        try {
            // The input is taken as epoch seconds and multiplied by 1000 for Date's milliseconds;
            // text that does not parse as a long is returned unchanged.
            long realTime = Long.parseLong(ori);
            Date date = new Date(realTime * 1000);
            result = timeFormat.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return errorList.size();
    }

    static class TiKuErrorViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView numText;

        TiKuErrorViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_error_time);
            numText = (TextView) itemView.findViewById(R.id.tv_error_num);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        TiKuErrorModel.TiKuErrors data = errorList.get(position);

        Intent newIntent = new Intent(context, ForecastTestPointQuestionActivity2.class);
        newIntent.putExtra("qType", "qp");
        // "4" selects this mode, while the practice-record adapter sends "2" with subject "0".
        newIntent.putExtra("pareType", "4");
        newIntent.putExtra("subjectId", data.subject_id);
        // The unformatted date string is sent, not the displayed text.
        newIntent.putExtra("date", data.date);
        if (AppUtils.isFlagOn(data.type)) {
            newIntent.putExtra("pareShowType", 1);
        }
        context.startActivity(newIntent);
    }
}
