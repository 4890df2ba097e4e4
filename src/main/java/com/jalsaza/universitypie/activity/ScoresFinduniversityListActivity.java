/*
 * Turns the cate_list strings handed over by ScoresFinduniversityActivity into up to three labeled
 * tier rows and opens SchoolCanObtainActivity for a tapped row. initData builds items from the
 * intent, and initView attaches the adapter and click listener only when items is non-empty. A
 * row's position i is passed on as tier i + 1 together with the score, track and province received
 * from the previous screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分数找大学结果页
 */
public class ScoresFinduniversityListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Stays null when cate_list is missing or empty; the click listener is registered only when it
     * is not.
     */
    private ArrayList<UniversityItem> items;
    private String scores, wenLiId, selectAreaId;

    @Override
    public int setContentView() {
        return R.layout.activity_scoresfinduniversity_list;
    }

    @Override
    protected void initData() {
        scores = getIntent().getStringExtra("scores");
        wenLiId = getIntent().getStringExtra("wenLiId");
        selectAreaId = getIntent().getStringExtra("selectAreaID");
        List<String> cateList = getIntent().getStringArrayListExtra("cate_list");
        if (!AppUtils.isEmpty(cateList)) {
            items = new ArrayList<>();
            for (int i = 0; i < cateList.size(); i++) {
                String cate = cateList.get(i);
                UniversityItem item = new UniversityItem();
                // number is the server string for this tier, shown as-is in tvNumber and checked
                // before a tap is allowed.
                item.number = cate;
                // Position picks the tier labels: indexes 0, 1 and 2 get fixed texts; any entry
                // beyond index 2 is still added but keeps null suggestion, description and title.
                if (i == 0) {
                    item.title = "可冲击大学推荐";
                    item.suggestion = "可冲击志愿";
                    item.description = "被录取有一定风险，专业需谨慎。建议设置为A/B志愿";
                } else if (i == 1) {
                    item.title = "稳妥大学推荐";
                    item.suggestion = "稳妥志愿";
                    item.description = "被录取概率较大，热门专业有风险。建议设置为C/D/E志愿";
                } else if (i == 2) {
                    item.title = "保底大学推荐";
                    item.suggestion = "保底志愿";
                    item.description = "报考该校及专业有较大的余地。建议设置为F志愿";
                }
                items.add(item);
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        listView = (ListView) findViewById(R.id.src_data);
        actionBars.setTitle(CommonUtils.getString2(R.string.scores_select_univisty));
        actionBars.setLeftBack(this);
        if (!AppUtils.isEmpty(items)) {
            listView.setAdapter(new ResultAdapter(items, R.layout.adapter_score_university));
            listView.setOnItemClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UniversityItem item = items.get(position);
        // Tiers whose number is empty or "0" ignore taps. Example: tapping position 1 with number
        // "12" launches with type 2 and that row's title; a row with "0" does nothing.
        if (!TextUtils.isEmpty(item.number) && !"0".equals(item.number)) {
            startActivity(new Intent(this, SchoolCanObtainActivity.class).putExtra("optType", 1).putExtra("scores", scores)
                    .putExtra("wenLiId", wenLiId).putExtra("selectAreaID", selectAreaId).putExtra("typeTitle", items.get(position).title)
                    .putExtra("type", position + 1));
        }
    }

    static class ResultAdapter extends BaseListAdapter<UniversityItem> {

        public ResultAdapter(List<UniversityItem> objects, int customLayoutId) {
            super(objects, customLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, UniversityItem university) {
            // The row shows suggestion and description; title is not displayed here and is only
            // passed on when a row is tapped.
            holder.setText2(R.id.tvTitle, university.suggestion);
            holder.setText2(R.id.tvSuggest, university.description);
            holder.setText2(R.id.tvNumber, university.number);
        }
    }

    /**
     * Display data for one tier row, filled in initData.
     */
    static class UniversityItem {
        public String suggestion;
        public String description;
        public String title;
        public String number;
    }
}
