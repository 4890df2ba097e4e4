/*
 * Lets the user pick a province, a school and a wen or li tab, then fetches that school's
 * admission lines and lists them as striped rows. Province and school are picked in other
 * activities, and the choices come back as EventBus events. A school event is applied only when it
 * carries this instance's fromFlag. A search first checks that a school is set, then builds the
 * URL, parses the response and has showEnrollList rebuild the rows.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.EventBusModel.onSelectSchoolChangedEvent;
import com.jalsaza.universitypie.model.interfaceModel.SchoolEnrollListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.DrawableCenterTextView;

import de.greenrobot.event.EventBus;

/*院校录取线页面*/
public class SchoolEnrollActivity extends BaseLoadActivity implements View.OnClickListener {

    private DrawableCenterTextView areaView;
    private TextView schoolNameView;
    private TextView wenTab;
    private TextView liTab;
    private LinearLayout listHeader;
    private LinearLayout listContainer;
    private DrawableCenterTextView emptyView;
    private ScrollView dataScroll;
    private ImageView backTopButton;

    private UserInfoModelNew userInfo;
    /**
     * A random value set per instance in initData, passed to the picker screens and compared with
     * the fromFlag in the returned school event.
     */
    private double fromFlag = 0;
    //选择的省份ID
    private int areaId = 0;
    //选择的学校ID
    private int schoolId = 0;

    @Override
    protected void initData() {
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
        fromFlag = Math.random();
        EventBus.getDefault().register(this);
        areaId = Integer.parseInt(userInfo.getDefaultProvID());
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("院校录取线");
        actionBars.setLeftBackImage(this);
        areaView = (DrawableCenterTextView) findViewById(R.id.tvSelectArea);
        areaView.setOnClickListener(this);
        areaView.setText(userInfo.getDefaultProvName());
        schoolNameView = (TextView) findViewById(R.id.tvSchoolName);
        schoolNameView.setOnClickListener(this);
        wenTab = (TextView) findViewById(R.id.tvWen);
        liTab = (TextView) findViewById(R.id.tvLi);
        // The wen tab starts selected; onClick keeps exactly one of the two tabs selected, and
        // loadEnrollList reads wenTab to pick the subject code.
        wenTab.setSelected(true);
        wenTab.setOnClickListener(this);
        liTab.setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);

        //录取数据列表表头
        listHeader = (LinearLayout) findViewById(R.id.llListHeader);
        listContainer = (LinearLayout) findViewById(R.id.llList);
        //空白提示
        emptyView = (DrawableCenterTextView) findViewById(R.id.rlEmpty);
        dataScroll = (ScrollView) findViewById(R.id.svData);
        //回到顶部按钮
        backTopButton = (ImageView) findViewById(R.id.ivBackTop);
        backTopButton.setOnClickListener(this);
        //回到顶部按钮的显示和隐藏
        dataScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (dataScroll.getScrollY() < 10) {
                        backTopButton.setVisibility(View.GONE);
                    } else {
                        backTopButton.setVisibility(View.VISIBLE);

                    }
                }
                return false;
            }
        });

    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolenroll;
    }

    @SuppressWarnings({"unchecked", "unused"})
    public void onEvent(onSelectAreaChangedEvent event) {
        // This handler applies the area with no fromFlag check, unlike the school handler below.
        areaId = event.areaID;
        areaView.setText(event.areaName);
    }

    @SuppressWarnings({"unchecked", "unused"})
    public void onEvent(onSelectSchoolChangedEvent event) {
        // Exact double equality works because the same fromFlag value goes out in the intent and
        // must come back unchanged in the event.
        if (event != null && event.fromFlag == fromFlag) {
            schoolId = event.uni_id;
            schoolNameView.setText(event.uni_name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择省份
            case R.id.tvSelectArea:
                // Passes the current area id and this instance's fromFlag to the area picker.
                startActivity(new Intent(this, SelectAreaActivity.class).putExtra("SELECT_AREA_SELECTID", areaId).putExtra("SELECT_AREA_FROM_LONG_FLAG", fromFlag));
                break;
            //回到顶部
            case R.id.ivBackTop:
                dataScroll.scrollTo(0, 0);
                backTopButton.setVisibility(View.GONE);
                break;
            //搜索
            case R.id.tvSearch:
                loadEnrollList();
                break;
            // 文科
            case R.id.tvWen:
                v.setSelected(true);
                liTab.setSelected(false);
                break;
            // 理科
            case R.id.tvLi:
                v.setSelected(true);
                wenTab.setSelected(false);
                break;
            // 选择学校
            case R.id.tvSchoolName:
                Intent intent = new Intent(this, SearchSchool.class);
                intent.putExtra("SELECT_SCHOOL_ID_FLAG", schoolId);
                // The school picker gets the current id, the name shown in the view, this
                // instance's fromFlag and optType 1.
                intent.putExtra("SELECT_SCHOOL_NAME_FLAG", schoolNameView.getText().toString());
                intent.putExtra("SELECT_SCHOOL_FROM_LONG_FLAG", fromFlag);
                intent.putExtra("optType", 1);
                startActivity(intent);
                break;
            case R.id.left_image:
                onBackPressed();
            default:
                break;
        }
    }

    protected void loadEnrollList() {
        if (schoolId == 0) {
            CommonUtils.showShortToast("请输入正确的学校！");
        } else {
            setLoading(true);
            //wenli:1:文科；2:理科
            String url = String.format(UrlConstants.schoolLineUrl, areaId, wenTab.isSelected() ? "1" : "2", schoolId);
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    SchoolEnrollListResponseModel listResponseModel = RequestManager.getInstance().fromJson(response, SchoolEnrollListResponseModel.class);
                    // A null parse shows the JSON-error toast, a non-zero errcode shows errmsg,
                    // and only errcode "0" with non-null res is shown.
                    if (listResponseModel == null) {
                        CommonUtils.showShortToast(R.string.info_json_error);
                    } else if (!"0".equals(listResponseModel.errcode)) {
                        CommonUtils.showShortToast(listResponseModel.errmsg);
                    } else if (listResponseModel.res != null) {
                        showEnrollList(listResponseModel);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    setLoading(false);
                    CommonUtils.showShortToast(R.string.connect_server_fail);

                }
            }).setTag(this);
        }
    }

    private void showEnrollList(SchoolEnrollListResponseModel listResponseModel) {
        //处理录取结果
        if (AppUtils.isEmpty(listResponseModel.res.list)) {
            // An empty list hides the header and rows and shows the empty view instead.
            listHeader.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);
            // Old rows are removed so a repeated search replaces the list rather than appending to
            // it.
            listContainer.removeAllViews();
            for (SchoolEnrollListResponseModel.SchoolEnrollItemModel item : listResponseModel.res.list) {
                View v = View.inflate(getApplicationContext(), R.layout.view_tool_schoolenroll_item, null);
                TextView yearView = (TextView) v.findViewById(R.id.tvYear);
                TextView avgView = (TextView) v.findViewById(R.id.tvAvg);
                TextView lowestView = (TextView) v.findViewById(R.id.tvLowest);
                TextView shengkongView = (TextView) v.findViewById(R.id.tvShengKong);
                TextView batchView = (TextView) v.findViewById(R.id.tvBatch);

                yearView.setText(item.year);
                avgView.setText(item.avg);
                lowestView.setText(item.low);
                shengkongView.setText(item.shengkong);
                batchView.setText(item.batch);

                // Rows alternate colour by list position: index 0 gets the single colour, index 1
                // the double, index 2 the single again.
                if (listResponseModel.res.list.indexOf(item) % 2 == 0) {
                    v.setBackgroundResource(R.color.tool_gkcf_luqu_singel);
                } else {
                    v.setBackgroundResource(R.color.tool_gkcf_luqu_double);
                }
                listContainer.addView(v);
            }
        }

    }
}
