/*
 * Lists occupations with their salary, description and typical jobs, loaded from
 * careerIndustryListUrl with the user's id, token, offset and page size. The first load and
 * pull-to-refresh go through loadOccupations(true), while load-more only stops its indicator.
 * Online, a refresh reply is cached under its URL and passed to showOccupations, which fills the
 * occupations list shared with the adapter. Offline, a refresh reads that cache instead. Tapping a
 * row opens OccupationForMajorListActivity with the occupation's id and name.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.interfaceModel.OccupationForMajorResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class OccupationForMajorActivity extends BaseLoadActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private View emptyView;
    private OccupationAdapter adapter;
    private List<OccupationForMajorResponseModel.OccupationForMajorinfo> occupations;
    /**
     * Read in initData and used for the id and token in each request URL.
     */
    private UserInfoModelNew currentUser;

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans;
    }

    @Override
    protected void initData() {
        setImmersive(true);
        currentUser = AppPrefs.getUserInfo();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(CommonUtils.getString2(R.string.occupation_for_major_title));
        actionBars.setLeftBackImage(this);
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.lvMessageSeeme);
        emptyView = findViewById(R.id.llEmptyMessageLayout);
        setLoading(true);
        occupations = new ArrayList<>();
        loadOccupations(true);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onLoadMore() {
        // Load-more fetches nothing and only ends the indicator, so the list stays at what the
        // last refresh loaded.
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        loadOccupations(true);
    }

    private int offset;

    private void loadOccupations(final boolean refresh) {
        // Kept so onError can put back the offset that was in place before this request.
        final int previousOffset = offset;
        // A refresh resets the offset to 0; otherwise it steps 30 past the previous one, e.g. 30
        // to 60.
        offset = refresh ? 0 : offset + 30;
        final String url = String.format(UrlConstants.careerIndustryListUrl,
                currentUser.user_id, AppUtils.getUserToken(currentUser.user_id), offset, UrlConstants.pageSize);
        // An offline refresh skips the network: loading and the swipe indicator are stopped first,
        // then the cached first page is shown, or the empty view if there is no cached page.
        if (!AppUtils.isNetworkConnected() && refresh) {
            setLoading(false);
            CommonUtils.stopSwipeLoading(swipeLayout);
            loadFromCache(url, true);
            return;
        } else {
            // Online, the list is shown again before the request so that an earlier empty state
            // does not stay on screen while waiting.
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
        }
        ResponseCallback2 listener = new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                // Only refresh replies are cached, and that is the page the offline path looks up.
                if (refresh) AppDatabaseHelper.getInstance().saveInterfaceCache(url, response);
                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
                showOccupations(response, refresh);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                // A failed request puts back the offset of the rows shown, or -30 when none are,
                // so the next load-more asks for the page after them.
                offset = (refresh && occupations.isEmpty()) ? -30 : previousOffset;
                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
            }
        };
        RequestManager.getInstance().get(url, listener).setTag(this);
    }


    private void loadFromCache(String url, boolean refresh) {
        String cacheInfo = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (TextUtils.isEmpty(cacheInfo)) {
            emptyView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            showOccupations(cacheInfo, refresh);
        }
    }

    private void showOccupations(String response, boolean refresh) {
        OccupationForMajorResponseModel responseModel = RequestManager.getInstance()
                .fromJson(response, OccupationForMajorResponseModel.class);
        // A parse failure or an errcode other than "0" only shows a toast and leaves the list and
        // views as they were.
        if (responseModel == null) CommonUtils.showShortToast(R.string.info_json_error);
        else if (!"0".equals(responseModel.errcode))
            CommonUtils.showShortToast(responseModel.errmsg);
        else if (responseModel.res == null || AppUtils.isEmpty(responseModel.res.list)) {
            // An empty reply hides the list only on refresh; for a later page it changes nothing.
            if (refresh) {
                emptyView.setVisibility(View.VISIBLE);
                swipeLayout.setVisibility(View.GONE);
            }
        } else {
            // A refresh clears the old rows before adding the new ones, so the shared list holds
            // just the new page; the adapter is created once over that list.
            if (refresh) occupations.clear();
            occupations.addAll(responseModel.res.list);
            if (adapter == null) {
                adapter = new OccupationAdapter(occupations, R.layout.adapter_occupation_for_major);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            } else adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OccupationForMajorResponseModel.OccupationForMajorinfo occupation = occupations.get(position);
        // Null rows are skipped, so tapping one opens nothing.
        if (occupation != null)
            startActivity(new Intent(this, OccupationForMajorListActivity.class)
                    .putExtra("occupation_id", occupation.id)
                    .putExtra("occupation_name", occupation.name));
    }

    private static class OccupationAdapter extends BaseListAdapter<OccupationForMajorResponseModel.OccupationForMajorinfo> {

        public OccupationAdapter(List<OccupationForMajorResponseModel.OccupationForMajorinfo> items, int layoutId) {
            super(items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, OccupationForMajorResponseModel.OccupationForMajorinfo occupation) {
            holder.setText2(R.id.tvOccupationName, occupation.name);
            //就业薪酬
            SpannableStringBuilder builder = buildColoredText("就业薪酬：",
                    new ForegroundColorSpan(Color.rgb(68, 68, 68)),
                    "-".equals(occupation.salary) ? occupation.salary : "¥" + occupation.salary,
                    new ForegroundColorSpan(Color.rgb(245, 81, 80)));
            // A salary of "-" is shown unchanged and any other value gets a "¥" prefix, e.g.
            // "8000" becomes "¥8000", in red after a dark-grey label.
            holder.setText2(R.id.tvSalary, builder);
            holder.setText2(R.id.tvOccupationDesc, occupation.intro);
            //典型职业
            StringBuilder buffer = new StringBuilder();
            // Each typical job is added with a space in front and the result is trimmed, e.g.
            // ["A", "B"] builds " A B" and shows "A B"; a null or empty list gives an empty value
            // in light grey.
            if (!AppUtils.isEmpty(occupation.typical_job)) {
                for (String str : occupation.typical_job) {
                    buffer.append(" ");
                    buffer.append(str);
                }
            }
            builder = buildColoredText("典型职业:",
                    new ForegroundColorSpan(Color.rgb(68, 68, 68)),
                    buffer.toString().trim(),
                    new ForegroundColorSpan(Color.rgb(160, 160, 160)));
            holder.setText2(R.id.tvOccupationModel, builder);
        }

        /**
         * Joins a label and a value, each with its own colour span; SPAN_EXCLUSIVE_EXCLUSIVE keeps
         * text inserted at either edge outside a span, and an empty value gets a zero-length span.
         */
        private SpannableStringBuilder buildColoredText(String text1, ForegroundColorSpan span1,
                                                        String text2, ForegroundColorSpan span2) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString spString = new SpannableString(text1);
            spString.setSpan(span1, 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spString);
            spString = new SpannableString(text2);
            spString.setSpan(span2, 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(spString);
            return builder;
        }
    }
}
