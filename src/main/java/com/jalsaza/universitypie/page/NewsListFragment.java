/*
 * Shows the news of one category in a list with pull-to-refresh, load-more and tap-to-retry. Each
 * load goes through loadNews, which uses the number of items already held as the request offset.
 * showNews appends the parsed page to the shared newsItems list and creates NewsAdapter on the
 * first non-empty page. Tapping an item opens the article in BrowserActivity, and unregister drops
 * the adapter and list, so loadData must run again before the next load.
 */
package com.jalsaza.universitypie.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseView;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.NewsIndexResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.NewsListResponseModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends BaseView implements OnClickListener, OnItemClickListener, OnRefreshListener,
		OnLoadMoreListener {

	private ListView listView;
	private SwipeToLoadLayout swipeLayout;

	private View noDataView;
	private View retryView;

	private List<NewsIndexResponseModel.NewsItemModel> newsItems;
	private NewsAdapter adapter;
	/**
	 * Category sent with every request; fixed at construction.
	 */
	private String categoryId;
	/**
	 * Set whenever a page comes back empty; it then turns load-more into a plain spinner stop.
	 */
	private boolean noMoreData;

	public NewsListFragment(Context activity,String categoryId) {
		super(activity);
		this.categoryId = categoryId;
	}

	@Override
	public void createView() {
		view = View.inflate(context, R.layout.page_news_beikao, null);

		bindViews(view);
		// Both the retry text and the no-data layout start a fresh refresh when tapped.
		retryView.setOnClickListener(this);
		noDataView.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		newsItems = new ArrayList<>();
		loadNews(true);
	}

	private void bindViews(View view) {
		listView = (ListView) view.findViewById(R.id.swipe_target);
		noDataView = view.findViewById(R.id.llNoData);
		retryView = view.findViewById(R.id.tvNoData);
		swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipe_load_layout);
		swipeLayout.setOnLoadMoreListener(this);
		swipeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		loadNews(true);
	}

	/**
	 * Loading news
	 */
	private void loadNews(final boolean refresh) {
		if (refresh) {
			// The list can be null after unregister, so a refresh recreates it here.
			if (newsItems == null) {
				newsItems = new ArrayList<NewsIndexResponseModel.NewsItemModel>();
			} else {
				newsItems.clear();
				if (adapter != null) {
					// The adapter is told at once so the cleared list is not shown with old rows
					// while the request runs.
					adapter.notifyDataSetChanged();
				}
			}
		}

		// Paging goes by item count: after two pages of N items the next request asks from offset
		// 2N, and a refresh has just cleared the list, so it asks from 0.
		int offset = newsItems.size();
		String requestUrl = String.format(UrlConstants.newsListUrl, categoryId,offset);
		RequestManager.getInstance().get(requestUrl, new ResponseCallback2() {

			@Override
			public void onError(VolleyError volleyError) {
				super.onError(volleyError);
				CommonUtils.stopSwipeLoading(swipeLayout);

				// Only a failed refresh swaps the list for the no-data view; a failed load-more
				// keeps what is shown.
				if (refresh) {
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(String json) {
				CommonUtils.stopSwipeLoading(swipeLayout);
				// When isErrorResponse reports the body as an error, nothing else is done after
				// the spinner stops.
				if (isErrorResponse(json))
					return;
				NewsListResponseModel newsResponse = RequestManager.getInstance().fromJson(json,
						NewsListResponseModel.class);
				showNews(newsResponse, refresh);
			}
		}).setTag(this);
	}

	/**
	 * Showing news
	 */
	private void showNews(NewsListResponseModel news, boolean refresh) {
		// An empty page marks the end; on a refresh it also hides the list, while on load-more the
		// current rows stay.
		if (AppUtils.isEmpty(news.res.news_list)) {
			noMoreData = true;
			if (refresh) {
				listView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
		} else {
			noMoreData = false;
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			newsItems.addAll(news.res.news_list);

			// The adapter wraps newsItems itself, so later pages only need a change notice.
			if (adapter == null) {
				adapter = new NewsAdapter(newsItems, R.layout.activity_news_item);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh() {
		loadNews(true);
	}

	@Override
	public void onLoadMore() {
		if (noMoreData) {
			swipeLayout.setLoadingMore(false);
		} else {
			loadNews(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's news id fills the article URL template, and share type 2 is passed to
		// the browser page.
		NewsIndexResponseModel.NewsItemModel news = adapter.getItem(position);
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("BROWSER_URL_INFO", String.format(UrlConstants.majorNewsUrl, news.news_id));
		intent.putExtra("SHARE_OPT_TYPE", 2);
		context.startActivity(intent);
	}

	@Override
	public void unregister() {
		super.unregister();
		adapter = null;
		newsItems = null;

		// Whichever swipe indicator is running is stopped so it does not stay on screen.
		if (swipeLayout.isRefreshing()) {
			swipeLayout.setRefreshing(false);
		} else if (swipeLayout.isLoadingMore()) {
			swipeLayout.setLoadingMore(false);
		}
	}

	static class NewsAdapter extends BaseListAdapter<NewsIndexResponseModel.NewsItemModel> {

		private final int imageSize ;
		public NewsAdapter(List<NewsIndexResponseModel.NewsItemModel> list, int layoutResId) {
			super(list, layoutResId);
			// The thumbnail edge is 80 dp in pixels and is sent as both width and height of the
			// requested image.
			imageSize = AppUtils.dpToPx(80.0f);
		}

		@Override
		public void convert(ViewHolder holder, int position, NewsIndexResponseModel.NewsItemModel item) {

			holder.setText2(R.id.tvNews_name, item.news_name);
			holder.setText2(R.id.tvNews_intro, item.news_intro);
			holder.setText2(R.id.tvNews_time, item.news_time);

			String imageUrl = String.format(UrlConstants.newsImageUrl, item.news_id,imageSize,imageSize);
			NetImageView imageView = (NetImageView)holder.getView( R.id.ivNews_img);
			imageView.setDefaultImageResId(R.drawable.empty_photo);
			imageView.setImageUrl(imageUrl);
		}
	}

}
