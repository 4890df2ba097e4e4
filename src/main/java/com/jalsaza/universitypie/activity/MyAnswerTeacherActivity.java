/*
 * Shows a teacher's paged list of question replies, filtered by answer status and by live type,
 * with pull-to-refresh and load-more. initView binds the views and fires the first load. onRefresh
 * and onLoadMore both go through loadAnswers, which builds the paged request from offset,
 * statusFilter and typeFilter and passes the result to showAnswers. The two filter tabs share one
 * ListPopupWindow and one adapter: activeFilter records which option list is currently copied into
 * popupItems, and a pick in the popup writes the chosen value back to the matching filter field
 * before the list is refreshed. AnswerAdapter renders each reply and opens its detail screen on
 * tap.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.SingleChoiceAdapter;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostListTeacherModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAnswerTeacherActivity extends BaseLoadActivity implements View.OnClickListener, PopupWindow.OnDismissListener, OnRefreshListener, OnLoadMoreListener {

    private TextView statusText, typeText;
    private ImageView statusIcon, typeIcon;
    private View tabLayout;
    private ListView listView;
    private SwipeToLoadLayout refreshLayout;
    private ImageView loadingView;
    /**
     * Row index sent as break_count. It is reset to 0 on refresh, advanced by one page on each
     * load-more, and rolled back when a load-more fails.
     */
    private int offset = 0;
    private List<CommunityPostDetaiReplylModel> answers = new ArrayList<>();
    private AnswerAdapter adapter;
    /**
     * Set when a response is null or brings no rows; while it is true, onLoadMore sends no
     * request. Any response with rows clears it again.
     */
    private boolean noMoreData;
    private ListPopupWindow filterPopup;
    /**
     * statusOptions and typeOptions hold label/value pairs; popupItems backs the popup adapter and
     * is refilled from one of the two lists.
     */
    private List<Pair<String, Integer>> statusOptions, typeOptions, popupItems;
    /**
     * Sent as the answer parameter; it starts at 0, the value of the first status option.
     */
    private int statusFilter = 0;
    /**
     * -1 means no type filter: loadAnswers leaves livetype out of the request for it, as for the
     * first type option.
     */
    private int typeFilter = -1;
    /**
     * 0 while popupItems holds the status options, 1 for the type options, and -1 before any popup
     * has been shown.
     */
    private int activeFilter = -1;
    /**
     * Last picked positions in each popup, used to restore the highlighted row when the popup
     * switches between the two lists.
     */
    private int statusPosition;
    private int typePosition;
    private SingleChoiceAdapter popupAdapter;

    @Override
    protected void initData() {
        setImmersive(true);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_my_answer_teacher;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的问答");
        View backImage = actionBars.getLeftImage();
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.tv_status);
        typeText = (TextView) findViewById(R.id.tv_type);
        statusIcon = (ImageView) findViewById(R.id.iv_status);
        typeIcon = (ImageView) findViewById(R.id.iv_type);
        tabLayout = findViewById(R.id.layout_tab);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.load_layout);
        listView = (ListView) findViewById(R.id.swipe_target);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        adapter = new AnswerAdapter(this, answers, R.layout.item_answer_teacher);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        findViewById(R.id.layout_status).setOnClickListener(this);
        findViewById(R.id.layout_type).setOnClickListener(this);

        // The central animation for the first load is stopped by onSuccess or onError in the
        // branch where the layout is not refreshing.
        CommonUtils.toggleAnimation(loadingView, true);
        // The first request reads only statusFilter and typeFilter, which already hold their
        // initial values, so it does not depend on the option lists built on the next line.
        onRefresh();
        initFilterOptions();
        AppPrefs.setUserUnreadNum(0);
    }

    private void initFilterOptions() {
        popupItems = new ArrayList<>();
        statusOptions = new ArrayList<>();
        typeOptions = new ArrayList<>();
        statusOptions.add(new Pair("待回答", 0));
        statusOptions.add(new Pair("已回答", 1));
        typeOptions.add(new Pair("全部", -1));
        typeOptions.add(new Pair("直播答疑", 1));
        typeOptions.add(new Pair("专家一对一", 6));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.layout_status:
                showFilterPopup(0, statusOptions);
                break;
            case R.id.layout_type:
                showFilterPopup(1, typeOptions);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Without a network no request is made, and both indicators are stopped so the screen does
        // not stay in a loading state.
        if (AppUtils.isNetworkConnected()) {
            loadAnswers(true);
        } else {
            refreshLayout.setRefreshing(false);
            CommonUtils.toggleAnimation(loadingView, false);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is skipped when offline or after a response has set noMoreData; the footer is
        // still stopped.
        if (AppUtils.isNetworkConnected() && !noMoreData) {
            loadAnswers(false);
        } else {
            refreshLayout.setLoadingMore(false);
        }
    }

    /**
     * Example with a page size of 10: a refresh sends break_count 0, and two later load-mores send
     * 10 and then 20. answer always carries statusFilter, while livetype is added only for a real
     * type value such as 1 or 6.
     */
    private void loadAnswers(final boolean refresh) {
        if (refresh) {
            offset = 0;
        } else {
            offset += UrlConstants.pageSize;
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("break_count", offset + "");
        params.put("pagesize", "" + UrlConstants.pageSize);
        params.put("answer", "" + statusFilter);
        if (typeFilter != -1) {
            params.put("livetype", "" + typeFilter);
        }
        RequestManager.getInstance().post(UrlConstants.pullReplyPath, params, new ResponseCallback<CommunityPostListTeacherModel>() {

            @Override
            public void onSuccess(CommunityPostListTeacherModel response) {
                // The pull-to-refresh indicator is stopped if it is showing; otherwise the load-more
                // footer and the central loading animation are stopped.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setLoadingMore(false);
                    CommonUtils.toggleAnimation(loadingView, false);
                }
                showAnswers(response, refresh);
            }

            @Override
            public void onError(VolleyError error) {
                // Undoes the offset advance made for this load-more, so the next attempt asks for
                // the same page instead of skipping it.
                if (!refresh) {
                    offset -= UrlConstants.pageSize;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setLoadingMore(false);
                    CommonUtils.toggleAnimation(loadingView, false);
                }
                showDefaultError();
            }
        }).setTag(this);
    }

    /**
     * A null response only sets noMoreData, so the rows already shown stay. On a refresh the old
     * rows are dropped before appending, so a refresh that returns no rows leaves the list empty
     * and blocks load-more until a later refresh returns data.
     */
    private void showAnswers(CommunityPostListTeacherModel response, boolean refresh) {
        if (null != response) {
            if (refresh) {
                answers.clear();
            }
            if (null != response.res && response.res.size() > 0) {
                noMoreData = false;
                answers.addAll(response.res);
            } else {
                noMoreData = true;
            }
            adapter.notifyDataSetChanged();
        } else {
            noMoreData = true;
        }
    }

    /**
     * popupType 0 shows the status options and 1 the type options. The popup is built once and
     * reused, and its items are rebuilt only when the requested type differs from activeFilter, so
     * reopening the same tab keeps the current highlight.
     */
    private void showFilterPopup(int popupType, List<Pair<String, Integer>> options) {
        if (null == filterPopup) {
            filterPopup = new ListPopupWindow(this);
            // -1 is the MATCH_PARENT width constant.
            filterPopup.setWidth(-1);
            filterPopup.setModal(true);
            filterPopup.setOnItemClickListener(itemClickListener);
            filterPopup.setOnDismissListener(this);
            filterPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white));
        }
        if (popupType != activeFilter) {
            activeFilter = popupType;
            popupItems.clear();
            popupItems.addAll(options);
            // On first creation no stored position is applied. When the adapter already exists,
            // the saved position of the list being shown is restored.
            if (null == popupAdapter) {
                popupAdapter = new SingleChoiceAdapter(this, popupItems, R.layout.simple_list_item_1);
                filterPopup.setAdapter(popupAdapter);
            } else {
                if (popupType == 0) {
                    popupAdapter.setSelectedIndex(statusPosition);
                } else if (popupType == 1) {
                    popupAdapter.setSelectedIndex(typePosition);
                }
            }
        }

        // Lists longer than six rows are capped at 290dp so the popup scrolls. Both current option
        // lists have two or three entries and use wrap content.
        if (popupItems.size() > 6) {
            filterPopup.setHeight(AppUtils.dpToPx(290f));
        } else {
            filterPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Flips the tapped tab's arrow up; onDismiss turns both arrows back down.
        if (popupType == 0) {
            statusIcon.setImageResource(R.drawable.icon_array_up_selected);
        } else {
            typeIcon.setImageResource(R.drawable.icon_array_up_selected);
        }
        filterPopup.setAnchorView(tabLayout);
        filterPopup.show();
        // getListView is only available while the popup is showing, so the divider is styled after
        // show().
        filterPopup.getListView().setDividerHeight(1);
        filterPopup.getListView().setDivider(new ColorDrawable(CommonUtils.getColor2(R.color.line)));
        // keep a selection further down the list in view
        if (popupAdapter.selectedIndex > 5) {
            // Posted so the scroll runs after the list has laid out its rows.
            filterPopup.getListView().post(new Runnable() {
                @Override
                public void run() {
                    filterPopup.getListView().smoothScrollToPosition(popupAdapter.selectedIndex);
                }
            });
        }
    }

    /**
     * Saves the picked position and value for whichever list is active, then puts the layout back
     * into the refreshing state. The updated statusFilter or typeFilter is read by the next
     * loadAnswers call.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            popupAdapter.setSelectedIndex(position);
            filterPopup.dismiss();
            if (activeFilter == 0) {
                statusPosition = position;
                statusText.setText(popupItems.get(position).first);
                statusFilter = popupItems.get(position).second;
            } else if (activeFilter == 1) {
                typePosition = position;
                // Position 0, the unfiltered type option, shows a fixed tab label instead of the
                // option's own text.
                String type = position == 0 ? "类型" : popupItems.get(position).first;
                typeText.setText(type);
                typeFilter = popupItems.get(position).second;
            }
            refreshLayout.setRefreshing(true);
        }
    };

    @Override
    public void onDismiss() {
        statusIcon.setImageResource(R.drawable.icon_array_down_nomal);
        typeIcon.setImageResource(R.drawable.icon_array_down_nomal);
    }

    /**
     * Binds reply models from the answers list that the activity fills in showAnswers.
     */
    private class AnswerAdapter extends BaseListAdapter<CommunityPostDetaiReplylModel> {

        public AnswerAdapter(Context context, List<CommunityPostDetaiReplylModel> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
            // A new holder is made only when there is no view to recycle; otherwise the holder
            // kept in the recycled view's tag is reused.
            return (convertView == null ? new AnswerViewHolder(inflater, parent, layoutId, position) : (ViewHolder) convertView.getTag());
        }

        @Override
        public void convert(ViewHolder holder, int position, final CommunityPostDetaiReplylModel item) {
            AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;
            answerViewHolder.timeText.setText(CommonUtils.formatDateTime(item.reply_time));

            answerViewHolder.questionText.setText(item.content);
            // moreText is shown only when the reply has at least one image.
            if (null != item.img && item.img.size() > 0) {
                answerViewHolder.moreText.setVisibility(View.VISIBLE);
            } else {
                answerViewHolder.moreText.setVisibility(View.GONE);
            }

            // Only the first entry of item.user is used. When it is missing, the avatar and gender
            // keep their space (INVISIBLE) and both texts are cleared, so a recycled row shows no
            // stale user.
            if (null != item.user && item.user.size() > 0 && null != item.user.get(0)) {
                answerViewHolder.avatarView.setVisibility(View.VISIBLE);
                answerViewHolder.genderView.setVisibility(View.VISIBLE);
                answerViewHolder.avatarView.setImageUrl(item.user.get(0).avatar);
                answerViewHolder.nickNameText.setText(item.user.get(0).nickname);
                // Gender "0" gets one icon; any other value, including null, gets the other.
                if ("0".equals(item.user.get(0).gender)) {
                    answerViewHolder.genderView.setImageResource(R.drawable.icon_women);
                } else {
                    answerViewHolder.genderView.setImageResource(R.drawable.icon_men);
                }
                StringBuilder sb = new StringBuilder();
                // An empty province name falls back to a fixed name, followed by three spaces and
                // a subject label: subtype "1" gets one fixed label and any other value the
                // default subject string.
                sb.append(TextUtils.isEmpty(item.user.get(0).prov_name) ? "北京" : item.user.get(0).prov_name);
                sb.append("   ");
                if ("1".equals(item.user.get(0).subtype)) {
                    sb.append("文科");
                } else {
                    sb.append(CommonUtils.getString2(R.string.community_default_subject));
                }
                answerViewHolder.areaSubjectText.setText(sb.toString());
            } else {
                answerViewHolder.avatarView.setVisibility(View.INVISIBLE);
                answerViewHolder.genderView.setVisibility(View.INVISIBLE);
                answerViewHolder.nickNameText.setText("");
                answerViewHolder.areaSubjectText.setText("");
            }
            // Unanswered replies (is_answered 0) show the divider and an action label with the
            // price formatted from cents; any other value hides both.
            if (item.is_answered == 0) {
                answerViewHolder.dividerView.setVisibility(View.VISIBLE);
                answerViewHolder.sureText.setVisibility(View.VISIBLE);
                answerViewHolder.sureText.setText(CommonUtils.formatPriceCents(item.price) + " 去回答");
            } else {
                answerViewHolder.dividerView.setVisibility(View.GONE);
                answerViewHolder.sureText.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so a recycled row always opens the reply it
            // currently shows, by post id and reply id.
            answerViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyDetailActivity.start(MyAnswerTeacherActivity.this, item.post_id, item.id);
                }
            });
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created, so convert only sets their
     * values.
     */
    private class AnswerViewHolder extends ViewHolder {

        private TextView timeText, nickNameText;
        private TextView questionText, moreText;
        private TextView areaSubjectText, sureText;
        private NetImageView2 avatarView;
        private ImageView genderView;
        private View dividerView;

        protected AnswerViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId, int position) {
            super(inflater, parent, layoutId, position);
            timeText = (TextView) getView(R.id.tvQuestionTime);
            nickNameText = (TextView) getView(R.id.tvNickName);
            questionText = (TextView) getView(R.id.tv_question);
            moreText = (TextView) getView(R.id.tv_more);
            areaSubjectText = (TextView) getView(R.id.tvAreaSubject);
            avatarView = (NetImageView2) getView(R.id.ivHeadView);
            genderView = (ImageView) getView(R.id.iv_gender);
            dividerView = getView(R.id.line);
            sureText = (TextView) getView(R.id.tv_sure);
        }
    }
}
