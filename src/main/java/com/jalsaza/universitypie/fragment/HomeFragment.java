/*
 * Builds the home "答疑" screen, a teacher list whose header holds an image banner, a live-session
 * list and a one-to-one entry. initView calls loadData, which picks between cached JSON and the
 * network. fetchIndexData posts the index request, stores a successful response under the same
 * cache key and hands it to renderData, which fills the banner, the live list and the adapter. The
 * banner advances through a Handler message (what = 1) that reschedules itself every 5000 ms;
 * onPause removes it and onResume restarts it. createContentView registers with EventBus, and
 * onEvent(String) reloads or refreshes. initView must run before onPause or onResume, because
 * those use the Handler it creates.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.LiveListActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.activity.TeacherListActivity;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.MessageEvent;
import com.jalsaza.universitypie.model.interfaceModel.IndexResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.LiveListModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel2;
import com.jalsaza.universitypie.utils.ActivityRouter;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.BannerViewPager;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.ViewLiveItem4;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
  private ActionBars actionBar;
  private SwipeToLoadLayout swipeLayout;
  private BannerViewPager bannerPager;
  private LinearLayout liveContainer;
  private ImageView loadingImage;
  /**
   * Carousel timer. Each handled message schedules the next one 5000 ms later, so a single pending
   * message keeps the banner turning until it is removed or the banner is hidden.
   */
  private Handler bannerHandler;
  private ListView listView;
  private View oneByOneLayout;
  private View liveTitleLayout;
  /**
   * Starts as an empty list so the adapter can be built before any data arrives. renderData later
   * swaps in the server's list through adapter.setItems.
   */
  private List<TeacherListModel2> teachers = new ArrayList<>();
  private TeacherListAdapter adapter;

  @Override public View createContentView() {
    // Registered here so that string events can reach onEvent once the view exists.
    EventBus.getDefault().register(this);

    rootView = View.inflate(activity, R.layout.fragment_main_home_new, null);
    swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.load_layout);
    listView = (ListView) rootView.findViewById(R.id.swipe_target);
    actionBar = (ActionBars) rootView.findViewById(R.id.actionbar);
    loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
    actionBar.setLineVisible(true);
    actionBar.adjustStatusBarHeight();

    //添加headerView
    View headerView = View.inflate(activity, R.layout.fragment_main_home_header, null);
    bannerPager = (BannerViewPager) headerView.findViewById(R.id.banner_view_pager);
    bannerPager.setRadio(3f);
    oneByOneLayout = headerView.findViewById(R.id.layout_one_by_one);
    liveContainer = (LinearLayout) headerView.findViewById(R.id.layout_live_answer);
    liveTitleLayout = headerView.findViewById(R.id.layout_live_title);
    liveTitleLayout.setOnClickListener(this);
    headerView.findViewById(R.id.layout_one_by_one).setOnClickListener(this);

    // The header is added before setAdapter, because older ListView versions only accept header
    // views before an adapter is set.
    listView.addHeaderView(headerView);
    adapter = new TeacherListAdapter(teachers, R.layout.fragment_home_item);
    listView.setAdapter(adapter);
    oneByOneLayout.setVisibility(View.VISIBLE);

    return rootView;
  }

  @Override public void onPause() {
    super.onPause();
    bannerHandler.removeMessages(1);
  }

  @Override public void onResume() {
    super.onResume();
    // A single-page banner is never timed. removeMessages runs first so that a second chain cannot
    // stack on a pending message and double the scroll speed.
    if (bannerPager.getChildPagerCount() > 1) {
      bannerHandler.removeMessages(1);
      bannerHandler.sendEmptyMessageDelayed(1, 5000);
    }
  }

  @Override public void initView() {
    actionBar.setTitle("答疑");
    swipeLayout.setOnRefreshListener(this);
    swipeLayout.setOnLoadMoreListener(this);

    //处理轮播图控件
    bannerHandler = new Handler() {
      @Override public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            // If the banner is gone or null, the message is not rescheduled and the carousel stops
            // until renderData or onResume starts it again.
            if (bannerPager != null && bannerPager.getVisibility() == View.VISIBLE) {
              bannerPager.scrollToNext();
              bannerHandler.sendEmptyMessageDelayed(1, 5000);
            }
            break;
        }
      }
    };

    //app缓存之前用户浏览首页的首页界面时，如果是高配置机则需要加载缓存，低配机不需要
    loadData();
  }

  private void loadData() {
    // High-memory devices read the cache first. Online with a cache, the cache is shown at once
    // and then refreshed; online without one, the spinner shows until the network result arrives;
    // offline, the cache is shown or a toast appears. Low-memory devices never read the cache.
    if (AppUtils.isHighMemoryDevice()) {
      String jsonString = AppDatabaseHelper.getInstance().getInterfaceCache(UrlConstants.appIndexPath);
      if (AppUtils.isNetworkConnected()) {
        if (TextUtils.isEmpty(jsonString)) {
          CommonUtils.toggleAnimation(loadingImage, true);
          onRefresh();
        } else {
          renderData(jsonString);
          onRefresh();
        }
      } else {
        if (!TextUtils.isEmpty(jsonString)) {
          renderData(jsonString);
        } else {
          CommonUtils.showShortToast(R.string.has_no_network);
        }
      }
    } else {
      if (AppUtils.isNetworkConnected()) {
        CommonUtils.toggleAnimation(loadingImage, true);
        onRefresh();
      } else {
        CommonUtils.showShortToast(R.string.has_no_network);
      }
    }
  }

  //下拉刷新更新首页界面
  @Override public void onRefresh() {
    // Also reached from loadData and the "buySuccess" event, not only from a pull gesture.
    fetchIndexData();
  }

  //向服务器请求首页数据并缓存到本地
  private void fetchIndexData() {
    String url = UrlConstants.appIndexPath;
    ResponseCallback2 callback = new ResponseCallback2() {
      @Override public void onSuccess(String response) {
        // A pull-to-refresh only needs its indicator stopped. Otherwise the request came from
        // loadData or an event, where loadingImage may be spinning.
        if (swipeLayout.isRefreshing()) {
          swipeLayout.setRefreshing(false);
        } else {
          CommonUtils.toggleAnimation(loadingImage, false);
        }
        // Cached under appIndexPath, the key loadData reads, so the next launch can render this
        // response before the network answers.
        AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
        renderData(response);
      }

      @Override public void onError(VolleyError error) {
        if (swipeLayout.isRefreshing()) {
          swipeLayout.setRefreshing(false);
        } else {
          CommonUtils.toggleAnimation(loadingImage, false);
        }
        showDefaultError();
      }
    };
    // Tagging the request with the fragment groups it under one tag.
    RequestManager.getInstance().post(url, null, callback).setTag(this);
  }

  //根据网络请求回来的数据和缓存得到的数据一起渲染
  private void renderData(String jsonString) {
    // A null model or a missing res only shows the JSON error toast and leaves the current screen
    // as it is.
    final IndexResponseModel response = RequestManager.getInstance().fromJson(jsonString, IndexResponseModel.class);
    if (response != null && response.res != null) {
      if (response.res.top_ad != null && response.res.top_ad.size() > 0) {
        bannerPager.setVisibility(View.VISIBLE);
        List<String> imageUrls = new ArrayList<>();
        // URLs are taken in top_ad order, so a banner position indexes the same top_ad entry in
        // the click handler.
        for (IndexResponseModel.ResBean.TopAdBean resBean : response.res.top_ad) {
          imageUrls.add(resBean.img);
        }

        bannerPager.setImageUrls(imageUrls);
        //如果只有一张图就让指示点不显示
        bannerPager.setIndicatorVisible(imageUrls.size() > 1);
        //图片被点击时执行的操作
        bannerPager.setOnItemClickListener(new BannerViewPager.OnItemClickListener() {
          @Override public void onItemClick(int position) {
            // The listener captures this render's response, so clicks route with the most recently
            // rendered ads.
            ActivityRouter.route(activity, response.res.top_ad.get(position).redirect_type,
                response.res.top_ad.get(position).redirect_val);
          }
        });
        // New images restart the timer. removeMessages keeps a cached render followed by a network
        // render from leaving two chains running.
        if (bannerPager.getChildPagerCount() > 1) {
          bannerHandler.removeMessages(1);
          bannerHandler.sendEmptyMessageDelayed(1, 5000);
        }
      } else {
        bannerPager.setVisibility(View.GONE);
      }

      // Cleared on every render so that a cache render followed by a network render does not list
      // the sessions twice.
      liveContainer.removeAllViews();
      //添加直播列表
      if (response.res.live != null && response.res.live.size() > 0) {
        liveTitleLayout.setVisibility(View.VISIBLE);
        int count = response.res.live.size();
        for (int i = 0; i < count; i++) {
          LiveListModel model = response.res.live.get(i);

          ViewLiveItem4 view = new ViewLiveItem4(activity);
          // Passes a one-based index: the first session gets 1, the third gets 3.
          view.bind(model, i + 1);
          liveContainer.addView(view);
        }
      } else {
        liveTitleLayout.setVisibility(View.GONE);
      }

      //渲染老师列表
      if (response.res.teacher != null) {
        teachers = response.res.teacher;
        adapter.setItems(teachers);
      }
      adapter.notifyDataSetChanged();
    } else {
      CommonUtils.showShortToast(R.string.info_json_error);
    }
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
  }

  public void onEventMainThread(MessageEvent event) {

  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_live_title:
        MobclickAgent.onEvent(getActivity().getApplicationContext(), "shouye_zhibo");
        activity.startActivity(new Intent(activity, LiveListActivity.class).putExtra("optType", 0).putExtra("uid", ""));
        break;
      case R.id.layout_one_by_one:
        MobclickAgent.onEvent(getActivity().getApplicationContext(), "shouye_1to1");
        activity.startActivity(new Intent(activity, TeacherListActivity.class));
        break;
    }
  }

  //接收EventBus发送的字符串事件
  public void onEvent(String event) {
    switch (event) {
      case "net":
        loadData();
        break;
      case "buySuccess":
        onRefresh();
        break;
      case "teacherBack":
        actionBar.getBackGround().setAlpha(255);
        break;
    }
  }

  @Override public void onLoadMore() {
    // The home list has no paging, so a load-more gesture just ends the indicator at once.
    swipeLayout.setLoadingMore(false);
  }

  public class TeacherListAdapter extends BaseListAdapter<TeacherListModel2> {

    public TeacherListAdapter(List<TeacherListModel2> items, int layoutResId) {
      super(HomeFragment.this.activity, items, layoutResId);
    }

    @Override protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
      // A fresh row gets a new holder. A recycled row reuses the holder stored in its tag.
      if (convertView == null) {
        return new TeacherViewHolder(inflater, parent, layoutId, position);
      } else {
        return (ViewHolder) convertView.getTag();
      }
    }

    @Override public void convert(ViewHolder holder, final int position, final TeacherListModel2 model) {
      TeacherViewHolder teacherViewHolder = (TeacherViewHolder) holder;
      teacherViewHolder.avatarView.setCornerRadius(AppUtils.dpToPx(5));
      teacherViewHolder.avatarView.setImageUrl(model.avatar);
      teacherViewHolder.nameView.setText(model.nickname);
      teacherViewHolder.typeView.setText(model.subject_name);
      teacherViewHolder.descView.setText(model.signature);
      // The divider is hidden under the last row only: with 5 teachers, position 4 hides it and
      // positions 0 to 3 show it.
      holder.getView(R.id.line).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
      // The count comes from the first teach_stat entry: reply_total "12" shows "12个回答". A missing
      // list, a null entry or an empty total shows "0个回答".
      if (model.teach_stat != null
          && model.teach_stat.size() > 0
          && model.teach_stat.get(0) != null
          && !TextUtils.isEmpty(model.teach_stat.get(0).reply_total)) {
        teacherViewHolder.answerNumView.setText(model.teach_stat.get(0).reply_total + "个回答");
      } else {
        teacherViewHolder.answerNumView.setText("0个回答");
      }

      //设置点击监听
      teacherViewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(context, TeacherCenterActivity2.class);
          intent.putExtra("user_id", model.user_id);
          HomeFragment.this.startActivity(intent);
        }
      });


    }

    private class TeacherViewHolder extends ViewHolder {
      /**
       * These initializers run after the superclass constructor returns, so getView looks up views
       * in the layout that constructor was given.
       */
      public NetImageView2 avatarView = (NetImageView2) getView(R.id.iv_avatar);

      public TextView nameView = (TextView) getView(R.id.tv_name);

      public TextView typeView = (TextView) getView(R.id.tv_type);

      public TextView descView = (TextView) getView(R.id.tv_desc);

      public TextView answerNumView = (TextView) getView(R.id.tv_answer_num);

      public TeacherViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutResId, int position) {
        super(inflater, parent, layoutResId, position);
      }
    }
  }

}
