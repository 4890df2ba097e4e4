/*
 * Shows one occupation's salary figures and introduction in a list header, above a paged list of
 * majors that lead to it, using the job id and name from the intent. loadJobDetail keeps the
 * paging offset: a refresh restarts at 0 and redraws the header, a load-more advances by one page,
 * and a failed request restores the previous offset. Pages are appended to majors, the adapter's
 * backing list, until a response brings an empty page. Tapping a major opens its detail screen.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.OccupationForMajorInfoModel;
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

/**
 * 职业详情：平均薪资、薪资排名、职业介绍，以及可从事该职业的专业（分页）
 */
public class OccupationForMajorInfoActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnRefreshListener, OnLoadMoreListener {
    private UserInfoModelNew userInfo;
    private View emptyView;
    private String jobId, jobName;
    private ListView listView;
    private SwipeToLoadLayout swipeLayout;
    private TextView salaryText, salaryRankText, introText;
    /**
     * Set from each successful response; true once a page comes back without majors, after which
     * load-more makes no request.
     */
    private boolean hasNoMore;
    private List<OccupationForMajorInfoModel.MajorInfoModel2> majors;
    /**
     * Offset of the page last requested, in items; 0 for the first page.
     */
    private int offset;
    private MajorAdapter adapter;

    @Override
    public int setContentView() {
        return R.layout.activity_user_fans;
    }

    @Override
    protected void initData() {
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
        jobId = getIntent().getStringExtra("job_id");
        jobName = getIntent().getStringExtra("job_name");
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(jobName);
        actionBars.setLeftBack(this);
        swipeLayout = (SwipeToLoadLayout) this.findViewById(R.id.swipe_load_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        listView = (ListView) this.findViewById(R.id.lvMessageSeeme);
        emptyView = this.findViewById(R.id.llEmptyMessageLayout);
        View header = View.inflate(this, R.layout.view_occupation_info_head, null);
        salaryText = (TextView) header.findViewById(R.id.tvSalaryAvg);
        salaryRankText = (TextView) header.findViewById(R.id.tvSalaryRank);
        introText = (TextView) header.findViewById(R.id.tvJobIntro);
        // Added before setAdapter and not selectable; it shifts list positions by one, which
        // getItemAtPosition accounts for in onItemClick.
        listView.addHeaderView(header, null, false);
        majors = new ArrayList<>();
        adapter = new MajorAdapter(majors, R.layout.adapter_occupation_for_major_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setLoading(true);
        loadJobDetail(true);
    }

    @Override
    public void onRefresh() {
        loadJobDetail(true);
    }

    @Override
    public void onLoadMore() {
        if (hasNoMore) {
            // With no more pages, the load-more gesture is simply ended without a request.
            swipeLayout.setLoadingMore(false);
        } else {
            loadJobDetail(false);
        }
    }

    private void loadJobDetail(final boolean refresh) {
        // Remembered so a failed request can undo the offset change; otherwise the next load-more
        // would skip a page.
        final int previousOffset = offset;
        // With a page size of 10, offsets go 0, 10, 20; a refresh goes back to 0.
        offset = refresh ? 0 : offset + UrlConstants.pageSize;
        String url = String.format(UrlConstants.careerJobDetailUrl, jobId, offset,
                UrlConstants.pageSize, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                setLoading(false);
                // The loading indicator and swipe animation stop before parsing, so they end even
                // when the response is rejected.
                CommonUtils.stopSwipeLoading(swipeLayout);
                handleResponse(response, refresh);
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                offset = previousOffset;
                setLoading(false);
                CommonUtils.stopSwipeLoading(swipeLayout);
                // Only a failed refresh with nothing loaded swaps the list for the empty view; a
                // failed load-more keeps the current items.
                if (refresh && majors.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    swipeLayout.setVisibility(View.GONE);
                }
            }
        }).setTag(this);
    }

    private void handleResponse(String response, boolean refresh) {
        OccupationForMajorInfoModel model = RequestManager.getInstance().fromJson(response, OccupationForMajorInfoModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(model.errcode)) {
            CommonUtils.showShortToast(model.errmsg);
        } else if (model.res != null) {
            emptyView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.VISIBLE);
            // Only a refresh rewrites the header and clears old majors, and only once data has
            // arrived, so a failed refresh keeps what was shown.
            if (refresh) {
                salaryText.setText(TextUtils.isEmpty(model.res.salary_avg) ? "-" : model.res.salary_avg);
                salaryRankText.setText(TextUtils.isEmpty(model.res.salary_rank) ? "-" : model.res.salary_rank);
                introText.setText(model.res.job_intro);
                majors.clear();
            }
            // An empty or missing page ends paging; a later refresh that returns majors clears the
            // flag again.
            hasNoMore = AppUtils.isEmpty(model.res.major_list);
            if (!hasNoMore) {
                majors.addAll(model.res.major_list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OccupationForMajorInfoModel.MajorInfoModel2 major = (OccupationForMajorInfoModel.MajorInfoModel2) parent.getItemAtPosition(position);
        // Items without a major id open nothing.
        if (major != null && !TextUtils.isEmpty(major.major_id)) {
            startActivity(new Intent(this, MajorQueryInfoActivity.class).putExtra("major_id", major.major_id));
        }
    }

    /**
     * Binds each major's name and average salary into a row, with "-" for a blank salary.
     */
    private static class MajorAdapter extends BaseListAdapter<OccupationForMajorInfoModel.MajorInfoModel2> {

        public MajorAdapter(List<OccupationForMajorInfoModel.MajorInfoModel2> data, int layout) {
            super(data, layout);
        }

        @Override
        public void convert(ViewHolder holder, int position, OccupationForMajorInfoModel.MajorInfoModel2 item) {
            holder.setText2(R.id.tvOccupationName, item.major_name);
            holder.setText2(R.id.tvSalary, TextUtils.isEmpty(item.salary_avg) ? "-" : item.salary_avg);
        }
    }
}
