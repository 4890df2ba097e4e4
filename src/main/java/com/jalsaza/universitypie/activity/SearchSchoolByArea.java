/*
 * Shows one province's area page. It reads a province id and name from the launching intent, loads
 * that province's area index and fills three grids: top schools, hot cities and a per-city school
 * count list. provId must be set before loadAreas formats the request URL. The parsed response
 * stays in areaResponse, which both bindGrids and onItemClick read. Each grid's height is set by
 * hand from its item count, and taps open either a school's detail page or the city-filtered
 * school list.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.SearchSchoolByAreaListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchSchoolByArea extends BaseLoadActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private GridView topSchoolGrid; //顶尖大学Grid
    private GridView hotCityGrid; //热门城市Grid
    private GridView citySchoolGrid; //城市学校列表Grid
    /**
     * Both are overwritten from the intent in initData, so the empty defaults only hold until
     * then.
     */
    private String provId = "";
    private String provName = "";
    /**
     * Holds the last successfully parsed response; item taps index into its lists, so they rely on
     * it being loaded first.
     */
    private SearchSchoolByAreaListResponseModel areaResponse;
    @Override
    protected void initData() {
        // getStringExtra returns null for a missing key, so a caller that omits either extra
        // leaves that field null rather than "".
        provId = getIntent().getStringExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG");
        provName = getIntent().getStringExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("按地域查找");
        actionBars.setLeftBackImage(this);
        TextView tvProvName = (TextView)findViewById(R.id.tvProv_name);
        topSchoolGrid = (GridView)findViewById(R.id.gvTopSchoolList);
        hotCityGrid = (GridView)findViewById(R.id.gvHotCityList);
        citySchoolGrid = (GridView)findViewById(R.id.gvCitySchoolInfoList);
        tvProvName.setText(provName);
        topSchoolGrid.setOnItemClickListener(this);
        hotCityGrid.setOnItemClickListener(this);
        citySchoolGrid.setOnItemClickListener(this);
        // The request starts only after every grid has its click listener, so rows bound later are
        // clickable at once.
        loadAreas();
    }

    /**
     * Fetches the area index for provId while the loading state is shown. The grids are bound only
     * when the body parses, res is present and errcode is "0". A non-zero errcode toasts the
     * server's errmsg, and an unparseable body toasts the JSON error.
     */
    protected void loadAreas(){
        setLoading(true);
        // provId is substituted into the areaIndexUrl format template.
        String url = String.format(UrlConstants.areaIndexUrl, provId);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String json) {
                // Loading is cleared before any branching so it ends whatever the response holds;
                // onError does the same.
                setLoading(false);
                areaResponse = RequestManager.getInstance().fromJson(json, SearchSchoolByAreaListResponseModel.class);
                if (areaResponse !=null && areaResponse.res != null) {
                    if ("0".equals(areaResponse.errcode)) {
                        bindGrids();
                    } else {
                        CommonUtils.showShortToast(areaResponse.errmsg);
                    }
                } else {
                    CommonUtils.showShortToast(R.string.info_json_error);
                }
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                CommonUtils.showShortToast(R.string.connect_server_fail);
            }
        }).setTag(this);
    }

    /**
     * Each list is bound only when AppUtils.isEmpty reports it non-empty; otherwise that grid
     * keeps no adapter and its default height.
     */
    private void bindGrids(){
        if (!AppUtils.isEmpty(areaResponse.res.top_school_list)){
            ViewGroup.LayoutParams params = topSchoolGrid.getLayoutParams();
            // Top schools sit two per row, so rows is size/2 rounded up. For example, 5 schools
            // give 2 + 1 = 3 rows, which is 3 × 110dp.
            int rows = areaResponse.res.top_school_list.size() / 2;
            if (areaResponse.res.top_school_list.size()%2!=0){
                rows++;
            }
            params.height = rows * AppUtils.dpToPx(110.0F);
            topSchoolGrid.setLayoutParams(params);
            topSchoolGrid.setAdapter(new TopSchoolAdapter(areaResponse.res.top_school_list,R.layout.view_searchschool_byarea_topschool_item));
        }
        if (!AppUtils.isEmpty(areaResponse.res.hot_city)){
            ViewGroup.LayoutParams params = hotCityGrid.getLayoutParams();
            // Hot cities sit three per row with rows rounded up, plus 10dp of padding. For
            // example, 7 cities give 2 + 1 = 3 rows, which is 3 × 50dp + 10dp.
            int rows = areaResponse.res.hot_city.size() / 3;
            if (areaResponse.res.hot_city.size()%3!=0){
                rows++;
            }
            params.height = (rows) * AppUtils.dpToPx(50.0F) + AppUtils.dpToPx(10.0F);
            hotCityGrid.setLayoutParams(params);
            hotCityGrid.setAdapter(new HotCityAdapter(areaResponse.res.hot_city, R.layout.view_searchschool_byarea_hotcity_item));
        }
        if (!AppUtils.isEmpty(areaResponse.res.city_school_info)){
            ViewGroup.LayoutParams params = citySchoolGrid.getLayoutParams();
            // City rows are two per row, and one row is always added on top of the rounded-up
            // count. For example, 4 entries give 2 + 1 = 3 rows and 5 entries give 2 + 1 + 1 = 4
            // rows, each 40dp, plus 10dp.
            int rows = areaResponse.res.city_school_info.size() / 2;
            rows = rows+1;
            if (areaResponse.res.city_school_info.size()%2!=0){
                rows++;
            }
            params.height = (rows) * AppUtils.dpToPx(40.0F) + AppUtils.dpToPx(10.0F);
            citySchoolGrid.setLayoutParams(params);
            citySchoolGrid.setAdapter(new CitySchoolInfoAdapter(areaResponse.res.city_school_info, R.layout.view_searchschool_byarea_cityschoolinfo_item));
        }
    }


    @Override
    public int setContentView() {
        return R.layout.activity_searchschool_byarea;
    }

    /**
     * The grid that was tapped is identified by comparing parent against the three stored grids.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == topSchoolGrid){
            // Position equal to the list size is the extra trailing cell that
            // TopSchoolAdapter.getCount adds.
            if (position == areaResponse.res.top_school_list.size()){
                //查看更多学校
                String cityId = null;
                String cityName = null;
                // Looks for a city entry whose name equals the province name and takes its id and
                // name.
                for (SearchSchoolByAreaListResponseModel.CityInfoModel cityInfoModel : areaResponse.res.city_school_info){
                    if (provName.equals(cityInfoModel.city_name)){
                        cityId = cityInfoModel.city_id;
                        cityName = cityInfoModel.city_name;
                        break;
                    }
                }
                // When no city name matches, the list opens for city id "1" named 北京 instead.
                if (TextUtils.isEmpty(cityId)){cityId= "1";  cityName = "北京";}
                Intent intent = new Intent(this,SchoolListBySchoolTagActivity.class);
                intent.putExtra("SCHOOL_CITY_SEARCH_TYPE", 1);//按照城市查询学校
                intent.putExtra("SCHOOL_CITY_ID",cityId);
                intent.putExtra("SCHOOL_CITY_NAME",cityName);
                startActivity(intent);
            }else {
                // An analytics event named "college_detail" is recorded before the detail page
                // opens.
                MobclickAgent.onEvent(getApplicationContext(), "college_detail");
                Intent intent = new Intent(this,SchoolDetailActivity.class);
                // Positions below the list size map directly onto top_school_list, so
                // get(position) stays in range.
                intent.putExtra("UNI_ID_FLAG",areaResponse.res.top_school_list.get(position).uni_id);
                startActivity(intent);
            }
        }else if (hotCityGrid == parent){
            Intent intent = new Intent(this,SchoolListBySchoolTagActivity.class);
            intent.putExtra("SCHOOL_CITY_SEARCH_TYPE", 1);//按照城市查询学校
            intent.putExtra("SCHOOL_CITY_ID",areaResponse.res.hot_city.get(position).city_id);
            intent.putExtra("SCHOOL_CITY_NAME",areaResponse.res.hot_city.get(position).city_name);
            startActivity(intent);
        }else {
            // Any parent other than the first two is citySchoolGrid, whose positions map
            // one-to-one onto city_school_info.
            Intent intent = new Intent(this,SchoolListBySchoolTagActivity.class);
            intent.putExtra("SCHOOL_CITY_SEARCH_TYPE", 1);//按照城市查询学校
            intent.putExtra("SCHOOL_CITY_ID",areaResponse.res.city_school_info.get(position).city_id);
            intent.putExtra("SCHOOL_CITY_NAME",areaResponse.res.city_school_info.get(position).city_name);
            startActivity(intent);
        }
    }

    /**
     * This listener is handed to setLeftBackImage, so a click here is handled as back.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    //顶尖学校的Adapter
    static class TopSchoolAdapter extends BaseListAdapter<SchoolInfo>{
        public TopSchoolAdapter(List<SchoolInfo> items, int viewLayout) {
            super(items, viewLayout);
        }

        @Override
        public int getCount() {
            // The count is one more than the data so that a "more" cell follows the schools.
            return items.size()+1;
        }

        @Override
        public void convert(ViewHolder holder, int position, SchoolInfo item) {
            // Only real positions render a school; the last position is styled as the "more" cell.
            if (position < items.size()){
                // The logo URL is the college header directory plus the school's header_img file
                // name.
                String logoUrl = UrlConstants.collegeHeaderDirUrl + item.header_img;
                NetImageView logoImage = (NetImageView) holder.getView(R.id.ivSchool);
                logoImage.setDefaultImageResId(R.drawable.empty_photo);
                logoImage.setImageUrl(logoUrl);
                holder.setText2(R.id.tvUni_name, item.uni_name);
            }else {
                //更多学校
                RelativeLayout item_rl_parent = (RelativeLayout) holder.getView(R.id.item_rl_parent);
                // The "more" cell gets its own background colour and the fixed label 更多.
                item_rl_parent.setBackgroundColor(CommonUtils.getColor2(R.color.view_school_index_topschool_more));
                holder.setText2(R.id.tvUni_name,"更多");
            }
        }
    }

    //热门城市的Adapter
    static class HotCityAdapter extends BaseListAdapter<SearchSchoolByAreaListResponseModel.CityInfoModel>{

        public HotCityAdapter(List<SearchSchoolByAreaListResponseModel.CityInfoModel> items, int viewLayout) {
            super(items, viewLayout);
        }

        @Override
        public void convert(ViewHolder holder, int position, SearchSchoolByAreaListResponseModel.CityInfoModel item) {
            holder.setText2(R.id.tvCityName,item.city_name);
        }
    }

    //城市学校统计列表
    static class CitySchoolInfoAdapter extends BaseListAdapter<SearchSchoolByAreaListResponseModel.CityInfoModel>{

        public CitySchoolInfoAdapter(List<SearchSchoolByAreaListResponseModel.CityInfoModel> items, int viewLayout) {
            super(items, viewLayout);
        }

        @Override
        public void convert(ViewHolder holder, int position, SearchSchoolByAreaListResponseModel.CityInfoModel item) {
            holder.setText2(R.id.tvCityName,item.city_name);
            // Each city cell shows the city name next to its school count.
            holder.setText2(R.id.tvSchoolCounts,item.school_count);
        }
    }
}
