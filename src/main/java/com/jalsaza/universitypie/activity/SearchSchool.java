/*
 * Searches schools in two stages: while the user types, keywordInput is matched against a local
 * school table and suggestions are listed; choosing a suggestion or pressing search queries the
 * server and lists its results. With optType 1 the screen works as a picker: it prefills a preset
 * name and, when a server result is tapped, posts an onSelectSchoolChangedEvent carrying fromFlag
 * and finishes; otherwise it shows saved search history and opens SchoolDetailActivity. resultList
 * is shared by both stages, so its adapter and click listener are swapped each time a search runs,
 * while historyLayout and emptyView are shown or hidden around it.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.SchoolSearchAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onSelectSchoolChangedEvent;
import com.jalsaza.universitypie.model.interfaceModel.SchoolIndexResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索大学页
 */
public class SearchSchool extends BaseLoadActivity implements View.OnClickListener {

    private ListView historyList, resultList;
    /**
     * historySchools backs historyList; matchedSchools holds the current local matches and is
     * cleared in place when the input empties.
     */
    private List<SchoolInfo> historySchools, matchedSchools;
    private EditText keywordInput;
    private boolean isSearching;
    private View clearButton;
    /**
     * 1 puts the screen into picker mode; any other value, 0 by default, is normal search.
     */
    private int optType;
    private String presetSchoolName;
    private SchoolSearchAdapter matchAdapter;
    private SchoolListAdapter resultAdapter;
    private LinearLayout historyLayout;
    private TextView emptyView;


    @Override
    public int setContentView() {
        return R.layout.activity_searchschool_list;
    }

    @Override
    protected void initData() {
        setImmersive(false);
        setCustomHeadLayoutId(R.layout.item_search_back);
        optType = getIntent().getIntExtra("optType", 0);
        if (optType == 1) {
            presetSchoolName = getIntent().getStringExtra("SELECT_SCHOOL_NAME_FLAG");
            fromFlag = getIntent().getDoubleExtra(fromFlagKey, 0);
        }
    }

    /**
     * Read from the intent only in picker mode and copied unchanged into the posted event.
     */
    private double fromFlag;
    /**
     * Set by its initializer at construction, so it already has its value when initData reads the
     * extra.
     */
    private String fromFlagKey = "SELECT_SCHOOL_FROM_LONG_FLAG";

    @Override
    public void initView(Bundle savedInstanceState) {
        // 本地联想用的高校数据，首次进入时导入
        if (!AppDatabaseHelper.getInstance().isSchoolInfoLoaded()) {
            AppDatabaseHelper.getInstance().importSchoolInfo();
        }
        historyLayout = (LinearLayout) findViewById(R.id.llSearchHistory);
        historyList = (ListView) findViewById(R.id.lvHistoryHotsList);
        historySchools = new ArrayList<>();
        resultList = (ListView) findViewById(R.id.lvSearchSchoolList);
        emptyView = (TextView) findViewById(R.id.llEmpty);
        keywordInput = (EditText) findViewById(R.id.etKeyWord);
        keywordInput.setHint("搜索学校");
        clearButton = findViewById(R.id.tvClear);
        clearButton.setOnClickListener(this);
        findViewById(R.id.viewEmpty).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.ivClearInput).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text empties the suggestion list in place; it does not bring the
                // history list back.
                if (TextUtils.isEmpty(s)) {
                    if (matchedSchools != null) {
                        matchedSchools.clear();
                    }
                    if (matchAdapter != null) {
                        matchAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Every non-empty change hides history and runs a local match; setText calls
                    // made elsewhere also land here, so they start a local search before their own
                    // runSearch call.
                    historyLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    runSearch(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initHistory();
    }

    /**
     * true matches the keyword against the local database and shows the matches; false searches
     * the server through searchOnServer.
     */
    private void runSearch(boolean isAuto) {
        isSearching = isAuto;
        if (isAuto) {
            // Matches the whole current text; each keystroke builds a new adapter and replaces the
            // list's click listener.
            matchedSchools = AppDatabaseHelper.getInstance().searchSchools(keywordInput.getText().toString());
            if (matchedSchools.size() > 0) {
                matchAdapter = new SchoolSearchAdapter(this, matchedSchools, keywordInput.getText().toString());
                resultList.setVisibility(View.VISIBLE);
                resultList.setAdapter(matchAdapter);
                resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // setText fires onTextChanged (one more local search), then the name is
                        // saved to history and the server search runs.
                        SchoolInfo school = matchAdapter.getSchool(position);
                        keywordInput.setText(school.uni_name);
                        AppDatabaseHelper.getInstance().saveSchoolSearchHot(school.uni_name);
                        runSearch(false);
                    }
                });
                emptyView.setVisibility(View.GONE);
            } else {
                resultList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("这里什么都没有");
            }
        } else {
            searchOnServer();
        }
    }

    private void initHistory() {
        try {
            // Picker mode starts with an empty match list, searches the preset name if one was
            // given, and hides the clear-history button; normal mode loads saved history instead.
            if (optType == 1) {
                matchedSchools = new ArrayList<>();
                if (!TextUtils.isEmpty(presetSchoolName)) {
                    keywordInput.setText(presetSchoolName);
                    runSearch(true);
                }
                clearButton.setVisibility(View.GONE);
            } else {
                historySchools = AppDatabaseHelper.getInstance().getSchoolSearchHots();
                if (historySchools.size() > 0) {
                    historyLayout.setVisibility(View.VISIBLE);
                    // History rows are shown without a keyword, so no highlighting is applied.
                    historyList.setAdapter(new SchoolSearchAdapter(this, historySchools, null));
                    historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            keywordInput.setText(historySchools.get(position).uni_name);
                            runSearch(true);
                        }
                    });
                    resultList.setVisibility(View.GONE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Any exception while setting up the initial lists shows the JSON error toast.
            CommonUtils.showShortToast(R.string.info_json_error);
        }
    }

    protected void searchOnServer() {
        setLoading(true);
        // Uses the one-argument URLEncoder.encode, which encodes with the platform default
        // charset.
        String formatUrl = String.format(UrlConstants.searchUrl, URLEncoder.encode(keywordInput.getText().toString()));
        RequestManager.getInstance().get(formatUrl, new ResponseCallback2() {
            @Override
            public void onSuccess(String result) {
                setLoading(false);
                SchoolIndexResponseModel response = RequestManager.getInstance().fromJson(result, SchoolIndexResponseModel.class);
                // Outcomes: unparsable body shows the empty view; errcode other than "0" only
                // toasts errmsg and leaves views as they were; a null res changes nothing; state
                // "0" or an empty school_list shows the empty view; otherwise the results are
                // listed.
                if (response == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                    emptyView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    historyLayout.setVisibility(View.GONE);
                } else if (!"0".equals(response.errcode)) {
                    CommonUtils.showShortToast(response.errmsg);
                } else if (response.res != null) {
                    if ("0".equals(response.state)) {
                        emptyView.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                    } else {
                        historyLayout.setVisibility(View.GONE);
                        if (response.res.school_list.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);

                            // Replaces the suggestion adapter, and the new listener below makes
                            // taps act on server results instead of local matches.
                            resultAdapter = new SchoolListAdapter(response.res.school_list);
                            resultList.setAdapter(resultAdapter);
                            resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    SchoolInfo school = resultAdapter.getSchool(position);
                                    if (optType == 1) {
                                        onSelectSchoolChangedEvent event = new onSelectSchoolChangedEvent();
                                        // uni_id arrives as a string and is parsed into the
                                        // event's int field.
                                        event.uni_id = Integer.parseInt(school.uni_id);
                                        event.uni_name = school.uni_name;
                                        event.fromFlag = fromFlag;
                                        // The caller learns the choice only through this event;
                                        // finish returns to it.
                                        EventBus.getDefault().post(event);
                                        finish();
                                    } else {
                                        MobclickAgent.onEvent(getApplicationContext(), "college_detail");
                                        Intent intent = new Intent(SearchSchool.this, SchoolDetailActivity.class);
                                        intent.putExtra("UNI_ID_FLAG", school.uni_id);
                                        startActivity(intent);
                                    }

                                }
                            });

                        }

                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
                // On a network error the loading state ends with a toast and the current lists
                // stay as they were.
                CommonUtils.showShortToast(R.string.connect_server_fail);
            }
        }).setTag(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                finish();
                break;
            case R.id.ivClearInput:
                // Setting empty text goes through onTextChanged's empty branch, which clears the
                // suggestions.
                keywordInput.setText("");
                break;
            case R.id.tvClear:
                // Deletes the saved history and hides its section, showing the result list in its
                // place.
                AppDatabaseHelper.getInstance().clearSchoolSearchHots();
                historyLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                break;
            case R.id.viewEmpty:
                // Hides the history section without deleting it.
                historyLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_search:
                if (!TextUtils.isEmpty(keywordInput.getText().toString())) {
                    // The typed text is saved to history before the server search; empty input
                    // only shows a toast.
                    AppDatabaseHelper.getInstance().saveSchoolSearchHot(keywordInput.getText().toString());
                    runSearch(false);
                } else {
                    CommonUtils.showShortToast(R.string.please_input_text);
                }
            default:
                break;
        }
    }

    /**
     * Inner (non-static) class so getView can read keywordInput to highlight the keyword.
     */
    class SchoolListAdapter extends BaseAdapter {
        private List<SchoolInfo> schools;
        private int avatarSize;

        public SchoolListAdapter(List<SchoolInfo> schools) {
            this.schools = schools;
            // Logo size converted from 20dp to pixels once, then used as both width and height in
            // every logo URL.
            avatarSize = AppUtils.dpToPx(20.0F);
        }

        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int position) {
            return getSchool(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            class ViewHolder {
                NetImageView2 logo;
                TextView nameText;
            }
            final SchoolInfo school = schools.get(position);
            ViewHolder holder;
            // Inflates a row and caches its holder only when no recycled view is offered; recycled
            // rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.view_search_school_item, null);
                holder.logo = (NetImageView2) convertView.findViewById(R.id.riSlogo);
                holder.logo.setType(NetImageView2.ShapeType.CIRCLE);
                holder.logo.setDefaultImageResId(R.drawable.school_default_header);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.logo.setVisibility(View.VISIBLE);
            String url = String.format(UrlConstants.schoolLogoUrl, school.uni_id, avatarSize, avatarSize);
            holder.logo.setImageUrl(url);
            // highlight the typed keyword inside the school name
            String name = school.uni_name.replace(keywordInput.getText().toString(), "<font color='#028BE6'>" + "<b>" + keywordInput.getText().toString() + "</b></font>");
            holder.nameText.setText(Html.fromHtml(name));
            return convertView;
        }

        /**
         * Used by getItem and by the server-result click listener to find the tapped school.
         */
        public SchoolInfo getSchool(int position) {
            return schools.get(position);
        }
    }
}
