/*
 * Shows the final answer-sheet page of a question set and submits its results. The host activity
 * gets this view through setIndex and calls initQuestionData, which loads the questions on the
 * message queue, fills the report grid and shows how many are unanswered. Tapping commit first
 * notifies the commit listener, then posts the user, token, type code, elapsed seconds, ids,
 * pipe-joined question ids, correct/wrong flags, answers and a one-decimal correct rate. A
 * response containing "成功" opens QuestionResultActivity with the questions and finishes the host,
 * which must be ForecastTestPointQuestionActivity2. setType must be called before loading or
 * committing, since both call type.equals.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.activity.QuestionResultActivity;
import com.jalsaza.universitypie.cache.Question5Dao;
import com.jalsaza.universitypie.cache.QuestionDao;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionCommitListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionReviewListener;
import com.jalsaza.universitypie.model.MyInterface.QuestionCommitInitData;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViewQuestionCommit extends LinearLayout implements View.OnClickListener, QuestionCommitInitData {
    private TextView notDoneLabel;
    private List<Question5Bean> questions;
    private String q5String;
    /**
     * These ids default to "0" and their setters ignore empty values, so the request always
     * carries something for subject, kid and pid.
     */
    private String subjectId = "0";
    private String kId = "0";
    private String paperId = "0";

    public void setSubjectId(String subjectId) {
        if (!TextUtils.isEmpty(subjectId)) {
            this.subjectId = subjectId;
        }
    }

    public void setKId(String kId) {
        if (!TextUtils.isEmpty(kId)) {
            this.kId = kId;
        }
    }

    public void setPaperId(String pId) {
        if (!TextUtils.isEmpty(pId)) {
            this.paperId = pId;
        }
    }

    /**
     * Registers this view with the activity under the given position string, which is how
     * initQuestionData gets called.
     */
    public void setIndex(String position) {
        ForecastTestPointQuestionActivity2.putCommitData(position, this);
    }

    public void setQ5tring(String q5String) {
        this.q5String = q5String;
    }

    public ViewQuestionCommit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewQuestionCommit(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_question_commit, this);
        reportGridView = (MyReportGridView2) findViewById(R.id.myReportGridView2);
        notDoneLabel = (TextView) findViewById(R.id.tvNotDoLabel);
        commitButton = (TextView) findViewById(R.id.tvCommitAnswer);
        bindListeners();
    }

    private void bindListeners() {
        commitButton.setOnClickListener(this);
    }

    private MyReportGridView2 reportGridView;
    private String type;
    private TextView commitButton;

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Type "qt" reads the paper's questions by paperId; every other type reads all stored answers
     * from Question5Dao. An empty result leaves the grid and label untouched. For example, 10
     * questions with 3 unanswered show "你还有3道题未完成,确定提交吗？".
     */
    protected void loadQuestions() {
        if (type.equals("qt")) {
            questions = QuestionDao.getInstance().queryQuestions(paperId);
        } else {
            questions = Question5Dao.getInstance().getAllAnswers();
        }
        if (!AppUtils.isEmpty(questions)) {
            reportGridView.setData(questions, "");
            int notDoCount = 0;
            if (questions != null) {
                for (Question5Bean question5dto : questions) {
                    if (!AppUtils.isQuestionAnswered(question5dto)) {
                        ++notDoCount;
                    }
                }
            }
            if (notDoCount > 0) {
                notDoneLabel.setText("你还有"+notDoCount + "道题未完成,确定提交吗？");
            } else {
                notDoneLabel.setText("恭喜你完成本次练习");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The commit listener runs before the request is built, so it sees the state before
            // the submit.
            case R.id.tvCommitAnswer:
                if(commitListener!=null){
                    commitListener.onQuestionCommit();
                }
                commitAnswers();
                break;
            default:
                break;
        }
    }

    /**
     * 提交题目
     */
    private void commitAnswers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", AppPrefs.getUserInfo().user_id);
        params.put("gkptoken", AppUtils.getUserToken(AppPrefs.getUserInfo().user_id));
        // Maps qk to 2, q5 to 0 and qt to 1; any other type sends no "type" parameter.
        if (type.equals("qk")) {
            params.put("type", String.valueOf(2));
        } else if (type.equals("q5")) {
            params.put("type", String.valueOf(0));
        } else if (type.equals("qt")) {
            params.put("type", String.valueOf(1));
        }
        // Elapsed time comes from the activity's static counter, so it is whatever that counter
        // holds at the moment of the tap.
        params.put("sec", String.valueOf(ForecastTestPointQuestionActivity2.elapsedSeconds));
        params.put("subject", subjectId);
        params.put("kid", kId);
        params.put("pid", paperId);
        params.put("true_rate", getTrueTate());
        params.put("result", getResult());
        params.put("qid", getIds());
        params.put("answer", getAnswers());
        // The dialog is shown before posting and hidden in both callbacks.
        showProgress();
        RequestManager.getInstance().post(UrlConstants.tikuPushResultUrl, params,
                new ResponseCallback2() {
                    @Override
                    public void onSuccess(String jsonStr) {
                         hideProgress();
                        StringResResponseModel resResponseModel = RequestManager.getInstance().fromJson(jsonStr, StringResResponseModel.class);
                        // Success is recognized only when the message contains "成功". Any other
                        // message is toasted, and an unparsable response is dropped silently.
                        if (resResponseModel != null && !TextUtils.isEmpty(resResponseModel.res) && resResponseModel.res.contains("成功")) {
                            CommonUtils.showShortToast(resResponseModel.res);
                            getContext().startActivity(new Intent(getContext(),QuestionResultActivity.class).putParcelableArrayListExtra("result", (ArrayList<? extends Parcelable>) questions).putExtra("q5tring", q5String).putExtra("q5CommitTime", ForecastTestPointQuestionActivity2.elapsedSeconds).putExtra("qType", type)
                                    .putExtra("paperid", paperId).putExtra("subjectId",subjectId).putExtra("kid",kId));
                            ((ForecastTestPointQuestionActivity2) getContext()).finish();
                        } else  if(resResponseModel!=null ){
                            CommonUtils.showShortToast(resResponseModel.res);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The superclass callback handles the error itself; this override only
                        // adds hiding the dialog.
                        super.onError(error);
                        hideProgress();
                    }
                });
    }

    /**
     * 获取正确率
     */
    private String getTrueTate() {
        // With no questions the rate is sent as "00.0".
        if (AppUtils.isEmpty(questions)) {
            return "00.0";
        }
        // Null entries are skipped when counting correct answers but still count in
        // questions.size().
        double num = 0;
        for (Question5Bean question5dto : questions) {
            if (question5dto != null) {

                if (AppUtils.isQuestionCorrect(question5dto)) {
                    ++num;
                }
            }
        }
        EventLogger.logError("test", "getTrueTate total==>" + num);
        double rate = num / (double) questions.size();
        // The rate is rounded to one decimal with US symbols and reparsed, so 2 correct out of 3
        // gives 0.666…, formats as ".7" and is sent as "0.7".
        DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
        return String.valueOf(Double.parseDouble(df.format(rate)));
    }

    /**
     * 获取所有试题id
     */
    private String getIds() {
        // Ids are joined with "|" in list order, e.g. 11, 12 and 13 give "11|12|13"; the leading
        // separator added by the loop is stripped.
        if (questions == null) {
            return "";
        }
        String ids = "";
        for (Question5Bean question5dto : questions) {
            ids += "|" + question5dto.question_id;
        }
        if (ids.endsWith("|")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (ids.startsWith("|")) {
            ids = ids.substring(1, ids.length());
        }
        EventLogger.logError("test", "getIds==>" + ids);
        return ids;
    }

    /**
     * 获取所有试题结果 1正确，2错误
     */
    private String getResult() {
        // One flag per question in list order, 1 for correct and 2 for wrong, e.g. "1|2|1". The
        // order matches getIds, so position links a flag to its id.
        if (questions == null) {
            return "";
        }
        String resultString = "";
        for (Question5Bean question5dto : questions) {
            if (AppUtils.isQuestionCorrect(question5dto)) {
                resultString += "|1";
            } else {
                resultString += "|2";
            }
        }
        if (resultString.endsWith("|")) {
            resultString = resultString.substring(0, resultString.length() - 1);
        }
        if (resultString.startsWith("|")) {
            resultString = resultString.substring(1, resultString.length());
        }
        EventLogger.logError("test", "getResult==>" + resultString);
        return resultString;
    }

    /**
     * 获取所有答案
     */
    private String getAnswers() {
        // An unanswered question contributes a single space, so answers "A", none and "B" give "A|
        // |B" and the slots stay aligned with the ids.
        if (questions == null) {
            return "";
        }
        String res = "";
        for (Question5Bean question5dto : questions) {
            if (TextUtils.isEmpty(question5dto.answer_my)) {
                res += "| ";
            } else {
                res += "|" + question5dto.answer_my;
            }
        }
        if (res.endsWith("|")) {
            res = res.substring(0, res.length() - 1);
        }
        if (res.startsWith("|")) {
            res = res.substring(1, res.length());
        }
        EventLogger.logError("test", "getAnswers==>" + res);
        return res;
    }

    public void setOnQuestionReviewListener(OnQuestionReviewListener onQuestionReviewListener) {
        reportGridView.setOnQuestionReviewListener(onQuestionReviewListener);
    }

    /**
     * Loading is deferred to the view's message queue; currentSchedule is not used.
     */
    @Override
    public void initQuestionData(int currentSchedule) {
        post(new Runnable() {
            @Override
            public void run() {
                loadQuestions();
            }
        });
    }
    private OnQuestionCommitListener commitListener;

    public void setOnQuestionCommitListener(OnQuestionCommitListener qcommitListener) {
        this.commitListener = qcommitListener;
    }
    private com.jalsaza.universitypie.widget.dialog.LoadingDialog progressDialog;

    /**
     * Creates the dialog once and reuses it. A second call while it is showing returns without
     * stacking another. The Integer.MAX_VALUE timeout keeps it up until hideProgress.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new com.jalsaza.universitypie.widget.dialog.LoadingDialog(getContext());
        } else {
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.showWithTimeout(Integer.MAX_VALUE);
    }

    /**
     * If nothing was ever shown this does nothing.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
