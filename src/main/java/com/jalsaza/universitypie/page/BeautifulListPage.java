/*
 * Shows an image grid for one keyword and tab type and fills it only through load-more, since
 * pull-to-refresh is disabled. loadData builds the request URL from the keyword, the tabType and
 * the current offset. The callback parses the response, and appendModels adds the new items to the
 * single models list that backs the adapter. Tapping a cell opens the detail screen with that
 * item's image URL.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.SchoolInfoBeautifulInfoActivity;
import com.jalsaza.universitypie.adapter.EverydayListAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.model.interfaceModel.EverydayListResponseModel;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class BeautifulListPage extends BaseView implements AdapterView.OnItemClickListener,OnLoadMoreListener {

    private String keyword;
    private final String tabType;
    private final ViewPager viewPager;
    /**
     * This is an item offset, not a page count: appendModels sets it to models.size(), so after 20
     * items the next request asks from 20.
     */
    int currentPage = 0;
    private List<EverydayListResponseModel.EverydayInfo> models;
    private SwipeToLoadLayout swipeLayout;
    private GridView gridView;
    private EverydayListAdapter adapter;
    /**
     * Set once the server replies with the no-more-data message; onLoadMore then only stops the
     * spinner.
     */
    private boolean noMoreData;

    public BeautifulListPage(Context context, String keyword, String tabType, ViewPager viewPager) {
        super(context);
        this.keyword = keyword;
        this.tabType = tabType;
        this.viewPager = viewPager;
    }

    @Override
    public void createView() {
        view = View.inflate(context, R.layout.activity_schoolinfo_beautifullist1, null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        gridView = (GridView) view.findViewById(R.id.swipe_target);
        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setOnLoadMoreListener(this);
        models = new ArrayList<>();
    }

    @Override
    public void loadData() {
        // Skips the request while the pager shows the other tab. Type "0" does not load while item
        // 1 is current, and type "1" does not load while item 0 is current; any other tabType
        // always loads.
        if (("0".equals(tabType) && viewPager.getCurrentItem() == 1) || ("1".equals(tabType) && viewPager.getCurrentItem() == 0)) {
            return;
        }
        String url = String.format(UrlConstants.schoolHuacaoUrl, keyword, tabType, currentPage);
        loadData(url);
    }

    private void loadData(String url) {
        RequestManager.getInstance().get(url, new ResponseCallback2(){
            @Override
            public void onSuccess(String response) {
                // The spinner is stopped before parsing, so it ends on every outcome.
                swipeLayout.setLoadingMore(false);
                EverydayListResponseModel model = RequestManager.getInstance().fromJson(response, EverydayListResponseModel.class);
                // Checked in order: unparsable JSON, then an errcode other than "0", then the
                // end-of-data message, which arrives as an errmsg with errcode "0".
                if (model == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if (!"0".equals(model.errcode)) {
                    CommonUtils.showShortToast(model.errmsg);
                } else if(CommonUtils.getString2(R.string.no_more_data_for_beautiful).equals(model.errmsg)){
                    CommonUtils.showShortToast("没有更多数据！");
                    noMoreData = true;
                }else{
                    appendModels(model);
                }
            }

            @Override
            public void onError(VolleyError error) {
                swipeLayout.setLoadingMore(false);
                CommonUtils.showShortToast(R.string.connect_server_fail);
            }
        }).setTag(this);
    }

    private void appendModels(EverydayListResponseModel model) {
        // An offset equal to the server's total means everything is shown, so load-more is turned
        // off. res.total must be a decimal integer string for parseInt. For example, holding 40
        // items with total "40" stops here.
        if (currentPage == Integer.parseInt(model.res.total)) {
            CommonUtils.showShortToast(R.string.info_nomore_string);
            swipeLayout.setLoadMoreEnabled(false);
            return;
        }
        if (model.res.list != null && model.res.list.size() > 0) {
            models.addAll(model.res.list);
        }
        currentPage = models.size();
        // The adapter is built on the first successful page around the same models list, so later
        // pages need only a notify.
        if (adapter == null) {
            adapter = new EverydayListAdapter(models, R.layout.adapter_image_schoolbutiful_item);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadMore() {
        if(noMoreData){
            swipeLayout.setLoadingMore(false);
            return;
        }
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions index models directly, because the adapter is backed by that list.
        context.startActivity(new Intent(context, SchoolInfoBeautifulInfoActivity.class).putExtra("STUDENT_IMAGE_URL_FLAG",models.get(position).img_url));
    }
}
