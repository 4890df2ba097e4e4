/*
 * Shows essay search results in a RecyclerView, highlighting the keyword in each title, and can
 * place an extra header row above the results. With showEmpty on, adapter position 0 is that
 * header (view type 0, inflated from the empty layout), and each later position p shows model p -
 * 1. With showEmpty off, positions map directly to models. Tapping a result starts the detail
 * activity with the essay's id.
 */
package com.jalsaza.universitypie.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ZuoWenDetailActivity;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

//搜索结果列表适配器
public class ZuoWenEmptyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Activity activity;
    private List<ZuoWenModel> models;
    private String keyword;
    /**
     * Changes the item count and the position mapping. setShowEmpty does not notify the
     * RecyclerView, so the caller needs to refresh it after toggling.
     */
    private boolean showEmpty;

    public ZuoWenEmptyAdapter(Activity activity, ArrayList<ZuoWenModel> models, String keyword) {
        this.activity = activity;
        this.models = models;
        // The keyword is read at bind time, so rows already on screen keep their old highlight
        // until they are rebound.
        setKeyword(keyword);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 only for position 0 while showEmpty is on, so this layout
        // serves just the header.
        if (showEmpty && viewType == 0) {
            return new ZuoWenItemViewHolder(View.inflate(activity, R.layout.item_zuowen_empty, null));
        }
        return new ZuoWenItemViewHolder(View.inflate(activity, R.layout.item_zuowen, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (showEmpty) {
            // Position 0 is the header and is left unbound. With 3 models, positions 1 to 3 bind
            // models 0 to 2.
            if (position != 0) {
                bindItem((ZuoWenItemViewHolder) holder, position - 1);
            }
        } else {
            bindItem((ZuoWenItemViewHolder) holder, position);
        }
    }

    private void bindItem(ZuoWenItemViewHolder holder, int position) {
        ZuoWenModel model = models.get(position);
        if (model != null) {
            // Keyword matches in the title are colored with a fixed green, rgb(0x45, 0xc0, 0x1a).
            holder.titleView.setText(CommonUtils.highlightKeyword(model.title, keyword, Color.rgb(0x45, 0xc0, 0x1a)));
            holder.descView.setText(model.intro);
            holder.tagView.setText(model.tag);
            holder.itemView.setTag(model);
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (showEmpty && position == 0) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: 3 models give 4 items.
        return showEmpty ? models.size() + 1 : models.size();
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public boolean isShowEmpty() {
        return showEmpty;
    }

    @Override
    public void onClick(View v) {
        ZuoWenModel model = (ZuoWenModel) v.getTag();
        activity.startActivity(
                new Intent(activity, ZuoWenDetailActivity.class)
                        .putExtra("zuowen_id", model.id)
        );
    }

    class ZuoWenItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, descView, tagView;

        public ZuoWenItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_zuowen_title);
            tagView = (TextView) itemView.findViewById(R.id.tv_zuowen_tag);
            descView = (TextView) itemView.findViewById(R.id.tv_zuowen_desc);
        }
    }

}
