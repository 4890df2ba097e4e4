/*
 * Binds leaderboard rows through BaseListAdapter. Each row shows a rank badge, a circular avatar
 * and a name, plus one data column chosen by rankType. Type 0 shows the answered count, and any
 * other value shows accuracy as a percentage.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.TiKuRankModel.TiKuRank;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 题库排行列表，rankType 0 为答题数，其他为正确率
 */
public class RankListAdapter extends BaseListAdapter<TiKuRank> {

    private int rankType;

    public RankListAdapter(Context context, int rankType, List<TiKuRank> ranks) {
        super(context, ranks, R.layout.item_tiku_rank);
        this.rankType = rankType;
    }

    @Override
    public void convert(ViewHolder holder, int position, TiKuRank rank) {
        // A missing or non-positive rank_num falls back to list order, so position 4 shows rank 5.
        int rankNum = rank.rank_num > 0 ? rank.rank_num : position + 1;
        // Ranks 1 to 3 show a medal image and hide the number text; other ranks do the reverse,
        // resetting recycled rows either way.
        if (rankNum == 1) {
            holder.setVisible(R.id.imnum, true);
            holder.setImageResource2(R.id.imnum, R.drawable.rankingnum1);
            holder.setVisible(R.id.rankNum, false);
        } else if (rankNum == 2) {
            holder.setVisible(R.id.imnum, true);
            holder.setImageResource2(R.id.imnum, R.drawable.rankingnum2);
            holder.setVisible(R.id.rankNum, false);
        } else if (rankNum == 3) {
            holder.setVisible(R.id.imnum, true);
            holder.setImageResource2(R.id.imnum, R.drawable.rankingnum3);
            holder.setVisible(R.id.rankNum, false);
        } else {
            holder.setVisible(R.id.imnum, false);
            holder.setVisible(R.id.rankNum, true);
            holder.setText2(R.id.rankNum, String.valueOf(rankNum));
        }

        NetImageView2 avatar = holder.getView(R.id.niv_rank_icon);
        avatar.setType(NetImageView2.ShapeType.CIRCLE);
        avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
        avatar.setImageUrl(rank.avatar);
        holder.setText2(R.id.tv_rank_name, rank.nickname);

        if (rankType == 0) {
            // An empty or 0 count shows a dash instead of 0道.
            if (TextUtils.isEmpty(rank.total_num) || "0".equals(rank.total_num)) {
                holder.setText2(R.id.tv_rank_data, "-");
            } else {
                holder.setText2(R.id.tv_rank_data, rank.total_num + "道");
            }
        } else {
            // true_rate is a fraction: 0.8567 becomes 85.7%对 under format 0.#.
            holder.setText2(R.id.tv_rank_data, new DecimalFormat("0.#").format(rank.true_rate * 100) + "%对");
        }
    }
}
