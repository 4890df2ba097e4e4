/*
 * Shows the signed-in user's posts as a list with pull-to-refresh and load-more. initView starts
 * the loading animation and runs a refresh. loadPosts moves the page offset and posts to the
 * endpoint from getListPath. On success, appendPosts merges the reply into the posts list that the
 * adapter displays. After every reply, finishLoading stops the spinners and shows or hides the
 * empty view. noMoreData is set from the last reply and blocks load-more until a later reply
 * brings items.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.ReplyDetailActivity;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostListModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyQuestionFragment extends BaseFragment implements View.OnClickListener, EmptyView.EmptyViewListener, OnRefreshListener, OnLoadMoreListener {
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    private ImageView loadingImage;
    private QuestionAdapter adapter;
    /**
     * Backing list shared with the adapter. It changes only in appendPosts, which then notifies
     * the adapter.
     */
    private List<CommunityPostDetaiReplylModel> posts = new ArrayList<>();
    private boolean noMoreData;
    /**
     * Number of items already fetched, sent as break_count.
     */
    private int pageOffset = 0;

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_my_question, null);

        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.load_layout);
        listView = (ListView) view.findViewById(R.id.swipe_target);
        loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
        adapter = new QuestionAdapter(activity, posts, R.layout.item_my_question);
        listView.setAdapter(adapter);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initView() {
        CommonUtils.toggleAnimation(loadingImage, true);
        // 初始化
        onRefresh();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The offset is moved before the request is sent. With a page size of 10, a refresh sends
     * break_count 0, the first load-more sends 10 and the second sends 20. If that second one
     * fails, the offset drops back to 10, so the next attempt asks for the same page.
     */
    private void loadPosts(final boolean refresh) {
        if (refresh) {
            pageOffset = 0;
        } else {
            pageOffset += UrlConstants.pageSize;
        }
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("break_count", pageOffset + "");
        params.put("pagesize", UrlConstants.pageSize + "");
        RequestManager.getInstance().post(getListPath(), params, new ResponseCallback<CommunityPostListModel>() {
            @Override
            public void onSuccess(final CommunityPostListModel response) {
                appendPosts(response, refresh);
                finishLoading();
            }

            @Override
            public void onError(VolleyError error) {
                // A failed refresh needs no rollback because its offset is already 0.
                if (!refresh) {
                    pageOffset -= UrlConstants.pageSize;
                }
                finishLoading();
            }
        }).setTag(this);
    }

    /** 列表接口：我提问的帖子 */
    protected String getListPath() {
        // Endpoint for the list. Because it is protected, it can be overridden to show another
        // list in the same screen.
        return UrlConstants.postMyReplyPath;
    }

    private void finishLoading() {
        CommonUtils.stopSwipeLoading(swipeLayout);
        CommonUtils.toggleAnimation(loadingImage, false);
        // Runs after both success and error, and on success only after the reply has been merged,
        // so the empty view reflects the current posts.
        showEmptyState(posts, this);
    }

    private void appendPosts(CommunityPostListModel response, boolean refresh) {
        // A null or empty reply marks the end of the data and leaves posts untouched, even on a
        // refresh, where the earlier items stay on screen. Otherwise a refresh replaces the list
        // and a load-more appends to it.
        if (response == null || response.res == null || response.res.reply == null || response.res.reply.size() <= 0) {
            noMoreData = true;
        } else {
            noMoreData = false;
            if (refresh) {
                posts.clear();
            }
            posts.addAll(response.res.reply);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the spinners are stopped and nothing is requested, so the offset and the list
        // stay as they were.
        if (AppUtils.isNetworkConnected()) {
            loadPosts(true);
        } else {
            CommonUtils.stopSwipeLoading(swipeLayout);
            CommonUtils.toggleAnimation(loadingImage, false);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is refused offline or after an empty reply; setLoadingMore(false) then closes
        // the footer.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            loadPosts(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRetry() {
        // Retry from the empty view does nothing while offline. Otherwise it hides the empty view,
        // restarts the animation and runs a full refresh.
        if (AppUtils.isNetworkConnected()) {
            hideEmptyState();
            CommonUtils.toggleAnimation(loadingImage, true);
            loadPosts(true);
        }
    }

    private class QuestionAdapter extends BaseListAdapter<CommunityPostDetaiReplylModel> {

        public QuestionAdapter(Context context, List<CommunityPostDetaiReplylModel> list, int listItemId) {
            super(context, list, listItemId);
        }

        @Override
        protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
            // A new holder is inflated only for a fresh row; a recycled row returns the holder
            // kept in its tag.
            if (convertView == null) {
                return new QuestionHolder(inflater, parent, layoutId, position);
            }
            return (ViewHolder) convertView.getTag();
        }

        @Override
        public void convert(ViewHolder holder, int position, final CommunityPostDetaiReplylModel item) {
            QuestionHolder questionHolder = (QuestionHolder) holder;
            questionHolder.timeText.setText(CommonUtils.formatDateTime(item.reply_time));
            questionHolder.questionText.setText(item.content);
            // The "more" marker shows only when the post has at least one image.
            if (item.img != null && item.img.size() > 0) {
                questionHolder.moreText.setVisibility(View.VISIBLE);
            } else {
                questionHolder.moreText.setVisibility(View.GONE);
            }
            // is_answered 0 gets the green pending label, and any other value gets the gray
            // answered label.
            if (item.is_answered == 0) {
                questionHolder.typeText.setText("待回答");
                questionHolder.typeText.setTextColor(getResources().getColor(R.color.text_green));
            } else {
                questionHolder.typeText.setText("已回答");
                questionHolder.typeText.setTextColor(getResources().getColor(R.color.text_gray));
            }
            questionHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening a reply detail also resets the stored unread count to 0.
                    ReplyDetailActivity.start(activity, item.post_id, item.id);
                    AppPrefs.setUserUnreadNum(0);
                }
            });
        }
    }

    private class QuestionHolder extends ViewHolder {
        private TextView timeText, typeText, questionText, moreText;

        protected QuestionHolder(LayoutInflater inflater,
                                 ViewGroup parent, int layoutId, int position) {
            super(inflater, parent, layoutId, position);
            timeText = (TextView) getView(R.id.tv_time);
            typeText = (TextView) getView(R.id.tv_type);
            questionText = (TextView) getView(R.id.tv_question);
            moreText = (TextView) getView(R.id.tv_more);
        }

    }

}
