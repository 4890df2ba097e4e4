/*
 * RecyclerView list of papers drawn with PaperListAdapter.bindPaper. The last tapped position is
 * stored in AppPrefs under tagKey and mirrored in selectedIndex for highlighting. One shared click
 * listener reads the row position from the view tag and moves the highlight. It then opens the
 * paper in ForecastTestPointQuestionActivity2 with qType qt.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.model.interfaceModel.TiKuIndexModel.ZhenTiPaper;
import com.jalsaza.universitypie.utils.AppPrefs;

import java.util.List;

/**
 * 更多试卷列表，最后点击的行号存在 tagKey 下
 */
public class TiKuMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<ZhenTiPaper> papers;
    private String tagKey;
    private int selectedIndex;

    public TiKuMoreAdapter(Context context, List<ZhenTiPaper> papers, String tagKey) {
        this.context = context;
        this.papers = papers;
        this.tagKey = tagKey;
        // Read once here; afterwards onClick keeps this field and the stored value in step.
        selectedIndex = AppPrefs.getInt(tagKey, -1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tiku_paper, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PaperListAdapter.bindPaper(holder.itemView, papers.get(position), selectedIndex == position);
        // The position is kept in the tag so the single shared listener knows which row was
        // tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return papers.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        ZhenTiPaper paper = papers.get(position);
        // Only the newly chosen row and the previous one are redrawn; -1 means nothing was
        // highlighted before. Tapping the highlighted row again redraws nothing but still opens
        // the paper.
        if (selectedIndex != position) {
            notifyItemChanged(position);
            if (selectedIndex != -1) {
                notifyItemChanged(selectedIndex);
            }
        }
        selectedIndex = position;
        AppPrefs.setInt(tagKey, position);

        Intent intent = new Intent(context, ForecastTestPointQuestionActivity2.class);
        intent.putExtra("paperid", paper.paper_id);
        intent.putExtra("subjectId", paper.subject_id);
        intent.putExtra("qType", "qt");
        context.startActivity(intent);
    }
}
