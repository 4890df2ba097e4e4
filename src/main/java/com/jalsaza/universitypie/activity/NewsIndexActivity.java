/*
 * Shows a daily-news screen whose tabs and pages come from one request to newsIndexUrl.
 * populateTabs builds a RadioGroup of equal-width tabs and a ViewPager whose first page is a
 * DayStudyPage and whose other pages are NewsListFragments, each built from its tab's tab_id. Each
 * tab's id equals its index, so checking a tab, clicking it and selecting a page all use the same
 * integers. An indicator view slides under the tabs as the pager scrolls, tracked through
 * selectedIndex, indicatorOffset and tabWidth. When the screen is opened from a push with no
 * logged-in user, it sends the user to login first and binds the views on a later resume; an
 * EventBus "finish" string closes it.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.ViewPagerAdapter;
import com.jalsaza.universitypie.base.BaseActivity;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.interfaceModel.NewsIndexResponseModel;
import com.jalsaza.universitypie.page.DayStudyPage;
import com.jalsaza.universitypie.page.NewsListFragment;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsIndexActivity extends BaseLoadActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The starting tab requested through EXTRA_TAB_INDEX; populateTabs clamps it into the tab
     * range before using it.
     */
    private int tabIndex = 0;

    public static String EXTRA_TAB_INDEX = "NEWSINDEZ_TABINDEX_FLAG";//可以在外面改变设置这个参数都跳到哪个tab

    @Override
    protected void initData() {
        setImmersive(true);
        tabIndex = getIntent().getIntExtra(EXTRA_TAB_INDEX, 0);
        isPush = getIntent().getBooleanExtra("isPush", false);
        // Swipe-back is turned off for screens opened from a push, whose back press is also
        // handled separately in onBackPressed.
        if (isPush) setSwipeBackEnable(false);
    }

    private boolean isPush;

    /**
     * Lets onResume skip the resume that follows creation, since initView has already decided
     * whether to bind.
     */
    private boolean firstResume = true;

    @Override
    public void initView(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // A push opened without a logged-in user goes to login and returns before binding any
        // views, which leaves tabsInitialized false.
        if (isPush && !AppUtils.isUserLoggedIn()) {
            startActivity(new Intent(this, UserLoginActivity.class).putExtra("isPush", true));
            return;
        }
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back from login, this binds the views once; tabsInitialized stops it
        // from binding again on later resumes.
        if (isPush && !tabsInitialized && !firstResume) {
            bindViews();
        }
        firstResume = false;
    }

    /**
     * EventBus delivers posted strings here because of the register call in initView; only
     * "finish" is acted on.
     */
    public void onEvent(String event) {
        if ("finish".equals(event)) finish();
    }

    protected void loadNewsIndex() {
        setLoading(true);

        ResponseCallback2 callback = new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                // Loading is turned off one second after the reply arrives, on success and on
                // error alike.
                contentPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                }, 1000);
                NewsIndexResponseModel result = RequestManager.getInstance().fromJson(response, NewsIndexResponseModel.class);
                if (result == null) CommonUtils.showShortToast(R.string.info_json_error);
                else if (!"0".equals(result.errcode)) //请求出错了
                    CommonUtils.showShortToast(result.errmsg);
                else if ((result.res != null)) populateTabs(result);
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                contentPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                }, 1000);
            }
        };
        RequestManager.getInstance().get(UrlConstants.newsIndexUrl, callback).setTag(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_news_index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAd:
                Intent intent = new Intent(this, BrowserActivity.class);
                // The ad link was stored on the image's tag by populateTabs.
                intent.putExtra("BROWSER_URL_INFO", (String) v.getTag(R.id.tag_first));
                intent.putExtra("SHARE_OPT_TYPE", 0);
                startActivity(intent);
                break;
            case R.id.left_button:
                onBackPressed();
                break;
            default:
                // Any other click is taken as a tab whose id is its page index; exceptions from
                // the switch are printed and ignored.
                try {
                    contentPager.setCurrentItem(v.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 滑动指示
     */
    private View indicatorView;
    private RadioGroup tabGroup;
    private ViewPager contentPager;
    private NetImageView adImage;

    private boolean tabsInitialized;

    private void bindViews() {
        // Set first, so onResume does not bind a second time even while the request is still
        // pending.
        tabsInitialized = true;
        actionBars.setTitle("学习日报");
        TextView backButton = actionBars.getLeft_button();
        backButton.setText("返回");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        adImage = (NetImageView) findViewById(R.id.ivAd);
        indicatorView = findViewById(R.id.iv_mark);
        tabGroup = (RadioGroup) findViewById(R.id.rg_tabs);
        contentPager = (ViewPager) findViewById(R.id.vpNewsContent);
        loadNewsIndex();
    }

    /**
     * 偏移量
     */
    private float indicatorOffset;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only scrolls that start at the selected page or the page before it move the indicator.
        // Each animation starts from indicatorOffset, the last end point, and fill-after keeps the
        // view there between animations.
        if (position == selectedIndex) {
            // The indicator follows the drag toward the next tab. With tabWidth 270, selected tab
            // 1 and positionOffset 0.5, it moves to 405.
            TranslateAnimation animation = new TranslateAnimation(indicatorOffset, (int) selectedIndex * tabWidth + tabWidth * positionOffset, 0, 0);
            indicatorOffset = (int) (selectedIndex * tabWidth + tabWidth * positionOffset);
            animation.setFillAfter(true);
            animation.setDuration(500);
            indicatorView.startAnimation(animation);
        } else if (position + 1 == selectedIndex) {
            // Here the drag is toward the previous tab (position is one less than the selected
            // page).
            TranslateAnimation animation = new TranslateAnimation(indicatorOffset, tabWidth * position + tabWidth * positionOffset, 0, 0);
            indicatorOffset = (int) (tabWidth * position + tabWidth * positionOffset);
            animation.setFillAfter(true);
            animation.setDuration(500);
            indicatorView.startAnimation(animation);
        }
    }

    /**
     * Held as a double, so it is cast to int before being multiplied by tabWidth.
     */
    private double selectedIndex;

    @Override

    public void onPageSelected(int position) {
        selectedIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Tab每个的宽度
     */
    private int tabWidth;

    private void populateTabs(NewsIndexResponseModel model) {
        // The ad banner is shown only when the response has an image URL; otherwise it keeps the
        // visibility the layout gives it.
        if (!TextUtils.isEmpty(model.res.ads_img)) {
            adImage.setVisibility(View.VISIBLE);
            adImage.setImageUrl(model.res.ads_img);
            adImage.setTag(R.id.tag_first, model.res.ads_href);
            adImage.setOnClickListener(this);
        }
        List<NewsIndexResponseModel.NewsTabItemModel> items = model.res.tab_list;
        // With no tabs the method stops here, before the screen width is divided by the count, so
        // no pager adapter or listeners are set.
        if (AppUtils.isEmpty(items)) return;
        // Tabs share the screen width equally, e.g. 1080 px and 4 tabs give 270 px each, and the
        // indicator is sized to one tab.
        tabWidth = AppUtils.getScreenWidth() / items.size();
        ViewGroup.LayoutParams params = indicatorView.getLayoutParams();
        params.width = tabWidth;
        indicatorView.setLayoutParams(params);
        List fragments = new ArrayList();
        for (NewsIndexResponseModel.NewsTabItemModel item : items) {
            RadioButton tab = new RadioButton(this);
            tab.setTextColor(CommonUtils.getColor2(R.color.major_query_item));
            tab.setButtonDrawable(new BitmapDrawable());
            tab.setPadding(0, 0, 0, 0);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setText(item.tab_name);
            // Each tab's id is its list index, which onCheckedChanged and onClick pass to the
            // pager as the page number.
            tab.setId(items.indexOf(item));
            tabGroup.addView(tab, tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // The first tab gets a DayStudyPage and every other tab gets a NewsListFragment.
            if (items.indexOf(item) == 0) {
                fragments.add(new DayStudyPage(this, item.tab_id));
            } else fragments.add(new NewsListFragment(this, item.tab_id));
        }
        contentPager.setAdapter(new ViewPagerAdapter(fragments));
        // The requested tab is clamped into range, e.g. 5 with 3 tabs becomes 2, and -1 becomes 0.
        tabIndex = Math.max(0, tabIndex);
        tabIndex = Math.min(tabIndex, fragments.size() - 1);
        // A non-zero start tab is selected through a handler message rather than here; onMessage
        // reads the tabIndex field, not the message, to move the pager and check the tab.
        if (tabIndex != 0)
            new BaseActivity.BaseActivityHandler(this).sendEmptyMessage(tabIndex);
        tabGroup.setOnCheckedChangeListener(this);
        contentPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        try {
            contentPager.setCurrentItem(tabIndex);
            tabGroup.check(tabGroup.getChildAt(tabIndex).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from a push and the "isMain" preference is false, back opens
        // MainActivity and finishes this screen instead of only closing it.
        if (isPush && !AppPrefs.getBoolean("isMain")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        contentPager.setCurrentItem(checkedId);
    }
}
