/*
 * Shows the schools of one ranking and opens a school's detail screen when a row is tapped. The
 * first display uses the school list already carried by the SchoolRankItem passed in, so loadData
 * makes no request. Refresh and load-more fetch pages by rank_id, using the number of schools
 * already held as the offset. The schools list is shared with the adapter, and noMore is set once
 * the list reaches the server's total or an empty page arrives. unregister clears the list and
 * adapter, so the next loadData seeds the list again from the SchoolRankItem.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.SchoolDetailActivity;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.SchoolRankListResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.model.usuallyModel.SchoolRankItem;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校排名列表布局;
 */
public class SchoolRankPage extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener,OnRefreshListener,OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private View noDataView;
    /**
     * Supplies both the preloaded school_list and the rank_id used in requests.
     */
    private SchoolRankItem rankItem;
    private List<SchoolInfo> schools;
    private SchoolRankAdapter adapter;
    /**
     * Set once all schools are held or a page comes back empty. While it is set, onLoadMore stops
     * the spinner without a request.
     */
    private boolean noMore;

    public SchoolRankPage(Context context,SchoolRankItem rankItem) {
        super(context);
        this.rankItem = rankItem;
    }

    @Override
    public void createView() {
        view = View.inflate(context, R.layout.page_school_rank,null);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        listView = (ListView) view.findViewById(R.id.swipe_target);
        listView.setOnItemClickListener(this);
        // Both no-data views are matched by onClick and start a refresh.
        view.findViewById(R.id.llNoData).setOnClickListener(this);
        view.findViewById(R.id.tvNoData).setOnClickListener(this);
        noDataView = view.findViewById(R.id.llNoData);
        view.findViewById(R.id.tvNoData);
    }

    @Override
    public void loadData() {
        // The first load seeds the list from rankItem's preloaded schools without a network call.
        // unregister() resets schools to null, so this seeding runs again.
        if (schools==null){
            schools = new ArrayList<SchoolInfo>();
            if (rankItem!=null && !AppUtils.isEmpty(rankItem.school_list)){
                schools.addAll(rankItem.school_list);
            }
        }
        if (adapter==null){
            adapter = new SchoolRankAdapter(schools,R.layout.view_index_schoolrank_list_item);
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        // loadData sends no request, so any spinner already running is stopped here.
        CommonUtils.stopSwipeLoading(swipeLayout);
    }

    private void requestData(final boolean refresh){
        int size = schools.size();
        // The offset is the count already held. Example: with 20 schools shown, load-more asks for
        // offset 20, and refresh asks for 0.
        int offset = refresh?0:size;
        String url = String.format(UrlConstants.rankSchoolListUrl,rankItem.rank_id,offset);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                CommonUtils.stopSwipeLoading(swipeLayout);
                SchoolRankListResponseModel model = RequestManager.getInstance().fromJson(response,SchoolRankListResponseModel.class);
                if(model==null) {
                    showEmptyState(refresh);
                    CommonUtils.showShortToast(R.string.info_json_error);
                    return;
                } else if ("0".equals(model.state)) {
                    showEmptyState(refresh);
                    CommonUtils.showShortToast(model.errmsg);
                    return;
                }
                if(model.res!=null && !AppUtils.isEmpty(model.res.school_list)){
                    noMore = false;
                    swipeLayout.setLoadMoreEnabled(true);
                    if (refresh){
                        // The old rows are cleared only once a refresh brings a non-empty page. A
                        // failed or empty refresh keeps what was shown.
                        schools.clear();
                    }
                    schools.addAll(model.res.school_list);
                    adapter.notifyDataSetChanged();
                    // total comes as a string. Example: total "50", 30 held plus 20 new gives 50,
                    // so noMore is set. The "no more" toast appears only for load-more.
                    if (schools.size()>=Integer.parseInt(model.res.total)){
                        noMore = true;
                        if (!refresh){
                            CommonUtils.showShortToast(R.string.info_nomore_string);
                        }
                    }
                    if (adapter.getCount()==0){
                        showEmptyState(refresh);
                    }else {
                        swipeLayout.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                    }
                }else {
                    // An empty page stops further load-more but leaves the visible rows and views
                    // unchanged.
                    noMore = true;
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                CommonUtils.stopSwipeLoading(swipeLayout);
            }
        }).setTag(this);
    }

    private void showEmptyState(boolean refresh){
        // On a load-more with an adapter present the list stays visible, and only the no-data view
        // is shown as well.
        if (refresh||adapter==null){
            swipeLayout.setVisibility(View.GONE);
        }
        noDataView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRefresh() {
        requestData(true);
    }

    @Override
    public void onLoadMore() {
        if (noMore){
            swipeLayout.setLoadingMore(false);
        }else {
            requestData(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llNoData:
            case R.id.tvNoData:
                requestData(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(context.getApplicationContext(), "college_detail");
        Intent intent = new Intent(context,SchoolDetailActivity.class);
        // position indexes schools directly, matching the list the adapter shows.
        intent.putExtra("UNI_ID_FLAG",schools.get(position).uni_id);
        context.startActivity(intent);
    }

    class SchoolRankAdapter extends BaseListAdapter<SchoolInfo> {

        public SchoolRankAdapter(List<SchoolInfo> datas, int layoutResId) {
            super(datas, layoutResId);
        }

        @Override
        public void convert(ViewHolder holder,int position, SchoolInfo item) {

            TextView uni_rank = (TextView) holder.getView(R.id.tvRank);
            switch (position) {
                case 0:
                    uni_rank.setText("");
                    uni_rank.setBackgroundResource(R.drawable.school_rank1_icon);
                    break;
                case 1:
                    uni_rank.setText("");
                    uni_rank.setBackgroundResource(R.drawable.school_rank2_icon);
                    break;
                case 2:
                    uni_rank.setText("");
                    uni_rank.setBackgroundResource(R.drawable.school_rank3_icon);
                    break;
                default:
                    uni_rank.setText(item.uni_rank);
                    uni_rank.setBackgroundResource(R.drawable.bg_rank_text);
                    break;
            }
            holder.setText2(R.id.tvUni_name, item.uni_name);
            holder.setText2(R.id.tvUni_intro, item.uni_intro);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        CommonUtils.stopSwipeLoading(swipeLayout);
        adapter=null;
        noMore=false;
        schools=null;
    }
}
