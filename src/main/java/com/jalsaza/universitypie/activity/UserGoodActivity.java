/*
 * Shows a paged list of posts returned by pullPostGoodUrl for the signed-in user, 30 rows per
 * request. initView wires the swipe layout and the list, then runs the first load. After that,
 * swipe refresh and load-more call loadGoods. Offline, loadGoods reads the response cached under
 * the same URL; online, it requests the page and caches each response it parses. parseGoods fills
 * goodList, which the inner adapter reads directly, while the offset and noMore fields carry
 * paging state between calls. Tapping a row opens the post's detail screen, and tapping a
 * joined-user header opens that user's page.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.UserGoodModel;
import com.jalsaza.universitypie.model.interfaceModel.UserGoodResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.ViewCommunityTopicHeader;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 用户点赞话题列表
public class UserGoodActivity extends BaseLoadActivity implements View.OnClickListener,
         AdapterView.OnItemClickListener,ViewCommunityTopicHeader.OnHeaderClickListener,
         OnRefreshListener,OnLoadMoreListener{

    private ListView listView;
    private UserGoodAdapter adapter;
    /**
     * Created once in setupList and changed in place by parseGoods. The adapter reads this field
     * directly for its count and rows, so every change must be followed by notifyDataSetChanged.
     */
    private List<UserGoodModel> goodList;

    /**
     * Offset of the last requested page, in steps of 30: 0 for the first page, 30 for the second,
     * and so on. loadGoods advances it before each request, and the error and empty-cache paths
     * step it back.
     */
    private int offset;
    /**
     * Set when a page comes back empty, which stops load-more until a refresh loads again.
     */
    private boolean noMore;
    /**
     * Shown only after a refresh that leaves goodList empty.
     */
    private View emptyView;
    private SwipeToLoadLayout swipeLayout;


    @Override
    protected void initData() {

    }

    /**
     * Listeners are wired before setupList so the first load can be stopped by the swipe layout.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setupTitleBar();
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView= (ListView) this.findViewById(R.id.lvMessageGood);
        emptyView = findViewById(R.id.llEmptyMessageLayout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        setupList();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_good;
    }

    /**
     * The list and adapter must exist before the first load, because parseGoods and getCount both
     * read goodList. The first load shows the blocking dialog rather than the swipe spinner.
     */
    private void setupList() {
        goodList =new ArrayList<>();
        adapter = new UserGoodAdapter(this);
        listView.setAdapter(adapter);
        loadGoods(true,true);
    }

    private void setupTitleBar() {
        actionBars.setTitle("赞");
        TextView leftButton = actionBars.getLeft_button();
        leftButton.setText("返回");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
    }

    /**
     * isRefresh asks for offset 0 and makes parseGoods replace the list. isShowDialog selects
     * which indicator to dismiss: the dialog for the first load, or the swipe spinner for
     * user-started refresh and load-more.
     */
    private void loadGoods(final boolean isRefresh, final boolean isShowDialog){
        // Advanced before the request so the URL carries the new value. onError steps it back so
        // the next load-more asks for the page after the rows shown, or the first page when none
        // are.
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + 30;
        final String url = String.format(UrlConstants.pullPostGoodUrl,
                AppPrefs.getUserInfo().user_id,
                AppUtils.getUserToken(AppPrefs.getUserInfo().user_id),
                offset,
                30);

        // Offline, only the response saved earlier for this exact URL, offset included, can be
        // shown, so only pages fetched before while online are available.
        if (!AppUtils.isNetworkConnected()) { // 加载缓存
            loadFromCache(url, isRefresh);
            CommonUtils.stopSwipeLoading(swipeLayout);
        }
        else {
            if (isShowDialog) {
                setLoading(true);
            }
            RequestManager.getInstance().get(url , new ResponseCallback2()
            {
                @Override
                public void onSuccess(String data) {
                    if (isShowDialog) {
                        setLoading(false);
                    }
                    else {
                        CommonUtils.stopSwipeLoading(swipeLayout);
                    }
                    // Only data that isErrorResponse does not flag is parsed and stored under the
                    // URL, so a flagged body never overwrites the cached page.
                    if (!isErrorResponse(data)) {
                        parseGoods(data, isRefresh);
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, data);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // Example: with 60 rows shown, offset is 30; load-more sets it to 60 and an
                    // error restores 30, so the retry asks for 60 again. A failed refresh with no
                    // rows sets -30, which the next load-more turns into 0.
                    offset = (isRefresh && goodList.isEmpty()) ? -30 : previousOffset;
                    if (isShowDialog) {
                        setLoading(false);
                    }
                    else {
                        CommonUtils.stopSwipeLoading(swipeLayout);
                    }

                }
            });
        }
    }

    /**
     * Parses the cached copy for url when one exists. With no cache, a load-more undoes its
     * advance of 30 so the same offset is asked for later, while a refresh keeps 0.
     */
    private void loadFromCache(String url, boolean isRefresh) {
        String jsonCacheStr = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(jsonCacheStr)) {
            parseGoods(jsonCacheStr, isRefresh);
        } else if (!isRefresh) {
            offset -= 30;
        }
        CommonUtils.stopSwipeLoading(swipeLayout);
    }

    /**
     * A null model shows the JSON error toast. A missing res shows the server's errmsg and leaves
     * the list untouched. Otherwise a refresh replaces the list and a load-more appends to it; an
     * empty page ends paging.
     */
    private void parseGoods(String data,boolean isRefresh) {
        // 解析数据
        UserGoodResponseModel responseModel = RequestManager.getInstance().fromJson(data, UserGoodResponseModel.class);
        if (responseModel == null) {
            CommonUtils.showShortToast( R.string.info_json_error);
        }
        else {
            if (responseModel.res == null) {
                CommonUtils.showShortToast(responseModel.errmsg);
            }
            else {
                if (isRefresh) {
                    goodList.clear();
                    noMore = false;
                }
                // An empty page sets noMore, after which onLoadMore only stops the spinner. Only a
                // refresh clears it again.
                if(responseModel.res.size()>0){
                    goodList.addAll(responseModel.res);
                }else{
                    noMore=true;
                }


                // The empty view changes only on refresh. Load-more only ever adds rows, so the
                // state set by the last refresh stays correct.
                if(isRefresh){
                    if(goodList.size()>0){
                        setEmptyVisible(false);
                    }
                    else{
                        setEmptyVisible(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setEmptyVisible(boolean isEmpty) {
        if(isEmpty){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside goodList, and rows without a post or post id, open nothing.
        if (goodList != null && position < goodList.size()){
            UserGoodModel model = goodList.get(position);
            if (model != null && model.post != null && !TextUtils.isEmpty(model.post.id)){
                // post.type selects the screen: "5" and "4" open their own detail activities with
                // only post_id. Every other type opens the general post detail, which also
                // receives the content as post_title and "zero" for both reply ids.
                if ("5".equals(model.post.type)) {// 投票
                    startActivity(new Intent(UserGoodActivity.this,
                            CommunityVoteDetailActivity.class).putExtra("post_id",
                            model.post.id));
                } else if ("4".equals(model.post.type)) { // 报照
                    startActivity(new Intent(UserGoodActivity.this,
                            BaoZhaoDetailActivity.class).putExtra("post_id",
                            model.post.id));
                } else { // 普通帖子
                    MobclickAgent.onEvent(getApplicationContext(), "detail_thread");
                    Intent intent = new Intent(this,
                            CommunityPostDetailActivity.class);
                    intent.putExtra("post_id", model.post.id);
                    intent.putExtra("post_title", model.post.content);
                    intent.putExtra("intentReplyId", "zero");
                    intent.putExtra("intentReplyReplyId", "zero");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Once a page has come back empty, the swipe spinner is stopped without sending a request.
        if (!noMore) {
            loadGoods(false, false);
        } else {
            CommonUtils.stopSwipeLoading(swipeLayout);
        }
    }

    @Override
    public void onRefresh() {
        loadGoods(true,false);
    }

    /**
     * Shows only the first entry of post.img, prefixed with cdnBaseUrl. A null model, post or
     * image list, or an empty list, hides the view.
     */
    private void bindImage(NetImageView imageView, UserGoodModel model) {
        if (model == null)
            imageView.setVisibility(View.GONE);
        else {
            if (model.post == null)
                imageView.setVisibility(View.GONE);
            else {
                if (model.post.img != null) {
                    if (model.post.img.size() > 0){
                        imageView.setVisibility(View.VISIBLE);
                        // The placeholder goes in first because this view may be a recycled row
                        // that still holds another post's picture.
                        imageView.setImageResource(R.drawable.empty_photo);
                        imageView.setImageUrl(UrlConstants.cdnBaseUrl + model.post.img.get(0));
                    }else
                        imageView.setVisibility(View.GONE);
                } else
                    imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHeaderClick(UserInfoModelNew user, int position, int type) {
        // Only type 0 taps with a user are handled. The analytics event is logged even when the
        // user has no id and nothing opens. Role "2" opens TeacherCenterActivity2; any other role
        // opens the community user page with the avatar.
        if (type == 0 && user != null) {
            MobclickAgent.onEvent(getApplicationContext(), "topic_person_list");
            if (TextUtils.isEmpty(user.user_id))
                return;
            if ("2".equals(user.role)) {
                Intent intent = new Intent(this,
                        TeacherCenterActivity2.class);
                intent.putExtra("user_id", user.user_id);
                startActivity(intent);
            } else {
                MobclickAgent.onEvent(getApplicationContext(), "homepage");
                Intent intent = new Intent(this,
                        CommunityUserCenterActivity.class);
                intent.putExtra("user_id", user.user_id);
                intent.putExtra("user_pic", user.avatar);
                startActivity(intent);
            }
        }
    }

    /**
     * Holds no list of its own; it reads goodList from the enclosing activity, so rows added by
     * parseGoods appear after notifyDataSetChanged.
     */
    class UserGoodAdapter extends BaseAdapter
    {
        private Context context;

        class ItemHolder
        {
            TextView contentView;
            TextView  replyCountView;
            NetImageView picView;
            ViewCommunityTopicHeader headerView;
        }

        public UserGoodAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount() {
            return goodList == null ? 0 : goodList.size();
        }

        /**
         * Returns the position itself rather than the model. onItemClick reads rows through
         * goodList.get instead.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder = null;
            // Child lookups are done and stored in an ItemHolder only for a new row. A recycled
            // view reuses the holder kept in its tag.
            if (view == null) {
                holder = new ItemHolder();
                view = LayoutInflater.from(context).inflate(R.layout.adapter_message_good, null);
                holder.contentView = (TextView) view.findViewById(R.id.tvPostContent);
                holder.replyCountView = (TextView) view.findViewById(R.id.tvPostReplyTotal);
                holder.picView = (NetImageView) view.findViewById(R.id.ivPostPic);
                holder.headerView = (ViewCommunityTopicHeader) view.findViewById(R.id.mViewUserGoodHeader);
                view.setTag(holder);
            }

            else {
                holder = (ItemHolder) view.getTag();
            }

            // bindImage and bindHeader set visibility on every bind, so a recycled row shows or
            // hides its picture and header according to this model alone.
            UserGoodModel model = goodList.get(i);
            if (model != null){
                bindImage(holder.picView,model);
                bindHeader(holder.headerView, model);
                if (model.post != null) {
                    // 帖子内容
                    holder.replyCountView.setText(model.post.reply_num);
                    holder.contentView.setText(EmojiUtils.buildEmojiText(model.post.content, true));
                }
                else {
                    holder.replyCountView.setText("0");
                    holder.contentView.setText("");
                }
            }

            return view;
        }

        /**
         * Hides the header when join_user is empty. Otherwise it passes the users, join_user_total
         * and 1 to the header and registers the activity, so header taps reach onHeaderClick.
         */
        private void bindHeader(ViewCommunityTopicHeader view, UserGoodModel model) {
            List<UserInfoModelNew> headList = model.join_user;
            if (AppUtils.isEmpty(headList)) {
                view.setVisibility(View.GONE);
            }
            else {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setHeaderData(headList, model.join_user_total, 1);
                    view.setOnHeaderInterClickListener(UserGoodActivity.this);
                }
            }
        }
    }
}
