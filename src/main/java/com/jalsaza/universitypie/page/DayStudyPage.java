/*
 * Shows a paged list of daily study entries from the server, each with a date, title, picture and
 * optional child rows. createView inflates the layout and wires the swipe layout, and loadData
 * starts a fresh list before calling requestData(true). Pull-to-refresh and load-more also go
 * through requestData, which moves offset in steps of 5 and hands parsed results to showData.
 * showData appends to the items list that the adapter reads directly. Taps on an entry's top area
 * or a child row reach onClick, which opens a screen chosen by the item's redirect_type, while
 * taps on the no-data views reload from the start.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.activity.FMDetailActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.jalsaza.universitypie.activity.ZuoWenDetailActivity;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.model.interfaceModel.DayStudyResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.DayStudyTabItemModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewPaperBottomItem;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 每日学习列表页;
 */
public class DayStudyPage extends BaseView implements View.OnClickListener,OnRefreshListener,OnLoadMoreListener {

    private SwipeToLoadLayout refreshLayout;
    private ListView newsList;
    private View noDataLayout;
    private View noDataText;
    private DayStudyAdapter adapter;
    private List<DayStudyTabItemModel> items;
    /**
     * Paging offset sent to the server. It is 0 on refresh, grows by 5 on each load-more, and
     * drops by 5 again when that load-more fails.
     */
    private int offset;
    private String category;
    /**
     * Set when a response brings an empty res list. While it is set, onLoadMore only stops the
     * spinner and makes no request.
     */
    private boolean noMore;

    public DayStudyPage(Context context,String category){
        super(context);
        this.category = category;
    }


    @Override
    public void createView() {
        view = View.inflate(context, R.layout.page_news_beikao, null);
        bindViews(view);
        // Neither no-data view has a case in onClick's switch, so both fall to the default branch
        // and reload from offset 0.
        noDataText.setOnClickListener(this);
        noDataLayout.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // A fresh list for each load. unregister() sets items to null, so the page starts over here.
        items = new ArrayList<DayStudyTabItemModel>();
        requestData(true);
    }

    private void bindViews(View view) {
        newsList = (ListView) view.findViewById(R.id.swipe_target);
        noDataLayout = view.findViewById(R.id.llNoData);
        noDataText = view.findViewById(R.id.tvNoData);
        refreshLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setBackgroundResource(R.color.clolor_ebebeb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tag_pager_child:
            case R.id.rlTopInfo:
                // getView stores the row's DayStudyTabItemModel under tag_first on the top area
                // and on each child row, so a null tag means the view was not bound to an entry.
                Object object = v.getTag(R.id.tag_first);
                if (object!=null){
                    DayStudyTabItemModel item =  (DayStudyTabItemModel) object;
                    // Each redirect_type value picks a target screen. Values with no case here do
                    // nothing on tap.
                    switch (item.redirect_type){

                        case "0":   //webview
                            Intent intent = new Intent(context,BrowserActivity.class);
                            // The entry URL gets the current user's parameters appended before the
                            // browser opens it.
                            intent.putExtra("BROWSER_URL_INFO", AppUtils.appendUserParams(item.url,AppPrefs.getUserInfo()));
                            intent.putExtra("SHARE_OPT_TYPE",2);
                            context.startActivity(intent);
                            break;
                        case "8": //话题详情,
                            Intent intent1 = new Intent(context,CommunityPostDetailActivity.class);
                            intent1.putExtra("post_id", item.url);
                            intent1.putExtra("post_title","");
                            intent1.putExtra("intentReplyId", "zero");
                            intent1.putExtra("intentReplyReplyId", "zero");
                            context.startActivity(intent1);
                            break;
                        case "9":
                            context.startActivity(new Intent(context, BaoZhaoDetailActivity.class).putExtra("post_id", item.url));
                            break;
                        case "10":
                            context.startActivity(new Intent(context, CommunityVoteDetailActivity.class).putExtra("post_id", item.url));
                            break;
                        case "11":
                            Intent intent3 = new Intent(context,HandleQuestionActivity.class);
                            intent3.putExtra("post_id", item.url);
                            intent3.putExtra("post_title", "");
                            intent3.putExtra("intentReplyId", "zero");
                            intent3.putExtra("intentReplyReplyId", "zero");
                            context.startActivity(intent3);
                            break;
                        case "12":
                            // Types 12 and 13 open their screen only when the url is non-empty.
                            // Types 8 to 11 pass the url as post_id without that check.
                            if (!TextUtils.isEmpty(item.url)) {
                                context.startActivity(new Intent(context, FMDetailActivity.class).putExtra("fm_id", item.url).putExtra("isFromOtherPager", true));
                            }
                            break;

                        case "13":
                            if (!TextUtils.isEmpty(item.url)) {
                                context.startActivity(new Intent(context, ZuoWenDetailActivity.class).putExtra("zuowen_id", item.url));
                            }
                            break;
                    }
                }

                break;
            // Reached by the no-data layout and text, the only other views given this listener.
            default:
                requestData(true);
                break;
        }
    }

    private void requestData(final boolean refresh) {
        // On refresh the old rows are cleared and the adapter notified before the request goes
        // out, so stale rows disappear at once. If unregister has set items to null, a new list is
        // created instead.
        if (refresh){
            if (items == null){
                items = new ArrayList<DayStudyTabItemModel>();
            }else {
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Example: after two load-mores offset is 10. A load-more asks for 15, and a refresh asks
        // for 0.
        offset = refresh?0:offset+5;
        String url = String.format(UrlConstants.dayStudyUrl,AppPrefs.getUserInfo().user_id,AppUtils.getUserToken(AppPrefs.getUserInfo().user_id),offset);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                CommonUtils.stopSwipeLoading(refreshLayout);
                if (!isErrorResponse(response)) {
                    DayStudyResponseModel model = RequestManager.getInstance().fromJson(response, DayStudyResponseModel.class);
                    showData(model,refresh);
                } else if (!refresh) {
                    offset -= 5;
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                CommonUtils.stopSwipeLoading(refreshLayout);
                // A failed refresh leaves nothing to show, so the list is hidden and the no-data
                // view appears, where a tap retries.
                if (refresh){
                    newsList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    offset -= 5;
                }
            }
        }).setTag(this);
    }

    private void showData(DayStudyResponseModel model, boolean isRefresh) {
        // A null model changes nothing: the list, the views and noMore stay as they were.
        if (model!=null){
            if (AppUtils.isEmpty(model.res)){
                noMore = true;
                // When a load-more brings nothing, the rows already shown stay visible and only
                // noMore changes.
                if (isRefresh){
                    newsList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }else {
                noMore = false;
                newsList.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
                items.addAll(model.res);
                if (adapter==null){
                    // The adapter keeps this same list reference, so later addAll calls plus
                    // notifyDataSetChanged are enough to update it.
                    adapter = new DayStudyAdapter(items);
                    newsList.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onRefresh() {
        requestData(true);
    }

    @Override
    public void onLoadMore() {
        if (noMore){
            refreshLayout.setLoadingMore(false);
        }else {
            requestData(false);
        }
    }

    /**
     * Reads the page's items list by reference rather than from its own copy.
     */
    class DayStudyAdapter extends BaseAdapter{
        private List<DayStudyTabItemModel> items;
        public DayStudyAdapter(List<DayStudyTabItemModel> items){
            this.items = items;
        }
        @Override
        public int getCount() {
            return items==null?0:items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard view-holder reuse: a row is inflated once, and recycled rows get their
            // holder back from the view tag.
            if (convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.avtivity_paper_item,null);
                holder.time = (TextView) convertView.findViewById(R.id.tvPaperTime);
                holder.title = (TextView) convertView.findViewById(R.id.tvFTitle);
                holder.picture = (NetImageView2) convertView.findViewById(R.id.ivPaperPic);
                holder.topInfo = (RelativeLayout) convertView.findViewById(R.id.rlTopInfo);
                holder.childContainer = (LinearLayout) convertView.findViewById(R.id.llChilContent);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            DayStudyTabItemModel item = items.get(position);
            if (item!=null){
                // name is expected as a yyyyMMdd string and is shown in the Chinese year-month-day
                // form. Empty or unparseable values show nothing.
                holder.time.setText(formatDate(item.name));
                holder.title.setText(item.title);
                holder.picture.setDefaultImageResId(R.drawable.empty_photo);
                holder.picture.setImageUrl(item.img);
                holder.topInfo.setTag(R.id.tag_first,item);
                holder.topInfo.setOnClickListener(DayStudyPage.this);

                // Recycled rows still hold the child rows of their previous entry, so these must
                // be removed before the current entry's children are added.
                holder.childContainer.removeAllViews();
                if (AppUtils.isEmpty(item.child)){
                    holder.childContainer.setVisibility(View.GONE);
                }else {
                    holder.childContainer.setVisibility(View.VISIBLE);
                    for (DayStudyTabItemModel item1:item.child){
                        ViewPaperBottomItem bottomItem  = new ViewPaperBottomItem(context);
                        bottomItem.setData(item1);
                        // Giving each child the tag_pager_child id routes its taps through the
                        // same onClick case as the top area.
                        bottomItem.setId(R.id.tag_pager_child);
                        bottomItem.setTag(R.id.tag_first,item1);
                        bottomItem.setOnClickListener(DayStudyPage.this);
                        holder.childContainer.addView(bottomItem);
                    }
                }

            }
            return convertView;
        }
        class ViewHolder{
            public TextView time;
            public TextView title;
            public NetImageView2 picture;
            public RelativeLayout topInfo;
            public LinearLayout childContainer;
        }
    }

    /**
     * Parses with yyyyMMdd and reformats with the year, month and day characters. Empty,
     * unparseable or null-parsed input gives an empty string instead of an exception.
     */
    private String formatDate(String time){
        if (TextUtils.isEmpty(time)){
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        if (date==null){
            return "";
        }
        format = new SimpleDateFormat("yyyy年MM月dd日");
        return format.format(date);
    }

    @Override
    public void unregister() {
        super.unregister();
        adapter=null;

        items=null;

        if (refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        } else if(refreshLayout.isLoadingMore()){
            refreshLayout.setLoadingMore(false);
        }
    }
}
