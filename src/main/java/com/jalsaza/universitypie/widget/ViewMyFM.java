/*
 * Shows the user's FM home: a pull-to-refresh list of FMs under a header that holds a banner image
 * and an optional notice line. On creation, and again on each pull, it builds the index URL from
 * the stored user id and token. Offline it renders the cached response; otherwise it requests the
 * data, caches a non-empty reply and renders it. Rendering replaces fmList with the server's items
 * and appends a fixed "发现" entry with id "-10000" that leads to more FMs. Banner, notice and row
 * taps become OnFmClickListener.onFmClick calls carrying a type code and an FM id; this view opens
 * no screens itself.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.MyInterface.OnFmClickListener;
import com.jalsaza.universitypie.model.interfaceModel.FMIndexResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的FM界面
 */

public class ViewMyFM extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener{
    private SwipeToLoadLayout refreshLayout;
    private Context context;
    private ListView listView;
    private FmAdapter adapter;
    /**
     * Backs FmAdapter. Because the header occupies list position 0, the row at list position p
     * shows fmList.get(p - 1).
     */
    private List<FMIndexResponseModel.ResBean.ContentBean> fmList;
    private NetImageView adImage;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    /**
     * Receives every navigation request; with no listener set, taps do nothing.
     */
    private OnFmClickListener clickListener;

    /**
     * Read once at construction; loadData uses its user_id on every request.
     */
    private UserInfoModelNew userInfo;

    public ViewMyFM(Context context) {
        this(context, null);
    }

    public ViewMyFM(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init loads data at once, so the context must already be a BaseLoadActivity for the
        // loading-indicator cast in loadData.
        init(context);
    }


    public void setOnFmClickListener(OnFmClickListener clickListener){
        this.clickListener = clickListener;
    }

    private void init(final Context context){
        this.context = context;
        userInfo = AppPrefs.getUserInfo();
        inflate(context, R.layout.view_myfm, this);
        bindViews(context);
        // initHeader needs listView from bindViews and creates adImage and noticeLayout, which
        // bindListeners then uses, so this order is required.
        initHeader();
        bindListeners();
    }

    /**初始化fm头**/
    private void initHeader(){
        View headerView = View.inflate(context, R.layout.view_header_fm_home, null);
        adImage = (NetImageView) headerView.findViewById(R.id.ivAd);
        adImage.setDefaultImageResId(R.drawable.empty_photo);
        noticeLayout = (RelativeLayout) headerView.findViewById(R.id.rlnotice);
        noticeText = (TextView) headerView.findViewById(R.id.tvAdContent);
        // Adding the header before setAdapter makes the header list position 0 and shifts every FM
        // row down by one.
        listView.addHeaderView(headerView);
        fmList = new ArrayList<>();
        adapter = new FmAdapter();
        listView.setAdapter(adapter);
        // true shows the activity's loading indicator for the first load; onRefresh passes false
        // because the pull gesture shows its own spinner.
        loadData(true);
    }

    /**绑定监听器**/
    private void bindListeners(){
        listView.setOnItemClickListener(this);
        adImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        noticeLayout.setOnClickListener(this);
    }

    /**绑定控件**/
    private void bindViews(Context context){
        listView = (ListView) findViewById(R.id.mListView);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        refreshLayout.setLoadMoreEnabled(false);//去掉加载更多
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and is skipped. For example, position 3 maps to fmList index 2.
        if(position != 0 && !AppUtils.isEmpty(fmList) && (position - 1 >= 0 || position - 1 <= fmList.size() - 1)){
            FMIndexResponseModel.ResBean.ContentBean model = fmList.get(position - 1);
            if(model != null){
                // The appended "-10000" entry sends type 13 and every other entry sends type 1,
                // both with the entry's fm_id.
                if(model.fm_id.equals("-10000")){//查看更多FM
                    if(clickListener != null){
                        clickListener.onFmClick(13, null, 1, 1, model.fm_id);
                    }
                }else{
                    if(clickListener != null){
                        clickListener.onFmClick(1, null, 1, 1, model.fm_id);
                    }
                }
            }
        }
    }
    /**加载缓存**/
    private void loadCache(String url){
        // The cache is keyed by the full request URL, which includes the user id and token.
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if(!TextUtils.isEmpty(cache)){
            // A parse error in cached data is printed and leaves the view unchanged.
            try {
                renderData(cache);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求数据
     * */
    private void loadData(boolean showDialog){
        // The URL carries both the user_id and that user's token, so cached responses are kept per
        // user.
        final String fmUrl = String.format(UrlConstants.fmIndexUrl, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        if(!AppUtils.isNetworkConnected()){
            // Offline, only the cached response is rendered and no request is made.
            loadCache(fmUrl);
        }else {
            if(showDialog)((BaseLoadActivity)context).setLoading(true);
            RequestManager.getInstance().get(fmUrl, new ResponseCallback2() {
                @Override
                public void onSuccess(String jsonData) {
                    ((BaseLoadActivity)context).setLoading(false);
                    refreshLayout.setRefreshing(false);
                    if(!TextUtils.isEmpty(jsonData)){
                        // Only non-empty replies overwrite the cache, so an empty reply leaves the
                        // last good data available for offline use.
                        AppDatabaseHelper.getInstance().saveInterfaceCache(fmUrl, jsonData);
                    }
                    try {
                        renderData(jsonData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // On error, the loading indicator and refresh spinner stop and the current
                    // list is left as it is.
                    super.onError(error);
                    ((BaseLoadActivity)context).setLoading(false);
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**渲染数据**/
    private void renderData(String jsonData){
        // A null model or a missing res leaves the current content untouched.
        FMIndexResponseModel model = RequestManager.getInstance().fromJson(jsonData, FMIndexResponseModel.class);
        if(model != null){
            FMIndexResponseModel.ResBean resBean = model.res;
            if(resBean != null){
                adImage.setDefaultImageResId(R.drawable.empty_photo);
                adImage.setImageUrl(resBean.banner);
                // The banner's FM id and redirect type are stored as view tags so onClick can read
                // them later.
                adImage.setTag(R.id.tag_first, resBean.banner_fmid);//记录广告图fmid
                adImage.setTag(R.id.tag_second, resBean.banner_redirect_type);//记录广告图类型
                // Clearing first makes each render replace the list rather than append to it.
                fmList.clear();
                if(!AppUtils.isEmpty(resBean.content)){
                    fmList.addAll(resBean.content);
                }
                // The discovery entry always goes last, so even an empty content list shows one
                // row.
                FMIndexResponseModel.ResBean.ContentBean findContentBean = new FMIndexResponseModel.ResBean.ContentBean();//添加查看更多
                findContentBean.title = "发现";
                findContentBean.fm_id = "-10000";
                findContentBean.desc = "查看更多FM";
                fmList.add(findContentBean);

                //配置通告
                if(TextUtils.isEmpty(resBean.alert_redirect_type)){
                    // The notice is shown only when alert_redirect_type is non-empty. Hiding it
                    // also clears both tags, so an old type cannot trigger navigation.
                    noticeLayout.setVisibility(GONE);
                    noticeLayout.setTag(R.id.tag_first, null);
                    noticeLayout.setTag(R.id.tag_second, null);
                }else {
                    noticeText.setText(resBean.alert);
                    noticeLayout.setTag(R.id.tag_first, resBean.alert_fmid);//记录通告fmid
                    noticeLayout.setTag(R.id.tag_second, resBean.alert_redirect_type);//记录通告类型
                    noticeLayout.setVisibility(VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivAd:
                String type = (String) adImage.getTag(R.id.tag_second);
                String fmId = (String) adImage.getTag(R.id.tag_first);
                if(!TextUtils.isEmpty(type)){//不为空才可以跳转
                    // Redirect type "12" maps to click type 11 and "16" maps to 14; any other
                    // non-empty type does nothing. The notice below uses the same mapping.
                    if(type.equals("12")){
                        if(clickListener != null){
                            clickListener.onFmClick(11, null, 1, 1, fmId);
                        }
                    }else if(type.equals("16")){
                        if(clickListener != null){
                            clickListener.onFmClick(14, null, 1, 1, fmId);
                        }
                    }
                }
                break;
            case R.id.rlnotice:
                if(noticeLayout != null){
                    type = (String) noticeLayout.getTag(R.id.tag_second);
                    if(!TextUtils.isEmpty(type)) {//不为空才可以跳转
                        fmId = (String) noticeLayout.getTag(R.id.tag_first);
                        if(type.equals("12")){
                            if(clickListener != null){
                                clickListener.onFmClick(11, null, 1, 1, fmId);
                            }
                        }else if(type.equals("16")){
                            if(clickListener != null){
                                clickListener.onFmClick(14, null, 1, 1, fmId);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
       loadData(false);
    }

    class FmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fmList == null ? 0 : fmList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the model; code that needs the item reads
            // fmList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are reused through a ViewHolder stored as the convertView tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.adapter_myfm, null);
                holder.coverView = (NetImageView2) convertView.findViewById(R.id.ivMusicPic);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.descView = (TextView) convertView.findViewById(R.id.tvDesc);
                holder.playView = (ImageView) convertView.findViewById(R.id.ivMusicPlay);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The default image is reset on every bind so a reused row does not keep an old cover
            // while a new one loads.
            holder.coverView.setDefaultImageResId(R.drawable.icon_fm_bar_left);//默认图
            if(!AppUtils.isEmpty(fmList)){
                FMIndexResponseModel.ResBean.ContentBean model = fmList.get(position);
                if(model != null){
                    // The discovery row loads a local icon through Glide and hides the play
                    // button, while normal rows get a circular cover loaded from model.pic.
                    if(model.fm_id.equals("-10000")){//发现
                        Glide.with(getContext()).load(R.drawable.fm_discover_icon).into(holder.coverView);
                        holder.playView.setVisibility(GONE);
                    } else{//普通FM
                        holder.coverView.setType(NetImageView2.ShapeType.CIRCLE);
                        holder.coverView.setImageUrl(model.pic);
                        holder.playView.setVisibility(VISIBLE);
                    }
                    holder.descView.setText(model.desc);
                    holder.titleView.setText(model.title);
                    // A new listener is set on each bind so a reused row's play button carries the
                    // current fm_id; it sends type 12.
                    holder.playView.setOnClickListener(new FmIdClickListener(model.fm_id));
                }
            }
            //设置字体颜色
            holder.titleView.setTextColor(getResources().getColor(R.color.color_545450));
            if(position == 0){
                holder.titleView.setTextColor(getResources().getColor(R.color.color_2bab85));
            }else if(position == 1){
                holder.titleView.setTextColor(getResources().getColor(R.color.color_ffd461));
            }else if(position == 2){
                holder.titleView.setTextColor(getResources().getColor(R.color.color_105e8c));
            }

            return convertView;
        }
        /**
         * Holds one row's FM id so that row's play button reports type 12 with that id.
         */
        class FmIdClickListener implements OnClickListener{
            private String fmId;
            public FmIdClickListener(String fmId){
                this.fmId = fmId;
            }
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onFmClick(12, null, 1, 1, fmId);
                }
            }
        }
        class ViewHolder{
            NetImageView2 coverView;
            TextView titleView;
            TextView descView;
            ImageView playView;
        }
    }
}
