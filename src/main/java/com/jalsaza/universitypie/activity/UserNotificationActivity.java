/*
 * Shows the signed-in user's system notifications. setupList seeds the list from stored messages,
 * then loadMessages fetches newer ones from the server, or reuses the last cached response for the
 * same URL when offline. handleMessagesResponse puts new items at the top and saveMessages stores
 * them, which then clears the notification flag. The activity and NotificationAdapter share one
 * `messages` list, so every insert or removal must be followed by an adapter notify call. The
 * right header button clears everything. Each row can be swiped open to delete it, or tapped to
 * open a URL or a post.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitypie.model.MyInterface.UserSystemMessageResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.interfaceModel.UserSystemMessageModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.SwipeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationActivity extends BaseLoadActivity implements View.OnClickListener {

    /**
     * The same list instance is handed to the adapter and changed by both sides. Newest items sit
     * at index 0.
     */
    private List<UserSystemMessageModel> messages;
    private NotificationAdapter adapter;
    private View emptyView;
    /**
     * Its user_id keys every database read and write and fills the request URL, so it must be set
     * before setupList runs.
     */
    private UserInfoModelNew userInfo;
    private RecyclerView recyclerView;

    @Override
    protected void initData() {
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("系统通知");
        actionBars.setLeftBack(this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("清空");
        rightButton.setVisibility(View.VISIBLE);
        // onClick recognises this button by R.id.right_button and routes it to clearAllMessages.
        rightButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_ntfs);
        emptyView = findViewById(R.id.llEmptyMessageLayout);
        setupList();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_mynotification;
    }

    /**
     * Resets the stored flag for message type 4, then posts an onNewNotificationEvent with
     * isReceive false and type 4 so subscribers learn there is nothing new. Any exception is
     * printed and ignored.
     */
    private void clearNotifyFlag() {
        try {
            AppDatabaseHelper.getInstance().saveUserMessageList(userInfo.user_id, 4, 0, "", false);
            onNewNotificationEvent event = new onNewNotificationEvent();
            event.isReceive = false;
            event.type = 4;
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupList() {
        // Wraps the stored messages (queried with arguments 0 and 30) in a new ArrayList so later
        // addAll and remove calls work on a list this activity owns.
        messages = new ArrayList<>(AppDatabaseHelper.getInstance().getUserMessages(userInfo.user_id, 0, 30));
        adapter = new NotificationAdapter(this, messages);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Always runs as a refresh, so server results are put in front of the stored page.
        loadMessages(true);
    }

    private void loadMessages(final boolean isRefresh) {
        // The last stored id, the user id and the user's token fill the placeholders of
        // pullSystemUrl in that order.
        int mLastItemId = AppDatabaseHelper.getInstance().getLastMessageId(userInfo.user_id);
        // The full URL is also the cache key. If the last stored id has changed since the cache
        // was written, the offline lookup uses a different key and finds a different entry.
        final String url = String.format(UrlConstants.pullSystemUrl, mLastItemId, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        if (!AppUtils.isNetworkConnected()) {
            // Offline: fall back to the last cached response for this URL
            loadCachedMessages(url, isRefresh);
        } else {
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String result) {
                    // Parses only the common envelope to check errcode, where "0" means success.
                    // handleMessagesResponse parses the full body again.
                    InterfaceResponseBase resModel = RequestManager.getInstance().fromJson(result, InterfaceResponseBase.class);
                    if (resModel == null) {
                        CommonUtils.showShortToast(R.string.info_json_error);
                    } else if (!"0".equals(resModel.errcode)) {
                        CommonUtils.showShortToast(resModel.errmsg);
                    } else {
                        handleMessagesResponse(result, isRefresh);
                        // The raw response is cached only after a successful result has been
                        // handled, so the offline path replays the last good answer.
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, result);
                    }
                }
            });
        }
    }

    private void loadCachedMessages(String url, boolean isRefresh) {
        String cacheResponse = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(cacheResponse)) {
            handleMessagesResponse(cacheResponse, isRefresh);
        }
    }

    /**
     * A null parse shows the JSON error toast, and a null res shows errmsg. Otherwise, on a
     * refresh with at least one item, the new items are inserted at index 0 and stored. For
     * example, 3 stored plus 2 new gives 5 rows, with the new ones at positions 0 and 1. The empty
     * view is updated in either case.
     */
    private void handleMessagesResponse(String response, boolean isRefresh) {
        UserSystemMessageResponseModel noticeListModel = RequestManager.getInstance().fromJson(response, UserSystemMessageResponseModel.class);
        if (noticeListModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (noticeListModel.res == null) {
            CommonUtils.showShortToast(noticeListModel.errmsg);
        } else {
            if (isRefresh && noticeListModel.res.size() > 0) {
                messages.addAll(0, noticeListModel.res);
                saveMessages(noticeListModel.res);
            }
            if (messages.size() > 0) {
                setEmptyVisible(false);
            } else {
                setEmptyVisible(true);
            }
            // A full refresh is used because items may have been inserted at the front, which
            // shifts every position.
            adapter.notifyDataSetChanged();
        }
    }

    private void setEmptyVisible(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Rows that are null, or that arrive when user_id is empty, are skipped. For link messages
     * (redirect_type "0") redirect_url is stored, and for all others redirect_post. A non-numeric
     * id throws inside the try, which ends the loop and also skips clearNotifyFlag.
     */
    private void saveMessages(List<UserSystemMessageModel> list) {
        try {
            for (UserSystemMessageModel model : list) {
                if (model != null && !TextUtils.isEmpty(userInfo.user_id)) {
                    int messageId = Integer.parseInt(model.id);
                    // Redirect type "0" points to a URL, otherwise to a post
                    String redirectUrlOrData = "0".equals(model.redirect_type) ? model.redirect_url
                            : model.redirect_post;
                    AppDatabaseHelper.getInstance().insertUserMessage(messageId, userInfo.user_id, model.type, model.redirect_type, model.title,
                            model.create_time, redirectUrlOrData);
                }
            }
            // Called once after all inserts, not once per message.
            clearNotifyFlag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_button:
                clearAllMessages();
                break;
            case R.id.left_button:
                onBackPressed();
                break;
        }
    }

    /**
     * The list is cleared only when the database reports success. The count is read before clear()
     * because notifyItemRangeRemoved needs the old size: 5 rows gives a removal of range 0 to 4.
     */
    private void clearAllMessages() {
        if (!TextUtils.isEmpty(userInfo.user_id)) {
            try {
                boolean success = AppDatabaseHelper.getInstance().markAllMessagesDeleted(userInfo.user_id);
                if (success) {
                    int removedCount = messages.size();
                    messages.clear();
                    CommonUtils.showShortToast("清空成功！");
                    setEmptyVisible(true);
                    adapter.notifyItemRangeRemoved(0, removedCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the swipe container, its content and delete areas, and the two text views of one row.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        SwipeView swipeView;
        View contentView;
        View deleteView;
        TextView contentText;
        TextView dateText;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            swipeView = (SwipeView) itemView.findViewById(R.id.swipeView);
            contentView = itemView.findViewById(R.id.content);
            deleteView = itemView.findViewById(R.id.delete);

            contentText = (TextView) itemView.findViewById(R.id.tv_nitce);
            dateText = (TextView) itemView.findViewById(R.id.tv_nitce_date);
        }
    }

    /**
     * Dispatches row clicks through the model stored as each view's tag. It also tracks which
     * SwipeView is open so that opening one row closes the rest.
     */
    static class NotificationAdapter extends RecyclerView.Adapter implements View.OnClickListener, SwipeView.SwipeStatusListener {

        private UserNotificationActivity activity;
        private List<UserSystemMessageModel> messages;
        /**
         * After onSwipeOpened this holds at most the one row just opened. Rows are removed again
         * on close.
         */
        private List<SwipeView> openSwipeViews;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((NotificationViewHolder) holder, position);
        }

        NotificationAdapter(UserNotificationActivity activity, List<UserSystemMessageModel> messages) {
            this.activity = activity;
            this.messages = messages;
            openSwipeViews = new ArrayList<>();
        }

        public NotificationViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row is not attached here. RecyclerView adds it
            // later.
            return new NotificationViewHolder(View.inflate(activity, R.layout.adapter_user_system_notify_left, null));
        }

        public void bindItem(NotificationViewHolder holder, int position) {
            UserSystemMessageModel model = messages.get(position);
            if (model != null) {
                holder.contentText.setText(model.title);
                holder.dateText.setText(model.create_time);
            } else {
                holder.contentText.setText("");
                holder.dateText.setText("");
            }

            // Listeners and tags are reassigned on every bind because holders are recycled for
            // other positions. The tag lets onClick find the model without a position.
            holder.swipeView.setOnSwipeStatusChangeListener(this);

            holder.deleteView.setTag(model);
            holder.contentView.setTag(model);
            holder.deleteView.setOnClickListener(this);
            holder.contentView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public void onSwipeOpened(SwipeView swipeView) {
            // Only one item may stay swiped open at a time
            for (SwipeView view : openSwipeViews) {
                if (swipeView != view) {
                    view.close();
                }
            }
            // Clearing after closing the others leaves only the newly opened view tracked.
            openSwipeViews.clear();
            openSwipeViews.add(swipeView);
        }

        @Override
        public void onSwipeClosed(SwipeView swipeView) {
            openSwipeViews.remove(swipeView);
        }

        @Override
        public void onSwipeDragged(SwipeView swipeView) {
        }

        @Override
        public void onClick(View v) {
            // The tag holds the model that bindItem set on the delete and content views.
            UserSystemMessageModel notice = (UserSystemMessageModel) v.getTag();
            // Deleting marks the message deleted in the database, closes and forgets every open
            // row, then removes the model by identity. With 5 rows and the one at position 1
            // deleted, this notifies a removal at 1 and then a change over positions 1 to 3 so
            // later rows rebind. When the last row goes, the activity's empty view is shown.
            if (v.getId() == R.id.delete && !TextUtils.isEmpty(notice.id)) {
                AppDatabaseHelper.getInstance().markMessageDeleted(AppPrefs.getUserInfo().user_id, Integer.parseInt(notice.id));
                for (SwipeView view : openSwipeViews) {
                    view.close();
                }
                openSwipeViews.clear();
                int position = messages.indexOf(notice);
                messages.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, messages.size() - position);
                if (messages.size() == 0) {
                    activity.setEmptyVisible(true);
                }
            } else if (v.getId() == R.id.content && !TextUtils.isEmpty(notice.redirect_type)) {
                if ("0".equals(notice.redirect_type) && !TextUtils.isEmpty(notice.redirect_url)) {
                    activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", notice.redirect_url));
                } else if ("1".equals(notice.redirect_type) && !TextUtils.isEmpty(notice.id)) {
                    MobclickAgent.onEvent(activity, "detail_thread");
                    Intent intent = new Intent(activity, CommunityPostDetailActivity.class);
                    intent.putExtra("post_id", notice.redirect_post);
                    intent.putExtra("post_title", "");
                    intent.putExtra("intentReplyId", "zero");
                    intent.putExtra("intentReplyReplyId", "zero");
                    activity.startActivity(intent);
                }
            }
        }

    }
}
