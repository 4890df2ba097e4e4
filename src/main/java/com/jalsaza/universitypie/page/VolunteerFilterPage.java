/*
 * Lets the user pick one value for each of six school criteria and hands the picks to the host
 * activity, which is then told to show page 2. Each list row opens an ActionSheet with the
 * matching names array. The chosen entry goes into the row's text, and its index goes into the
 * static FilterSelection, which the adapter also reads to draw the rows. Index 0 in every array is
 * the unrestricted option, so a fresh FilterSelection, whose fields all start at 0, means no
 * filter.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.widget.ActionSheet;
import com.jalsaza.universitypie.widget.ActionSheet.ActionSheetColor;
import com.jalsaza.universitypie.widget.ActionSheet.ActionSheetListener;

import java.util.Arrays;
import java.util.List;

public class VolunteerFilterPage extends BaseView implements OnClickListener, OnItemClickListener {

    private ListView listView;

    /**
     * Holds one index per criterion into the names arrays below, except that regionIndex skips 5.
     * The fields are package-private so that AnalysisLoadingPage can put them into its request
     * URL.
     */
    public static class FilterSelection {
        int regionIndex;
        int ratioIndex;
        int rateIndex;
        int starIndex;
        int genderIndex;
        int industryIndex;
    }

    /**
     * Static, so one selection is shared by every instance. loadData replaces it with a fresh one
     * each time, which discards earlier picks.
     */
    private static FilterSelection filterValues;
    private String[] regionNames = {"不限", "东北地区", "华北地区", "西南地区", "西北地区", "华南地区",
            "华中地区", "华东地区"};
    private String[] ratioNames = {"不限", "小于20%", "20%\u201450%之间", "大于50%"};
    private String[] rateNames = {"不限", "40%", "20%", "10%", "5%"};
    private String[] starNames = {"不限", "1星", "2星", "3星", "4星"};
    private String[] genderNames = {"不限", "男多", "差不多", "女多"};
    private String[] industryNames = {"不限", "计算机/互联网/通信/电子", "会计/金融/银行/保险",
            "贸易/消费/制造/营运", "制药/医疗", "广告/媒体", "房地产/建筑", "法律/教育/培训/翻译",
            "服务业", "物流/运输", "能源/农业/科研/环保"};

    public VolunteerFilterPage(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        view = View.inflate(context, R.layout.page_volunteer2, null);
        listView = (ListView) view.findViewById(R.id.lv_lists);
        view.findViewById(R.id.tvSearch).setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Must exist before the adapter binds rows, because convert reads it to get each row's
        // current value.
        filterValues = new FilterSelection();
        // The row order here fixes the positions used in onItemClick and convert: 0 region, 1
        // further study, 2 employment, 3 campus, 4 gender ratio, 5 industry.
        List<String> datas = Arrays.asList("学校所在地 :", "学习深造 :",
                "就业竞争力(毕业生质量) :", "校园环境 :", "男女生比例 :", "行业选择 :");
        //加载推荐信息
        FilterAdapter adapter = new FilterAdapter(context, datas, R.layout.item_volunteer_tuijian);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Hands the current selection to the host activity, then asks it to show page 2.
     */
    @Override
    public void onClick(View v) {
        //进行搜索
        ((ToolSearchVolunteerActivity) context).setFilterSelection(filterValues);
        ((ToolSearchVolunteerActivity) context).showPage(2);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, final View clickedView, int position, long arg3) {
        // The clicked row's info view is updated straight from the listener, since the adapter is
        // not refreshed after a pick.
        final TextView info = (TextView) clickedView.findViewById(R.id.tv_volunteer_info01);
        //弹出选择框
        if (position == 0) {
            ActionSheet actionSheet = new ActionSheet(context);
            ActionSheetListener listener = new ActionSheetListener() {

                @Override
                public void onItemSelected(int whichButton, int index, String text) {
                    // The code treats whichButton as 1-based. Buttons 1 to 5 store 0 to 4 and
                    // buttons 6 to 8 store 6 to 8, so 5 is never stored. For example, button 7
                    // shows regionNames[6] "华中地区" and stores 7.
                    info.setText(regionNames[whichButton - 1]);
                    if (whichButton <= 5)
                        filterValues.regionIndex = whichButton - 1;
                    else
                        filterValues.regionIndex = whichButton;
                }
            };
            for (String item : regionNames)
                actionSheet.addItem(item, ActionSheetColor.Black);
            actionSheet.setListener(listener);
            actionSheet.build().show();
        } else if (position == 1) {
            ActionSheet actionSheet = new ActionSheet(context);
            ActionSheetListener listener = new ActionSheetListener() {

                @Override
                public void onItemSelected(int whichButton, int index, String text) {
                    info.setText(text);
                    // These criteria store whichButton - 1 directly, so button 1 maps to index 0,
                    // the unrestricted entry.
                    filterValues.ratioIndex = whichButton - 1;
                }
            };
            for (String item : ratioNames)
                actionSheet.addItem(item, ActionSheetColor.Black);
            actionSheet.setListener(listener);
            actionSheet.build().show();
        } else if (position == 2) {

            ActionSheet actionSheet = new ActionSheet(context);
            ActionSheetListener listener = new ActionSheetListener() {

                @Override
                public void onItemSelected(int whichButton, int index, String text) {
                    info.setText(text);
                    filterValues.rateIndex = whichButton - 1;
                }
            };
            for (String item : rateNames)
                actionSheet.addItem(item, ActionSheetColor.Black);
            actionSheet.setListener(listener);
            actionSheet.build().show();
        } else if (position == 3) {
            ActionSheet actionSheet = new ActionSheet(context);
            ActionSheetListener listener = new ActionSheetListener() {

                @Override
                public void onItemSelected(int whichButton, int index, String text) {
                    info.setText(text);
                    filterValues.starIndex = whichButton - 1;
                }
            };
            for (String item : starNames)
                actionSheet.addItem(item, ActionSheetColor.Black);
            actionSheet.setListener(listener);
            actionSheet.build().show();

        } else if (position == 4) {

            ActionSheet actionSheet = new ActionSheet(context);
            ActionSheetListener listener = new ActionSheetListener() {

                @Override
                public void onItemSelected(int whichButton, int index, String text) {
                    info.setText(text);
                    filterValues.genderIndex = whichButton - 1;
                }
            };
            for (String item : genderNames)
                actionSheet.addItem(item, ActionSheetColor.Black);
            actionSheet.setListener(listener);
            actionSheet.build().show();

        } else {
            // Any position other than 0 to 4 lands here; with six rows, that is only the industry
            // row at position 5.
            ActionSheet actionSheet = new ActionSheet(context);
            ActionSheetListener listener = new ActionSheetListener() {

                @Override
                public void onItemSelected(int whichButton, int index, String text) {
                    info.setText(text);
                    filterValues.industryIndex = whichButton - 1;
                }
            };
            for (String item : industryNames)
                actionSheet.addItem(item, ActionSheetColor.Black);
            actionSheet.setListener(listener);
            actionSheet.build().show();
        }
    }

    /**
     * Fills each row with its label, its current value from the static filterValues and a fixed
     * hint line. Rows therefore show the defaults after loadData and show the picks whenever they
     * are rebound.
     */
    class FilterAdapter extends BaseListAdapter<String> {

        public FilterAdapter(Context context, List<String> datas,
                             int itemResLayoutID) {
            super(context, datas, itemResLayoutID);
        }

        @Override
        public void convert(ViewHolder viewHolder, int position, String item) {
            viewHolder.setText2(R.id.tv_category01, item);
            TextView info = (TextView) viewHolder.getView(R.id.tv_volunteer_info01);
            TextView desc = (TextView) viewHolder.getView(R.id.tv_volunteer_desc);
            if (position == 0) {
                // Reverses the gap in the region encoding. For example, regionIndex 6 shows
                // regionNames[5] "华南地区", while 0..5 index the array directly.
                if (filterValues.regionIndex > 5)
                    info.setText(regionNames[filterValues.regionIndex - 1]);
                else
                    info.setText(regionNames[filterValues.regionIndex]);
                desc.setText("你希望在哪里体会人生的风景：）");
            } else if (position == 1) {
                info.setText(ratioNames[filterValues.ratioIndex]);
                desc.setText("数值越大，表示该校考研氛围越强，读研人数越多。");
            } else if (position == 2) {
                info.setText(rateNames[filterValues.rateIndex]);
                desc.setText("排名越靠前，表示该校毕业生就业竞争力越强。");
            } else if (position == 3) {
                info.setText(starNames[filterValues.starIndex]);
                desc.setText("等级越高，表示该校软硬件环境越好，学生越满意。");
            } else if (position == 4) {
                info.setText(genderNames[filterValues.genderIndex]);
                desc.setText("你懂的");
            } else if (position == 5) {
                info.setText(industryNames[filterValues.industryIndex]);
                desc.setText("具有行业优势的大学会为毕业生在某行业就业创造更多的机会");
            }
        }

    }

}
