/*
 * Shows a pull-to-refresh list of FM groups, each with a title, a three-column grid of child items
 * and a "more" link. Construction inflates the layout, computes a shared cell width, reads the
 * stored user and starts the first load. loadData reads from the URL-keyed interface cache when
 * offline, or fetches from the network and caches non-empty replies. parseAndShow replaces fmList
 * for the outer GroupAdapter, whose rows each build a ChildAdapter. Clicks on the "more" link and
 * on grid cells are forwarded to the OnFmClickListener set by the host, if any.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.MyInterface.OnFmClickListener;
import com.jalsaza.universitypie.model.interfaceModel.FMHomeResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * FM广播-发现widget
 */
public class ViewFMFind extends LinearLayout implements View.OnClickListener, OnRefreshListener {

	/**
	 * Inflation context, reused by both adapters to inflate their row layouts.
	 */
	private Context context;
	private ListView listView;
	private SwipeToLoadLayout refreshLayout;
	private GroupAdapter adapter;
	private UserInfoModelNew userInfo;
	/**
	 * Stays null until a parsed response has at least one group, so GroupAdapter reports zero rows
	 * before then.
	 */
	private List<FMHomeResponseModel.ResBean> fmList;
	/**
	 * Null until setOnFmClickListener is called; both click paths check for null and do nothing
	 * without it.
	 */
	private OnFmClickListener listener;
	/**
	 * Pixel width of one grid cell, set once in init and read by ChildAdapter for every cell.
	 */
	private int itemWidth = 0;

	public void setOnFmClickListener(OnFmClickListener listener) {
		this.listener = listener;
	}

	public ViewFMFind(Context context) {
		this(context, null);
	}

	public ViewFMFind(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Records an analytics event each time the widget is constructed.
		MobclickAgent.onEvent(context, "fm_more");
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		this.context = context;
		inflate(context, R.layout.view_fm_find, this);
		// Splits the screen width, minus 42dp of spacing, into three columns; if the screen is
		// 1080px and 42dp is 126px, each cell is (1080 - 126) / 3 = 318px.
		itemWidth = (AppUtils.getScreenWidth() - AppUtils.dpToPx(42.0F)) / 3;
		userInfo = AppPrefs.getUserInfo();
		// The order matters: setupAdapter calls loadData, which needs listView and refreshLayout
		// from findViews and userInfo from the line above.
		findViews();
		setupAdapter();
		setListeners();
	}

	private void setListeners() {
		// Only refresh is wired; load-more is disabled in findViews.
		refreshLayout.setOnRefreshListener(this);
	}

	private void setupAdapter() {
		adapter = new GroupAdapter();
		listView.setAdapter(adapter);
		loadData();
	}

	private void findViews() {
		listView = (ListView) this.findViewById(R.id.mListView);
		refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
		refreshLayout.setLoadMoreEnabled(false);// 不需要加载更多，只需要下拉刷新
	}

	private void loadFromCache(String url) {
		// The key is the full request URL, which includes the user id and token, so a different
		// user finds a different entry.
		String content = AppDatabaseHelper.getInstance().getInterfaceCache(url);
		if (!TextUtils.isEmpty(content)) {
			try {
				// A malformed cached body is only logged, and the list keeps whatever it already
				// shows.
				parseAndShow(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void loadData() {
		// Reads user_id from userInfo, so AppPrefs must already hold a user when the widget is
		// built.
		final String url = String.format(UrlConstants.fmFindUrl, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
		if (!AppUtils.isNetworkConnected()) {
			loadFromCache(url);
			// Ends the refresh animation at once, since the offline path finishes synchronously.
			refreshLayout.setRefreshing(false);
		} else {
			RequestManager.getInstance().get(url, new ResponseCallback2() {

				@Override
				public void onSuccess(String response) {
					refreshLayout.setRefreshing(false);
					if (!TextUtils.isEmpty(response)) {
						// Only a non-empty body is cached, so an empty reply never overwrites an
						// earlier cached copy.
						AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
					}
					try {
						parseAndShow(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(VolleyError error) {
					super.onError(error);
					refreshLayout.setRefreshing(false);
				}
			});
		}
	}

	private void parseAndShow(String response) {
		FMHomeResponseModel model = RequestManager.getInstance().fromJson(response, FMHomeResponseModel.class);
		// A null model or an empty or missing res list keeps the previous groups rather than
		// clearing the screen.
		if (model != null && model.res != null && model.res.size() > 0) {
			fmList = model.res;
			adapter.notifyDataSetChanged();
		}
	}

	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows before the first successful parse.
			return fmList == null ? 0 : fmList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: a newly inflated row stores its views in the tag, and a recycled row
			// reads them back.
			GroupHolder holder = null;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = View.inflate(context, R.layout.adapter_fm_find, null);
				holder.gridView = (MyGridView) convertView.findViewById(R.id.mMyGridView);
				holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.moreView = (TextView) convertView.findViewById(R.id.tvMore);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			FMHomeResponseModel.ResBean bean = null;
			if (!AppUtils.isEmpty(fmList)) {
				bean = fmList.get(position);
			}
			if (bean != null) {
				holder.titleView.setText(bean.title);
				// With children present, the "more" link carries the group id as its tag, and
				// onClick reads that tag back.
				if (!AppUtils.isEmpty(bean.child)) {
					holder.gridView.setAdapter(new ChildAdapter(bean.child));
					holder.gridView.setOnItemClickListener(new ChildClickListener(bean.child));
					holder.moreView.setTag(bean.id);
					holder.moreView.setOnClickListener(ViewFMFind.this);
				} else {
					holder.gridView.setAdapter(new ChildAdapter(bean.child));
					holder.gridView.setOnItemClickListener(null);
					// A null tag makes onClick skip this row, because TextUtils.isEmpty(null) is
					// true.
					holder.moreView.setTag(null);
				}
			}
			return convertView;
		}

		class GroupHolder {
			MyGridView gridView;
			TextView titleView;
			TextView moreView;
		}
	}

	class ChildAdapter extends BaseAdapter {

		private List<FMHomeResponseModel.ResBean.ChildBean> children;

		public ChildAdapter(List<FMHomeResponseModel.ResBean.ChildBean> children) {
			this.children = children;
		}

		@Override
		public int getCount() {
			return children == null ? 0 : children.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = View.inflate(context, R.layout.adapter_fm_find_subject, null);
				holder.imageView = (NetImageView) convertView.findViewById(R.id.subPic);
				holder.titleView = (TextView) convertView.findViewById(R.id.subName);
				holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.llItemRoot);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			FMHomeResponseModel.ResBean.ChildBean bean = null;
			if (!AppUtils.isEmpty(children)) {
				bean = children.get(position);
			}
			// Cell size is recomputed on every bind. With itemWidth 318 and 30dp at 90px, the root
			// is 318 x 408, the image is 318 x 318 and the title strip is 318 x 90.
			LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
			llParams.width = itemWidth;
			llParams.height = itemWidth + AppUtils.dpToPx(30.0F);
			holder.rootLayout.setLayoutParams(llParams);

			LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			imageParams.width = itemWidth;
			imageParams.height = itemWidth;
			holder.imageView.setLayoutParams(imageParams);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) holder.titleView.getLayoutParams();
			textParams.width = itemWidth;
			textParams.height = AppUtils.dpToPx(30.0F);
			holder.titleView.setLayoutParams(textParams);

			// The placeholder is set before the URL so the image shows it while loading.
			holder.imageView.setDefaultImageResId(R.drawable.empty_photo);
			if (bean != null) {
				holder.titleView.setText(bean.title);
				holder.imageView.setImageUrl(bean.pic);
			}
			return convertView;
		}

		class ChildHolder {
			NetImageView imageView;
			TextView titleView;
			LinearLayout rootLayout;
		}
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvMore:
			// The tag is the group id that GroupAdapter stored, or null when the group has no
			// children.
			String id = (String) v.getTag();
			if (!TextUtils.isEmpty(id) && listener != null) {
				// Passes code 21 with the group id; the other arguments are fixed values.
				listener.onFmClick(21, null, 1, 1L, id);
			}
			break;
		}
	}

	/**
	 * Holds the same child list that was given to the grid's ChildAdapter, so a clicked position
	 * maps to the cell shown there.
	 */
	class ChildClickListener implements AdapterView.OnItemClickListener {

		private List<FMHomeResponseModel.ResBean.ChildBean> children;

		public ChildClickListener(List<FMHomeResponseModel.ResBean.ChildBean> children) {
			this.children = children;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!AppUtils.isEmpty(children)) {
				FMHomeResponseModel.ResBean.ChildBean bean = children.get(position);
				if (bean != null && listener != null) {
					// Passes code 2 with the child's id; the other arguments are the same fixed
					// values as the "more" click.
					listener.onFmClick(2, null, 1, 1L, bean.id);
				}
			}
		}
	}
}
