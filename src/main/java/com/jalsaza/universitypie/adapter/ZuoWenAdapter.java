/*
 * Recycler adapter for a fixed composition layout. Position 0 is a header with two category
 * buttons and a search field, positions 1 to 3 are featured headerList items, position 4 is a
 * second header with a "more" link, and later rows come from zuowenList. type chooses the header
 * labels and the list type codes the buttons send. A single onClick dispatches on view id, and
 * item taps fall through to the detail screen using the model stored in the tag.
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
import com.jalsaza.universitypie.activity.ZuoWenListActivity;
import com.jalsaza.universitypie.activity.ZuoWenSearchActivity;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenModel;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ZuoWenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private Context context;
    private List<ZuoWenModel> zuowenList;
    private List<ZuoWenModel> headerList;
    /**
     * 0 selects the first label set and list types 2, 3 and 4; any other value selects the second
     * set and 6, 7 and 8.
     */
    private int type;

    public ZuoWenAdapter(Context context, int type, List<ZuoWenModel> zuowenList,
                         List<ZuoWenModel> headerList) {
        this.context = context;
        this.zuowenList = zuowenList;
        this.headerList = headerList;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 is the first header, 1 the second header,
        // anything else an item row.
        if (viewType == 0) {
            return new ZuoWenViewHolder(View.inflate(context, R.layout.item_zuowen_head01, null));
        } else if (viewType == 1) {
            return new ZuoWenViewHolder(View.inflate(context, R.layout.item_zuowen_head02, null));
        }
        return new ZuoWenViewHolder(View.inflate(context, R.layout.item_zuowen, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ZuoWenViewHolder zuoWenViewHolder = (ZuoWenViewHolder) holder;
        bindItem(zuoWenViewHolder, position);
    }

    private void bindItem(ZuoWenViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            if (type == 0) {
                holder.manfenView.setText("满分作文");
                holder.sucaiView.setText("高考素材");
            } else {
                holder.manfenView.setText("作文万能句");
                holder.sucaiView.setText("写作模板");
            }
            holder.manfenView.setOnClickListener(this);
            holder.sucaiView.setOnClickListener(this);
            holder.inputView.setOnClickListener(this);
        } else if (getItemViewType(position) == 1) {
            holder.sucaiMoreView.setOnClickListener(this);
        } else {
            // Positions 1 to 3 show headerList items, or nothing when headerList is shorter.
            // Position 5 maps to zuowenList[0].
            if (position < 4) {
                bindZuoWen(headerList != null && position - 1 < headerList.size()
                        ? headerList.get(position - 1) : null, holder);
            } else {
                bindZuoWen(zuowenList.get(position - 5), holder);
            }
        }
    }

    private void bindZuoWen(ZuoWenModel zuowen, ZuoWenViewHolder holder) {
        // A null model leaves the holder's views as they were.
        if (zuowen != null) {
            holder.itemView.setTag(zuowen);
            holder.itemView.setOnClickListener(this);
            holder.zuowenTitleView.setText(zuowen.title);
            holder.zuowenDescView.setText(zuowen.intro);
            holder.zuowenTagView.setText(zuowen.tag);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header slots are fixed at positions 0 and 4, whatever the size of headerList.
        if (position == 0) {
            //第一个头部
            return 0;
        } else if (position == 4) {
            //第二个头部
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        // Starts at 2 for the two header rows, e.g. 3 header items and 10 entries give 15 rows,
        // with positions 5 to 14 showing zuowenList[0] to [9].
        int count = 2;
        if (headerList != null) {
            count += headerList.size();
        }
        if (zuowenList != null) {
            count += zuowenList.size();
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manfen:
                //类型: 2：满分作文  3：高考素材  4：更多素材
                context.startActivity(new Intent(context, ZuoWenListActivity.class)
                        .putExtra("type", type == 0 ? 2 : 6));
                break;
            case R.id.tv_sucai:
                context.startActivity(new Intent(context, ZuoWenListActivity.class)
                        .putExtra("type", type == 0 ? 3 : 7));
                break;
            case R.id.tv_input:
                // Logs an analytics event before opening search.
                MobclickAgent.onEvent(context, "sozuowen");
                context.startActivity(new Intent(context, ZuoWenSearchActivity.class));
                break;
            case R.id.tv_sucai_more:
                context.startActivity(new Intent(context, ZuoWenListActivity.class)
                        .putExtra("type", type == 0 ? 4 : 8));
                break;
            default:
                // Item rows tagged in bindZuoWen land here, and the tag's model id opens the
                // detail screen.
                ZuoWenModel zuowen = (ZuoWenModel) v.getTag();
                context.startActivity(new Intent(context, ZuoWenDetailActivity.class)
                        .putExtra("zuowen_id", zuowen.id));
                break;
        }
    }

    private static class ZuoWenViewHolder extends RecyclerView.ViewHolder {

        TextView manfenView;
        TextView sucaiView;
        TextView inputView;
        TextView sucaiMoreView;
        TextView zuowenTitleView;
        TextView zuowenDescView;
        TextView zuowenTagView;

        ZuoWenViewHolder(View itemView) {
            super(itemView);
            // One holder serves all three layouts; findViewById returns null for ids a layout
            // lacks, and bindItem reads only the fields for that view type.
            manfenView = (TextView) itemView.findViewById(R.id.tv_manfen);
            sucaiView = (TextView) itemView.findViewById(R.id.tv_sucai);
            inputView = (TextView) itemView.findViewById(R.id.tv_input);
            sucaiMoreView = (TextView) itemView.findViewById(R.id.tv_sucai_more);
            zuowenTitleView = (TextView) itemView.findViewById(R.id.tv_zuowen_title);
            zuowenDescView = (TextView) itemView.findViewById(R.id.tv_zuowen_desc);
            zuowenTagView = (TextView) itemView.findViewById(R.id.tv_zuowen_tag);
        }
    }
}
