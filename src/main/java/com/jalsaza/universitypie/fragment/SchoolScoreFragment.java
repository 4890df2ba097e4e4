/*
 * Shows a school's admission scores to a logged-in user who has saved a gaokao score: a
 * predicted-admission panel, the yearly score lines and the per-major averages. The host supplies
 * the school id through onDataLoaded, and that call (or a login event) runs initView. initView
 * either shows a tip with a login or score-entry action, or calls loadScoreData. loadScoreData
 * sends the school id and the selected batch and year to the API, and its callback hands each part
 * of the response to a bind method. The two pickers share one dialog and reload the data with new
 * filters, and a successful payment event unlocks the per-major list.
 */
package com.jalsaza.universitypie.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.PayChooseActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.interfaceModel.FilterModel;
import com.jalsaza.universitypie.model.interfaceModel.SchoolDetailScoreModel;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.RoundProgressBar;
import com.jalsaza.universitypie.widget.dialog.BatchPickerDialog;
import com.jalsaza.universitypie.widget.dialog.ScoreInputDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 高校分数
 */
public class SchoolScoreFragment extends BaseSchoolFragment implements View.OnClickListener{

    /**
     * Root of the inflated layout; it stays null until createContentView runs, and initView does
     * nothing while it is null.
     */
    private View contentView;

    private ScrollView scrollView;

    private View tipLayout;
    private TextView tipText;
    private TextView tipButton;

    private View mainLayout;
    private RoundProgressBar scoreProgress;
    private TextView acceptanceText;
    private TextView admissionRateText;
    private View predictionBar;
    private View myScoreBar;
    private TextView predictionScoreText;
    private TextView myScoreText;
    private LinearLayout scorePointsLayout;
    private LinearLayout averageScoreLayout;
    private View buyLockLayout;
    private TextView buyAverageScoreText;

    private TextView recordPointsText;
    private TextView averageScoreText;

    private ImageView recordPointsArrow;
    private ImageView averageScoreArrow;

    /**
     * One dialog instance serves both the batch picker and the year picker; each open replaces its
     * items, its selection and its listeners.
     */
    private BatchPickerDialog filterDialog;
    private  String uniId;
    /**
     * Sent as the isshow request parameter, "1" when true and "0" otherwise.
     */
    private  boolean showFlag;
    /**
     * The user's saved gaokao score, read from AppPrefs each time initView runs.
     */
    private String gaokaoScore;
    /**
     * Index into yearFilters rather than a year value; 0 means no year parameter is sent.
     */
    private int selectedYear;
    /**
     * Index into batchFilters; 0 means no batch_code parameter is sent.
     */
    private int selectedBatch;
    /**
     * The last major-score list from the server, kept so a payment event can redraw it unlocked
     * without a new request.
     */
    public List<SchoolDetailScoreModel.MajorScore> majorScores;
    /**
     * Pairs of a display label and a numeric filter value, filled only from the first response
     * that carries a year menu.
     */
    private List<Pair<String,Integer>> yearFilters = new ArrayList<>();
    private List<Pair<String,Integer>> batchFilters = new ArrayList<>();


    /**
     * Hands back the scroll container found inside the layout rather than the inflated root.
     */
    @Override
    public View getView() {
        return scrollView;
    }

    /**
     * Stores the school id and show flag before initView, because initView and loadScoreData read
     * both fields.
     */
    @Override
    public void onDataLoaded(String uniId,boolean show_flag) {
        this.uniId = uniId;
        this.showFlag = show_flag;
        initView();
    }

    @Override
    public View createContentView() {

        // Registering here lets both onEvent methods receive posts from EventBus, which dispatches
        // by parameter type.
        EventBus.getDefault().register(this);
        contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_school_detail_score, null);

        //find view
        scrollView = (ScrollView) contentView.findViewById(R.id.scrollview);
        tipLayout = contentView.findViewById(R.id.layout_tip);
        mainLayout = contentView.findViewById(R.id.layout_main);
        tipText = (TextView) contentView.findViewById(R.id.tv_tip);
        tipButton = (TextView) contentView.findViewById(R.id.tv_tip_button);

        //luqu
        scoreProgress = (RoundProgressBar) contentView.findViewById(R.id.roundProgressBar);
        acceptanceText = (TextView) contentView.findViewById(R.id.tv_acceptance_probability);
        admissionRateText = (TextView) contentView.findViewById(R.id.tv_luqugailv);
        predictionBar = contentView.findViewById(R.id.progress_prediction_score);
        myScoreBar = contentView.findViewById(R.id.progress_my_score);
        predictionScoreText = (TextView) contentView.findViewById(R.id.tv_prediction_score);
        myScoreText = (TextView) contentView.findViewById(R.id.tv_my_score);

        scorePointsLayout = (LinearLayout) contentView.findViewById(R.id.layout_scord_points);
        averageScoreLayout = (LinearLayout) contentView.findViewById(R.id.layout_average_score);
        buyLockLayout = contentView.findViewById(R.id.layout_buy_lock);
        buyAverageScoreText = (TextView) contentView.findViewById(R.id.tv_buy_average_score);

        recordPointsText = (TextView) contentView.findViewById(R.id.tv_record_points);
        averageScoreText = (TextView) contentView.findViewById(R.id.tv_average_score);
        recordPointsArrow = (ImageView) contentView.findViewById(R.id.iv_record_points);
        averageScoreArrow = (ImageView) contentView.findViewById(R.id.iv_average_score);

        //set listener
        buyAverageScoreText.setOnClickListener(this);
        recordPointsText.setOnClickListener(this);
        averageScoreText.setOnClickListener(this);
        recordPointsArrow.setOnClickListener(this);
        averageScoreArrow.setOnClickListener(this);

        return contentView;
    }


    /**
     * A "finishLogin" post reruns initView, so the login tip is replaced by the score check or by
     * the data without reopening the screen.
     */
    public void onEvent(String key){
        if ("finishLogin".equals(key)){
            initView();
        }
    }
    @Override
    public void initView() {
        // Returns quietly if the views or the school id are not ready yet; the other caller
        // supplies the missing part and calls again.
        if(contentView == null || TextUtils.isEmpty(uniId))
            return;
        // Logged-out branch: hide the data, show the tip, and make its button open the login
        // screen.
        if(!AppUtils.isUserLoggedIn()){
            this.tipLayout.setVisibility(View.VISIBLE);
            this.mainLayout.setVisibility(View.GONE);
            tipText.setText("您还没有登录，请先登录再查看数据");
            tipButton.setText("登录");
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserLoginActivity.start(getActivity());
                }
            });
            return;
        }
        // The score is stored under a key that adds the user id to the prefix, so each account on
        // the device keeps its own score.
        gaokaoScore = AppPrefs.getString("gaokao_score"+AppPrefs.getUserInfo().user_id);
        if(TextUtils.isEmpty(gaokaoScore)){
            this.tipLayout.setVisibility(View.VISIBLE);
            this.mainLayout.setVisibility(View.GONE);
            tipText.setText("您还填写高考分数，请先完善数据");
            tipButton.setText("填写高考分数");
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the score dialog pre-filled with the current (empty) score; confirming
                    // saves it and tries the view again.
                    new ScoreInputDialog(activity).setOnConfirmListener(new ScoreInputDialog.OnScoreConfirmListener() {
                        @Override
                        public void onConfirm(String score) {
                            AppPrefs.setString("gaokao_score"+AppPrefs.getUserInfo().user_id,score);
                            // Tells other subscribers that the score changed; initView then finds
                            // the saved value and goes on to load data.
                            EventBus.getDefault().post("score_change");
                            initView();
                        }
                    }).setDefaultScore(gaokaoScore).show();
                }
            });
            return;
        }

        // Both checks passed, so the tip is hidden before the request is sent.
        this.tipLayout.setVisibility(View.GONE);
        this.mainLayout.setVisibility(View.VISIBLE);
        loadScoreData();

    }

    /**
     * Fills the prediction panel: two bars scaled against the maximum score, then the first
     * probability entry. A null value changes nothing.
     */
    private void bindLuquScore(SchoolDetailScoreModel.Luqu luqu){
        if(luqu!=null){
            predictionScoreText.setText(luqu.forecast_score);
            myScoreText.setText(luqu.own_score);
            // Bar heights change only when all three scores are present; otherwise the bars keep
            // their previous size.
            if(!TextUtils.isEmpty(luqu.forecast_score)
                    && !TextUtils.isEmpty(luqu.own_score)
                    && !TextUtils.isEmpty(luqu.max_score)){
                float s1 = Float.parseFloat(luqu.forecast_score);
                float s2 = Float.parseFloat(luqu.own_score);
                float s3 = Float.parseFloat(luqu.max_score);
                // A maximum of 0 would divide by zero, so 750 is used in its place.
                if(s3 == 0)
                    s3 = 750;
                // Each bar is h times its score over the maximum; a forecast of 600 out of 750
                // gives a bar 80% of h tall.
                int h = AppUtils.dpToPx(80);
                ((RelativeLayout.LayoutParams)predictionBar.getLayoutParams()).height = (int) (h*s1/s3);
                predictionBar.requestLayout();

                ((RelativeLayout.LayoutParams)myScoreBar.getLayoutParams()).height = (int) (h*s2/s3);
                myScoreBar.requestLayout();
            }
            // Only the first entry of the probability list is shown; a null or empty list, or a
            // null first entry, leaves the text and the ring unchanged.
            if(luqu.probably == null || luqu.probably.size()<=0 || luqu.probably.get(0) == null)
                return;
            String symbol = TextUtils.isEmpty(luqu.probably.get(0).symbol)?"":luqu.probably.get(0).symbol;
            acceptanceText.setText(symbol+luqu.probably.get(0).message);
            scoreProgress.setProgress(luqu.probably.get(0).num);
            admissionRateText.setText(luqu.probably.get(0).batch_name);
        }
    }

    /**
     * Rebuilds the yearly score table, one 50dp row per entry, in list order; a null list leaves
     * the old rows.
     */
    private void bindUniversityScores(List<SchoolDetailScoreModel.UniversityScore> scores){
        if(scores!=null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
            LinearLayout.LayoutParams horLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
            scorePointsLayout.removeAllViews();
            for(int i=0;i<scores.size();i++){
                // Empty or "0" fields are replaced with "-" inside the model objects themselves,
                // so the list keeps the placeholders; the low field is shown as given.
                if(TextUtils.isEmpty(scores.get(i).average) || "0".equals(scores.get(i).average)) {
                    scores.get(i).average = "-";
                }
                if(TextUtils.isEmpty(scores.get(i).rank_average)|| "0".equals(scores.get(i).rank_average)) {
                    scores.get(i).rank_average = "-";
                }
                if(TextUtils.isEmpty(scores.get(i).enrollment)|| "0".equals(scores.get(i).enrollment)) {
                    scores.get(i).enrollment = "-";
                }
                if(TextUtils.isEmpty(scores.get(i).province_score)|| "0".equals(scores.get(i).province_score)) {
                    scores.get(i).province_score = "-";
                }

                // The average column shows "average/rank_average", for example "612/3500" or
                // "-/-".
                View item = inflater.inflate(R.layout.item_scored_points, null);
                ((TextView)item.findViewById(R.id.tv_year)).setText(scores.get(i).year);
                ((TextView)item.findViewById(R.id.tv_averge)).setText(scores.get(i).average+"/"+scores.get(i).rank_average);
                ((TextView)item.findViewById(R.id.tv_low)).setText(scores.get(i).low);
                ((TextView)item.findViewById(R.id.tv_line)).setText(scores.get(i).province_score);
                ((TextView)item.findViewById(R.id.tv_num)).setText(scores.get(i).enrollment);
                scorePointsLayout.addView(item,itemParams);
                // Dividers go only between rows, so n entries give n-1 one-pixel lines.
                if(i != scores.size()-1){
                    View horLine = new View(activity);
                    horLine.setBackgroundResource(R.color.line_gray);
                    scorePointsLayout.addView(horLine,horLineParams);
                }
            }
        }
    }

    /**
     * Rebuilds the per-major table. When isBuyScore is 0 it always draws seven rows and shows the
     * unlock overlay; any other value draws one row per entry.
     */
    private void bindMajorScores(List<SchoolDetailScoreModel.MajorScore> scores,int isBuyScore){
        if(scores!=null){
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
            LinearLayout.LayoutParams horLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);

            int length = scores.size();
            // Locked mode fixes the count at 7: with 3 entries there are 3 filled rows and 4 blank
            // ones, and with 10 entries only the first 7 appear.
            if(isBuyScore == 0)
                length = 7;
            averageScoreLayout.removeAllViews();
            for(int i=0;i<length;i++){
                View item = inflater.inflate(R.layout.item_average_score, null);
                // Rows past the end of the list keep the item layout's own text, so they act as
                // blank filler under the lock overlay.
                if(i<scores.size()){
                    ((TextView) item.findViewById(R.id.tv_name)).setText(scores.get(i).profess);
                    ((TextView)item.findViewById(R.id.tv_averge)).setText(scores.get(i).averge);
                    ((TextView)item.findViewById(R.id.tv_low)).setText(scores.get(i).low);
                    ((TextView)item.findViewById(R.id.tv_high)).setText(scores.get(i).high);
                }

                averageScoreLayout.addView(item,itemParams);
                if(i != length-1){
                    View horLine = new View(activity);
                    horLine.setBackgroundResource(R.color.line_gray);
                    averageScoreLayout.addView(horLine,horLineParams);
                }
            }

            // The overlay over the table shows only while the scores are not bought; a null list
            // skips this, so the overlay keeps its last state.
            buyLockLayout.setVisibility(isBuyScore==0?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The label and the arrow of each filter open the same picker.
        switch (v.getId()){
            case R.id.iv_record_points:
            case R.id.tv_record_points:
                showRecordPointsFilter();
                break;
            case R.id.iv_average_score:
            case R.id.tv_average_score:
                showAverageScoreFilter();
                break;
            case R.id.tv_buy_average_score:
                openPayChooser();
                break;
        }

    }

    /**
     * Starts payment for this school's per-major averages; the code values follow the comment
     * below.
     */
    private void openPayChooser(){
                 /*
            传参：
            sertype          查看专业平均分   编码2
            sersectype      专业   编码 0
            serval             学校ID uni_id
         */
        String sendData = "sertype=2&sersectype=0&serval=" + uniId;

        // Type 4 is the value that onEvent(PayResultModel) checks, so the result of this payment
        // is what unlocks the table.
        startActivityWithAnim(new Intent(activity, PayChooseActivity.class)
                .putExtra("type", 4)
                .putExtra("send_url","paicard-pay-sign")
                .putExtra("send_data",sendData), false);
    }

    /**
     * A type-4 payment with status 1 redraws the stored list unlocked; if no response has arrived
     * yet the list is null and nothing is drawn.
     */
    public void onEvent(PayResultModel payResultModel){
        if(payResultModel!=null &&
                payResultModel.type==4 &&
                payResultModel.status==1){
            bindMajorScores(majorScores,1);
        }
    }

    /**
     * Opens the batch picker; it does nothing until a response has filled the batch menu.
     */
    private void showRecordPointsFilter(){

        if(batchFilters == null || batchFilters.size()== 0)
            return;
        // The shared dialog is set up fresh on each open, so a choice here never runs the year
        // picker's listener.
        if (filterDialog == null) {
            filterDialog = new BatchPickerDialog(activity);
        }
        filterDialog.setItems(batchFilters);
        filterDialog.setSelectedIndex(selectedBatch);
        filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Flips the arrow back down however the dialog closes, whether by a choice or by a
                // cancel.
                recordPointsArrow.setImageResource(R.drawable.school_more_down);
            }
        });
        filterDialog.setOnItemSelectListener(new BatchPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, String value) {
                recordPointsText.setText(value);
                // The picker index is stored; loadScoreData sends the Pair's Integer value.
                selectedBatch = index;
                loadScoreData();

            }
        });
        filterDialog.show();
        // The arrow points up while the picker is open.
        recordPointsArrow.setImageResource(R.drawable.school_more_up);
    }

    /**
     * Opens the year picker in the same way as the batch picker, using the year list and
     * selection.
     */
    private void showAverageScoreFilter(){
        if(yearFilters == null || yearFilters.size()== 0)
            return;
        if (filterDialog == null) {
            filterDialog = new BatchPickerDialog(activity);
        }
        filterDialog.setItems(yearFilters);
        filterDialog.setSelectedIndex(selectedYear);
        filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                averageScoreArrow.setImageResource(R.drawable.school_more_down);
            }
        });
        filterDialog.setOnItemSelectListener(new BatchPickerDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, String value) {
                averageScoreText.setText(value);
                selectedYear = index;
                loadScoreData();
            }
        });
        filterDialog.show();
        averageScoreArrow.setImageResource(R.drawable.school_more_up);
    }

    /**
     * Requests the score data for the current school, applying the batch and year filters, and
     * binds the whole response on success.
     */
    private void loadScoreData(){
        Map<String,String> params = RequestManager.newParams();
        params.put("uni_id", uniId);
        params.put("isshow", showFlag?"1":"0");
        // Index 0, the first menu entry, sends no filter, so the server applies its own default;
        // any other index sends that entry's Integer value.
        if(selectedBatch>0){
            params.put("batch_code", ""+batchFilters.get(selectedBatch).second);
        }
        if(selectedYear>0){
            params.put("year", "" + yearFilters.get(selectedYear).second);
        }
        RequestManager.getInstance().get(UrlConstants.apiV140ScoreListPath, params, new ResponseCallback<SchoolDetailScoreModel>() {
            @Override
            public void onSuccess(SchoolDetailScoreModel response) {
                // isOk comes from the base class; a response that fails it is dropped without
                // changing the views.
                if(!isOk(response))
                    return;
                if(response.res!=null) {
                    bindLuquScore(response.res.luqu);
                    bindUniversityScores(response.res.university_score);
                    // The purchase flag decides between the locked seven-row view and the full
                    // list.
                    bindMajorScores(response.res.major_score,response.res.is_buy_university_major_score);
                    buyAverageScoreText.setText(CommonUtils.formatPriceCents(response.res.buy_university_major_score_price)+" 解锁查看");
                    // Saved after binding, so a later payment event redraws this same response's
                    // list.
                    majorScores = response.res.major_score;
                    // The menus are built only once; later responses that carry different menus
                    // leave the lists and the selected indices unchanged, so the indices stay
                    // valid.
                    if(response.res.filter_year_menu != null && yearFilters.size() == 0){
                        for(FilterModel filterModel1:response.res.filter_year_menu){
                            yearFilters.add(new Pair<String, Integer>(filterModel1.filter_name,Integer.valueOf(filterModel1.filter_val)));
                        }
                        // The label starts at the first entry, which matches selectedYear 0.
                        if(response.res.filter_year_menu.size()>0){
                            averageScoreText.setText(response.res.filter_year_menu.get(0).filter_name);
                        }
                    }

                    if(response.res.filter_batch_menu != null && batchFilters.size() == 0){
                        for(FilterModel filterModel2:response.res.filter_batch_menu){
                            batchFilters.add(new Pair<String, Integer>(filterModel2.filter_name,Integer.valueOf(filterModel2.filter_val)));
                        }
                        if(response.res.filter_batch_menu.size()>0){
                            recordPointsText.setText(response.res.filter_batch_menu.get(0).filter_name);
                        }
                    }

                }
            }

            // A network failure leaves the current views as they are and shows the base class's
            // default error.
            @Override
            public void onError(VolleyError error) {
                showDefaultError();
            }
        });
    }

}
