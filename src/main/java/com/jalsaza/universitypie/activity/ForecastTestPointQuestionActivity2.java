/*
 * Shows a paged set of quiz questions and, for some modes, a final commit page, using qType (q5,
 * qk, qt, qtj, qj, qs, qp) and qDataType to choose where the questions come from. initData reads
 * the intent extras, and initView binds the views and calls loadQuestions. loadQuestions either
 * fetches over the network or parses a JSON string passed in the intent, then fills the static
 * questionList that the inner pager adapter reads. The page-change listener keeps the progress
 * text, report icon, title/timer and commit data in step with the selected page. Page views
 * exchange state with the activity through the public static page-data and commit-data
 * collections, which onDestroy clears. For qt, the chronometer's elapsed time and the last
 * answered position are kept through QuestionProgressDao, so reopening a paper restores both the
 * clock and the page.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.Config;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.Question5Dao;
import com.jalsaza.universitypie.cache.QuestionDao;
import com.jalsaza.universitypie.cache.QuestionProgressDao;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionChildOptListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionCommitListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionOptListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionReviewListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionSeeListener;
import com.jalsaza.universitypie.model.MyInterface.QuestionCommitInitData;
import com.jalsaza.universitypie.model.MyInterface.QuestionViewPagerInitData;
import com.jalsaza.universitypie.model.interfaceModel.ForecastPaperResponseModelNet;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoModelNet;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoResponseModelNet;
import com.jalsaza.universitypie.model.usuallyModel.QuestionTUBean;
import com.jalsaza.universitypie.model.usuallyModel.QuestionTempBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.widget.ViewQuestionCommit;
import com.jalsaza.universitypie.widget.ViewQuestionTample;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Besides loading, the activity is the listener for every page view it creates, so answer, review,
 * see and commit events from the pages all come back to the callbacks further down.
 */
public class ForecastTestPointQuestionActivity2 extends BaseLoadActivity implements View.OnClickListener,
        OnQuestionChildOptListener, OnQuestionCommitListener, OnQuestionOptListener, OnQuestionReviewListener,
        OnQuestionSeeListener {
    private ViewPager viewPager;
    /**
     * Set from the paper response: total_num when qType is qp with pareShowType 1, otherwise
     * total. It is handed to each question page through setData.
     */
    public static String totalCount;
    /**
     * Keyed by the page index as a string, for example "3". The delayed runnables read it to
     * select a child question once the page exists.
     */
    private static LinkedHashMap<String, QuestionViewPagerInitData> pageDataMap;
    /**
     * Holds at most one entry, because putCommitData clears the list before adding.
     */
    private static ArrayList<QuestionCommitInitData> commitDataList;
    /**
     * Replaced by a new list in loadQuestions. The adapter keeps this same reference, so addAll
     * followed by notifyDataSetChanged is enough to update the pages.
     */
    private static List<ForecastQuestionInfoModelNet> questionList;

    private UserInfoModelNew userInfo;

    private int startChildIndex;

    /**
     * Holds the raw JSON of the last q5/qk response, or the intent's "q5tring" extra when
     * qDataType is nonzero. It is passed to the commit page.
     */
    private String q5tring;

    private QuestionPagerAdapter pagerAdapter;

    private View reloadingLayout;

    private TextView reLoadButton;

    private RelativeLayout noQuestionLayout;

    /**
     * Kept as a field because the success callback later uses the same URL as the key when caching
     * the response.
     */
    private String requestUrl = "";


    private ImageView menuRightView;

    /**
     * Built from the paper's questions only for qt, qtj, and qp with pareShowType 1; it stays null
     * otherwise. Its indices line up with pager positions and are used for the resume position and
     * the last-viewed child.
     */
    private List<QuestionTempBean> tmpQuestionList;

    private TextView title1View;
    private Chronometer timerView;
    private TextView title3View;

    /**
     * Message 400 is sent one second after a response with no questions, closing the screen
     * through onBackPressed. For qt that first shows the exit confirmation.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 400: {
                    onBackPressed();
                }
                break;
            }
        }
    };


    /**
     * Main operation objects
     */

    private TextView progressText;

    /**
     * Input params
     */
    private int startIndex;

    private String kpId;

    private String subjectId;

    private String qType;

    private String paperId;

    /**
     * 0 means fetch the questions over the network; any other value means parse the "q5tring"
     * intent extra instead.
     */
    private int qDataType;

    private String paperType;

    private String date;

    /**
     * When true, the paper request also sends the subject and nextpaper=1.
     */
    private boolean continueFlag;

    /**
     * The value 1 together with qType qp hides the progress counter and uses total_num. It also
     * builds the temp list, and finish deletes the stored paper data.
     */
    private int pareShowType;

    /**
     * Status cache
     */
    private int currentIndex = 0;


    @Override
    protected void initData() {
        setImmersive(false);
        setShowHeadView(false);
        Intent intent = getIntent();
        userInfo = AppPrefs.getUserInfo();
        kpId = intent.getStringExtra("kp_id");
        subjectId = intent.getStringExtra("subjectId");
        date = intent.getStringExtra("date");
        qType = intent.getStringExtra("qType");
        qDataType = intent.getIntExtra("qDataType", 0);
        startIndex = intent.getIntExtra("startindex", 0);
        startChildIndex = intent.getIntExtra("startChildIndex", 0);
        paperId = intent.getStringExtra("paperid");
        paperType = intent.getStringExtra("pareType");
        continueFlag = intent.getBooleanExtra("qtContinue", false);
        pareShowType = intent.getIntExtra("pareShowType", 0);

        // Defaulting to q5 guarantees that the many qType.equals calls below never run on null.
        if (TextUtils.isEmpty(qType)) {
            qType = "q5";
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setSwipeBackEnable(false);
        bindViews();
        findViewById(R.id.tvBack).setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.tvQProgress);
        title1View = (TextView) findViewById(R.id.title1);
        timerView = (Chronometer) findViewById(R.id.timer);
        title3View = (TextView) findViewById(R.id.title3);
        reLoadButton.setOnClickListener(this);
        // The progress counter is hidden for paper practice and for the qp list shown with
        // pareShowType 1.
        if (qType.equals("qt") || qType.equals("qtj") || (qType.equals("qp") && pareShowType == 1)) {
            progressText.setVisibility(View.INVISIBLE);
        }
        if (qType.equals("qj") || qType.equals("qtj")
                || qType.equals("qs") || qType.equals("qp")) {
            //隐藏标题和计时
            updateTitleVisibility(0);
        }
        loadQuestions();
    }

    /**
     * Must run after bindViews, because it attaches the adapter and page listener to viewPager
     * before starting the load chosen by qDataType and qType.
     */
    private void loadQuestions() {
        // Created before the adapter so that the adapter and the parse methods share one list
        // instance.
        questionList = new ArrayList<>();

        pagerAdapter = new QuestionPagerAdapter(questionList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        if (qDataType == 0) {
            if (qType.equals("qs")) {
                loadQuestionsByDate();
            } else if (qType.equals("qp")) {
                loadPaper();
            } else {
                loadQuestionsFromNet();
            }
        } else {
            q5tring = getIntent().getStringExtra("q5tring");
            parseQuestionResponse(q5tring);
        }

    }

    @Override
    public int setContentView() {
        return R.layout.activity_forecast_testpoint_question2;
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vpQuestionContent);
        reloadingLayout = findViewById(R.id.reloadingQuestionLayout);
        reLoadButton = (TextView) findViewById(R.id.tvReLoadData);
        noQuestionLayout = (RelativeLayout) findViewById(R.id.rlNOQuestion);
        menuRightView = (ImageView) findViewById(R.id.ivMenuRight);
        menuRightView.setOnClickListener(this);
    }

    /**
     * The reload button repeats the network route choice from loadQuestions. It does not check
     * qDataType, so it always fetches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack: {
                onBackPressed();
            }
            break;
            case R.id.ivMenuRight: {
                reportQuestion();
            }
            break;
            case R.id.tvReLoadData: {
                if (qType.equals("qs")) {
                    loadQuestionsByDate();
                } else if (qType.equals("qp")) {
                    loadPaper();
                } else {
                    loadQuestionsFromNet();
                }
            }
            break;
        }
    }

    /**
     * Opens the share sheet with fixed text and the download URL. The guards skip the commit page
     * (currentIndex equal to the list size) and questions without an id.
     */
    private void reportQuestion() {
        if (AppUtils.isEmpty(questionList) || currentIndex >= questionList.size()) return;
        if (questionList.get(currentIndex) == null || TextUtils.isEmpty(questionList.get(currentIndex).id)) return;
        ShareHelper.getInstance(this).setImageUrl(null).setShareText("学霸圈上这道题好难，有牛人在吗，求虐智商~~")
                .setShareTitle("学霸圈上这道题好难，有牛人在吗，求虐智商~~").setShareUrl(UrlConstants.shareDownloadUrl).show();

    }

    /**
     * Builds a GET URL by qType: q5 uses the knowledge point id, qk uses the subject, and qt/qtj
     * use the paper id. For any other qType, requestUrl keeps its previous value.
     */
    private void loadQuestionsFromNet() {
        String user_id = AppPrefs.getUserInfo().user_id;

        if (qType.equals("q5")) {
            requestUrl = UrlConstants.tikuPullByKidUrl + "?uid=" + user_id + "&gkptoken="
                    + AppUtils.getUserToken(AppPrefs.getUserInfo().user_id) + "&kid=" + kpId;
        } else if (qType.equals("qk")) {
            requestUrl = UrlConstants.tikuQuickTestUrl + "?uid=" + user_id + "&gkptoken="
                    + AppUtils.getUserToken(AppPrefs.getUserInfo().user_id) + "&subject=" + subjectId;
        } else if (qType.equals("qt") || qType.equals("qtj")) {
            if (continueFlag) {
                requestUrl = UrlConstants.tikuPaperIntroUrl + "?uid=" + user_id
                        + "&gkptoken=" + AppUtils.getUserToken(AppPrefs.getUserInfo().user_id)
                        + "&paperid=" + paperId + "&subject=" + subjectId + "&nextpaper=1&break_count=0&pagesize=1000";
            } else {
                requestUrl = UrlConstants.tikuPaperIntroUrl + "?uid=" + user_id
                        + "&gkptoken=" + AppUtils.getUserToken(AppPrefs.getUserInfo().user_id)
                        + "&paperid=" + paperId + "&break_count=0&pagesize=1000";
            }
        }

        showLoading();
        RequestManager.getInstance().get(requestUrl, new ResponseCallback2() {
            @Override
            public void onSuccess(String str) {
                hideLoading();
                if (qType.equals("q5")
                        || qType.equals("qk")) {
                    // Kept so that the commit page created later by the adapter receives the raw
                    // response.
                    q5tring = str;
                }
                setLoading(false);
                if (qType.equals("qt") || qType.equals("qtj")) {
                    parsePaperResponse(str);
                } else {
                    parseQuestionResponse(str);
                }

                AppDatabaseHelper.getInstance().saveInterfaceCache(requestUrl, str);

            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                hideLoading();
                showLoadError();
                setLoading(false);
            }
        }).setTag(this);
    }

    /**
     * The formatted URL serves as both request address and cache key. Offline, the cached copy for
     * that exact URL is parsed instead. Online, the response is saved first and then parsed.
     */
    private void loadQuestionsByDate() {
        final String url = String.format(UrlConstants.tikuCollectQuestionsUrl, userInfo.user_id, subjectId, date);
        if (!AppUtils.isNetworkConnected()) {
            loadFromCache(url);
        } else {
            showLoading();
            RequestManager.getInstance().get(url, new ResponseCallback2() {
                @Override
                public void onSuccess(String str) {
                    hideLoading();
                    AppDatabaseHelper.getInstance().saveInterfaceCache(url, str);
                    parseQuestionResponse(str);
                }

                @Override
                public void onError(VolleyError volleyError) {
                    super.onError(volleyError);
                    hideLoading();
                    showLoadError();
                }
            }).setTag(this);
        }
    }

    /**
     * Sends the analysis request as a POST with the token in the parameter map. The date extra is
     * sent as parseid.
     */
    private void loadPaper() {


        String user_id = AppPrefs.getUserInfo().user_id;

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid", user_id);
        paramsMap.put("gkptoken", AppUtils.getUserToken(user_id));
        paramsMap.put("type", paperType);
        paramsMap.put("parseid", date);
        paramsMap.put("subject", subjectId);
        paramsMap.put("break_count", "0");
        paramsMap.put("pagesize", "10000");

        // 日志中不输出令牌
        String url = UrlConstants.tikuParseUrl + "?uid=" + user_id
                + "&gkptoken=***"
                + "&type=" + paperType
                + "&parseid=" + date + "&subject=" + subjectId + "&break_count=0&pagesize=1000";
        EventLogger.logError("test", url);
        showLoading();
        RequestManager.getInstance().post(UrlConstants.tikuParseUrl, paramsMap, new ResponseCallback2() {
            @Override
            public void onSuccess(String str) {
                hideLoading();
                setLoading(false);
                parsePaperResponse(str);
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                hideLoading();
                showLoadError();
                setLoading(false);
            }
        }).setTag(this);
    }

    /**
     * An empty or missing cache entry shows the reload layout instead of an empty pager.
     */
    private void loadFromCache(String url) {
        String response = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        if (!TextUtils.isEmpty(response)) {
            parseQuestionResponse(response);
        } else {
            // 无缓存，显示错误信息
            showLoadError();
        }
    }

    private void showLoadError() {
        viewPager.setVisibility(View.GONE);
        reloadingLayout.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        viewPager.setVisibility(View.VISIBLE);
        reloadingLayout.setVisibility(View.GONE);
    }

    /**
     * Parses a plain question list. A null model shows a toast and the error layout. An empty res
     * schedules the close message. For q5/qk, a non-empty result restarts the chronometer at zero
     * and saves the answers through Question5Dao.
     */
    private void parseQuestionResponse(String response) {
        showContent();
        ForecastQuestionInfoResponseModelNet model = RequestManager.getInstance().fromJson(response, ForecastQuestionInfoResponseModelNet.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            showLoadError();
        } else {
            if (AppUtils.isEmpty(model.res)) {
                messageHandler.sendEmptyMessageDelayed(400, 1000);
            } else {
                if (qType.equals("q5") || qType.equals("qk")) {
                    timerView.setBase(SystemClock.elapsedRealtime());
                    timerView.start();
                    Question5Dao.getInstance().saveAnswers(model.res);
                }
            }
            // Questions are appended, so pages keep the server order. For example, 10 results give
            // pager pages 0 to 9.
            if (!AppUtils.isEmpty(model.res)) {
                questionList.addAll(model.res);
                pagerAdapter.notifyDataSetChanged();
            }


            if (qType.equals("qj") || qType.equals("qtj")) {
                viewPager.setCurrentItem(startIndex);
            }
            // Shows the starting question over the list size. For example, startIndex 0 with 10
            // questions gives "1/10题".
            if (qType.equals("q5") || qType.equals("qk") || qType.equals("qs") || qType.equals("qj")) {
                updateProgressText(String.valueOf(startIndex + 1));
            }
        }
    }

    /**
     * Parses a paper response. paperId is replaced by the server's paper_id when present, so the
     * progress and question rows below are keyed by the paper actually returned.
     */
    private void parsePaperResponse(String response) {
        showContent();
        ForecastPaperResponseModelNet model = RequestManager.getInstance().fromJson(response, ForecastPaperResponseModelNet.class);
        if (model == null || model.res == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            showLoadError();
        } else {
            if (qType.equals("qp") && pareShowType == 1) {
                totalCount = model.res.total_num;
            } else {
                totalCount = model.res.total;
            }

            if (!TextUtils.isEmpty(model.res.paper_id)) {
                paperId = model.res.paper_id;
            }
            if ((qType.equals("qt") || qType.equals("qtj")
                    || (qType.equals("qp") && pareShowType == 1)) && !AppUtils.isEmpty(model.res.question)) {
                tmpQuestionList = AppUtils.buildQuestionTempList(model.res.question);
                // 判断是否存在该练习记录
                QuestionTUBean progressModel = QuestionProgressDao.getInstance().queryProgress(paperId);
                // Only the first time a paper is seen is a progress row with zero cost created and
                // its questions stored. Existing progress is left untouched.
                if (progressModel == null) {
                    // 存入数据库
                    QuestionProgressDao.getInstance().insertProgress(paperId, 0L);
                    QuestionDao.getInstance().saveQuestionList(paperId, model.res.question);
                }
            }
            // For qt, the chronometer base is moved back by the stored seconds. For example,
            // cost_time 90 sets the base 90000 ms before now, so the clock resumes at 01:30.
            if (qType.equals("qt")) {
                QuestionTUBean progressModel = QuestionProgressDao.getInstance().queryProgress(paperId);
                if (progressModel != null && progressModel.cost_time > 0) {
                    timerView.setBase(SystemClock.elapsedRealtime() - progressModel.cost_time * 1000);
                    timerView.start();
                } else {
                    timerView.setBase(SystemClock.elapsedRealtime());
                    timerView.start();
                }
            }

            if (!AppUtils.isEmpty(model.res.question)) {
                // Inserted at index 0, ahead of anything already in the list.
                questionList.addAll(0, model.res.question);
                pagerAdapter.notifyDataSetChanged();
            }

            if (qType.equals("qj")) {
                viewPager.setCurrentItem(startIndex);
            } else if (qType.equals("qtj")) {
                viewPager.setCurrentItem(startIndex);
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 150 ms delay lets the page at startIndex be created and register
                        // itself in pageDataMap. If it is still missing, the child selection is
                        // skipped.
                        QuestionViewPagerInitData pageData = getPageDataMap().get(String.valueOf(startIndex));
                        if (pageData != null) {
                            pageData.setChildSeledtedIndex(startChildIndex);
                        }
                    }
                }, 150);
            } else if (qType.equals("qt")) {
                // Resume logic for qt. With finished parent p and finished child c: if c is below
                // the parent's child count minus one, the pager stays on p and selects child c +
                // 1. Otherwise it moves to p + 1. For example, p=2 with 3 children and c=0 opens
                // page 2 at child 1, while c=2 opens page 3. A negative p leaves the first page
                // selected.
                QuestionTUBean progressModel = QuestionProgressDao.getInstance().queryProgress(paperId);
                int index = progressModel.finished_parent_index;
                final int childIndex = progressModel.finished_child_index;
                if (index >= 0) {
                    QuestionTempBean currentTempModel = tmpQuestionList.get(index);
                    if (childIndex >= 0 && childIndex < (currentTempModel.parent_child_count - 1)) {
                        // 在后一个子节点
                        viewPager.setCurrentItem(index);
                        final int fIndex = index;
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                QuestionViewPagerInitData pageData = getPageDataMap().get(String.valueOf(fIndex));
                                if (pageData != null) {
                                    pageData.setChildSeledtedIndex(childIndex + 1);
                                }
                            }
                        }, 150);
                    } else {
                        // 在后一个父节点
                        viewPager.setCurrentItem(index + 1);
                    }
                }
            }
            if (qType.equals("qp")) {
                // For qp the counter reflects the pager's current item after the load, for example
                // "1/20题".
                updateProgressText(String.valueOf(viewPager.getCurrentItem() + 1));
            }

        }
    }

    /**
     * 存储ViewPager的数据
     */
    public static void putPageData(String position, QuestionViewPagerInitData data) {
        // Removing before putting moves a re-stored key to the end of the LinkedHashMap's
        // insertion order. A plain put would keep its original position.
        if (getPageDataMap().keySet().contains(position)) {
            getPageDataMap().remove(position);
        }
        getPageDataMap().put(position, data);
    }

    /**
     * Lazily created, so callers never get null even before the first put or after onDestroy
     * clears it.
     */
    public static LinkedHashMap<String, QuestionViewPagerInitData> getPageDataMap() {
        if (pageDataMap == null) {
            pageDataMap = new LinkedHashMap<>();
        }
        return pageDataMap;
    }

    public static ArrayList<QuestionCommitInitData> getCommitDataList() {
        if (commitDataList == null) {
            commitDataList = new ArrayList<>();
        }
        return commitDataList;
    }

    /**
     * The position argument is not used. The list keeps only the most recently stored commit data.
     */
    public static void putCommitData(String position, QuestionCommitInitData data) {
        getCommitDataList().clear();
        getCommitDataList().add(data);
    }

    /**
     * Builds a ViewQuestionCommit for the position equal to the question count and a
     * ViewQuestionTample for every other position. Every view is wired back to this activity's
     * listeners.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        List<ForecastQuestionInfoModelNet> questions;

        public QuestionPagerAdapter(List<ForecastQuestionInfoModelNet> questions) {
            this.questions = questions;
        }

        @Override
        public int getCount() {
            if (qType.equals("qj")
                    || qType.equals("qs") || qType.equals("qtj") || qType.equals("qp")) {
                if (questions == null) {
                    return 0;
                } else {
                    return questions.size();
                }
            } else {
                if (questions.size() <= 0 || questions == null) {
                    return 0;
                } else {
                    return questions.size() + 1;
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View child = null;
            // Reached only in modes whose count includes the extra page. It receives the
            // identifiers and raw response needed to submit.
            if (position == questions.size()) {
                //最后一页，添加提交页面
                ViewQuestionCommit viewQuestionCommit = new ViewQuestionCommit(ForecastTestPointQuestionActivity2.this);
                child = viewQuestionCommit;
                viewQuestionCommit.setType(qType);
                viewQuestionCommit.setSubjectId(subjectId);
                viewQuestionCommit.setKId(kpId);
                viewQuestionCommit.setPaperId(paperId);
                viewQuestionCommit.setIndex(String.valueOf(position));
                viewQuestionCommit.setQ5tring(q5tring);
                viewQuestionCommit.setOnQuestionReviewListener(ForecastTestPointQuestionActivity2.this);
                viewQuestionCommit.setOnQuestionCommitListener(ForecastTestPointQuestionActivity2.this);
            } else {
                ViewQuestionTample tample = new ViewQuestionTample(ForecastTestPointQuestionActivity2.this);
                tample.setOnQuestionOptListener(ForecastTestPointQuestionActivity2.this);
                tample.setOnQuestionSeeListener(ForecastTestPointQuestionActivity2.this);
                tample.setOnQuestionChildOptListener(ForecastTestPointQuestionActivity2.this);
                tample.setPareShowType(pareShowType);
                tample.setQType(qType);
                tample.setPaperId(paperId);
                tample.setIndex(String.valueOf(position));

                // The temp bean is looked up only when the temp list exists and covers this
                // position; otherwise the page gets null.
                QuestionTempBean old = null;
                if (tmpQuestionList != null && position >= 0 && position < tmpQuestionList.size()) {
                    old = tmpQuestionList.get(position);
                }
                if (position >= 0 && position < questions.size()) {
                    tample.setData(questions.get(position), totalCount, old);
                }
                child = tample;
            }
            ((ViewPager) container).addView(child);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * Keeps the header in step with the selected page. For review modes it also watches scroll
     * offsets to detect attempts to swipe past either end.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        List<Double> recentOffsets = new ArrayList<>();
        boolean allZero = false;

        @Override
        public void onPageSelected(int position) {

            currentIndex = position;
            if (qType.equals("qs")
                    || qType.equals("qj") || qType.equals("qk") || qType.equals("q5")
                    || qType.equals("qp")) {
                // On the commit page the counter is hidden. Otherwise it shows position + 1,
                // except for qp with pareShowType 1.
                if (position == questionList.size()) {
                    progressText.setVisibility(View.INVISIBLE);
                } else if (!qType.equals("qp") || pareShowType != 1) {
                    updateProgressText(String.valueOf(position + 1));
                    progressText.setVisibility(View.VISIBLE);
                }
            }
            if (qType.equals("qs") || qType.equals("qj") || qType.equals("qk")
                    || qType.equals("q5") || qType.equals("qt")
                    || qType.equals("qtj") || qType.equals("qp")) {
                // The report/share icon is hidden on the commit page. For qt it is never made
                // visible here.
                if (position == questionList.size()) {
                    //提交
                    menuRightView.setVisibility(View.GONE);
                } else if(!qType.equals("qt")){
                    menuRightView.setVisibility(View.VISIBLE);
                }
            }
            if ((qType.equals("qk") || qType.equals("q5")
                    || qType.equals("qt")) && position == questionList.size()) {
                List<QuestionCommitInitData> cData = getCommitDataList();
                QuestionCommitInitData commonCD = cData.get(0);
                commonCD.initQuestionData(position);
            }
            // Review modes always hide the title and timer. Other modes show the submit title on
            // the commit page and the title with timer elsewhere.
            if (qType.equals("qj") || qType.equals("qtj") ||
                    qType.equals("qp") || qType.equals("qs")) {
                //隐藏标题和计时
                updateTitleVisibility(0);
            } else if (position == questionList.size()) {
                //提交页标题
                updateTitleVisibility(2);
            } else {
                //显示标题和计时
                updateTitleVisibility(1);
            }
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // For qj/qtj, only the last three offsets are kept. Three consecutive zeros while on
            // the first or last page mean a drag that cannot move further. On the last page this
            // shows the "end of analysis" toast, rate-limited by shouldShowAnalysisHint. Until
            // three offsets exist, the index lookups throw and the catch below absorbs it.
            try {
                if ((!TextUtils.isEmpty(qType)) && (qType.equals("qj") || qType.equals("qtj"))) {
                    if (AppUtils.isEmpty(questionList) || viewPager == null) return;
                    recentOffsets.add((double) positionOffset);
                    // Reaching four entries drops the oldest, leaving the three most recent.
                    if (recentOffsets.size() == 4) {
                        recentOffsets.remove(0);
                    }
                    if (recentOffsets.get(0) == 0 && recentOffsets.get(1) == 0 && recentOffsets.get(2) == 0) {
                        allZero = true;
                    } else {
                        allZero = false;
                    }

                    if (allZero && viewPager.getCurrentItem() == 0) {
                        recentOffsets.clear();
                    } else if (allZero && viewPager.getCurrentItem() == questionList.size() - 1) {
                        recentOffsets.clear();
                        if (shouldShowAnalysisHint()) {
                            CommonUtils.showShortToast("已到最后一题解析");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * ViewPager操作的接口
     */

    // 作答选项
    @Override
    public void onQuestionOpt(String q5String, String answer, String type, boolean isForward) {
        // Moves to the next page only when the page asks to advance after an answer.
        if (isForward) viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    // 回顾跳转
    @Override
    public void onQuestionReview(int parentIndex, final int childIndex, int page) {
        EventLogger.logError("test", "onQuestionReview");
        // (0, 0, page >= 0) is treated as a plain page jump. Any other pair moves to the parent
        // page and, after 500 ms, selects the child once the page has registered itself.
        if (parentIndex == 0 && childIndex == 0 && page >= 0) {
            viewPager.setCurrentItem(page);
        } else {
            viewPager.setCurrentItem(parentIndex);

            final int fParentIndex = parentIndex;
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    QuestionViewPagerInitData pageData = getPageDataMap().get(String.valueOf(fParentIndex));
                    if (pageData != null) {
                        pageData.setChildSeledtedIndex(childIndex);
                    }
                }
            }, 500);
        }

    }

    // 练习已提交，停止计时
    @Override
    public void onQuestionCommit() {
        // The displayed time is read before stopping, so elapsedSeconds matches what the user saw.
        if (timerView != null) {
            elapsedSeconds = chronometerToSeconds(timerView);
            timerView.stop();
        }
    }

    // 子结点查看通知
    // 设置最后查看的位置
    @Override
    public void onQuestionSee(int index) {
        // Records which child of the current parent was last viewed, only when the index is below
        // the parent's child count.
        if (AppUtils.isEmpty(tmpQuestionList) || currentIndex < 0 || currentIndex >= tmpQuestionList.size())
            return;
        QuestionTempBean old = tmpQuestionList.get(currentIndex);
        if(old!=null&&old.parent_child_count>index){
            old.parent_child_see = index;
            tmpQuestionList.set(currentIndex, old);
            EventLogger.logError("test", "设置孩子结点查看的位置！！");
        }

    }

    // 子结点作答通知
    @Override
    public void onQuestionChildOpt(String ids, String last, String current, boolean move) {
        if (move) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }


    /**
     * Static and shared: written on commit and in onDestroy, and saved as the paper's cost time on
     * back press.
     */
    public static int elapsedSeconds;

    /**
     * Parses the chronometer's displayed text. A 7-character H:MM:SS string such as "1:02:03"
     * gives 3723. A 5-character MM:SS string such as "01:30" gives 90. Any other length, for
     * example "10:00:00", returns 0.
     */
    public static int chronometerToSeconds(Chronometer argChronometer) {
        int seconds = 0;
        String text = argChronometer.getText().toString();
        if (text.length() == 7) {//HH:MM:SS
            String[] a = text.split(":");
            seconds = Integer.parseInt(a[0]) * 3600 + Integer.parseInt(a[1]) * 60 + Integer.parseInt(a[2]);
        } else if (text.length() == 5) {//MM:SS
            String[] a = text.split(":");
            seconds = Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]);
        }
        return seconds;
    }

    /**
     * 顶部进度显示
     */

    private void updateProgressText(String questionNumber) {
        // Formats as number/total plus "题", using the current list size. Nothing is shown while
        // the list is empty.
        if (!AppUtils.isEmpty(questionList)) {
            progressText.setText(questionNumber + "/" + questionList.size() + "题");
        }
    }

    /**
     * 控制title是否显示
     */
    private void updateTitleVisibility(int type){
        // 0 hides all three views, 1 shows the title and timer, and 2 shows only the submit title.
        // Other values change nothing.
        switch (type){
            case 0:{
                //隐藏标题和计时
                title1View.setVisibility(View.GONE);
                timerView.setVisibility(View.GONE);
                title3View.setVisibility(View.GONE);
                break;
            }
            case 1:{
                //显示标题和计时
                title1View.setVisibility(View.VISIBLE);
                timerView.setVisibility(View.VISIBLE);
                title3View.setVisibility(View.GONE);
                break;
            }
            case 2:{
                //提交页标题
                title1View.setVisibility(View.GONE);
                timerView.setVisibility(View.GONE);
                title3View.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 限制提示显示的频率
     */
    private long lastClickTime = 0;

    /**
     * The first call always returns true and records the time. Later calls return true only if at
     * least Config.timeoutMillis has passed since the previous call. Every call resets the
     * timestamp, so repeated swipes inside the window keep the hint suppressed.
     */
    private boolean shouldShowAnalysisHint() {
        long curTime = System.currentTimeMillis();

        boolean shouldShow = true;
        if (lastClickTime == 0) {
            lastClickTime = curTime;
        } else {
            if (curTime - lastClickTime < Config.timeoutMillis) {
                shouldShow = false;
            } else {
                shouldShow = true;
            }
            lastClickTime = curTime;
        }
        return shouldShow;
    }

    private LoadingDialog loadingDialog;

    private void showLoading() {
        // One dialog is reused. If it is already showing, nothing happens, so overlapping requests
        // do not stack dialogs. The Integer.MAX_VALUE timeout means it stays until hideLoading
        // dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        } else if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.showWithTimeout(Integer.MAX_VALUE);
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // For qt, the elapsed time is read from the chronometer text and stored as the paper's
        // cost time. parsePaperResponse restores the clock from this value on the next open.
        if (qType.equals("qt")) {
            elapsedSeconds = chronometerToSeconds(timerView);
            timerView.stop();

            QuestionProgressDao.getInstance().updateCostTime(paperId, elapsedSeconds);
        }

        // The static collections outlive this instance, so they are emptied to keep old pages out
        // of the next session.
        if (pageDataMap != null) {
            pageDataMap.clear();
        }

        if (commitDataList != null) {
            commitDataList.clear();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(). For the qp list with pareShowType 1, it deletes the questions
        // and progress rows that parsePaperResponse inserted for this paper.
        if (qType.equals("qp") && pareShowType == 1) {
            //删除数据
            QuestionDao.getInstance().deleteByPaperId(paperId);
            QuestionProgressDao.getInstance().deleteByPaperId(paperId);
        }
    }

    @Override
    public void onBackPressed() {
        // For qt, a confirmation dialog is shown. Both buttons store elapsedSeconds as the paper's
        // cost time, but only confirm actually leaves the screen.
        if (qType.equals("qt")) {
            LoadingDialog dialog = new LoadingDialog(this, 0);
            dialog.setMessage("退出练习？").setCancelText("取消").setConfirmText("确定").setCancelListener(new LoadingDialog.ConfirmDialogListener() {
                @Override
                public void onClick(LoadingDialog dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    QuestionProgressDao.getInstance().updateCostTime(paperId, elapsedSeconds);
                }
            }).setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                @Override
                public void onClick(LoadingDialog dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    QuestionProgressDao.getInstance().updateCostTime(paperId, elapsedSeconds);
                    ForecastTestPointQuestionActivity2.super.onBackPressed();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }
}
