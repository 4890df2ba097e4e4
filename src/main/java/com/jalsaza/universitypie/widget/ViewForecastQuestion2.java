/*
 * Renders one exam question inside a LinearLayout: trunk, title, lettered options, answer,
 * analysis and knowledge point, and shows and stores the user's chosen option through the question
 * DAOs. The caller sets the type, child flag, paper id, total and listeners, then calls setdata,
 * which first shows plain text and then starts one background load per section, tagged with a
 * section code. Each loader downloads or reads cached bitmaps and posts them to the handler. The
 * handler rebuilds that section with ImageSpans in place of the tex and pic items. The options
 * section then posts code 66 to restore the saved answer highlight, and a click on an option saves
 * the new choice and notifies the listener.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.cache.Question5Dao;
import com.jalsaza.universitypie.cache.QuestionDao;
import com.jalsaza.universitypie.cache.QuestionProgressDao;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionChildOptListener;
import com.jalsaza.universitypie.model.MyInterface.OnQuestionOptListener;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionInfoModelNet;
import com.jalsaza.universitypie.model.interfaceModel.ForecastQuestionOptionContentDataModel;
import com.jalsaza.universitypie.model.usuallyModel.NomalImage;
import com.jalsaza.universitypie.model.usuallyModel.Question5Bean;
import com.jalsaza.universitypie.model.usuallyModel.QuestionTUBean;
import com.jalsaza.universitypie.model.usuallyModel.RemoteImage;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 题目显示 controller
 */
public class ViewForecastQuestion2 extends LinearLayout {

    /**
     * Context used to inflate option rows and to create the CustomTextViews that hold option
     * content.
     */
    private Context context;
    /**
     * Compared with 1 in isQpPaperMode; it only has an effect when the question type is "qp".
     */
    private int paperShowType;
    /**
     * Together with questionId, this is the key for QuestionDao and for the progress lookups, and
     * it is passed to both listeners.
     */
    private String paperId;
    /**
     * Copied from questionInfo.id in setdata; Question5Dao entries are keyed by this id alone.
     */
    private String questionId;
    /**
     * Last question passed to setdata; onAttachedToWindow uses it to redraw the text that
     * onDetachedFromWindow cleared.
     */
    private ForecastQuestionInfoModelNet questionInfo;

    /**
     * Visibility is written by both setJiexiGone and setQTypeStyle, so whichever runs last decides
     * it.
     */
    private LinearLayout analysisLayout;

    /**
     * 题目干
     */
    private CustomTextView trunkText;
    /**
     * Assigned only for top-level questions; handler code 0 rebuilds the trunk from it once images
     * arrive.
     */
    private List<ForecastQuestionOptionContentDataModel> trunkContents;

    /**
     * 题目
     */
    private CustomTextView titleText;
    /**
     * Title items; handler code 1 rebuilds the title from these.
     */
    private List<ForecastQuestionOptionContentDataModel> titleContents;

    /**
     * 选项
     */
    private LinearLayout optionsContainer;
    /**
     * Option list; setMyOptions reads it to build rows A to D.
     */
    private List<ForecastQuestionInfoModelNet.ForecastQuestionOptionDataModel> optionDataList;

    /**
     * 解析
     */
    private CustomTextView analyticalText;
    /**
     * Analysis items; handler code 2 rebuilds them with the narrowed image width.
     */
    private List<ForecastQuestionOptionContentDataModel> analysisContents;

    /**
     * 答案
     */
    private CustomTextView answerText;
    /**
     * Answer items; setMyAnswer rebuilds from them when answer images arrive.
     */
    private List<ForecastQuestionOptionContentDataModel> answerContents;

    private CustomTextView knowledgePointText;
    /**
     * Hidden only in handler case 1, that is, once the title's image load has reported back.
     */
    private View loadingLayout;

    /**
     * Header row holding paper name and progress, e.g. "5" in completeText and "/20" in
     * questionTotalText; setQuestionInfo controls it.
     */
    private RelativeLayout paperTitleLayout;
    private TextView paperNameText;
    private TextView questionTotalText;
    private TextView completeText;
    /**
     * Shown by setQuestionInfo when the question's form cannot be answered here, such as a
     * multi-select.
     */
    private TextView notSupportText;
    private RelativeLayout contentBackground;

    /**
     * Directory on external storage where downloaded bitmaps are cached under the md5 of their
     * url.
     */
    private String picCacheDir;
    /**
     * Short type code such as "qt", "qk", "q5", "qj", "qtj", "qs", "qc" or "qp". It picks which
     * DAO stores answers, whether options are clickable and how they are styled. It is
     * dereferenced with equals, so it must be set before setdata.
     */
    private String questionType;

    /**
     * Notified on option clicks of top-level questions.
     */
    private OnQuestionOptListener optionListener;
    /**
     * Notified instead of optionListener when isChildQuestion is true.
     */
    private OnQuestionChildOptListener childOptionListener;

    /**
     * Card around trunk and title; setdata hides it when both are empty.
     */
    private LinearLayout questionLayout;

    /**
     * Read by setdata, so setChildType must run first. Child questions skip the trunk and use
     * q_type rather than show_type for support and style checks.
     */
    private boolean isChildQuestion = false;
    /**
     * Header is shown only when this is true and the type is qt, qtj or qp in paper mode.
     */
    private boolean showPaperNameAndProgress = false;

    /**
     * Shown after a slash in the progress header, e.g. "/20".
     */
    private String totalNum;

    /**
     * When true before setdata, the analysis, answer and knowledge point are neither filled nor
     * loaded.
     */
    private boolean jiexiGone = false;
    /**
     * When true before setdata, options are not built, so code 66 is never posted and no saved
     * answer is restored.
     */
    private boolean optGone = false;

    private LinearLayout optionLayout;

    /**
     * Divider shown only for child questions.
     */
    private View titleLine;

    /**
     * Code-only constructor; layout and view binding happen at once so the setters below can reach
     * child views.
     */
    public ViewForecastQuestion2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * XML constructor; same set-up as the code-only one.
     */
    public ViewForecastQuestion2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    /**
     * Screen width read once at construction, when instance fields are initialised, before
     * initView runs; buildImageSpan sizes every image from it.
     */
    private int screenWidth = AppUtils.getScreenWidth();

    /**
     * Inflates the layout with this view as root, so its children attach directly to this
     * LinearLayout. It then caches references to them.
     */
    private void initView(Context context) {
        this.context = context;
        // Cache path under external storage; readCachedBitmap and saveBitmap create it when
        // missing.
        picCacheDir = Environment.getExternalStorageDirectory().getPath() + "/gaokao/pic/";
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_forecast_choice_question_info2, this);
        bindViews();
    }

    /**
     * Each id looked up here must exist in the inflated layout, because later code calls these
     * views without null checks (except optionLayout).
     */
    private void bindViews() {
        trunkText = (CustomTextView) findViewById(R.id.questionTrunkContent);
        titleText = (CustomTextView) findViewById(R.id.questionTitleContent);
        analyticalText = (CustomTextView) findViewById(R.id.analyticalContent);
        answerText = (CustomTextView) findViewById(R.id.mAnswerTextview);
        knowledgePointText = (CustomTextView) findViewById(R.id.KnowledgePointContent);

        // Same 5dp extra line spacing for every text block so text and inline images line up
        // alike.
        trunkText.setLineSpacingDP(5);
        titleText.setLineSpacingDP(5);
        analyticalText.setLineSpacingDP(5);
        answerText.setLineSpacingDP(5);
        knowledgePointText.setLineSpacingDP(5);

        optionsContainer = (LinearLayout) findViewById(R.id.optionsContent);
        loadingLayout = findViewById(R.id.loadingQuestionLayout);
        analysisLayout = (LinearLayout) findViewById(R.id.llQAnalysis);
        paperNameText = (TextView) findViewById(R.id.tvPaperName);
        paperTitleLayout = (RelativeLayout) findViewById(R.id.rlPaperTitleLayout);
        questionTotalText = (TextView) findViewById(R.id.tvQuestionTotal);
        completeText = (TextView) findViewById(R.id.tvComplete);
        notSupportText = (TextView) findViewById(R.id.tvNotSurpportDo);
        questionLayout = (LinearLayout) findViewById(R.id.llTiMuLayout);
        optionLayout = (LinearLayout) findViewById(R.id.llTimuOptLayout);
        contentBackground = (RelativeLayout) findViewById(R.id.rlTiMuBg);
        titleLine = findViewById(R.id.viewTitleLine);
    }

    /**
     * Re-runs setdata on each attach so text cleared on detach comes back. Images are loaded
     * again, usually from the disk cache, and setMyOptions removes old rows first, so options are
     * not duplicated.
     */
    @Override
    protected void onAttachedToWindow() {
        if (questionInfo != null) {
            setdata(questionInfo);
        }
        super.onAttachedToWindow();
    }

    public void setPareShowType(int type) {
        paperShowType = type;
    }

    /**
     * Stores the type and applies its analysis visibility at once. Calling setJiexiGone afterwards
     * can override that visibility.
     */
    public void setQType(String type) {
        questionType = type;
        setQTypeStyle(questionType);
    }

    /**
     * Hides the analysis block now; the flag also stops setdata from filling it.
     */
    public void setJiexiGone(boolean jiexiGone) {
        this.jiexiGone = jiexiGone;
        analysisLayout.setVisibility(jiexiGone ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the options now; the flag also stops setdata from building them.
     */
    public void setOptGone(boolean optGone) {
        this.optGone = optGone;
        optionsContainer.setVisibility(optGone ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds 26dp bottom padding below the option block.
     */
    public void adjustOptionPadding() {
        if (optionLayout != null)
            optionLayout.setPadding(0, 0, 0, AppUtils.dpToPx(26));
    }

    /**
     * Analysis is shown for an empty type or for qj, qtj, qs, qc and qp, and hidden for any other
     * code; e.g. "qt" hides it, "qs" shows it.
     */
    private void setQTypeStyle(String type) {
        if (!TextUtils.isEmpty(type) && !type.equals("qj") && !type.equals("qtj") && !type.equals("qs") && !type.equals("qc") && !type.equals("qp")) {
            analysisLayout.setVisibility(GONE);
        } else {
            analysisLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Child questions sit flat on white with a divider. Top-level questions get a grey background
     * and a rounded white card.
     */
    public void setChildType(boolean isChildQuestion) {
        this.isChildQuestion = isChildQuestion;
        if (isChildQuestion) {
            contentBackground.setBackgroundResource(R.color.white);
            questionLayout.setBackgroundResource(R.color.white);
            titleLine.setVisibility(VISIBLE);
        } else {
            contentBackground.setBackgroundResource(R.color.color_f4f4f4);
            questionLayout.setBackgroundResource(R.drawable.rounded_rectangle_white);
            titleLine.setVisibility(GONE);
        }
    }

    public void setNeedPaperNameAndProgress(boolean needPaperNameAndProgress) {
        showPaperNameAndProgress = needPaperNameAndProgress;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Set forecast question data.
     *
     * @param entity A ForecastQuestionInfoModelNet instance.
     */
    public void setdata(ForecastQuestionInfoModelNet entity) {
        // A null entity is ignored and leaves the previous question on screen.
        if (entity != null) {
            this.questionInfo = entity;
            questionId = questionInfo.id;

            // A null id stops rendering silently; an id of only spaces shows a toast instead.
            if (entity.id != null) {
                if (TextUtils.isEmpty(questionId.trim())) {
                    CommonUtils.showShortToast("获取题目的id失败");
                } else {
                    // For a child question trunkContents is not assigned here, so the emptiness
                    // check below sees whatever it already held (null on a fresh view).
                    if (!isChildQuestion) {
                        trunkContents = entity.content;
                        showTrunk();
                    } else
                        trunkText.setVisibility(View.GONE);
                    titleContents = entity.main_topic;

                    showTitle();

                    // The trunk-and-title card is hidden only when both lists are empty.
                    if (AppUtils.isEmpty(trunkContents) && AppUtils.isEmpty(titleContents)) {
                        questionLayout.setVisibility(View.GONE);
                    } else {
                        questionLayout.setVisibility(View.VISIBLE);
                    }

                    // Runs before options are built, so the header and the not-supported label are
                    // set before rows and restore logic read questionType and questionInfo.
                    setQuestionInfo(entity);

                    // Each section below shows plain text at once and is replaced when its image
                    // load posts back, so sections can finish in any order.
                    if (!optGone) {
                        optionDataList = entity.options;
                        showOptions();
                    }

                    if (!jiexiGone) {
                        analysisContents = entity.analytical_step;
                        showAnalysis();

                        answerContents = entity.answer;
                        showAnswer();
                        // Knowledge point is a plain string, so it is set directly with no image
                        // loading.
                        String kaodian = entity.kp_content;
                        knowledgePointText.setMText(kaodian);
                    }
                }
            }
        }
    }

    /**
     * Rows appear only when handler code 4 runs, even without images. An empty option list builds
     * no rows and posts no restore.
     */
    private void showOptions() {
        if (!AppUtils.isEmpty(optionDataList)) {
            loadImagesAsync(collectOptionImages(optionDataList), 4);
        }
    }

    /**
     * Plain text goes in first so something shows while formulas and pictures download. Handler
     * code 2 then rebuilds it with images.
     */
    private void showAnalysis() {
        SpannableStringBuilder builder = buildPlainText(analysisContents);
        analyticalText.setMText(builder);

        loadImagesAsync(collectTextImages(analysisContents), 2);
    }

    /**
     * Hidden when there is no title item; otherwise text first, then handler code 1 swaps in
     * images and hides the loading view.
     */
    private void showTitle() {
        if (AppUtils.isEmpty(titleContents)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = buildPlainText(titleContents);
            titleText.setMText(builder);

            loadImagesAsync(collectTextImages(titleContents), 1);

        }
    }

    /**
     * Visibility is set after the text so the block appears already filled.
     */
    private void showTrunk() {
        if (AppUtils.isEmpty(trunkContents)) {
            trunkText.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder builder = buildPlainText(trunkContents);
            trunkText.setMText(builder);

            loadImagesAsync(collectTextImages(trunkContents), 0);

            trunkText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A single "normal" item is shown upper-cased, e.g. "b" becomes "B", with no image load. A
     * single tex or pic item leaves the text to handler code 3. Several items show plain text
     * first, then code 3 rebuilds it.
     */
    private void showAnswer() {
        if (!AppUtils.isEmpty(answerContents)) {

            if (answerContents.size() == 1) {
                if (answerContents.get(0).type.equals("normal")) {
                    //  字母,大写
                    SpannableStringBuilder builder = buildUpperText(answerContents);
                    answerText.setMText(builder);

                } else {
                    //   图片
                    loadImagesAsync(collectTextImages(answerContents), 3);
                }
            } else {
                SpannableStringBuilder builder = buildPlainText(answerContents);
                answerText.setText(builder);
                loadImagesAsync(collectTextImages(answerContents), 3);
            }

        }
    }

    /**
     * The inner type check repeats the outer one, so inside this branch the total is always
     * written. The completed count is shown one-based: a stored question_index of 4 displays "5".
     */
    private void setQuestionInfo(ForecastQuestionInfoModelNet question) {
        if (question != null) {
            if ((showPaperNameAndProgress && (questionType.equals("qt") || questionType.equals("qtj") || isQpPaperMode()))) {
                paperTitleLayout.setVisibility(View.VISIBLE);
                paperNameText.setText(question.paper_name);
                if (questionType.equals("qt") || questionType.equals("qtj") || isQpPaperMode()) {
                    questionTotalText.setText("/" + totalNum);
                    Question5Bean savedQuestion = QuestionDao.getInstance().queryQuestion(paperId,
                            questionId);
                    if (savedQuestion != null)
                        completeText.setText(String.valueOf(savedQuestion.question_index + 1));
                }
            } else {
                paperTitleLayout.setVisibility(View.GONE);
            }

            //  获取is_multi和options的showtype
            if (!isChildQuestion) {
                if (questionType.equals("qt") || questionType.equals("qk") || questionType.equals("q5")) {
                    if (question.show_type.equals("0")) {
                        notSupportText.setVisibility(View.VISIBLE);
                    } else if (question.show_type.equals("1")) {
                        if (question.is_multi.equals("0")) {
                            notSupportText.setVisibility(View.GONE);
                        } else
                            notSupportText.setVisibility(View.VISIBLE);
                    }
                } else
                    notSupportText.setVisibility(View.GONE);
            } else {
                // Child questions decide by q_type instead: anything but "1" is unsupported, and
                // "1" is supported only when is_multi is "0".
                if (questionType.equals("qt") || questionType.equals("qk") || questionType.equals("q5")) {
                    if (!question.q_type.equals("1"))
                        notSupportText.setVisibility(View.VISIBLE);
                    else {
                        if (question.is_multi.equals("0")) {
                            notSupportText.setVisibility(View.GONE);
                        } else
                            notSupportText.setVisibility(View.VISIBLE);
                    }
                } else
                    notSupportText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Answer images use the narrowed width and no option filter. An empty list keeps the text set
     * by showAnswer.
     */
    protected void setMyAnswer(List<RemoteImage> list) {
        if (!AppUtils.isEmpty(list)) {
            SpannableStringBuilder builder = buildSpannable(answerContents, list, true, null);
            answerText.setMText(builder);
        }
    }

    /**
     * Runs from handler code 66, after option rows exist. qs, qc and qp restore nothing. qt and
     * qtj read the paper-scoped QuestionDao; qj and any other type read Question5Dao by question
     * id. qj and qtj mark correct and chosen answers, the rest mark only the user's choice.
     */
    private void restoreUserAnswer() {
        if (questionInfo != null && (!questionType.equals("qs") && !questionType.equals("qc") && !questionType.equals("qp"))) {
            if (questionType.equals("qt")) {
                Question5Bean savedQuestion = QuestionDao.getInstance().queryQuestion(paperId, questionId);
                if (savedQuestion != null) {
                    setOptionSelected(savedQuestion.answer_my);
                }
            } else if (questionType.equals("qj")) {
                Question5Bean savedQuestion = Question5Dao.getInstance().getAnswer(questionInfo.id);
                if (savedQuestion != null) {
                    setOptionQJ(savedQuestion);
                }
            } else if (questionType.equals("qtj")) {
                Question5Bean savedQuestion = QuestionDao.getInstance().queryQuestion(paperId, questionId);
                if (savedQuestion != null) {
                    setOptionQJ(savedQuestion);
                }
            } else {
                Question5Bean savedQuestion = Question5Dao.getInstance().getAnswer(questionInfo.id);
                if (savedQuestion != null) {
                    setOptionSelected(savedQuestion.answer_my);
                }
            }
        }
    }

    /**
     * Appends one lettered row to optionsContainer, so calls must run in A, B, C, D order for
     * index-based highlighting to hit the right row.
     */
    private void addOption(final String optionValue, View content) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
        // Inflated without a parent, so the row gets no layout params from XML; the match-width
        // params with a 5dp top margin are set below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_forecast_option_item, null);
        setOptDefault(itemView);
        //  只有对于单选才加入点击事件
        if (!TextUtils.isEmpty(questionType) && !questionType.equals("qj") && !questionType.equals("qtj") && !questionType.equals("qs") && !questionType.equals("qc") && !questionType.equals("qp")) {
            // Clicks are attached only when is_multi is exactly "0". Rows of multi-select or unset
            // questions stay inert.
            if (questionInfo != null && !TextUtils.isEmpty(questionInfo.is_multi) && questionInfo.is_multi.equals("0")) {
                itemView.setOnClickListener(new OptionClickListener(itemView, optionValue));
            } else
                itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(null);
        }
        itemView.setLayoutParams(layoutParams);
        TextView tvOptionSymbol = (TextView) itemView.findViewById(R.id.tvOptionSymbol);
        LinearLayout lltvOptionInfo = (LinearLayout) itemView.findViewById(R.id.lltvOptionInfo);
        tvOptionSymbol.setText(optionValue);
        if (content != null)
            lltvOptionInfo.addView(content);

        optionsContainer.addView(itemView);
    }

    /**
     * Resets a row to its unselected background; the drawable depends on single-choice style and
     * on whether this is a child question.
     */
    private void setOptDefault(View view) {
        if (isSingleChoiceStyle()) {
            if (isChildQuestion) {
                view.setBackgroundResource(R.drawable.selecter_question_child_normal);
            } else {
                view.setBackgroundResource(R.drawable.selecter_question_top_opt);
            }
        } else {
            if (isChildQuestion) {
                view.setBackgroundResource(R.drawable.rounded_rectangle_white_gray_boder);
            } else {
                view.setBackgroundResource(R.drawable.rounded_rectangle_white);
            }
        }
    }

    /**
     * True for q5 or qk with is_multi "0", and for qt when it is single-select. A top-level qt
     * also needs show_type "1", a child qt needs q_type "1". Example: a child qt with q_type "1"
     * and is_multi "0" is true; the same with is_multi "1" is false.
     */
    private boolean isSingleChoiceStyle() {
        boolean isTrue = (questionType.equals("q5") || questionType.equals("qk")) &&
                questionInfo != null &&
                !TextUtils.isEmpty(questionInfo.is_multi) &&
                questionInfo.is_multi.equals("0");

        boolean isTrue2 = questionType.equals("qt") && (
                isChildQuestion ?
                        (
                                questionInfo != null &&
                                        !TextUtils.isEmpty(questionInfo.q_type) &&
                                        questionInfo.q_type.equals("1") &&
                                        !TextUtils.isEmpty(questionInfo.is_multi) &&
                                        questionInfo.is_multi.equals("0")
                        ) :
                        (
                                questionInfo != null &&
                                        !TextUtils.isEmpty(questionInfo.show_type) &&
                                        questionInfo.show_type.equals("1") &&
                                        !TextUtils.isEmpty(questionInfo.is_multi) &&
                                        questionInfo.is_multi.equals("0")
                        )
        );
        return isTrue || isTrue2;
    }

    /**
     * Walks the items in order. "normal" text is copied as is, and each tex or pic item is
     * replaced by its loaded image span. An item with no matching loaded image is dropped, and
     * unknown types are skipped. A null list returns null, which the callers pass straight to
     * setMText.
     */
    private SpannableStringBuilder buildSpannable(
            List<ForecastQuestionOptionContentDataModel> contents,
            List<RemoteImage> list,
            boolean isNeedNarrow, Integer type) {

        if (contents == null)
            return null;

        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (final ForecastQuestionOptionContentDataModel model : contents) {
            if ("normal".equals(model.type)) {
                final SpannableString spannableString = new SpannableString(model.value);
                builder.append(spannableString);
            } else if ("tex".equals(model.type)) {
                SpannableStringBuilder html = buildModelSpan(model, list, isNeedNarrow, type);
                if (html != null)
                    builder.append(html);

            } else if ("pic".equals(model.type)) {
                SpannableStringBuilder html = buildModelSpan(model, list, isNeedNarrow, type);
                if (html != null)
                    builder.append(html);
            }
        }

        return builder;
    }

    /**
     * Finds the loaded image whose url ends with the item's value. That works for both kinds,
     * because tex urls are the math base url plus the value and pic urls are the value itself. The
     * list must be non-null.
     */
    private SpannableStringBuilder buildModelSpan(
            ForecastQuestionOptionContentDataModel model,
            List<RemoteImage> list,
            boolean isNeedNarrow,
            Integer optionNo) {

        SpannableStringBuilder html = null;
        for (int i = 0; i < list.size(); i++) {
            RemoteImage image = list.get(i);
            if (image.url.endsWith(model.value)) {
                // Neighbours are taken from the loaded list, not from the content, so they decide
                // the extra newlines even when text sits between two images.
                RemoteImage preImage = null, nextImage = null;
                if (i - 1 >= 0)
                    preImage = list.get(i - 1);
                if (i + 1 <= list.size() - 1)
                    nextImage = list.get(i + 1);
                SpannableStringBuilder span = buildImageSpan(image, preImage, nextImage, isNeedNarrow);
                // Option images of all rows share one list, so with optionNo only an image whose
                // subType equals the option index is taken. Without it the first url match wins.
                if (optionNo == null) {
                    return span;
                } else {
                    if (optionNo == image.subType) {
                        return span;
                    }
                }
            }
        }

        return html;
    }

    /**
     * Keeps only "normal" text; used as the placeholder shown before images are loaded.
     */
    private SpannableStringBuilder buildPlainText(
            List<ForecastQuestionOptionContentDataModel> titleContents) {
        if (titleContents == null)
            return null;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (ForecastQuestionOptionContentDataModel model : titleContents) {
            if ("normal".equals(model.type)) {
                final SpannableString spannableString = new SpannableString(model.value);
                builder.append(spannableString);
            }
        }
        return builder;
    }

    /**
     * Same as buildPlainText but upper-cases each text item, so a stored answer "c" displays as
     * "C".
     */
    private SpannableStringBuilder buildUpperText(
            List<ForecastQuestionOptionContentDataModel> contents) {
        if (contents == null)
            return null;

        SpannableStringBuilder builder = new SpannableStringBuilder();

        for (final ForecastQuestionOptionContentDataModel model : contents) {
            if ("normal".equals(model.type)) {
                final SpannableString spannableString = new SpannableString(model.value.toUpperCase());
                builder.append(spannableString);
            }
        }
        return builder;
    }

    /**
     * Collect images needed to be loaded from a given content block.
     *
     * @param contents Target ForecastQuestionOptionContentDataModel list.
     * @return Collected NomalImages; null if the source contents are null.
     */
    private ArrayList<NomalImage> collectTextImages(
            List<ForecastQuestionOptionContentDataModel> contents) {
        // The list is made before the null check, but a null input still returns null rather than
        // an empty list.
        ArrayList<NomalImage> images = new ArrayList<>();
        if (contents == null) {
            return null;
        }

        String mathImgUrl = UrlConstants.mathImageUrl;

        for (ForecastQuestionOptionContentDataModel model : contents) {
            if ("tex".equals(model.type)) {
                NomalImage image = new NomalImage();
                // Formulas are fetched as images: the tex source is appended to the math image
                // base url.
                image.url = mathImgUrl + model.value;
                image.type = model.type;
                images.add(image);
            } else if ("pic".equals(model.type)) {
                NomalImage image = new NomalImage();
                image.url = model.value;
                image.type = model.type;
                images.add(image);
            }
        }
        return images;
    }

    /**
     * Collect images needed to be loaded from a given question options.
     *
     * @param optionDataList Target ForecastQuestionInfoModelNet.ForecastQuestionOptionDataModel list.
     * @return Collected NomalImages; null if the source options are null.
     */
    private ArrayList<NomalImage> collectOptionImages(
            List<ForecastQuestionInfoModelNet.ForecastQuestionOptionDataModel> optionDataList) {
        // A null option list returns null; each option's content list must be non-null.
        ArrayList<NomalImage> images = new ArrayList<>();
        if (optionDataList == null) {
            return null;
        }

        String mathImgUrl = UrlConstants.mathImageUrl;

        for (int k = 0; k < optionDataList.size(); k++) {
            ForecastQuestionInfoModelNet.ForecastQuestionOptionDataModel optionDataModel =
                    optionDataList.get(k);
            for (ForecastQuestionOptionContentDataModel model : optionDataModel.content) {
                if ("tex".equals(model.type)) {
                    NomalImage image = new NomalImage();
                    image.url = mathImgUrl + model.value;
                    image.type = model.type;
                    // subType records the option index (A is 0, C is 2), which buildModelSpan uses
                    // to keep each option's images apart.
                    image.subType = k;
                    images.add(image);
                } else if ("pic".equals(model.type)) {
                    NomalImage image = new NomalImage();
                    image.url = model.value;
                    image.type = model.type;
                    image.subType = k;
                    images.add(image);
                }
            }
        }

        return images;
    }

    /**
     * Build the image drawable of the passed NomalImage.
     *
     * @param remoteImage    A RemoteImage instance.
     * @param preRemoteImage The preceding image of the remoteImage.
     * @return An SpannableStringBuilder which 'append' the image drawable; null if the remoteImage
     * is null.
     */
    private SpannableStringBuilder buildImageSpan(RemoteImage remoteImage,
                                                  RemoteImage preRemoteImage,
                                                  RemoteImage nextRemoteImage,
                                                  boolean isNeedNarrow) {
        // Bounds start at the size parsed from the url and are narrowed below. Example with a
        // 1080px screen, dpToPx(15) = 45, dpToPx(100) = 300 and density 3, not narrowed: the
        // available width is 1080 - 90 = 990. A 400x200 pic becomes height 600 and width 1200, so
        // it is scaled to 990x495.
        if (remoteImage == null)
            return null;

        Drawable drawable = new BitmapDrawable(remoteImage.bitmap);
        drawable.setBounds(0, 0, remoteImage.width, remoteImage.height);
        if (remoteImage.type.equals("pic")) {
            //  图片显示不全的解决
            if (screenWidth > 0) {
                int availableWidth = 0;
                // The narrowed width also leaves 100dp on the left: with the example numbers, 1080
                // - (300 + 45) = 735.
                if (isNeedNarrow) {
                    int headImg = AppUtils.dpToPx(100);
                    // 图片 左右两边空开
                    int layout = AppUtils.dpToPx(15);
                    availableWidth = screenWidth - (headImg + layout);
                } else {
                    int layout = AppUtils.dpToPx(15);
                    availableWidth = screenWidth - layout * 2;
                }
                if (availableWidth > 0) {
                    int originWidth = remoteImage.width;
                    int originHeight = remoteImage.height;
                    int height = (int) (originHeight * AppUtils.getScreenDensity());
                    // originWidth * height is integer arithmetic, so the width is truncated before
                    // the float conversion.
                    float width = originWidth * height / originHeight;
                    if (availableWidth > width) {
                        drawable.setBounds(0, 0, (int) width, height);
                    } else if (availableWidth <= width) {
                        int y = (int) (availableWidth * height / width);
                        drawable.setBounds(0, 0, availableWidth, y);
                    }
                }
            }
            EventLogger.logError("test", " mRemoteImage.width:" + remoteImage.width + "  " + remoteImage.height);
        } else if (remoteImage.type.equals("tex")) {
            // Formulas keep their parsed size without density scaling. If wider than the space
            // they are scaled down to fit it; otherwise they are capped at 100dp tall. Example: a
            // 200x400 formula with a 300px cap becomes 150x300.
            int availableWidth = 0;
            if (isNeedNarrow) {
                int headImg = AppUtils.dpToPx(100);
                int layout = AppUtils.dpToPx(15);
                availableWidth = screenWidth - (headImg + layout);
            } else {
                int layout = AppUtils.dpToPx(15);
                availableWidth = screenWidth - layout * 2;
            }
            if (availableWidth > 0) {
                int originWidth = remoteImage.width;
                int originHeight = remoteImage.height;
                int height = originHeight * 1;
                float width = originWidth * height / originHeight;
                if (width >= availableWidth) {
                    int y = (int) (availableWidth * height / width);
                    drawable.setBounds(0, 0, availableWidth, y);
                } else {
                    int h = AppUtils.dpToPx(100);
                    if (height > h) {
                        int w = (int) width * h / height;
                        drawable.setBounds(0, 0, w, h);
                    } else
                        drawable.setBounds(0, 0, (int) width, height);
                }
            }
        }

        // The url text is the placeholder that the ImageSpan draws over, so the image covers
        // exactly those characters.
        SpannableString spannableString = new SpannableString(remoteImage.url);
        ImageSpan imgSpan = new ImageSpan(drawable);
        spannableString.setSpan(imgSpan, 0, remoteImage.url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.clear();
        // A pic gets a line break before it when the previous loaded image is a tex or pic, and
        // after it when the next one is, so pictures sit on their own lines.
        if (preRemoteImage != null && (preRemoteImage.type.equals("tex") || preRemoteImage.type.equals("pic")) && remoteImage.type.equals("pic"))
            spannable.append("\n");              //    图片空行处理

        spannable.append(spannableString);
        if (nextRemoteImage != null && (nextRemoteImage.type.equals("tex") || nextRemoteImage.type.equals("pic")) && remoteImage.type.equals("pic"))
            spannable.append("\n");          //    图片空行处理
        return spannable;
    }

    /**
     * Rebuilds every row from scratch, so a second load or a re-attach replaces rows instead of
     * adding more. Only the first four options are shown, as A to D, and nothing is built when the
     * first option has no content.
     */
    private void setMyOptions(List<RemoteImage> list) {

        if (!AppUtils.isEmpty(optionDataList) && optionDataList.get(0) != null &&
                !AppUtils.isEmpty(optionDataList.get(0).content)) {

            optionsContainer.removeAllViews();
            SpannableStringBuilder builder = buildSpannable(optionDataList.get(0).content, list, false, 0);
            CustomTextView cusTvA = new CustomTextView(context);
            cusTvA.setMText(builder);
            addOption("A", cusTvA);

            if (optionDataList.size() > 1) {
                builder = buildSpannable(optionDataList.get(1).content, list, false, 1);
                CustomTextView cusTvB = new CustomTextView(context);
                cusTvB.setMText(builder);
                addOption("B", cusTvB);
            }

            if (optionDataList.size() > 2) {
                builder = buildSpannable(optionDataList.get(2).content, list, false, 2);
                CustomTextView cusTvC = new CustomTextView(context);
                cusTvC.setMText(builder);
                addOption("C", cusTvC);
            }

            if (optionDataList.size() > 3) {
                builder = buildSpannable(optionDataList.get(3).content, list, false, 3);
                CustomTextView cusTvD = new CustomTextView(context);
                cusTvD.setMText(builder);
                addOption("D", cusTvD);
            }

            // Restore is posted 10ms later, after the rows above exist, so the saved answer
            // highlight lands on them.
            handler.sendEmptyMessageDelayed(66, 10);
        }
    }

    /**
     * Creates a separate thread to load images.
     *
     * @param images Images needed to be loaded.
     * @param what   The 'what' field which will be attached to the handler message.
     */
    private void loadImagesAsync(final List<NomalImage> images, final int what) {
        // With no images the section code is posted at once with an empty list (or null), so the
        // handler still rebuilds the section and options still appear.
        if (AppUtils.isEmpty(images)) {
            Message m = Message.obtain();
            m.what = what;
            m.obj = images;
            handler.sendMessage(m);
        } else {
            // One thread per call; each section in setdata starts its own, and images inside one
            // call load one after another. A failed download still adds an entry with a null
            // bitmap; the width and height come from the url.
            new Thread() {
                @Override
                public void run() {
                    List<RemoteImage> loadedList = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        NomalImage remoteImage = images.get(i);
                        String path = remoteImage.url;
                        Bitmap bitmap = loadBitmap(path);
                        float[] size = AppUtils.parseSizeSuffix(path);
                        RemoteImage remote = new RemoteImage();
                        remote.bitmap = bitmap;
                        remote.url = path;
                        remote.type = remoteImage.type;
                        remote.subType = remoteImage.subType;
                        remote.width = (int) size[0];
                        remote.height = (int) size[1];
                        loadedList.add(remote);
                    }
                    Message m = Message.obtain();
                    m.what = what;
                    m.obj = loadedList;
                    handler.sendMessage(m);
                }
            }.start();
        }
    }

    /**
     * Built without an explicit looper, so it uses the looper of the thread that creates the view,
     * and the view must be created on the UI thread. Each code rebuilds one section; 66 restores
     * the saved answer; any other code is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            List<RemoteImage> list = (List<RemoteImage>) msg.obj;
            switch (state) {
                case 0:
                    //   trunk
                    trunkText.setMText("");
                    SpannableStringBuilder builder = buildSpannable(trunkContents, list, false, null);
                    trunkText.setMText(builder);
                    break;

                case 1:
                    //   title
                    loadingLayout.setVisibility(View.GONE);
                    titleText.setMText("");
                    builder = buildSpannable(titleContents, list, false, null);
                    titleText.setMText(builder);
                    break;

                case 2:
                    //   jiexi
                    analyticalText.setMText("");
                    builder = buildSpannable(analysisContents, list, true, null);
                    analyticalText.setMText(builder);
                    break;

                case 3:
                    //   答案
                    setMyAnswer(list);
                    break;

                case 4:
                    // option
                    setMyOptions(list);
                    break;

                case 66:
                    //   恢复用户答案
                    restoreUserAnswer();
                    break;
            }
        }
    };

    /**
     * Reads the disk cache first. On a miss it fetches the url over HTTP, decodes it and writes it
     * back to the cache. It runs on the loader thread, returns null on any failure, and also
     * catches OutOfMemoryError.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = readCachedBitmap(picCacheDir, url);
        if (bitmap == null) {
            try {
                URL imageURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                saveBitmap(bitmap, picCacheDir, url);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap under the md5 of its url, replacing any earlier file. PNG is lossless, so
     * the quality value of 60 is ignored. A null bitmap writes nothing.
     */
    public void saveBitmap(Bitmap bitmap, String cpath, String url) {

        if (bitmap != null) {
            File dir = new File(cpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String picFileName = AppUtils.md5(url);
            File file = new File(cpath, picFileName);

            FileOutputStream fileOutputStream = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fileOutputStream = new FileOutputStream(file);
                int quality = 60;
                if (bitmap.compress(Bitmap.CompressFormat.PNG, quality, fileOutputStream)) {

                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the md5 name is empty, no cached file exists or decoding fails, which
     * sends loadBitmap to the network.
     */
    public Bitmap readCachedBitmap(String cpath, String url) {
        Bitmap bitmap = null;
        File dir = new File(cpath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String picFileName = AppUtils.md5(url);

        if (!TextUtils.isEmpty(picFileName)) {
            File file = new File(cpath, picFileName);
            if (file.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    System.gc();
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching empties the text; the question is kept, so a later attach draws it again.
        trunkText.setMText("");
        titleText.setMText("");
        analyticalText.setMText("");
        answerText.setMText("");
        super.onDetachedFromWindow();
    }

    /**
     * Paper mode for "qp" requires paperShowType 1; any other value leaves qp questions without
     * the header.
     */
    private boolean isQpPaperMode() {
        return questionType.equals("qp") && paperShowType == 1;
    }

    /**
     * Only runs when option rows exist, so it has no effect if the restore message arrives before
     * setMyOptions.
     */
    private void setOptionQJ(Question5Bean entity) {
        if (optionsContainer != null && optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                setOptDefault(optionsContainer.getChildAt(i));
            }
            // The stored answer_correct is an md5, so the letter comes from the question's own
            // answer. Every option is reset first. With only the correct answer, it alone is
            // marked. With only the user's answer, that choice alone is marked.
            StringBuilder correctBuilder = new StringBuilder();
            if (questionInfo != null && questionInfo.answer != null) {
                for (ForecastQuestionOptionContentDataModel item : questionInfo.answer) {
                    if (item != null && item.value != null) {
                        correctBuilder.append(item.value);
                    }
                }
            }
            // Example: answer items "b" give correct "b". A saved "B" matches ignoring case, so
            // only B is marked correct. A saved "C" marks B as correct and C as the user's choice.
            // Both empty marks nothing.
            String correct = correctBuilder.toString();
            if (TextUtils.isEmpty(entity.answer_my) && !TextUtils.isEmpty(correct)) {
                highlightCorrect(correct);
            } else if (!TextUtils.isEmpty(entity.answer_my) && TextUtils.isEmpty(correct)) {
                highlightMyChoice(entity.answer_my);
            } else {
                if (correct.equalsIgnoreCase(entity.answer_my)) {
                    highlightCorrect(correct);
                } else {
                    highlightCorrect(correct);
                    highlightMyChoice(entity.answer_my);
                }
            }
        }
    }

    /**
     * Marks one row by letter, ignoring case. Any string other than a single a to d, such as "AB",
     * marks nothing. The row index must exist in optionsContainer.
     */
    private void highlightCorrect(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            switch (answer) {
                case "a":
                case "A":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.selecter_question_correct);
                    } else {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }
                    break;

                case "b":
                case "B":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.selecter_question_correct);
                    } else {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }
                    break;

                case "c":
                case "C":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.selecter_question_correct);
                    } else {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }
                    break;

                case "d":
                case "D":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.selecter_question_correct);
                    } else {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.rounded_rectangle_white_correct_boder);
                    }
                    break;
            }
        }
    }

    /**
     * Same letter-to-row mapping as highlightCorrect, but with the user's-choice backgrounds.
     */
    private void highlightMyChoice(String answer) {
        if (!TextUtils.isEmpty(answer)) {
            switch (answer) {
                case "a":
                case "A":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(0).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }
                    break;

                case "b":
                case "B":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(1).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }
                    break;

                case "c":
                case "C":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(2).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }
                    break;

                case "d":
                case "D":
                    if (isSingleChoiceStyle()) {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.selecter_question_myopt);
                    } else {
                        optionsContainer.getChildAt(3).setBackgroundResource(R.drawable.rounded_rectangle_white_optclick_boder);
                    }

                    break;
            }
        }
    }

    /**
     * Resets every row, then marks the given letter; passing "" leaves all rows unmarked.
     */
    private void setOptionSelected(String answer) {
        if (optionsContainer != null && optionsContainer.getChildCount() > 0) {
            for (int i = 0; i < optionsContainer.getChildCount(); i++) {
                setOptDefault(optionsContainer.getChildAt(i));
            }
            highlightMyChoice(answer);
        }
    }

    /**
     * Click handler for one option row. It toggles the saved choice, reports it to the right
     * listener and moves qt paper progress forward.
     */
    class OptionClickListener implements OnClickListener {

        private String optionValue;

        public OptionClickListener(View view, String optionValue) {
            this.optionValue = optionValue;
        }

        @Override
        public void onClick(View view) {
            boolean isSelected = false;
            Question5Bean entity = null;
            // Clicking the choice already saved clears it, otherwise it is saved. E.g. saved "A",
            // click A: stored as "" and reported unselected; click B: stored as "B" and reported
            // selected.
            if (questionType.equals("qk") || questionType.equals("q5")) {
                entity = Question5Dao.getInstance().getAnswer(
                        questionId);
                if (entity != null && !TextUtils.isEmpty(entity.answer_my) && entity.answer_my.equals(optionValue)) {
                    setOptionSelected("");
                    Question5Dao.getInstance().updateAnswer(questionId,
                            "");
                } else {
                    setOptionSelected(optionValue);
                    Question5Dao.getInstance().updateAnswer(questionId,
                            optionValue);
                    isSelected = true;
                }
            } else if (questionType.equals("qt")) {
                // Same toggle as above, but scoped to the paper through QuestionDao.
                entity = QuestionDao.getInstance().queryQuestion(paperId, questionId);
                if (entity != null && !TextUtils.isEmpty(entity.answer_my) && entity.answer_my.equals(optionValue)) {
                    setOptionSelected("");
                    QuestionDao.getInstance().updateAnswer(paperId, questionId, "");
                } else {
                    setOptionSelected(optionValue);
                    QuestionDao.getInstance().updateAnswer(paperId, questionId, optionValue);
                    isSelected = true;
                }
            } else {
                // Other types store nothing and always report the click as a selection.
                isSelected = true;
            }

            if (isChildQuestion) {
                if (childOptionListener != null) {
                    childOptionListener.onQuestionChildOpt(paperId, questionInfo.id, optionValue, isSelected);
                }
            } else {
                if (optionListener != null) {
                    optionListener.onQuestionOpt(paperId, questionInfo.id, optionValue, isSelected);
                }
            }

            // entity is the record read before the update. When a paper already has a finished
            // index, it only moves forward: a stored 7 with this question at 5 stays 7, at 9 it
            // becomes 9. A paper with no progress row gets one from this question.
            if (questionType.equals("qt") && entity != null) {
                //   修改选项时,当前做题index
                QuestionTUBean proBean = QuestionProgressDao.getInstance().queryProgress(paperId);
                if (proBean == null) {
                    QuestionProgressDao.getInstance().updateFinishedIndex(paperId, entity.question_index, entity.parent_index, entity.child_index_in_parent);
                } else if (proBean.finished_question_index < entity.question_index) {
                    QuestionProgressDao.getInstance().updateFinishedIndex(paperId, entity.question_index, entity.parent_index, entity.child_index_in_parent);
                }
            }
        }
    }

    /**
     * Used only for top-level questions.
     */
    public void setOnQuestionOptListener(OnQuestionOptListener listener) {
        this.optionListener = listener;
    }

    /**
     * Used only when setChildType(true) was called.
     */
    public void setOnQuestionChildOptListener(OnQuestionChildOptListener listener) {
        this.childOptionListener = listener;
    }

}
