/*
 * Shows the user's collected essays in a RecyclerView, each row wrapped in a SwipeView with a left
 * area that opens the detail screen and a delete button that removes the essay from the
 * collection. The adapter listens to every row's swipe state and keeps at most one row open,
 * closing the others when a new one opens. Pressing delete closes the open rows and sends a GET
 * request to the remove-collection URL with the user id, token and essay id. If the reply's state
 * is "1", the item is removed from the list, and the fragment is told when the list becomes empty.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.ZuoWenDetailActivity;
import com.jalsaza.universitypie.fragment.ArticleCollectFragment;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.SwipeView;

import java.util.ArrayList;
import java.util.List;

//作文收藏列表适配器
public class ZuoWenCollectionAdapter extends RecyclerView.Adapter implements View.OnClickListener, SwipeView.SwipeStatusListener {

    private ArticleCollectFragment fragment;
    private List<ZuoWenModel> models;
    /**
     * Rows currently swiped open. onSwipeOpened leaves only the newest row here, and onSwipeClosed
     * removes rows as they close.
     */
    private final ArrayList<SwipeView> openSwipeViews;
    /**
     * Filled on the first delete, together with token, and then reused for the lifetime of the
     * adapter.
     */
    private String userId;
    private String token;

    public ZuoWenCollectionAdapter(ArticleCollectFragment fragment, List<ZuoWenModel> models) {
        this.fragment = fragment;
        this.models = models;
        openSwipeViews = new ArrayList<SwipeView>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollectionViewHolder(View.inflate(fragment.getActivity(), R.layout.item_zuowen_colls, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CollectionViewHolder) holder, position);
    }

    private void bindItem(CollectionViewHolder holder, int position) {
        ZuoWenModel model = models.get(position);
        if (model != null) {
            holder.titleView.setText(model.title);
            holder.descView.setText(model.intro);
            holder.tagView.setText(model.tag);

            // The listener and tags are set again on every bind because holders are recycled and
            // must point at the model now shown.
            holder.swipeView.setOnSwipeStatusChangeListener(this);

            holder.deleteButton.setTag(model);
            holder.deleteButton.setOnClickListener(this);

            holder.leftArea.setTag(model);
            holder.leftArea.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onSwipeOpened(SwipeView swipeView) {
        // Every other open row is closed before the list is reset, so only the newly opened view
        // remains tracked.
        final ArrayList<SwipeView> openSwipeViews = this.openSwipeViews;
        for (SwipeView openSwipeView : openSwipeViews) {
            if (swipeView != openSwipeView) {
                openSwipeView.close();
            }
        }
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
        // Both clickable views carry their row's model as their tag, set in bindItem.
        ZuoWenModel model = (ZuoWenModel) v.getTag();
        switch (v.getId()) {
            case R.id.rl_left_area:
                fragment.startActivityWithAnim(
                        new Intent(fragment.getContext(), ZuoWenDetailActivity.class)
                                .putExtra("zuowen_id", model.id)
                , false);
                break;
            // Only the delete button and the left area get this listener, so this branch handles
            // delete.
            default:
                //close all opened swipe views.
                for (SwipeView openView : openSwipeViews) {
                    openView.close();
                }
                openSwipeViews.clear();

                // The user id and token are read once, on the first delete, and later deletes
                // reuse them.
                if (userId == null) {
                    userId = AppPrefs.getUserInfo().user_id;
                    token = AppUtils.getUserToken(userId);
                }

                //cancel collect this passage
                final ZuoWenModel collected = model;
                String url = String.format(UrlConstants.zuowenDelCollectUrl, userId, token, model.id);
                RequestManager.getInstance().get(url, new ResponseCallback2() {
                    @Override
                    public void onSuccess(String response) {
                        StringResponseModel model = RequestManager.getInstance().fromJson(response, StringResponseModel.class);
                        if (model == null) {
                            CommonUtils.showShortToast(R.string.info_json_error);
                        } else {
                            CommonUtils.showShortToast(model.errmsg);
                            // The index is looked up when the reply arrives, not at click time,
                            // because other deletes may have removed earlier items in between. A
                            // result of -1 means the item is already gone, so nothing is removed.
                            int position = models.indexOf(collected);
                            // The server message is shown whether or not the delete succeeded, but
                            // the item is removed only when state is "1".
                            if ("1".equals(model.state) && position >= 0) {
                                models.remove(position);
                                ZuoWenCollectionAdapter.this.notifyItemRemoved(position);
                                // Rebinds the rows after the removed one: removing position 2 from
                                // 5 items leaves 4, so positions 2 and 3 (count 4 - 2 = 2) are
                                // refreshed.
                                ZuoWenCollectionAdapter.this.notifyItemRangeChanged(position, models.size() - position);
                                if (models.size() == 0) {
                                    fragment.showEmpty();
                                }
                            }
                        }
                    }

                });
                break;
        }
    }

    /**
     * Looks up the row's subviews once per inflated row, so later binds reuse them.
     */
    static class CollectionViewHolder extends RecyclerView.ViewHolder {
        SwipeView swipeView;
        View leftArea, deleteButton;
        TextView titleView, tagView, descView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            swipeView = (SwipeView) itemView.findViewById(R.id.swipeView);
            leftArea = itemView.findViewById(R.id.rl_left_area);
            deleteButton = itemView.findViewById(R.id.tvDelete);
            titleView = (TextView) itemView.findViewById(R.id.tv_zuowen_title);
            tagView = (TextView) itemView.findViewById(R.id.tv_zuowen_tag);
            descView = (TextView) itemView.findViewById(R.id.tv_zuowen_desc);
        }
    }

}
