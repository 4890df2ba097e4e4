/*
 * Feeds one ListView with three sections: real-exam papers, a header row with a more button, then
 * mock papers. Section boundaries are derived from the size of the first list. Paper rows are
 * drawn by the static bindPaper, which TiKuMoreAdapter also uses. It shows join count and
 * accuracy, where zhunquelv 0.856 shows as 正确率85.6%. It highlights the row whose position is
 * stored in AppPrefs under tag.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.TiKuIndexModel.ZhenTiPaper;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 题库首页试卷列表：真题试卷，模考标题行（查看更多），模考试卷。
 * 最后点击的行号存在 tag 下，用于高亮。
 */
public class PaperListAdapter extends BaseAdapter {

    private Context context;
    private String tag;
    private List<ZhenTiPaper> zhentiPapers;
    private List<ZhenTiPaper> mokaoPapers;

    public PaperListAdapter(Context context, String tag, List<ZhenTiPaper> zhentiPapers, List<ZhenTiPaper> mokaoPapers) {
        this.context = context;
        this.tag = tag;
        this.zhentiPapers = zhentiPapers;
        this.mokaoPapers = mokaoPapers;
    }

    /**
     * 标题行返回 null
     */
    public ZhenTiPaper getPaper(int position) {
        // Positions 0 to n-1 are real-exam papers, n is the header, and later ones are mock papers
        // shifted by n+1. With n=3 and 2 mock papers, position 3 returns null and position 5
        // returns mock paper 1.
        if (position < zhentiPapers.size()) {
            return zhentiPapers.get(position);
        } else if (position > zhentiPapers.size()) {
            return mokaoPapers.get(position - zhentiPapers.size() - 1);
        }
        return null;
    }

    @Override
    public int getCount() {
        // The extra slot is the header, so the count is at least 1 even when both lists are empty.
        return zhentiPapers.size() + 1 + mokaoPapers.size();
    }

    @Override
    public Object getItem(int position) {
        return getPaper(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header at index zhentiPapers.size(); every other row is type 0.
        return position == zhentiPapers.size() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header is disabled so a list click never treats it as a paper.
        return getItemViewType(position) == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tiku_paper_head, parent, false);
                // The more button is wired only when the header is first inflated; a recycled
                // header keeps its listener.
                if (context instanceof View.OnClickListener) {
                    convertView.findViewById(R.id.tv_tiku_more).setOnClickListener((View.OnClickListener) context);
                }
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tiku_paper, parent, false);
        }
        // Highlighted when the position stored under tag equals this one; the default -1 matches
        // no row.
        bindPaper(convertView, getPaper(position), AppPrefs.getInt(tag, -1) == position);
        return convertView;
    }

    /**
     * 绑定 item_tiku_paper 一行
     */
    static void bindPaper(View row, ZhenTiPaper paper, boolean selected) {
        ((TextView) row.findViewById(R.id.tv_paper_name)).setText(paper.name);
        ((TextView) row.findViewById(R.id.tv_paper_subject)).setText(paper.subject_name);
        ((TextView) row.findViewById(R.id.tv_paper_join)).setText(paper.join_num + "人做过");
        ((TextView) row.findViewById(R.id.tv_paper_rate)).setText(
                "正确率" + new DecimalFormat("0.#").format(paper.zhunquelv * 100) + "%");
        // Selected rows show view_tag and a light background; others get plain white, which also
        // resets recycled rows.
        row.findViewById(R.id.view_tag).setVisibility(selected ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.rl_tiku_paper).setBackgroundColor(
                selected ? CommonUtils.getColor2(R.color.color_f7fbff) : Color.WHITE);
    }
}
