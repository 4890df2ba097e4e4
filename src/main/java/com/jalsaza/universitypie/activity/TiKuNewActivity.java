/*
 * Drives the question-bank home screen: a collapsing header with a countdown, four entry buttons,
 * a subject grid and a paper list. initData reads the stored user and precomputes sizes, then
 * initView binds views, starts the countdown and requests the index data, whose JSON fills the
 * grid and list in onIndexLoaded. The countdown is a chain of handler messages:
 * updateCountdownText posts code 1 each second, onMessage decrements timeLeft and, near zero,
 * posts code 2 so startCountdown re-evaluates the forecast periods. Scroll offsets pass through
 * onScrolled into three helpers that interpolate header height, colours, text sizes and button
 * fade over scrollRange pixels.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.PaperListAdapter;
import com.jalsaza.universitypie.adapter.SubjectGridAdapter;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.TiKuIndexModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.MyFloatScrollView;
import com.jalsaza.universitypie.widget.ScrollListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 题库首页
 */
public class TiKuNewActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , MyFloatScrollView.OnScrollListener {

    private int headHeight;//头部高度

    /**
     * Filled with 70dp in pixels on the first applyWaveFade call; zero until then.
     */
    private int waveThreshold;//波浪消失的高度

    private float margin;//时间距顶部的距离

    /**
     * Set to 140dp in pixels in initData; every interpolation divides by it, so it must be set
     * before the first scroll event arrives.
     */
    private float scrollRange;//滑动距离
    //整个头部布局
    private View headView;
    //头部标题
    private TextView title;
    //左侧按钮，和返回按钮类似
    private TextView left;

    /**
     * Milliseconds, a whole number of minutes when set by startCountdown because times are
     * compared at HH:mm precision; onMessage then lowers it by 1000 per tick.
     */
    private long timeLeft;//距离必考神题出现或结束的时间
    //时间布局
    private TextView tvTimeLeft, tvTimerDesc;

    /**
     * Divider views, made visible by applyScrollProgress when the header reaches full collapse.
     */
    private View line, line1;
    //必考神题角标
    private View mark;
    //波浪背景
    private View bgWave;
    //四个入口按钮
    private View index01, index02, index03, index04;

    /**
     * HH:mm only, so formatting then parsing the current time drops the seconds and places it on
     * the same reference day as the parsed period bounds, which makes their differences
     * comparable.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Paper list; onItemClick compares the click parent with it to tell it apart from the subject
     * grid.
     */
    private ScrollListView slvDatas;

    /**
     * Delivers code 1 (one-second tick) and code 2 (re-evaluate periods) back to onMessage.
     */
    private BaseActivity.BaseActivityHandler handler;

    /**
     * Read once here; loadTikuIndex dereferences it for the user id, so a null stored user would
     * throw there.
     */
    private UserInfoModelNew userInfo;

    /**
     * Passed to PaperListAdapter and used as the preferences key under which a clicked paper's
     * position is stored.
     */
    private String tag = "";

    @Override
    protected void initData() {
        // trim() is called directly on the stored value, so the getter must not return null; an
        // empty or blank schedule triggers a refresh.
        String recommendData = AppPrefs.getRecommendScheduleData().trim();
        if (TextUtils.isEmpty(recommendData)) {
            CommonUtils.refreshRecommendSchedule();
        }
        setImmersive(true);
        setShowHeadView(false);

        userInfo = AppPrefs.getUserInfo();
        handler = new BaseActivityHandler(this);
        mDateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

        // Expanded header height; applyScrollProgress subtracts scroll progress from it, so the
        // header shrinks by at most scrollRange pixels.
        headHeight = CommonUtils.getDimensionInt(R.dimen.height_tiku_index01);
        // Base top margin of the countdown; applyTitleStyle grows it to twice this value at full
        // collapse.
        margin = AppUtils.dpToPx(3.5f);
        scrollRange = AppUtils.dpToPx(140);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_new;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        findHeaderViews();

        tvTimerDesc = (TextView) findViewById(R.id.tv_timer_desc);
        tvTimeLeft = (TextView) findViewById(R.id.tv_time_left);
        mark = findViewById(R.id.iv_tiku_mark);

        MyFloatScrollView scrollView = (MyFloatScrollView) findViewById(R.id.fsv_tiku);
        scrollView.setOnScrollListener(this);
        scrollView.setOverScrollRange(AppUtils.dpToPx(60));
        //查看更多
        findViewById(R.id.tv_tiku_more01).setOnClickListener(this);
        bgWave = findViewById(R.id.iv_bg_wave);
        line = findViewById(R.id.view_line);
        line1 = findViewById(R.id.view_line1);
        //试卷列表
        slvDatas = (ScrollListView) findViewById(R.id.slv_datas);

        index01 = findViewById(R.id.tv_tiku_index01);
        index02 = findViewById(R.id.tv_tiku_index02);
        index03 = findViewById(R.id.tv_tiku_index03);
        index04 = findViewById(R.id.tv_tiku_index04);

        index01.setOnClickListener(this);
        index02.setOnClickListener(this);
        index03.setOnClickListener(this);
        index04.setOnClickListener(this);

        // The countdown needs tvTimeLeft, tvTimerDesc and mark, all found above; the network load
        // only affects the grid and list.
        startCountdown();
        loadTikuIndex();
    }


    private void findHeaderViews() {
        left = (TextView) findViewById(R.id.left_button);
        left.setOnClickListener(this);
        title = (TextView) findViewById(R.id.actionbar_title);
        headView = findViewById(R.id.rl_tiku_head);
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Periods are start/end pairs of HH:mm strings; the loop stops at the first period that is
        // running now or still ahead, so list order decides which one is shown.
        ArrayList<Pair<String, String>> forecastList = AppUtils.getForecastSchedulePeriods();
        // With no periods, or when every period has already ended, neither branch runs, no tick is
        // posted and the countdown text stays as it was.
        if (!AppUtils.isEmpty(forecastList)) {
            String currentTime = mDateFormat.format(new Date());
            try {
                long current = mDateFormat.parse(currentTime).getTime();
                for (Pair<String, String> item : forecastList) {
                    String nameStart = item.first;
                    String nameEnd = item.second;
                    long start = mDateFormat.parse(nameStart).getTime();
                    long end = mDateFormat.parse(nameEnd).getTime();
                    // Inside a running period: count down to its end, make the timer open the
                    // forecast screen and show the mark. Example: at 10:10 within 10:00–10:30,
                    // timeLeft = 20 min = 1,200,000 ms.
                    if (current >= start && current < end) {
                        tvTimeLeft.setSelected(true);
                        tvTimerDesc.setOnClickListener(this);
                        tvTimerDesc.setText("必考神题限时抢>");

                        mark.setVisibility(View.VISIBLE);
                        tvTimeLeft.setOnClickListener(this);
                        timeLeft = end - current;
                        updateCountdownText();
                        break;
                    }
                    // Periods that already ended fall through; the first future start counts down
                    // to that start with clicks removed and the mark hidden. Example: at 09:41
                    // with a 10:00 start, timeLeft = 19 min = 1,140,000 ms.
                    if (start > current) {
                        tvTimeLeft.setSelected(false);
                        tvTimeLeft.setOnClickListener(null);
                        tvTimerDesc.setOnClickListener(null);
                        if (mark.getVisibility() == View.VISIBLE) {
                            mark.setVisibility(View.GONE);
                        }
                        tvTimerDesc.setText("距必考神题出现还有");
                        timeLeft = start - current;
                        updateCountdownText();
                        break;
                    }
                }
            } catch (Exception e) {
                // A parse failure abandons the search with the same result: no tick is posted.
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onMessage(Message msg) {
        // Each tick subtracts one second; once under a second remains, no further display tick is
        // posted, and code 2 one second later makes startCountdown recompute against the clock,
        // moving from before a period to during it or on to the next one. Each handled message
        // posts at most one successor, so only one message is pending at a time.
        if (msg.what == 1) {
            timeLeft -= 1000;
            if (timeLeft < 1000) {
                handler.sendEmptyMessageDelayed(2, 1000);
            } else {
                updateCountdownText();
            }
        } else if (msg.what == 2) {
            startCountdown();
        }
    }


    private void updateCountdownText() {
        // Whole seconds; any remainder below one second is dropped.
        long counttime = timeLeft / 1000;
        long hour;
        long min;
        long ms;
        StringBuilder strBuilder = new StringBuilder();
        // Hours, minutes and seconds (held in ms) are each zero-padded to two digits. Example:
        // 1,140,000 ms gives 1140 s and 00 : 19 : 00; 3,725,000 ms gives 3725 s and 01 : 02 : 05.
        hour = counttime / 60 / 60;
        if (hour < 10) {
            strBuilder.append(0);
        }
        strBuilder.append(hour);

        strBuilder.append(" : ");

        min = (counttime - hour * 3600) / 60;
        if (min < 10) {
            strBuilder.append(0);
        }
        strBuilder.append(min);

        strBuilder.append(" : ");

        ms = counttime % 60;
        if (ms < 10) {
            strBuilder.append(0);
        }
        strBuilder.append(ms);

        tvTimeLeft.setText(strBuilder.toString());
        // Schedules the next tick; onMessage comes back here while at least a second remains,
        // which keeps the chain going.
        handler.sendEmptyMessageDelayed(1, 1000);
    }


    /**
     * 加载题库
     */
    private void loadTikuIndex() {
        // The loading state is cleared in both callbacks; a failed request shows nothing else.
        setLoading(true);
        // The endpoint template takes the user id and a token derived from that id.
        String url = String.format(UrlConstants.tikuIndexUrl, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String s) {
                setLoading(false);
                onIndexLoaded(s);
            }

            @Override
            public void onError(VolleyError volleyError) {
                setLoading(false);
            }
        }).setTag(this);
    }

    /**
     * 首页数据加载完毕
     */
    public void onIndexLoaded(String s) {

        // Three outcomes: unparseable JSON gives a generic error toast, state "1" binds the data,
        // and any other state shows the server's errmsg.
        TiKuIndexModel tiKuIndexModel = RequestManager.getInstance().fromJson(s, TiKuIndexModel.class);
        if (tiKuIndexModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if ("1".equals(tiKuIndexModel.state)) {
            // With state "1" but no res, nothing is bound and no message appears.
            if (tiKuIndexModel.res != null) {
                bindIconGrid(tiKuIndexModel.res);

                // The list is filled only when both mokao_paper and zhenti_paper are non-empty;
                // otherwise setAdapter is not called.
                if (!AppUtils.isEmpty(tiKuIndexModel.res.mokao_paper) && !AppUtils.isEmpty(tiKuIndexModel.res.zhenti_paper)) {
                    PaperListAdapter listAdapter = new PaperListAdapter(this, tag, tiKuIndexModel.res.zhenti_paper, tiKuIndexModel.res.mokao_paper);
                    slvDatas.setAdapter(listAdapter);
                    slvDatas.setOnItemClickListener(this);
                }
            }
        } else {
            CommonUtils.showShortToast(tiKuIndexModel.errmsg);
        }
    }

    private void bindIconGrid(TiKuIndexModel.TiKuIndex tiKuIndexModel) {
        // Grid clicks share onItemClick with the paper list; there, any parent other than slvDatas
        // is treated as this grid and cast to SubjectGridAdapter.
        GridView gvIndex = (GridView) findViewById(R.id.gv_tiku_index);
        SubjectGridAdapter gridAdapter = new SubjectGridAdapter(this, tiKuIndexModel.icon);
        gvIndex.setAdapter(gridAdapter);
        gvIndex.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The timer views carry this listener only while a period is running, so the forecast
        // screen opens only then; tv_tiku_more01 opens TiKuMoreActivity with type 1.
        switch (v.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            case R.id.tv_timer_desc:
            case R.id.tv_time_left:
                startActivity(new Intent(this, ForecastMustTestQuestionActivity.class));
                break;
            case R.id.tv_tiku_index01:
                startActivity(new Intent(this, TiKuSearchActivity.class));
                break;
            case R.id.tv_tiku_index02:
                startActivity(new Intent(this, TiKuRankActivity.class));
                break;
            case R.id.tv_tiku_index03:
                startActivity(new Intent(this, TiKuDatasActivity.class));
                break;
            case R.id.tv_tiku_index04:
                startActivity(new Intent(this, TiKuErrorsActivity.class));
                break;
            case R.id.tv_tiku_more01:
                startActivity(new Intent(this, TiKuMoreActivity.class).putExtra("type", 1));
                break;
            case R.id.tv_tiku_more:
                startActivity(new Intent(this, TiKuMoreActivity.class).putExtra("type", 2));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == slvDatas) {
            PaperListAdapter tiKuPaperAdapter = (PaperListAdapter) parent.getAdapter();
            TiKuIndexModel.ZhenTiPaper paper = tiKuPaperAdapter.getPaper(position);
            // A null paper for the position leaves the click ignored.
            if (paper != null) {
                // The clicked position is stored under tag before the adapter is told to redraw.
                AppPrefs.setInt(tag, position);
                tiKuPaperAdapter.notifyDataSetChanged();
                // The quiz screen starts at index 0 with the fixed counts below for every paper
                // picked here.
                Intent intent = new Intent(this, ForecastTestPointQuestionActivity2.class);
                intent.putExtra("paperid", paper.paper_id);//试卷id
                intent.putExtra("subjectId", paper.subject_id);
                intent.putExtra("qType", "qt");//题型
                intent.putExtra("startindex", 0);
                intent.putExtra("total_num", "5");//总数
                intent.putExtra("completed_num", "0");//完成数目
                startActivity(intent);
            }
        } else {
            // Subject grid click: opens the forecast screen with the icon's subject id and name.
            TiKuIndexModel.Icon item = ((SubjectGridAdapter) parent.getAdapter()).getIcon(position);
            startActivity(new Intent(this, ForecastActivity.class)
                    .putExtra("sId", item.subject_id)
                    .putExtra("sName", item.subject_name));
        }
    }

    /**
     * Offset from the previous onScrolled call; it starts at 0, so a first event already past
     * scrollRange snaps the header shut.
     */
    private int lastScrollY;

    /**
     * 根据滑动距离更新头部的视觉效果
     */
    @Override
    public void onScrolled(int y) {

        EventLogger.logEvent("onScroll", "scrollY  " + y);
        // Only three cases update the header: a jump from above 1 to the top resets to 0; a jump
        // from below scrollRange to past it snaps to scrollRange so fast flings still reach full
        // collapse; any offset strictly between 0 and scrollRange applies directly. Offsets at or
        // past scrollRange once there change nothing. Example: with scrollRange 420 px, y going
        // 300 to 500 applies 420.
        if (y < 1 && lastScrollY > 1) {
            applyScrollProgress(0);
            applyTitleStyle(0);
            applyWaveFade(0);
        } else if (y > scrollRange && lastScrollY < scrollRange) {
            applyScrollProgress(scrollRange);
            applyTitleStyle(scrollRange);
            applyWaveFade(scrollRange);
        } else if (y > 0 && y < scrollRange) {
            applyScrollProgress(y);
            applyTitleStyle(y);
            applyWaveFade(y);
        }
        lastScrollY = y;
    }

    /**
     * 滑动的时候改变视觉效果
     */
    private void applyScrollProgress(float progress) {
        // The divider lines become visible when progress is exactly scrollRange while they are
        // hidden; any other call hides them if they show. Progress equals scrollRange only through
        // the snap branch in onScrolled.
        if (progress == scrollRange && line.getVisibility() != View.VISIBLE) {
            line.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else {
            if (line.getVisibility() == View.VISIBLE) {
                line.setVisibility(View.INVISIBLE);
                line1.setVisibility(View.INVISIBLE);
            }
        }

        ViewGroup.LayoutParams params = headView.getLayoutParams();
        // The header loses one pixel of height per pixel of progress, from headHeight down to
        // headHeight minus scrollRange.
        params.height = (int) (headHeight - progress);
        headView.setLayoutParams(params);

        // The background moves linearly from rgb(0,122,255) at progress 0 to white at scrollRange;
        // halfway it is rgb(127,188,255) after truncation.
        float rv = 255 * progress / scrollRange;
        float gv = 133 * progress / scrollRange;
        float gb = 122 + gv;
        float bv = 255;
        headView.setBackgroundColor(Color.rgb((int) rv, (int) gb, (int) bv));
    }

    /**
     * 波浪背景淡出
     */
    private void applyWaveFade(float progress) {
        //波浪消失的高度
        if (waveThreshold == 0) {
            // Computed once on first use and cached in the field.
            waveThreshold = AppUtils.dpToPx(70);
        }
        // Past the threshold the wave is hidden and the four buttons keep whatever alpha and scale
        // they last received.
        if (progress > waveThreshold) {
            if (bgWave.getVisibility() == View.VISIBLE) {
                bgWave.setVisibility(View.GONE);
            }
        } else {
            if (bgWave.getVisibility() != View.VISIBLE) {
                bgWave.setVisibility(View.VISIBLE);
            }
            // setAlpha and setScaleY exist only from API 11, so older devices skip the button
            // fade.
            if (Build.VERSION.SDK_INT >= 11) {
                // Integer division; within the first third of the threshold the buttons stay fully
                // opaque at full height.
                int range = waveThreshold / 3;

                if (progress < range) {
                    index01.setAlpha(1);
                    index01.setScaleY(1);
                    index02.setAlpha(1);
                    index02.setScaleY(1);
                    index03.setAlpha(1);
                    index03.setScaleY(1);
                    index04.setAlpha(1);
                    index04.setScaleY(1);
                } else {
                    // Alpha uses raw pixels over 255, while scale runs from 1 at range down to 0
                    // at the threshold. Example: threshold 140 px, range 46, progress 93 gives
                    // scale 1 - 47/94 = 0.5 and alpha 1 - 93/255 ≈ 0.64.
                    float alphaValue = 1 - progress / 255;
                    float scaleValue;
                    scaleValue = 1 - (progress - range) / (waveThreshold - range);

                    index01.setAlpha(alphaValue);
                    index01.setScaleY(scaleValue);
                    index02.setAlpha(alphaValue);
                    index02.setScaleY(scaleValue);
                    index03.setAlpha(alphaValue);
                    index03.setScaleY(scaleValue);
                    index04.setAlpha(alphaValue);
                    index04.setScaleY(scaleValue);
                }
            }
        }
    }

    /**
     * Each text colour moves linearly from white toward a grey over scrollRange: title to 51, back
     * button to 71, countdown to 102 and its description to 88. Text sizes, in scaled pixels,
     * shrink from 50 to 30 and from 18 to 15.
     */
    private void applyTitleStyle(float progress) {
        //标题栏
        int rgb0 = (int) (255 - 204 * progress / scrollRange);
        title.setTextColor(Color.rgb(rgb0, rgb0, rgb0));
        //返回
        int rgb = (int) (255 - 184 * progress / scrollRange);
        left.setTextColor(Color.rgb(rgb, rgb, rgb));
        //时间
        int rgb1 = (int) (255 - 153 * progress / scrollRange);
        tvTimeLeft.setTextColor(Color.rgb(rgb1, rgb1, rgb1));
        float value = 50 - 20 * progress / scrollRange;
        tvTimeLeft.setTextSize(value);
        //时间描述
        int rgb2 = (int) (255 - 167 * progress / scrollRange);
        tvTimerDesc.setTextColor(Color.rgb(rgb2, rgb2, rgb2));
        float value2 = 18 - 3 * progress / scrollRange;
        tvTimerDesc.setTextSize(value2);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTimeLeft.getLayoutParams();
        // The countdown's top margin grows from margin at progress 0 to twice margin at
        // scrollRange; at half progress it is 1.5 times margin.
        layoutParams.topMargin = (int) (margin + margin * progress / scrollRange);
        tvTimeLeft.setLayoutParams(layoutParams);
    }
}
