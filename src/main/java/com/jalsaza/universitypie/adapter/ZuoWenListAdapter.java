/*
 * Shows a plain list of essays in a RecyclerView, each row giving the title, intro and tag, with
 * no highlighting or header. Each bound row carries its model as the view tag and uses the adapter
 * as its click listener, so a tap reads the model back and opens the detail activity with the
 * essay's id.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ZuoWenDetailActivity;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenModel;

import java.util.List;

public class ZuoWenListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Stored as passed in, so getItemCount reports the current size of the caller's list.
     */
    private List<ZuoWenModel> models;

    public ZuoWenListAdapter(Context context, List<ZuoWenModel> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new ZuoWenViewHolder(View.inflate(context, R.layout.item_zuowen, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ZuoWenViewHolder) holder, position);
    }

    private void bindItem(ZuoWenViewHolder holder, int position) {
        ZuoWenModel model = models.get(position);
        // A null entry skips binding, so a recycled row keeps whatever it showed before.
        if (model != null) {
            holder.itemView.setTag(model);
            holder.itemView.setOnClickListener(this);
            holder.titleView.setText(model.title);
            holder.descView.setText(model.intro);
            holder.tagView.setText(model.tag);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onClick(View v) {
        // The tag was set in bindItem and holds the model for the tapped row.
        ZuoWenModel model = (ZuoWenModel) v.getTag();
        context.startActivity(
                new Intent(context, ZuoWenDetailActivity.class)
                        .putExtra("zuowen_id", model.id)
        );
    }

    /**
     * Static holder that finds the three text views once per inflated row.
     */
    private static class ZuoWenViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, descView, tagView;

        public ZuoWenViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_zuowen_title);
            descView = (TextView) itemView.findViewById(R.id.tv_zuowen_desc);
            tagView = (TextView) itemView.findViewById(R.id.tv_zuowen_tag);
        }
    }

}
