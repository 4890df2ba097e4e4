/*
 * Shows the forecast page for one knowledge point. It fetches a JSON response for the point id
 * taken from the intent, or replays the cached copy when offline. The response fills a list header
 * with the point's name, question type, an attendance ring, difficulty stars and a smoothed line
 * chart of yearly counts. It also fills an expandable list that groups past occurrences by year,
 * with each year's provinces as children. initView must build the header through initHeaderViews
 * before loadForecast runs, because parseForecastResponse writes straight into those header views
 * and into the previousTypes list that the adapter reads.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.chart.model.ChartDataSet;
import com.jalsaza.chart.model.ChartPoint;
import com.jalsaza.chart.view.ChartView;
import com.jalsaza.chart.view.LineChartView;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.ForecastAuthorityPreviousTypeModel;
import com.jalsaza.universitypie.model.interfaceModel.ForecastAuthorityResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ForecastCircleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForecastAuthorityActivity extends BaseLoadActivity implements View.OnClickListener {

    private TextView kpNameView, questionTypeView;

    private RelativeLayout chartContainer;

    private ForecastCircleView attendanceCircle;
    private RatingBar difficultyBar;

    private ExpandableListView listView;
    /**
     * Backing list shared with every ForecastAuthorityAdapter created here; it starts empty in
     * initView and is filled when a response is parsed.
     */
    private ArrayList<ForecastAuthorityPreviousTypeModel> previousTypes;

    /**
     * Knowledge point id from the "kp_id" extra; loadForecast replaces a null or empty value with
     * "1" before building the URL.
     */
    private String kpId;

    @Override
    protected void initData() {
        kpId = getIntent().getStringExtra("kp_id");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must exist before initHeaderViews, which hands this same list to the first adapter.
        previousTypes = new ArrayList<>();
        // Uses listView, which is built in setContentView2, so that view has to exist before this
        // call.
        initHeaderViews();

        int width = AppUtils.getScreenWidth();
        // Places the indicator 40 to 10 px from the right edge: on a 1080 px wide screen it spans
        // 1040 to 1070.
        listView.setIndicatorBounds(width - 40, width - 10);

        actionBars.setTitle("17年高考预测");
        actionBars.setMyBackground2(R.color.white);
        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);

        loadForecast();
    }

    /**
     * Builds the request URL from the point id and user id, then either replays the cached body
     * (no network) or fetches it and parses it on success.
     */
    private void loadForecast() {
        if (TextUtils.isEmpty(kpId))
            kpId = "1";

        UserInfoModelNew model = AppPrefs.getUserInfo();
        String uId = model.user_id;
        // A user id that is blank after trimming is sent as an empty string rather than as
        // whitespace.
        if (TextUtils.isEmpty(uId.trim())) {
            uId = "";
        }
        // The same string serves as request URL and cache key, so an offline read only finds data
        // saved for the same point id and user id.
        String forecastUrl = String.format(UrlConstants.tikuKpInfoUrl, kpId, uId);
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(forecastUrl);
        } else {
            setLoading(true);
            RequestManager.getInstance().get(forecastUrl, new ResponseCallback2() {
                @Override
                public void onSuccess(String json) {
                    setLoading(false);
                    // Empty bodies are neither parsed nor cached, so an earlier cached copy
                    // survives an empty reply.
                    if (!TextUtils.isEmpty(json)) {
                        parseForecastResponse(json);
                        // The body is stored whatever its errcode, so a later offline load replays
                        // an error response and shows the same toast.
                        AppDatabaseHelper.getInstance().saveInterfaceCache(forecastUrl, json);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    setLoading(false);
                }
            }).setTag(ForecastAuthorityActivity.this);
        }
    }

    /**
     * Checks in order: an unparseable body gives a JSON error toast, an errcode other than "0"
     * shows the server's errmsg, and only a non-null res fills the list, the header and the chart.
     */
    private void parseForecastResponse(String json) {
        ForecastAuthorityResponseModel model = RequestManager.getInstance().fromJson(json, ForecastAuthorityResponseModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showShortToast(model.errmsg);
        } else if (model.res != null) {
            if (!AppUtils.isEmpty(model.res.kp_previous_type)) {
                // Appends to the shared list, installs a fresh adapter over it, then expands every
                // group so all years open with their provinces visible.
                previousTypes.addAll(model.res.kp_previous_type);
                listView.setAdapter(new ForecastAuthorityAdapter(this, previousTypes));
                for (int i = 0; i < previousTypes.size(); i++) {
                    listView.expandGroup(i);
                }
            }
            // The header and chart are bound even when there are no previous types to list.
            bindHeader(model);
            drawTrendChart(model);
        }
    }

    private void drawTrendChart(ForecastAuthorityResponseModel model) {
        if (AppUtils.isEmpty(model.res.kp_trend))
            return;

        // The chart is created in code and added to the header's container each time a response is
        // parsed.
        LineChartView chart = new LineChartView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int lp3px = AppUtils.dpToPx(3);
        lp.setMargins(0, 0, 0, lp3px);
        chart.setLayoutParams(lp);
        // Left padding leaves room for the widest expected y label, "100(次)", measured with a
        // default Paint, plus 10 dp.
        int yTextSize = measureTextWidth("100(次)");
        int lp10px = AppUtils.dpToPx(10);
        chart.setPadding(yTextSize + lp10px, lp3px, lp10px, lp3px);
        chart.setDrawHorizontalGridMid(false);
        chart.setYUnit("(次)");

        chartContainer.addView(chart);

        ChartDataSet dataSet = new ChartDataSet();

        // Reverses the response's own list in place, so getBoundaryCount and getMaxCount below
        // both see the reversed order.
        Collections.reverse(model.res.kp_trend);

        for (int i = 0; i < model.res.kp_trend.size(); i++) {
            ForecastAuthorityResponseModel.ForecastAuthorityTrendModel trend = model.res.kp_trend.get(i);
            int count = Integer.parseInt(trend.count);
            // Worked case for reversed counts [5, 8, 2]: i=0 lowers 5 to 2 and is preceded by an
            // unlabeled point of 5; i=1 adds 8; i=2 adds 2 and an unlabeled trailing point of 2.
            // The plotted series is 5, 2, 8, 2, 2. A first count of 3 or less is drawn as 1.
            if (i == 0) {
                //如果数字过小,折线抬升高度太低
                if (count > 4)
                    count -= 3;
                else
                    count = 1;
                dataSet.addPoint(new ChartPoint("", getBoundaryCount(true, model.res.kp_trend)));
                dataSet.addPoint(new ChartPoint(trend.year, count));
            } else if (i == (model.res.kp_trend.size() - 1)) {
                // A last count of 0 gets no trailing unlabeled point. With a single entry only the
                // i==0 branch runs, so there is no trailing point at all.
                if (count > 0) {
                    dataSet.addPoint(new ChartPoint(trend.year, count));
                    dataSet.addPoint(new ChartPoint("", getBoundaryCount(false, model.res.kp_trend)));
                } else {
                    dataSet.addPoint(new ChartPoint(trend.year, count));
                }
            } else {
                dataSet.addPoint(new ChartPoint(trend.year, count));
            }
        }
        dataSet.setThickness(10f);
        dataSet.setDotsColor(Color.WHITE);
        dataSet.setDotsStrokeColor(Color.rgb(0, 163, 245));
        dataSet.setColor(Color.rgb(0, 163, 245));
        dataSet.setFillColor(Color.argb(77,31,179,244));
        dataSet.setSmooth(true);
        chart.addData(dataSet);
        chart.setEnabled(true);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(218, 218, 218));
        paint.setStrokeWidth(AppUtils.dpToPx(1));
        chart.setGrid(ChartView.Orientation.HORIZONTAL, paint);
        chart.setLabelsColor(Color.rgb(31, 179, 244));
        chart.setXAxis(true);
        chart.setYAxis(false);
        chart.setYAxisSpacing(10f);
        // The step comes from the largest count. A max of 8 gives a step of 2, a max of 10 gives
        // 3, and a max of 0 gives 0.
        chart.setStep(getAxisMax(getMaxCount(model.res.kp_trend)));
        chart.setXAxisSpacing(10f);
        chart.show();
    }

    /**
     * Value for the unlabeled edge point on the first or last side. With two or more entries it is
     * the edge count, plus 1 when the edge exceeds its neighbour (edge 6, neighbour 4 gives 7).
     * With one entry it is that count minus 1. A null or empty list gives 0.
     */
    private int getBoundaryCount(boolean isFirst, List<ForecastAuthorityResponseModel.ForecastAuthorityTrendModel> trends) {
        int boundaryCount = 0;
        if (trends != null && trends.size() > 0) {
            if (isFirst) {
                if (trends.size() < 2)
                    boundaryCount = Integer.parseInt(trends.get(0).count) - 1;
                else {
                    int a = Integer.parseInt(trends.get(0).count);
                    int b = Integer.parseInt(trends.get(1).count);
                    if (a > b) boundaryCount = a + 1;
                    else boundaryCount = a;
                }
            } else {
                if (trends.size() < 2)
                    boundaryCount = Integer.parseInt(trends.get(trends.size() - 1).count) - 1;
                else {
                    int a = Integer.parseInt(trends.get(trends.size() - 1).count);
                    int b = Integer.parseInt(trends.get(trends.size() - 2).count);
                    if (a > b) boundaryCount = a + 1;
                    else boundaryCount = a;
                }
            }
        }
        return boundaryCount;
    }

    /**
     * Returns ceil((value + 1) / 5), except that 0 stays 0. For example, 8 becomes 9, and 9 / 5
     * rounded up is 2; 14 becomes 15, which gives exactly 3.
     */
    private int getAxisMax(int value) {
        int v = value;
        if (value != 0) {
            v += 1;
        }
        int res = v / 5;
        if (v % 5 != 0) {
            res++;
        }
        return res;
    }

    /**
     * Largest parsed count in the list, or 0 for a null or empty list.
     */
    private int getMaxCount(List<ForecastAuthorityResponseModel.ForecastAuthorityTrendModel> trends) {
        int max = 0;
        if (trends != null && trends.size() > 0) {
            max = Integer.parseInt(trends.get(0).count);
            for (int i = 1; i < trends.size(); i++) {
                int temp = Integer.parseInt(trends.get(i).count);
                if (temp > max) {
                    max = temp;
                }
            }
        }
        return max;
    }

    /**
     * Width in pixels of the text's bounds using a new Paint at its default text size, not the
     * chart's own label paint.
     */
    private int measureTextWidth(String text) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * Runs only when the header has been inflated. Any exception from the type lookup, such as a
     * non-numeric code, falls back to the same label as code 1. The ring and difficulty stars are
     * set only when the attendance rate parses to a value within 0..100, and the stars only for a
     * difficulty of 0..5.
     */
    private void bindHeader(ForecastAuthorityResponseModel model) {
        if (kpNameView != null) {
            try {
                questionTypeView.setText(getQuestionTypeName(model.res.kp_familiar_type));
            } catch (Exception e) {
                questionTypeView.setText("选择题");
            }
            kpNameView.setText(model.res.kp_name);
            String attendance = model.res.kp_attendance_rate;
            if (!TextUtils.isEmpty(attendance)) {
                float attendanceProgress = Float.parseFloat(attendance);
                if (attendanceProgress < 0 || attendanceProgress > 100){
                }else {
                    updateCircleView(attendanceCircle, attendanceProgress);// 准度，达到 0~100
                    int difficulty = Integer.parseInt(model.res.kp_difficulty);
                    if(difficulty>=0&&difficulty<=5){
                        difficultyBar.setProgress(difficulty);
                    }
                }
            }
        }
    }

    /**
     * Clamps values above 100, then picks a colour band: exactly 100, 90 up to 100, 80 up to 90,
     * and everything lower, negatives included. For example, 85 takes the third band. Ring and
     * text share the colour.
     */
    private void updateCircleView(ForecastCircleView circleView, float progress) {
        int color;
        if(progress>100){
            progress = 100;
        }
        if (progress == 100) {
            color = Color.rgb(255, 151, 117);
        } else if (progress >= 90 && progress < 100) {
            color = Color.rgb(255, 210, 150);
        } else if (progress >= 80 && progress < 90) {
            color = Color.rgb(219, 235, 134);
        } else {
            color = Color.rgb(137, 216, 251);
        }

        circleView.setSelectColor(color);
        circleView.setTextColor(color);
        circleView.setProgress(progress);
    }

    /**
     * Replays a body saved by loadForecast for this exact URL; without one nothing is shown and no
     * toast appears.
     */
    private void loadFromCache(String url) {
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cache)) {
            parseForecastResponse(cache);
        }
    }

    /**
     * Inflates the header, attaches it, then sets an adapter over the still-empty shared list so
     * the header shows before data arrives; the header's child views are looked up afterwards for
     * bindHeader and drawTrendChart.
     */
    private void initHeaderViews() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_forecast_authority_head, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(new ForecastAuthorityAdapter(this, previousTypes));

        kpNameView = (TextView) headerView.findViewById(R.id.kpName);
        questionTypeView = (TextView) headerView.findViewById(R.id.tvForecastQuestionType);
        //折线图
        chartContainer = (RelativeLayout) headerView.findViewById(R.id.rlLineChart);

        attendanceCircle = (ForecastCircleView) headerView.findViewById(R.id.attendance_rate);
        difficultyBar = (RatingBar) headerView.findViewById(R.id.ratingBar1);
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setContentView2() {
        // The expandable list is built in code. The built-in group indicator is removed because
        // getGroupView draws its own arrow and timeline lines.
        listView = new ExpandableListView(this);
        listView.setDivider(null);
        listView.setGroupIndicator(null);
        listView.setBackgroundColor(Color.WHITE);
        return listView;
    }


    /**
     * Registered only on the action bar's left button, so every click goes back.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Maps codes 0 to 4 to five labels, and any other number to the same label as 1. A non-numeric
     * or null code makes parseInt throw, which bindHeader catches.
     */
    public String getQuestionTypeName(String kpFamiliarType) {
        int qType = Integer.parseInt(kpFamiliarType);
        String qTypeName;
        switch (qType) {
            case 0:
                qTypeName = "填空题";
                break;
            case 1:
                qTypeName = "选择题";
                break;
            case 2:
                qTypeName = "问答题";
                break;
            case 3:
                qTypeName = "写作题";
                break;
            case 4:
                qTypeName = "作文题";
                break;
            default:
                qTypeName = "选择题";
                break;
        }
        return qTypeName;
    }

    /**
     * Years are the groups and province entries the children. Because it holds the activity's list
     * itself rather than a copy, it reads later additions directly.
     */
    private static class ForecastAuthorityAdapter extends BaseExpandableListAdapter {
        private ForecastAuthorityActivity activity = null;
        private ArrayList<ForecastAuthorityPreviousTypeModel> groups;

        public ForecastAuthorityAdapter(ForecastAuthorityActivity activity, ArrayList<ForecastAuthorityPreviousTypeModel> groups) {
            this.activity = activity;
            this.groups = groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).detail.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows are inflated fresh on every call, ignoring convertView.
            String province = groups.get(groupPosition).detail.get(childPosition).province_name;
            String qType = groups.get(groupPosition).detail.get(childPosition).q_type;
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_time_child, null);
            TextView provinceName = (TextView) convertView.findViewById(R.id.adapter_time_child_name);
            TextView line = (TextView) convertView.findViewById(R.id.forecast_authority_child_line_bottom);
            TextView typeName = (TextView) convertView.findViewById(R.id.adapter_time_child_type);
            // The bottom connector is hidden only under the last child of the last group, so the
            // timeline ends at the final row.
            if (groupPosition == groups.size() - 1) {
                if (childPosition == groups.get(groupPosition).detail.size() - 1)
                    line.setVisibility(View.INVISIBLE);
                else
                    line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
            provinceName.setText(province);
            typeName.setText(activity.getQuestionTypeName(qType));
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // An out-of-range group position yields 0 children instead of an index error.
            return groups != null && groupPosition < groups.size() ? groups.get(groupPosition).detail.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition).year;
        }

        @Override
        public int getGroupCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_time_group, null);

            TextView year = (TextView) convertView.findViewById(R.id.adapter_time_group_name);
            TextView lineTop = (TextView) convertView.findViewById(R.id.forecast_authority_line_top);
            TextView lineBottom = (TextView) convertView.findViewById(R.id.forecast_authority_line_bottom);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.icon_forecast_authority_arrow);
            // Timeline rules: the first group hides its top line, and the last group hides its
            // bottom line only while collapsed, so an expanded group's line continues into its
            // children. Middle groups show both. With a single group the first-group rule wins.
            // The arrow image follows the expanded state in every case.
            if (groupPosition == 0 || groupPosition == groups.size() - 1) {
                if (groupPosition == 0) {
                    lineTop.setVisibility(View.INVISIBLE);
                    lineBottom.setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        arrow.setImageResource(R.drawable.arrow_right_icon_pressed);
                    } else {
                        arrow.setImageResource(R.drawable.schoolinfo_item_on);
                    }
                } else if (groupPosition == groups.size() - 1) {
                    if (isExpanded) {
                        lineTop.setVisibility(View.VISIBLE);
                        lineBottom.setVisibility(View.VISIBLE);
                        arrow.setImageResource(R.drawable.arrow_right_icon_pressed);

                    } else {
                        lineTop.setVisibility(View.VISIBLE);
                        lineBottom.setVisibility(View.INVISIBLE);
                        arrow.setImageResource(R.drawable.schoolinfo_item_on);
                    }
                }
            } else {
                lineTop.setVisibility(View.VISIBLE);
                lineBottom.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    arrow.setImageResource(R.drawable.arrow_right_icon_pressed);
                } else {
                    arrow.setImageResource(R.drawable.schoolinfo_item_on);
                }
            }
            year.setText(groups.get(groupPosition).year);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable across data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
