/*
 * Shows a paged essay list for the numeric type from the intent, advancing the offset by 30 per
 * page. The first load and pull-to-refresh start at 0 and replace the rows, while load-more
 * appends the next page. Every response goes through one callback in loadZuoWens, which stops the
 * indicators and updates zuowenList, a list the adapter shares. For type 4 a right-side popup
 * lists categories, and picking one changes the type and reloads from the start behind a blocking
 * dialog. A dim background view stays visible for as long as the popup is open.
 */
package com.jalsaza.universitypie.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.CategoryAdapter;
import com.jalsaza.universitypie.adapter.ZuoWenListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenListModel;
import com.jalsaza.universitypie.model.interfaceModel.ZuoWenModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.MyLinearLayoutManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZuoWenListActivity extends BaseLoadActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener,
        OnLoadMoreListener,
        OnRefreshListener {
    private UserInfoModelNew userInfo;
    /**
     * Read from the intent with a default of 2; a category pick replaces it with the position plus
     * 10.
     */
    private int type;
    private SwipeToLoadLayout swipeLayout;
    /**
     * Offset of the last page requested, in steps of 30.
     */
    private int offset;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by a
     * notify call.
     */
    private List<ZuoWenModel> zuowenList;
    private ZuoWenListAdapter adapter;
    private PopupWindow filterPopup;
    private View bgView;
    private LoadingDialog loadingDialog;
    /**
     * Order matters because a row's position becomes the type: the first entry maps to 10 and the
     * last of the 21 entries maps to 30.
     */
    private ArrayList<String> categories;

    @Override
    protected void initData() {
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
        type = getIntent().getIntExtra("type",2);
        categories = new ArrayList<>();
        categories.add("写人作文");
        categories.add("叙事作文");
        categories.add("议论文");
        categories.add("写景作文");
        categories.add("申请书");
        categories.add("抒情散文");
        categories.add("期中考试作文");
        categories.add("期末考试作文");
        categories.add("想象作文");
        categories.add("状物作文");
        categories.add("话题作文");
        categories.add("说明文");
        categories.add("议论散文");
        categories.add("叙事散文");
        categories.add("小说");
        categories.add("日记");
        categories.add("书信");
        categories.add("演讲稿");
        categories.add("读后感");
        categories.add("观后感");
        categories.add("诗歌");
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_manfen;
    }

    @Override public void initView(Bundle savedInstanceState) {
        // The title and analytics event are chosen once from the starting type; a later category
        // pick changes the type but not the title.
        if (type == 2){
            actionBars.setTitle("满分作文");
            MobclickAgent.onEvent(this,"manfenzuowen");
        }
        else if (type == 3){
            actionBars.setTitle("高考素材");
            MobclickAgent.onEvent(this,"gaokaosucai");
        }
        else if (type==6){
            MobclickAgent.onEvent(this,"wannengju");
            actionBars.setTitle("作文万能句");
        }
        else if (type==7){
            MobclickAgent.onEvent(this,"xiezuomuban");
            actionBars.setTitle("写作模板");
        }else{
            actionBars.setTitle("热门素材");
        }
        actionBars.setLeftBack(this);
        // Only type 4 shows the filter button that opens the category popup.
        if (type==4){
            TextView filterView = actionBars.getRightButton();
            filterView.setText("筛选");
            filterView.setVisibility(View.VISIBLE);
            filterView.setOnClickListener(this);
        }
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        bgView = findViewById(R.id.v_bg);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_zuowens);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        // The first load resets to offset 0 and uses the page loading state rather than the
        // dialog.
        loadZuoWens(true,true,false);
    }

    /**
     * When refresh is true, the list restarts at offset 0 and its contents are replaced. Otherwise
     * offset grows by 30 before the request, so after two load-mores it is 60. showLoad uses the
     * page loading state, and showProgress uses the blocking dialog.
     */
    private void loadZuoWens(final boolean refresh, boolean showLoad, boolean showProgress) {
        offset = refresh?0:offset+30;
        String url = String.format(UrlConstants.zuowenListUrl,userInfo.user_id,AppUtils.getUserToken(userInfo.user_id),type,offset);
        if (showLoad){
            setLoading(true);
        }
        if (showProgress){
            showLoading();
        }
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override public void onSuccess(String response) {
                // Every indicator is stopped first, because this one callback serves the first
                // load, refresh, load-more and category picks.
                CommonUtils.stopSwipeLoading(swipeLayout);
                setLoading(false);
                dismissLoading();
                ZuoWenListModel listModel = RequestManager.getInstance().fromJson(response, ZuoWenListModel.class);
                if (listModel == null){
                    CommonUtils.showShortToast(R.string.info_json_error);
                }else{
                    // A state other than "1" shows the server's errmsg and leaves the list as it
                    // was.
                    if (!"1".equals(listModel.state)){
                        CommonUtils.showShortToast(listModel.errmsg);
                        return;
                    }
                    // An empty page returns early. On a refresh (a new category) the old rows
                    // are cleared first.
                    if (AppUtils.isEmpty(listModel.res)){
                        // adapter is non-null whenever zuowenList is non-null, since both are
                        // first set in the same pass.
                        if (refresh && zuowenList != null){
                            zuowenList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    if (zuowenList==null){
                        // The first page is copied into a new list, so later clear and addAll
                        // calls do not touch the model's own list.
                        zuowenList = new ArrayList<>(listModel.res);
                    }else{
                        if (refresh){
                            zuowenList.clear();
                        }
                        zuowenList.addAll(listModel.res);
                    }
                    if (adapter==null){
                        adapter = new ZuoWenListAdapter(ZuoWenListActivity.this,zuowenList);
                        recyclerView.setAdapter(adapter);
                    }else{
                        if(refresh){
                            adapter.notifyDataSetChanged();
                        }else{
                            int itemCount = listModel.res.size();
                            // Only the appended rows are announced: with 30 rows already shown and
                            // 30 new ones, the range starts at 60 - 30 = 30 with a count of 30.
                            adapter.notifyItemRangeInserted(zuowenList.size()-itemCount,itemCount);
                        }
                    }
                }
            }
            @Override public void onError(VolleyError error) {
                // A failed load-more undoes its step so the next try asks for the same page; from
                // 30, a failing request for 60 puts the offset back to 30.
                if (!refresh){
                    offset -= 30;
                }
                CommonUtils.stopSwipeLoading(swipeLayout);
                setLoading(false);
                dismissLoading();
            }
        }).setTag(this);
    }

    @Override public void onLoadMore() {
        // Offline, no request is made, and the load-more indicator is stopped directly so it does
        // not stay on.
        if (AppUtils.isNetworkConnected()){
            loadZuoWens(false,false,false);
        }else{
            swipeLayout.setLoadingMore(false);
        }
    }

    @Override public void onRefresh() {
        if (AppUtils.isNetworkConnected()){
            loadZuoWens(true,false,false);
        }else {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.right_button:
                // The popup is built once and reused. It is 270 dp wide, as tall as the screen
                // minus the status bar, and focusable so it takes touches.
                if (filterPopup==null) {
                    LinearLayout filterLayout = new LinearLayout(this);
                    filterLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    filterLayout.setBackgroundColor(Color.WHITE);
                    filterLayout.setOrientation(LinearLayout.VERTICAL);
                    View headerView = View.inflate(this, R.layout.head_zuowen_cates, null);
                    headerView.findViewById(R.id.tv_close).setOnClickListener(this);
                    filterLayout.addView(headerView);
                    ListView filterListView = new ListView(this);
                    filterListView.setBackgroundColor(Color.WHITE);
                    filterListView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    filterListView.setDivider(null);
                    CategoryAdapter adapter = new CategoryAdapter(this, categories);
                    filterListView.setAdapter(adapter);
                    filterListView.setOnItemClickListener(this);
                    filterLayout.addView(filterListView);
                    filterPopup = new PopupWindow(filterLayout, AppUtils.dpToPx(270.0F), AppUtils.getScreenHeight() - AppUtils.getStatusBarHeight(), true);
                    filterPopup.setBackgroundDrawable(new ColorDrawable());// 点击外围可消失
                    filterPopup.setAnimationStyle(R.style.popwin_anim);// 动画效果
                }
                filterPopup.setTouchable(true);
                filterPopup.setOutsideTouchable(true);
                // The dim background view shows while the popup is open; onDismiss hides it again
                // however the popup closes.
                bgView.setVisibility(View.VISIBLE);
                filterPopup.showAtLocation(v, Gravity.END,0,0);
                filterPopup.setOnDismissListener(this);
                break;
            case R.id.tv_close:
                // The close button sits in the popup header, which routes its clicks here.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                break;

        }
    }

    @Override public void onBackPressed() {
        // Back first closes an open filter popup before it leaves the screen.
        if (filterPopup!=null && filterPopup.isShowing()){
            filterPopup.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (filterPopup!=null && filterPopup.isShowing()){
            filterPopup.dismiss();
        }
        // Positions 0 to 20 give types 10 to 30; the reload uses the blocking dialog because the
        // old rows stay on screen until the response replaces them.
        type = position+10;
        loadZuoWens(true,false,true);
    }

    @Override public void onDismiss() {
        bgView.setVisibility(View.GONE);
    }

    private void showLoading() {
        // The dialog is created once; a second call while it is showing does nothing, so
        // overlapping loads share one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        } else if (loadingDialog.isShowing()) {
            return;
        }
        // The largest int is passed as the timeout, and the code relies on dismissLoading in the
        // request callbacks to close the dialog.
        loadingDialog.showWithTimeout(Integer.MAX_VALUE);
    }
    private void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

}
