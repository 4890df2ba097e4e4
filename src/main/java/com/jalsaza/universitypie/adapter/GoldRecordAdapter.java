/*
 * Shows gold coin records in a RecyclerView, one row per entry with its description, formatted
 * time and amount text. The color of the amount depends on whether its text contains a plus sign.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.GoldRecordResponseModel;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.util.List;

/*  GoldRecordAdapter
* 金币记录列表适配器--RecyclerView适配器
* */
public class GoldRecordAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; getItemCount treats a null list as zero rows.
     */
    private List<GoldRecordResponseModel.ResBean> items;
    private Context context;

    public GoldRecordAdapter(Context context, List<GoldRecordResponseModel.ResBean> items) {
        this.context = context;
        this.items = items;
    }

    //创建ViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so inflation does not apply the layout params of
        // the XML root.
        return new GoldViewHolder(View.inflate(context, R.layout.item_gold_data, null));
    }

    //绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only GoldViewHolder.
        bindRow((GoldViewHolder)holder,position);
    }

    private void bindRow(GoldViewHolder holder, int position) {
        GoldRecordResponseModel.ResBean model = items.get(position);
        // For a null entry, the reused row keeps the content of the record it showed before.
        if (model != null) {
            holder.nameView.setText(model.act_desc);
            holder.descView.setText(CommonUtils.formatDateTime(model.act_time));
            //含“+”的记录显示绿色，其余显示红色
            if (!TextUtils.isEmpty(model.act_name) && model.act_name.contains("+"))
                //注意，rgb后面的这种表达，第一个参数是红，第二个参数是绿，第三个参数是蓝
                holder.numView.setTextColor(Color.rgb(156,202,50));
            else
                holder.numView.setTextColor(Color.rgb(255,89,114));
            // The color is set on every bind before the text, so a recycled row never keeps an
            // earlier record's color. A null or empty act_name takes the second color.
            holder.numView.setText(model.act_name);
        }
    }

    //返回条目数
    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of an exception.
        return items == null ? 0 : items.size();
    }

    //ViewHolder
    private static class GoldViewHolder extends RecyclerView.ViewHolder{
        /**
         * Found once per holder, so binding does no view lookups.
         */
        private TextView nameView, descView, numView;

        public GoldViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_gold_name);
            descView = (TextView) view.findViewById(R.id.tv_gold_desc);
            numView = (TextView) view.findViewById(R.id.tv_gold_num);
        }
    }
}
