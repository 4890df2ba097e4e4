/*
 * Lists the user's purchase records, fetched a page at a time by POST with break_count as the
 * offset and pagesize. createContentParams is the only loader: showOrders merges each result into
 * the shared orders list, and finishLoading stops whichever indicator is running and updates the
 * empty view. The first load happens only when the network is up; otherwise the empty view is
 * shown, and onRetry starts over. Unpaid orders of some types show pay and cancel controls. Pay
 * opens PayChooseActivity with type 3, and the PayResultModel it posts on success, received
 * through EventBus, triggers a refresh; cancel posts a close request and removes the row locally.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.interfaceModel.OrderListModel;
import com.jalsaza.universitypie.model.interfaceModel.SimpleModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.ConfirmDialog;
import com.jalsaza.universitypie.widget.EmptyView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        EmptyView.EmptyViewListener, OnRefreshListener, OnLoadMoreListener {
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    private List<OrderListModel.OrderDetail> orders;
    private OrderAdapter adapter;
    /**
     * Offset of the last page requested, in steps of UrlConstants.pageSize. It is undone when a
     * load-more fails.
     */
    private int offset;
    private boolean hasNoMore;

    @Override
    protected void initData() {
        setImmersive(true);
        // Registering is what lets onEvent receive the PayResultModel that PayChooseActivity
        // posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_livelist;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("");
        actionBars.setLeftBackImage(this);

        listView = (ListView) this.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) this.findViewById(R.id.load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        orders = new ArrayList<>();
        if (AppUtils.isNetworkConnected()) {
            setLoading(true);
            createContentParams(true);
        } else {
            // Nothing is loaded yet, so null is passed; this activity is the listener, and its
            // onRetry restarts the load.
            updateEmptyView(null, this);
        }
    }

    /**
     * A null result only shows a toast. An empty page sets hasNoMore and leaves orders as they
     * are, even on refresh. Otherwise items are appended, after a clear if this is a refresh.
     */
    private void showOrders(boolean refresh, OrderListModel result) {
        if (result == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (AppUtils.isEmpty(result.res)) {
            hasNoMore = true;
        } else {
            hasNoMore = false;
            if (refresh) {
                orders.clear();
            }
            orders.addAll(result.res);
            // The adapter reads orders directly, so it is made once and then only told that the
            // data changed.
            if (adapter == null) {
                adapter = new OrderAdapter(this);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The offset is 0 on refresh and otherwise grows by one page: the second load-more asks from
     * twice the page size.
     */
    protected void createContentParams(final boolean refresh) {
        if (refresh) {
            offset = 0;
        } else {
            offset += UrlConstants.pageSize;
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("break_count", "" + offset);
        params.put("pagesize", "" + UrlConstants.pageSize);
        RequestManager.getInstance().post(UrlConstants.userRecordListPath, params, new ResponseCallback<OrderListModel>() {
            @Override
            public void onSuccess(OrderListModel result) {
                showOrders(refresh, result);
                finishLoading();
            }

            @Override
            public void onError(VolleyError error) {
                // A failed load-more gives its offset back, so the same page is asked for again
                // next time.
                if (!refresh) {
                    offset -= UrlConstants.pageSize;
                }
                finishLoading();
                showDefaultError();
            }
        }).setTag(this);
    }

    /**
     * isLoading is true only for loads started with setLoading(true), which are the first load and
     * retry; swipe loads stop the swipe indicator instead. It runs after success and failure
     * alike, so the empty view always matches orders.
     */
    private void finishLoading() {
        if (isLoading()) {
            setLoading(false);
        } else {
            CommonUtils.stopSwipeLoading(swipeLayout);
        }
        updateEmptyView(orders, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (AppUtils.isNetworkConnected()) {
            createContentParams(true);
        } else {
            // Offline, the refresh only stops its spinner, and the current rows stay.
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        // Load-more is skipped offline or after an empty page, and its spinner is stopped right
        // away.
        if (AppUtils.isNetworkConnected() && !hasNoMore) {
            createContentParams(false);
        } else {
            swipeLayout.setLoadingMore(false);
        }
    }

    /**
     * Called by EventBus because of its name and parameter type. Status 1 with type 3 is what
     * PayChooseActivity posts after a successful repay started from this list, so the list reloads
     * from page one.
     */
    public void onEvent(PayResultModel result) {
        if (result != null && result.status == 1 && result.type == 3) {
            createContentParams(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Bounds check before reading the tapped order.
        if (orders != null && position < orders.size()) {
            OrderListModel.OrderDetail orderDetail = orders.get(position);
        }
    }

    @Override
    public void onRetry() {
        // Offline, a retry does nothing, and the empty view stays.
        if (AppUtils.isNetworkConnected()) {
            removeEmptyView();
            setLoading(true);
            createContentParams(true);
        }
    }

    /**
     * Inner class that reads the outer orders list, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    class OrderAdapter extends BaseAdapter {
        private Context context;

        public OrderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the order; code that needs the order must index orders
            // itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            OrderViewHolder viewHolder;
            // A new row is inflated only when there is no recycled one; its looked-up views are
            // stored in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
                viewHolder = new OrderViewHolder();
                viewHolder.orderNoText = (TextView) convertView.findViewById(R.id.tv_order_no);
                viewHolder.payButton = (TextView) convertView.findViewById(R.id.tv_go_pay);
                viewHolder.logoView = (NetImageView2) convertView.findViewById(R.id.iv_logo);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.cancelText = (TextView) convertView.findViewById(R.id.tv_cancel);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.logoView.setType(NetImageView2.ShapeType.ROUND);
                // Rounded corners sized in dp so they look the same at any screen density.
                viewHolder.logoView.setCornerRadius(AppUtils.dpToPx(3.0F));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (OrderViewHolder) convertView.getTag();
            }

            final OrderListModel.OrderDetail orderDetail = orders.get(position);
            if (orderDetail != null) {
                viewHolder.orderNoText.setText(orderDetail.order_no);
                viewHolder.titleText.setText(orderDetail.remark);
                viewHolder.timeText.setText(CommonUtils.formatDateTime(orderDetail.buy_time));
                // true_price is formatted as an amount in cents.
                viewHolder.priceText.setText(CommonUtils.formatPriceCents(orderDetail.true_price));
                viewHolder.logoView.setImageUrl(orderDetail.icon);

                // Unpaid orders of types 4, 5 and 6 can still be paid or cancelled
                if ("0".equals(orderDetail.pay_status) && ("4".equals(orderDetail.type)
                        || "5".equals(orderDetail.type) || "6".equals(orderDetail.type))) {
                    // Rows are recycled, so both branches set all three visibilities; otherwise a
                    // reused row could keep the buttons of an earlier order. The listeners are
                    // replaced on each bind so they refer to the order now shown.
                    viewHolder.payButton.setVisibility(View.VISIBLE);
                    viewHolder.cancelText.setVisibility(View.VISIBLE);
                    viewHolder.typeText.setVisibility(View.GONE);
                    viewHolder.payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PayChooseActivity.class);
                            // Type 3 picks the repay path in PayChooseActivity, and it comes back
                            // in PayResultModel so that onEvent refreshes this list.
                            intent.putExtra("type", 3);
                            intent.putExtra("order_no", orderDetail.order_no);
                            context.startActivity(intent);
                        }
                    });
                    viewHolder.cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog confirmDialog = new ConfirmDialog(context);
                            confirmDialog.setMessage("");
                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onResult(boolean isConfirm) {
                                    if (isConfirm) {
                                        // The close request is sent only after the user confirms.
                                        cancelOrder(orderDetail);
                                    }
                                }
                            });
                            confirmDialog.show();
                        }
                    });
                } else {
                    viewHolder.payButton.setVisibility(View.GONE);
                    viewHolder.cancelText.setVisibility(View.GONE);
                    viewHolder.typeText.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        class OrderViewHolder {
            TextView orderNoText, payButton, titleText, timeText, cancelText, priceText, typeText;
            NetImageView2 logoView;
        }
    }

    /**
     * The adapter is non-null here, because cancel can only be reached from a row that the adapter
     * drew. Only a state of "1" counts as success, and then the same detail object is removed from
     * orders.
     */
    private void cancelOrder(final OrderListModel.OrderDetail orderDetail) {
        Map<String, String> params = new ArrayMap<>();
        params.put("orderno", orderDetail.order_no);
        RequestManager.getInstance().post("paicard-pay-close", params, new ResponseCallback<SimpleModel>() {
            @Override
            public void onSuccess(SimpleModel result) {
                if (result == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if ("1".equals(result.state)) {
                    CommonUtils.showShortToast("取消订单成功");
                    orders.remove(orderDetail);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the row stays and the server's errmsg is shown.
                    CommonUtils.showShortToast(result.errmsg);
                }
            }

            @Override
            public void onError(VolleyError error) {
                CommonUtils.showShortToast(R.string.info_loaddata_error);
            }
        });
    }
}
