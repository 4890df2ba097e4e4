/*
 * Shows a paged list of users, found either in the current user's province or by constellation
 * match, chosen by the intent's type extra. Pull-to-refresh and load-more both go through
 * createContentParams, which moves the shared offset and requests one page. The matching show
 * method then replaces or appends rows in the persons list that the adapter wraps. noMoreData
 * stops further load-more requests until a refresh. EventBus events keep each row's follow state
 * in sync, and tapping a row opens that user's profile with its list index.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.UserAttentionAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.interfaceModel.FindedPersons;
import com.jalsaza.universitypie.model.interfaceModel.FindedPersonsByXingZuo;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 星座找人/本地找人页面
 */
public class FindPersonActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    /**
     * Start index of the most recently requested page; it is reset to 0 on refresh.
     */
    private int offset = 0;

    /**
     * The adapter wraps this list directly, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    private ArrayList<UserInfoModelNew> persons;
    private UserInfoModelNew currentUser;
    private UserAttentionAdapter adapter;

    /**
     * 9999 selects the same-province search; any other value selects the constellation search with
     * a header row.
     */
    private int searchType;
    /**
     * Set when a page comes back empty; onLoadMore checks it to skip requests.
     */
    private boolean noMoreData;

    @Override
    protected void initData() {
        setImmersive(true);
        // 9999 is also the default when the extra is missing, so an intent with no type opens the
        // province mode.
        searchType = getIntent().getIntExtra("type", 9999);
        // Read once. Its province, constellation id, user id and token build every request URL.
        currentUser = AppPrefs.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.page_find_person;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.swipe_target);
        listView.setSelector(new ColorDrawable(0)); //取消默认的选择条
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        // Registration lets EventBus deliver onAttentionStateEvent to onEvent.
        EventBus.getDefault().register(this);   //注册EventBus
        initTitleAndHeader();
        // Created before the first request so the callbacks always have a list to fill.
        persons = new ArrayList<>();
        createContentParams(true);
    }

    private void initTitleAndHeader() {
        String defaultCity = currentUser.getDefaultProvName();
        // Province mode sets its title now. Constellation mode gets its title from setTitleSpan
        // once the response arrives, and the added header shifts list positions by one.
        if (9999 == searchType) {
            actionBars.setTitle(defaultCity + "同城");
        } else {
            listView.addHeaderView(createHeaderView());
        }
        actionBars.setLeftBack(this);
    }

    // 星座匹配头部布局中的控件
    private TextView matchLevelView;
    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView leftXingzuoImage;
    private ImageView rightXingzuoImage;

    /**
     * Keeps the header's child views in fields so showMatchInfo can fill them later. It must run
     * before any constellation response is handled.
     */
    private View createHeaderView() {
        View header = View.inflate(this, R.layout.item_head_xingzuo, null);
        leftXingzuoImage = (ImageView) header.findViewById(R.id.niv_left_xingzuo);
        rightXingzuoImage = (ImageView) header.findViewById(R.id.niv_right_xingzuo);
        leftTextView = (TextView) header.findViewById(R.id.tv_left_text);
        rightTextView = (TextView) header.findViewById(R.id.tv_right_text);
        matchLevelView = (TextView) header.findViewById(R.id.tv_match_level);
        return header;
    }

    /**
     * 组成请求地址
     */
    private void createContentParams(boolean isRefresh) {
        String currentProv = currentUser.getDefaultProvID();
        final int previousOffset = offset;
        offset = isRefresh ? 0 : offset + UrlConstants.pageSize;
        String createUrl = (searchType == 9999) ?
                String.format(UrlConstants.findUserCityUrl, currentProv, offset, UrlConstants.pageSize,currentUser.user_id,AppUtils.getUserToken(currentUser.user_id)):
                String.format(UrlConstants.findUserXingzuoUrl, currentUser.xingzuo_id, offset, UrlConstants.pageSize,currentUser.user_id,AppUtils.getUserToken(currentUser.user_id));
        // The full-screen loading state is used only for the very first load; later refreshes rely
        // on the swipe indicator.
        if (isRefresh && null == adapter) {
            setLoading(true);
        }
        RequestManager.getInstance().get(createUrl, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
                if (9999 == searchType) {
                    FindedPersons findedPersons = RequestManager.getInstance().fromJson(response, FindedPersons.class);
                    // isRefresh decides whether the rows are replaced or the new page is appended.
                    showPersons(findedPersons, isRefresh);
                } else {
                    FindedPersonsByXingZuo findedPersons = RequestManager.getInstance().fromJson(response, FindedPersonsByXingZuo.class);
                    showXingzuoPersons(findedPersons, isRefresh);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                setLoading(false);
                // Restores the offset so the next load-more asks for the same page again instead
                // of skipping it.
                offset = previousOffset;
                CommonUtils.stopSwipeLoading(swipeLayout);
            }
        }).setTag(this);
    }

    /**
     * 显示星座人数据
     */
    private void showXingzuoPersons(FindedPersonsByXingZuo findedPersons, boolean isRefresh) {
        // A missing res is reported the same way as an unparsable response.
        if (null == findedPersons || null == findedPersons.res) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else {
            if ("0".equals(findedPersons.errcode)) {
                // The match header is updated even when the user list turns out empty.
                showMatchInfo(findedPersons.res.info);

                if (null != findedPersons.res.user && findedPersons.res.user.size() > 0) {
                    // A refresh clears the old rows and allows load-more again; a load-more page
                    // is just appended.
                    if (isRefresh) {
                        persons.clear();
                        noMoreData = false;
                    }

                    persons.addAll(findedPersons.res.user);
                    // The adapter and click listener are attached on the first non-empty page;
                    // later pages only notify the adapter.
                    if (null == adapter) {
                        adapter = new UserAttentionAdapter(persons, R.layout.item_matched_peoples);
                        listView.setOnItemClickListener(this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty page stops load-more requests until a refresh returns users again.
                    // Because the list is not cleared here, an empty refresh leaves the old rows
                    // on screen.
                    noMoreData = true;
                    CommonUtils.showShortToast("暂无数据");
                }
            } else {
                CommonUtils.showShortToast(findedPersons.errmsg);
            }
        }
    }

    /**
     * 设置上半部分匹配的星座显示
     */
    private void showMatchInfo(FindedPersonsByXingZuo.MatchInfo info) {
        // A null info leaves the header and title as they were.
        if (null != info) {
            leftXingzuoImage.setImageResource(CommonUtils.getConstellationIconRes(currentUser.xingzuo_id));
            rightXingzuoImage.setImageResource(CommonUtils.getConstellationIconRes(info.match_id));
            setTitleSpan(CommonUtils.getConstellation(info.match_id));
            leftTextView.setText(CommonUtils.getConstellation(currentUser.xingzuo_id));
            rightTextView.setText(CommonUtils.getConstellation(info.match_id));
            matchLevelView.setText(info.degree);
        }
    }

    /**
     * 设置标题的spannable
     */
    private void setTitleSpan(String title) {
        // "TA们都是" is 5 characters. With a 2-character name the string has length 7, and the colour
        // span covers indexes 5 to 7, so only the name is coloured.
        String spanning = "TA们都是";
        SpannableString styledText = new SpannableString(spanning + title);
        int length = styledText.length();
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)),length-title.length(),length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBars.setTitle(styledText);
    }

    /**
     * 显示本地找的人
     */
    private void showPersons(FindedPersons findedPersons, boolean isRefresh) {
        // Same flow as showXingzuoPersons, except that res is the user list itself and there is no
        // header to fill.
        if (null == findedPersons) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else {
            if ("0".equals(findedPersons.errcode)) {
                if (!AppUtils.isEmpty(findedPersons.res)) {
                    if (isRefresh) {
                        persons.clear();
                        noMoreData = false;
                    }

                    persons.addAll(findedPersons.res);
                    if (null == adapter) {
                        adapter = new UserAttentionAdapter(persons, R.layout.item_matched_peoples);
                        listView.setOnItemClickListener(this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtils.showShortToast("暂无数据");
                    noMoreData = true;
                }
            } else {
                CommonUtils.showShortToast(findedPersons.errmsg);
            }
        }
    }

    @Override
    public void onRefresh() {
        createContentParams(true);
    }

    @Override
    public void onLoadMore() {
        // Stops the load-more indicator at once without sending a request.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            createContentParams(false);
        }
    }

    /**
     * EventBus会调用这个方法，并传入一个onAttentionStateEvent对象
     * 接收关注状态改变事件
     */
    public void onEvent(onAttentionStateEvent event) {
        // attentionPosition is used as an index into persons. is_focus stores the event flag as a
        // string, and the adapter redraws only when that value actually changes.
        if (null != event && null != persons && null != adapter) {
            String attentionIsFocus = String.valueOf(event.attentionIsFocus);
            if (!persons.get(event.attentionPosition).is_focus.equals(attentionIsFocus)) {
                persons.get(event.attentionPosition).is_focus = attentionIsFocus;
                adapter.notifyDataSetChanged();  //通知更新Item
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In constellation mode, position 0 is the header and is ignored. Tapping the first user
        // gives position 1, which maps to persons[0].
        UserInfoModelNew userInfo;
        if (9999 == searchType) {
            userInfo = persons.get(position);
        } else {
            if (position < 1) return;
            userInfo = persons.get(position - 1);
        }
        Intent intent = new Intent(this, CommunityUserCenterActivity.class);
        intent.putExtra("user_id", userInfo.user_id);
        intent.putExtra("user_pic", userInfo.avatar);
        // This is the same index into persons that onEvent later uses to update the row's follow
        // state.
        intent.putExtra("attentionPosition", persons.indexOf(userInfo));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back control is registered with this listener, so every click goes
        // back.
        onBackPressed();
    }
}
