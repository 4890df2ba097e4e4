/*
 * Shows one school's details in a collapsing header above a three-page pager, with a bottom bar
 * for share, follow and expert actions. initData reads the intent extras and registers with
 * EventBus, then initView builds the views, pages and scroll listeners and calls bindListeners,
 * which starts loadSchoolInfo. loadSchoolInfo posts to the school API, or falls back to a cached
 * response when offline. bindSchoolInfo parses the response into schoolInfo, fills the header and
 * hands the school data to the summary page. Taps go through onClick, and a "finishLogin" event
 * reloads the school data.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.fragment.BaseSchoolFragment;
import com.jalsaza.universitypie.fragment.SchoolMajorFragment;
import com.jalsaza.universitypie.fragment.SchoolScoreFragment;
import com.jalsaza.universitypie.fragment.SchoolSummaryFragment;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitypie.model.interfaceModel.SchoolInfoResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.widget.HeaderViewPager;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.PagerSlidingTabStrip;
import com.jalsaza.universitypie.widget.ScrollableHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one school: a collapsing header with a parallax photo, three tabbed pages, and
 * a bottom bar with share, follow and expert actions. A buy panel is swapped in for the bottom bar
 * by updateBottomPanel.
 */
public class SchoolDetailActivity extends BaseLoadActivity implements View.OnClickListener {

    /**
     * Replaced by the "UNI_ID_FLAG" extra in initData; it is used in the cache key, request
     * params, share URL, logo URL and pay data.
     */
    private String uniId = "0";
    private TextView uniNameView, typeView, areaView, attentionText, rankingView, buyOneView, buyAllView;
    private ImageView attentionIcon;
    private View bottomTabLayout, buyLayout;
    private NetImageView schoolImage;
    private NetImageView2 schoolLogo;
    private RequestManager apiManager;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Index of the page last selected through the tab strip listener; updateBottomPanel compares
     * it against 3.
     */
    private int currentPage;
    /**
     * Order matters: index 0 receives school info from bindSchoolInfo, index 1 gets onDataLoaded,
     * index 2 gets loadSchool, and the adapter serves pages from this same list.
     */
    private List<BaseSchoolFragment> pages = new ArrayList<>();
    /**
     * Mirrors the star state, set from is_focus in bindSchoolInfo and from the follow callback; a
     * tap on follow requests the opposite of this value.
     */
    private boolean isFollowed;

    /**
     * Null until a response parses, so the share and image-list handlers check it before use.
     */
    private SchoolInfoResponseModel schoolInfo;
    /**
     * Passed to ShareHelper as task-share parameters; null if the intent carried no such extra.
     */
    private TaskShareBean shareParams;
    /**
     * Starts true. Whether the buy panel actually shows also depends on currentPage in
     * updateBottomPanel.
     */
    private boolean isShowBuyPanel = true;
    private HeaderViewPager headerPager;
    private String tag;
    /**
     * Defaults to false when the extra is absent and is only forwarded to the score page.
     */
    private boolean isFree;

    @Override
    protected void initData() {
        // Immersive mode with an overlaid action bar lets the header photo sit under the bar,
        // whose background alpha is raised as the header scrolls.
        setImmersive(true);
        setOverLayActionBar(true);
        // Registration is what lets the public onEvent methods receive posted String and
        // PayResultModel events.
        EventBus.getDefault().register(this);
        uniId = getIntent().getStringExtra("UNI_ID_FLAG");
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
    /*tag为score时直接显示分数线页面*/
        tag = getIntent().getStringExtra("tag");

        isFree = getIntent().getBooleanExtra("isfree", false);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_school_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        //初始化ActionBar
        actionBars.setLeftBackImage(this);
        //隐藏分割线
        actionBars.setLineVisible(false);
        actionBars.getLeftImage().setImageResource(R.drawable.icon_black_round);
        // mutate() gives this bar its own drawable state, so setting alpha 0 here, and later in
        // onScroll, does not change other views sharing the drawable.
        actionBars.getBackGround().mutate().setAlpha(0);
        //相册按钮样式
        TextView rightText = actionBars.getRightButton();
        actionBars.setRightButtonBackgroundResource(R.drawable.rounded_tag_88787878);
        // The photo icon sits left of the text, which bindSchoolInfo later sets to the image
        // count.
        rightText.setCompoundDrawables(CommonUtils.getDrawableWithBounds(R.drawable.schoolinfo_imagelist_icon), null, null, null);
        rightText.setCompoundDrawablePadding(AppUtils.dpToPx(3.0F));
        rightText.setTextColor(getResources().getColor(R.color.white));
        //init UI
        uniNameView = (TextView) findViewById(R.id.tvUni_name);
        rankingView = (TextView) findViewById(R.id.tv_ranking_num);
        typeView = (TextView) findViewById(R.id.tv_type);
        areaView = (TextView) findViewById(R.id.tv_area);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        schoolImage = (NetImageView) findViewById(R.id.ivSchoolImage);
        schoolImage.setDefaultImageResId(R.drawable.empty_photo);
        schoolLogo = (NetImageView2) findViewById(R.id.riSlogo);
        schoolLogo.setDefaultImageResId(R.drawable.school_default_header);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 7 is larger than the three pages, so every page fragment is kept alive once
        // created.
        viewPager.setOffscreenPageLimit(7);
        headerPager = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        attentionIcon = (ImageView) findViewById(R.id.iv_attention);
        bottomTabLayout = findViewById(R.id.layout_tab_bottom);

        buyLayout = findViewById(R.id.layout_buy);
        buyOneView = (TextView) findViewById(R.id.tv_buy_one);
        buyAllView = (TextView) findViewById(R.id.tv_buy_all);

        pages.add(new SchoolSummaryFragment());
        pages.add(new SchoolScoreFragment());
        pages.add(new SchoolMajorFragment());

        viewPager.setAdapter(new SchoolPagerAdapter(getSupportFragmentManager()));

        tabStrip.setViewPager(viewPager);
        // The header needs the active page as its scrollable container; it starts with page 0 and
        // the listener below switches it on each page change.
        headerPager.setCurrentScrollableContainer(pages.get(0));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                headerPager.setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) pages.get(position));
            }
        });
        headerPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {

            @Override
            public void onScroll(int currentY, int maxY) {
                // Moving the photo by half the scroll distance gives a parallax effect;
                // setTranslationY exists only from API 11.
                if (Build.VERSION.SDK_INT >= 11)
                    schoolImage.setTranslationY(currentY / 2);
                // Multiplying before dividing keeps integer precision: currentY 150 and maxY 300
                // give 127, and currentY equal to maxY gives a fully opaque 255.
                int alpha = currentY * 255 / maxY;
                actionBars.getBackGround().mutate().setAlpha(alpha);
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Re-runs updateBottomPanel with the stored flag, so the panel choice follows the
                // newly selected page.
                currentPage = position;
                updateBottomPanel(isShowBuyPanel);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // bindListeners ends with loadSchoolInfo, so the school request starts here.
        bindListeners();
        // The score and major pages need only the id, so they get it now; the summary page waits
        // for bindSchoolInfo.
        pages.get(1).onDataLoaded(uniId, isFree);
        pages.get(2).loadSchool(uniId);

 /*tag为score时直接显示分数线页面*/
        if ("score".equals(tag)) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

    }


    // 第4个页签且允许显示时才显示购买面板，否则显示底部分享面板
    private void updateBottomPanel(boolean isShowBuyPanel) {
        // Storing the flag lets later page changes reuse it. With only pages 0 to 2 in the
        // adapter, currentPage reaching 3 depends on the tab strip reporting that index.
        this.isShowBuyPanel = isShowBuyPanel;
        if (currentPage == 3 && isShowBuyPanel) {
            bottomTabLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.VISIBLE);
        } else {
            bottomTabLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings({"unchecked", "unused"})
    public void onEvent(String msg) {
        // After login the data is fetched again, so values such as is_focus reflect the logged-in
        // user.
        if ("finishLogin".equals(msg))
            loadSchoolInfo();
    }

    /**
     * apiManager must be assigned before loadSchoolInfo runs, because both loadSchoolInfo and
     * bindSchoolInfo use it.
     */
    private void bindListeners() {
        schoolImage.setOnClickListener(this);
        // Assigned before loadSchoolInfo is called at the end of this method.
        apiManager = RequestManager.getInstance();
        actionBars.getRightButton().setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        findViewById(R.id.layout_attention).setOnClickListener(this);
        findViewById(R.id.layout_zhuanjia).setOnClickListener(this);
        findViewById(R.id.layout_buy_one).setOnClickListener(this);
        findViewById(R.id.layout_buy_all).setOnClickListener(this);
        loadSchoolInfo();
    }

    protected void loadSchoolInfo() {
        // The cache key is the API path plus uniId, so each school has its own cached response.
        String result = AppDatabaseHelper.getInstance().getInterfaceCache(UrlConstants.apiV140SchoolPath + uniId);
        // Tells the server whether a cached copy exists: "1" when none is cached and "0" when one
        // is.
        String getnc_key = "1";
        if (AppUtils.isNetworkConnected()) {
            if (!TextUtils.isEmpty(result)) {
                getnc_key = "0";
            }
            // When online the request is always sent, even with a cache hit; when offline the
            // cached copy is bound, and with no cache nothing is shown.
            setLoading(true);
            Map params = RequestManager.newParams();
            params.put("uni_id", uniId);
            params.put("getnc_key", getnc_key);

            apiManager.post(UrlConstants.apiV140SchoolPath, params, new ResponseCallback<String>() {

                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    bindSchoolInfo(response);
                    // Saved after binding, so any successful response overwrites the cache,
                    // including one with a non-zero errcode.
                    AppDatabaseHelper.getInstance().saveInterfaceCache(UrlConstants.apiV140SchoolPath + uniId, response);
                }

                @Override
                public void onError(VolleyError error) {
                    setLoading(false);
                    showDefaultError();
                }
            }).setTag(this);
        } else if (!TextUtils.isEmpty(result)) {
            bindSchoolInfo(result);
        }
    }

    private void bindSchoolInfo(String response) {
        // A null result is treated as a JSON error; a non-zero errcode shows errmsg; only errcode
        // "0" with non-null res fills the views.
        schoolInfo = apiManager.fromJson(response, SchoolInfoResponseModel.class);
        if (schoolInfo == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(schoolInfo.errcode)) {
            CommonUtils.showShortToast(schoolInfo.errmsg);
        } else if (schoolInfo.res != null) {
            schoolImage.setImageUrl(UrlConstants.collegeHeaderDirUrl + schoolInfo.res.header_img);
            int wh = AppUtils.dpToPx(60.0F);
            // Both the width and the height are 60dp converted to pixels, formatted with the
            // school id into the logo URL template.
            String url = String.format(UrlConstants.schoolLogoUrl, schoolInfo.res.uni_id, wh, wh);
            schoolLogo.setImageUrl(url);
            uniNameView.setText(schoolInfo.res.uni_name);
            areaView.setText(schoolInfo.res.prov_name);
            String type;
            // For example, is_985 "1", is_211 "0" and a property name P give "985/P"; with neither
            // flag, the property and type names are joined with "/".
            if ("1".equals(schoolInfo.res.is_985) && "1".equals(schoolInfo.res.is_211)) {
                type = "985/211";
            } else if ("1".equals(schoolInfo.res.is_985)) {
                type = "985/" + schoolInfo.res.uni_prop_name;
            } else if ("1".equals(schoolInfo.res.is_211)) {
                type = "211/" + schoolInfo.res.uni_prop_name;
            } else {
                type = schoolInfo.res.uni_prop_name + "/" + schoolInfo.res.uni_type_name;
            }
            typeView.setText(type);
            // A rank of "0", or an empty or null rank, is shown as "-".
            if ("0".equals(schoolInfo.res.gkp_rank) || TextUtils.isEmpty(schoolInfo.res.gkp_rank)) {
                rankingView.setText("-");
            } else {
                rankingView.setText(schoolInfo.res.gkp_rank);
            }
            // The album button is hidden when img_total is empty or "0"; otherwise it shows the
            // count.
            if (TextUtils.isEmpty(schoolInfo.res.img_total) || schoolInfo.res.img_total.equals("0")) {
                actionBars.getRightButton().setVisibility(View.GONE);
            } else {
                actionBars.getRightButton().setVisibility(View.VISIBLE);
                actionBars.getRightButton().setText(schoolInfo.res.img_total);
            }
            pages.get(0).onSchoolInfoChanged(schoolInfo.res);
            // Only is_focus "0" means not followed; any other value, including null, shows the
            // followed state.
            if ("0".equals(schoolInfo.res.is_focus)) {
                attentionText.setText("关注");
                attentionText.setTextColor(getResources().getColor(R.color.color_666666));
                attentionIcon.setImageResource(R.drawable.icon_star_gray);
                isFollowed = false;
            } else {
                attentionText.setText("已关注");
                attentionText.setTextColor(getResources().getColor(R.color.text_green));
                attentionIcon.setImageResource(R.drawable.icon_star_green);
                isFollowed = true;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The action bar's height is used as the header's top offset once the window has focus and
        // the bar has been measured; this runs on every focus change.
        headerPager.setTopOffset(actionBars.getHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 相册
            case R.id.right_button:
            case R.id.ivSchoolImage:
                openImageList();
                break;
            // 分享
            case R.id.layout_share:
                // Sharing needs loaded school data; an empty intro is replaced by the app slogan,
                // which also changes the stored schoolInfo.
                if (!TextUtils.isEmpty(uniId) && schoolInfo != null && schoolInfo.res != null) {
                    if (TextUtils.isEmpty(schoolInfo.res.uni_intro)) {
                        schoolInfo.res.uni_intro = UrlConstants.appSlogan;
                    }
                    MobclickAgent.onEvent(this, "share_college");
                    String imageUrl = String.format(UrlConstants.schoolLogoUrl, uniId, AppUtils.dpToPx(60.0F), AppUtils.dpToPx(60.0F));
                    ShareHelper.getInstance(this).setShareTitle(schoolInfo.res.uni_name + "-学途大学列表").setShareText(schoolInfo.res.uni_intro)
                            .setShareUrl(String.format(UrlConstants.daxueIntroUrlFormat, uniId)).setImageUrl(imageUrl).setImageType(0)
                            .setTaskShare(ShareHelper.ShareType.Task, shareParams).show();
                }
                break;
            // 收藏
            case R.id.layout_attention:
                // Guests are sent to login, and the "finishLogin" event then reloads the school's
                // follow state.
                if (AppUtils.isUserLoggedIn()) {
                    toggleAttention(!isFollowed);
                } else {
                    UserLoginActivity.start(this);
                }
                break;
            // 专家建议
            case R.id.layout_zhuanjia:
                startActivity(new Intent(this, TeacherListActivity.class));
                break;
            // 单独购买
            case R.id.layout_buy_one:
                startPay(false);
                break;
            // 全部购买
            case R.id.layout_buy_all:
                startPay(true);
                break;

            // The back image has no break and falls into default, which does nothing more.
            case R.id.left_image:
                onBackPressed();
            default:
                break;
        }
    }

    private void startPay(boolean isBuyAll) {
        // For uniId "101" a single purchase sends "sertype=2&sersectype=1&serval=101"; buying all
        // replaces it with a string that has no school id.
        String send_data = "sertype=2&sersectype=1&serval=" + uniId;
        if (isBuyAll) {
            send_data = "sertype=1&sersectype=3";
        }
        Intent intent = new Intent(this, PayChooseActivity.class)
                .putExtra("type", 4)
                .putExtra("send_url", "paicard-pay-sign")
                .putExtra("send_data", send_data);
        startActivity(intent);
    }

    @SuppressWarnings({"unchecked", "unused"})
    public void onEvent(PayResultModel model) {

    }

    /**
     * Shows a dialog until the callback arrives. userInfo is read before the request, and on
     * success its myfocus_num is moved by one and saved back to prefs.
     */
    private void toggleAttention(final boolean follow) {
        showDialog();
        final UserInfoModelNew userInfo = AppPrefs.getUserInfo();
        AppUtils.changeSchoolStatus(uniId, follow, new ChangeSchoolStat() {

            @Override
            public void changedSchoolStatListener(boolean isFollow) {
                if (isFollow) {
                    attentionText.setText(R.string.attention_added);
                    attentionText.setTextColor(getResources().getColor(R.color.text_green));
                    attentionIcon.setImageResource(R.drawable.icon_star_green);
                    isFollowed = true;
                    // myfocus_num is stored as a string, so "5" becomes "6" here and "4" in the
                    // branch below.
                    userInfo.myfocus_num = (Integer.parseInt(userInfo.myfocus_num) + 1) + "";
                } else {
                    attentionText.setText(R.string.attention_to_add01);
                    attentionText.setTextColor(getResources().getColor(R.color.color_666666));
                    attentionIcon.setImageResource(R.drawable.icon_star_gray);
                    isFollowed = false;
                    userInfo.myfocus_num = (Integer.parseInt(userInfo.myfocus_num) - 1) + "";
                }
                AppPrefs.setUserInfo(userInfo);
                dismissDialog();
            }

            @Override
            public void requestFail() {
                dismissDialog();
            }

        });
    }

    private void openImageList() {
        // Unloaded data gives a connection-failure toast; loaded data with no images does nothing.
        if (schoolInfo == null || schoolInfo.res == null || TextUtils.isEmpty(schoolInfo.res.uni_name)) {
            CommonUtils.showShortToast(R.string.inf_connect_server_fail);
        } else if (!TextUtils.isEmpty(schoolInfo.res.img_total) && !schoolInfo.res.img_total.equals("0")) {
            Intent intent = new Intent(this, SchoolInfoImageList.class);
            intent.putExtra("UNI_ID_FLAG", uniId);
            intent.putExtra("UNI_NAME_FLAG", schoolInfo.res.uni_name);
            startActivity(intent);
        }
    }

    /**
     * Serves the fragments in pages by position, titles from the titles array, and a diamond icon
     * id for positions 1 and 3, with 0 returned for all others.
     */
    private class SchoolPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements PagerSlidingTabStrip.TabIconProvider {

        /**
         * Three titles, matching the three fragments added to pages.
         */
        public String[] titles = {"简介", "分数线", "开设专业"};

        public SchoolPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getPageIconResId(int position) {
            switch (position) {
                case 3:
                    return R.drawable.icon_vip_diamond_red;
                case 1:
                    return R.drawable.icon_vip_diamond_red;
                default:
                    return 0;
            }
        }
    }
}
