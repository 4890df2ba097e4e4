/*
 * Shows one school's detail screen: it loads the school record from the server or a local cache,
 * binds it into the header, tags, rank, intro, an expandable list of long-text sections and a
 * paged grid of function icons, and routes clicks to other screens or an in-app browser. initView
 * looks up every view and then calls bindListeners, which starts loadSchoolInfo; the network or
 * cache result goes through parseSchoolInfo, which stores it in response. The share, focus, image
 * and icon handlers read that shared response and return early while it or its res is null.
 * ToolPagerAdapter reads the functionIcons list, which setFunctionIcons refills in place.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.FunctionIconAdapter;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.MyInterface.ChangeSchoolStat;
import com.jalsaza.universitypie.model.interfaceModel.IndexResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.IndexResponseModel.ResBean.FunctionIconBean;
import com.jalsaza.universitypie.model.interfaceModel.SchoolInfoResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.model.usuallyModel.TaskShareBean;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.widget.ActionBars;
import com.jalsaza.universitypie.widget.AnimatedExpandableListView;
import com.jalsaza.universitypie.widget.MyGridView;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the action bar and header views and as the pager's
 * page-change listener. Grids inside the tool pager use ToolPagerAdapter's own item listener
 * instead.
 */
public class SchoolInfoActivity extends BaseLoadActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private ActionBars actionBar;
    private NetImageView schoolImage;// 学校信息图片
    private NetImageView2 schoolLogo;
    private TextView nameText;// 学校名称
    private TextView focusText;// 添加关注
    private TextView tagOneText;
    private TextView tagTwoText;
    private TextView tagThreeText;
    private TextView positionText;// 学校排名
    private TextView introText;// 简介
    private TextView imgTotalText;// 图片信息

    private RequestManager jsonParser;
    /**
     * Replaced in initData by the UNI_ID_FLAG extra. It keys the cache entry, every request and
     * every screen opened from here.
     */
    private String uniId = "0";
    /**
     * Last parsed result, from the server or the cache; click handlers treat a null value or a
     * null res as "not loaded yet".
     */
    private SchoolInfoResponseModel response;
    /**
     * Set only when a cache entry existed while online. Its presence tells parseSchoolInfo to copy
     * the long text fields over, and it stops the partial reply from overwriting the cache.
     */
    private SchoolInfoResponseModel cachedResponse;// 来自缓存的结果
    private LinearLayout totalImgLayout;

    private ScrollView scrollView;
    /**
     * The same list instance is handed to ToolPagerAdapter, so setFunctionIcons clears and refills
     * it rather than replacing it.
     */
    private List<IndexResponseModel.ResBean.FunctionIconBean> functionIcons;

    private LoadingDialog noticeDialog;
    private UserInfoModelNew userInfo;
    /**
     * Cache key remembered for the success callback, which saves the reply under it.
     */
    private String requestUrl;// 向服务器请求的URL

    private ViewPager toolPager;

    private ToolPagerAdapter toolPagerAdapter;

    /**
     * Index of the selected dot; starts at 0 and is updated by onPageSelected.
     */
    private int currentPage;// ViewPager当前页
    private LinearLayout dotContainer;// 小圆点容器
    private View pointLine;
    /**
     * Passed unchanged to ShareHelper.setTaskShare when the share button is tapped.
     */
    private TaskShareBean shareParams;

    private AnimatedExpandableListView infoList;

    /**
     * Rebuilt on every parse; the group-click handler reads its group count to collapse the other
     * groups.
     */
    private SchoolInfoListAdapter infoAdapter;

    @Override
    protected void initData() {
        setImmersive(true);
        // getStringExtra returns null when the extra is absent, which replaces the "0" default.
        uniId = getIntent().getStringExtra("UNI_ID_FLAG");
        shareParams = (TaskShareBean) getIntent().getSerializableExtra("shareParams");
    }

    @Override
    public int setContentView() {
        return R.layout.activity_school_indexinfo;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must be read before bindListeners runs loadSchoolInfo, which formats user_id into the
        // request URL.
        userInfo = AppPrefs.getUserInfo();
        functionIcons = new ArrayList<>();
        actionBar = getActionBars();
        actionBar.setLeftBack(this);
        // The right action-bar button becomes the share button, handled by the right_button case
        // in onClick.
        TextView btnRight = actionBar.getRightButton();
        btnRight.setText("分享");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        totalImgLayout = (LinearLayout) findViewById(R.id.llImg_total);
        scrollView = (ScrollView) findViewById(R.id.svSchoolInfo);
        nameText = (TextView) findViewById(R.id.tvUni_name);
        focusText = (TextView) findViewById(R.id.tvIs_guanzhu);
        tagOneText = (TextView) findViewById(R.id.tvSchoolTagOne);
        tagTwoText = (TextView) findViewById(R.id.tvSchoolTagTwo);
        tagThreeText = (TextView) findViewById(R.id.tvSchoolTagThree);
        positionText = (TextView) findViewById(R.id.tvSchoolPosition);
        introText = (TextView) findViewById(R.id.tvUni_intro);
        imgTotalText = (TextView) findViewById(R.id.tvImg_total);
        infoList = (AnimatedExpandableListView) findViewById(R.id.lvList);
        toolPager = (ViewPager) findViewById(R.id.vpTools);
        dotContainer = (LinearLayout) findViewById(R.id.llPointContent);
        pointLine = findViewById(R.id.line_PointContent);
        schoolImage = (NetImageView) findViewById(R.id.ivSchoolImage);
        // Placeholder images stay visible until parseSchoolInfo supplies URLs.
        schoolImage.setDefaultImageResId(R.drawable.empty_photo);
        schoolLogo = (NetImageView2) findViewById(R.id.riSlogo);
        schoolLogo.setType(NetImageView2.ShapeType.CIRCLE);
        schoolLogo.setDefaultImageResId(R.drawable.school_default_header);

        // Runs last because it triggers loadSchoolInfo, whose callbacks bind data into every view
        // looked up above.
        bindListeners();
    }

    private void bindListeners() {
        schoolImage.setOnClickListener(this);
        totalImgLayout.setOnClickListener(this);
        findViewById(R.id.ivImg_total).setOnClickListener(this);
        findViewById(R.id.tvImg_total).setOnClickListener(this);
        findViewById(R.id.tvTestEnterProbability).setOnClickListener(this);

        focusText.setOnClickListener(this);

        // Must be assigned before loadSchoolInfo, which uses it immediately.
        jsonParser = RequestManager.getInstance();

        loadSchoolInfo();
    }

    /**
     * The cache key is the path plus the school id. When a cached copy
     * exists and the device is online, only getnc_key "0" is requested (function blocks only,
     * per the comments below), and parseSchoolInfo copies the long text fields from the cached
     * copy. Offline with no cache, nothing is loaded and the screen stays empty.
     */
    protected void loadSchoolInfo() {
        String apiFormatUrl = UrlConstants.apiV140SchoolPath;
        // For uniId "12" the key is the school path followed by "?uni_id=12", so each school has
        // its own cache entry.
        String url = apiFormatUrl + "?uni_id=" + uniId;
        // Empty when this school has never been cached.
        String json = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        Map<String, String> params = RequestManager.newParams();
        params.put("uni_id", uniId);

        if (AppUtils.isNetworkConnected()) {// 有网络时获取最新结果
            if (!TextUtils.isEmpty(json)) {// 有缓存数据，只获取功能块数据
                params.put("getnc_key", "0");

                // Parsed now so that the callback can merge the cached long texts into the partial
                // reply.
                cachedResponse = jsonParser.fromJson(json, SchoolInfoResponseModel.class);
            } else {// 无缓存数据，获取详细数据
                params.put("getnc_key", "1");
            }
            requestUrl = url;
            setLoading(true);
            // Requests the path without the query string; uni_id and getnc_key travel in params.
            jsonParser.get(apiFormatUrl, params, new ResponseCallback2() {

                @Override
                public void onSuccess(String json) {
                    setLoading(false);
                    parseSchoolInfo(json);

                    // Only a full ("1") reply is stored. A partial reply would lack the long text
                    // fields that later merges read.
                    if (cachedResponse == null) {
                        AppDatabaseHelper.getInstance().saveInterfaceCache(
                                requestUrl, json);
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    // The screen keeps whatever it already showed; there is no fallback to the
                    // cache here.
                    super.onError(error);
                    setLoading(false);
                }
            }).setTag(SchoolInfoActivity.this);
        } else if (!TextUtils.isEmpty(json)) {
            // Offline with a cache: cachedResponse is still null, so no merge happens and nothing
            // is saved again.
            parseSchoolInfo(json);
        }

    }

    /**
     * Three outcomes before binding: unparseable JSON shows a JSON-error toast, an errcode other
     * than "0" shows errmsg, and a null res does nothing. Only a successful reply with res touches
     * the views.
     */
    private void parseSchoolInfo(String json) {


        response = jsonParser.fromJson(json, SchoolInfoResponseModel.class);
        if (response == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(response.errcode)) {
            CommonUtils.showShortToast(response.errmsg);
        } else if (response.res != null) {

            // A getnc_key "0" reply leaves these five fields out, so they are taken from the
            // cached copy before anything is displayed.
            if (cachedResponse != null) {// 本地有缓存的数据则填充数据
                SchoolInfo last = cachedResponse.res;
                SchoolInfo current = response.res;
                current.chengshi = last.chengshi;
                current.biyesheng = last.biyesheng;
                current.xuefei = last.xuefei;
                current.banxue = last.banxue;
                current.uni_intro = last.uni_intro;
            }


            // With no icons, the pager, its dots and their divider are all hidden.
            if (AppUtils.isEmpty(response.res.function_icon)) {
                toolPager.setVisibility(View.GONE);
                dotContainer.setVisibility(View.GONE);
                pointLine.setVisibility(View.GONE);
            } else {
                toolPager.setVisibility(View.VISIBLE);
                // Also sets the pager height and rebuilds the dots.
                setFunctionIcons(response.res.function_icon);
            }
            // header_img is a name relative to the college header directory URL.
            schoolImage.setImageUrl(UrlConstants.collegeHeaderDirUrl + response.res.header_img);

            // The pixel size of 60 dp is passed as both the width and the height in the logo URL.
            int logoSize = AppUtils.dpToPx(60);
            String logoUrl = String.format(UrlConstants.schoolLogoUrl,
                    response.res.uni_id, logoSize, logoSize);
            schoolLogo.setImageUrl(logoUrl);

            actionBar.setTitle(response.res.uni_name);
            nameText.setText(response.res.uni_name);
            showTags(response.res, tagOneText, tagTwoText, tagThreeText);

            // A rank of "0" or empty shows "-"; a rank of "15" shows "NO.15".
            if ("0".equals(response.res.gkp_rank) || TextUtils.isEmpty(response.res.gkp_rank)) {
                positionText.setText("-");
            } else {
                positionText.setText("NO." + response.res.gkp_rank);
            }

            //简介
            introText.setText(response.res.uni_intro);

            //图片信息
            if (!TextUtils.isEmpty(response.res.img_total) && !response.res.img_total.equals("0")) {
                totalImgLayout.setVisibility(View.VISIBLE);
                imgTotalText.setText(response.res.img_total);
            } else {
                totalImgLayout.setVisibility(View.GONE);
            }
            //是否收藏
            if ("1".equals(response.res.is_focus)) {
                focusText.setText(CommonUtils.getString2(R.string.attention_added));
                focusText.setSelected(true);
            } else {
                focusText.setText(CommonUtils.getString2(R.string.attention_to_add));
                focusText.setSelected(false);
            }

            //详细信息
            ArrayList<InfoGroup> mSchoolInfo = new ArrayList<>();
            if (!TextUtils.isEmpty(response.res.banxue)) {
                InfoGroup group = new InfoGroup();
                group.title = "办学特色";
                InfoItem item = new InfoItem();

                item.text = response.res.banxue;
                group.items.add(item);

                mSchoolInfo.add(group);
            }


            if (!TextUtils.isEmpty(response.res.xuefei)) {
                InfoGroup group = new InfoGroup();
                group.title = "学费与奖金";
                InfoItem item = new InfoItem();

                item.text = response.res.xuefei;
                group.items.add(item);

                mSchoolInfo.add(group);
            }

            if (!TextUtils.isEmpty(response.res.biyesheng)) {
                InfoGroup group = new InfoGroup();
                group.title = "毕业生与就业";
                InfoItem item = new InfoItem();

                item.text = response.res.biyesheng;
                group.items.add(item);

                mSchoolInfo.add(group);
            }

            if (!TextUtils.isEmpty(response.res.chengshi)) {
                InfoGroup group = new InfoGroup();
                group.title = "城市特点";
                InfoItem item = new InfoItem();

                item.text = response.res.chengshi;
                group.items.add(item);

                mSchoolInfo.add(group);
            }



            infoAdapter = new SchoolInfoListAdapter();
            infoAdapter.setData(mSchoolInfo);

            infoList.setAdapter(infoAdapter);
            // Removes the default indicator; getGroupView draws its own arrow.
            infoList.setGroupIndicator(null);

            infoList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Accordion behaviour: opening a group first collapses every other group.
                    // Returning true consumes the click so the list's default toggle does not run
                    // as well.
                    if (infoList.isGroupExpanded(groupPosition)) {
                        infoList.collapseGroup(groupPosition);
                    } else {
                        int itemCount = infoAdapter.getGroupCount();

                        for (int i = 0; i < itemCount; ++i) {
                            if (i != groupPosition) {
                                infoList.collapseGroup(i);
                            }
                        }

                        infoList.expandGroup(groupPosition);
                    }

                    return true;
                }
            });
            // Posted so the scroll reset runs after the list has laid out, which keeps the header
            // at the top instead of the list's new position.
            infoList.post(new Runnable() {

                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Tags fill the three slots in the order level, 985, 211. All slots start INVISIBLE so unused
     * ones keep their layout space. Example: an empty uni_level with is_985 "1" and is_211 "1"
     * gives "985" and "211" in the first two slots, and the third stays hidden.
     */
    private void showTags(SchoolInfo info, TextView tagOne, TextView tagTwo, TextView tagThree) {
        if (info != null) {
            tagOne.setVisibility(View.INVISIBLE);
            tagTwo.setVisibility(View.INVISIBLE);
            tagThree.setVisibility(View.INVISIBLE);
            List<String> tags = new ArrayList<>();
            if (!TextUtils.isEmpty(info.uni_level)) {
                tags.add(info.uni_level);
            }
            if ("1".equals(info.is_985)) {
                tags.add("985");
            }
            if ("1".equals(info.is_211)) {
                tags.add("211");
            }

            if (tags.size() > 0) {
                tagOne.setText(tags.get(0));
                tagOne.setVisibility(View.VISIBLE);
            }

            if (tags.size() > 1) {
                tagTwo.setText(tags.get(1));
                tagTwo.setVisibility(View.VISIBLE);
            }

            if (tags.size() > 2) {
                tagThree.setText(tags.get(2));
                tagThree.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:// 返回
                onBackPressed();
                break;
            case R.id.right_button:

                // Sharing needs a loaded record and a network connection; otherwise the tap is
                // ignored or a no-network toast is shown.
                if (TextUtils.isEmpty(uniId) || response == null
                        || response.res == null) {
                    break;
                }
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils
                            .showShortToast(R.string.has_no_network);
                    break;
                }
                {
                    // Writes the slogan into the model itself. The share text below is read from
                    // the displayed intro view, not from this field.
                    if (TextUtils.isEmpty(response.res.uni_intro)) {
                        response.res.uni_intro = UrlConstants.appSlogan;
                    }

                    // Records an analytics event before the share sheet is built.
                    MobclickAgent.onEvent(this, "share_college");
                    // Uses uniId from the intent, where parseSchoolInfo uses response.res.uni_id,
                    // with the same 60 dp size for width and height.
                    String logoUrl = String.format(UrlConstants.schoolLogoUrl,
                            uniId, AppUtils.dpToPx(60), AppUtils.dpToPx(60));

                    ShareHelper.getInstance(this)//
                            .setShareTitle(
                                    "推荐大学——" + response.res.uni_name)
                            .setShareText(introText.getText().toString()).setShareUrl(UrlConstants.shareDownloadUrl)
                            .setImageUrl(logoUrl)
                            .setImageType(0)
                            .setTaskShare(ShareHelper.ShareType.Task, shareParams).show();
                }
                break;
            case R.id.tvIs_guanzhu:// 添加关注
                // A logged-in user toggles to the opposite of the button's selected state; others
                // get the notice dialog.
                if (AppUtils.isUserLoggedIn()) {
                    changeFocus(!v.isSelected());
                } else {
                    if (noticeDialog == null) {
                        noticeDialog = new LoadingDialog(this);
                    }
                    noticeDialog.showDialog();
                }
                break;
            // The cover image and the count text both open the image list.
            case R.id.ivSchoolImage:// 封面图片
            case R.id.tvImg_total:
                onTotalImgClick();
                break;
            case R.id.tvTestEnterProbability: {// 测算你的录取概率
                // The name is URL-encoded before formatting; %1$s gets the school id, %2$s the
                // encoded name and %3$s "1".
                if (response == null || response.res == null
                        || TextUtils.isEmpty(response.res.uni_name)) {
                    break;
                }
                String uniName = response.res.uni_name;
                uniName = URLEncoder.encode(uniName);
                String url = "http://m.school-portal.example/hezuowap-fenshuxian-cesuan?schoolid=%1$s&school=%2$s&e=%3$s";
                url = String.format(url, uniId, uniName, "1");
                Intent it = new Intent(this, BrowserActivity.class);
                it.putExtra("BROWSER_URL_INFO", url);
                it.putExtra("SHARE_OPT_TYPE", 0);
                startActivity(it);
                break;
            }

            default:
                break;
        }
    }

    /**
     * A missing record shows a server-failure toast. A zero or empty image count returns silently,
     * matching the hidden count block.
     */
    private void onTotalImgClick() {
        if (response == null || response.res == null
                || TextUtils.isEmpty(response.res.uni_name)) {
            CommonUtils.showShortToast(R.string.inf_connect_server_fail);
            return;
        }

        if (TextUtils.isEmpty(response.res.img_total)
                || response.res.img_total.equals("0")) {
            return;// 没有图片信息
        }

        Intent it = new Intent(this, SchoolInfoImageList.class);
        it.putExtra("UNI_ID_FLAG", uniId);
        it.putExtra("UNI_NAME_FLAG", response.res.uni_name);

        startActivity(it);
    }

    /**
     * 收藏
     */
    private void changeFocus(boolean focus) {
        // The callback's flag reports the new focus state. The button and the stored user's focus
        // count follow it: for example "3" becomes "4" on focus and "2" on unfocus, and the result
        // is saved through AppPrefs. requestFail leaves everything as it was.
        AppUtils.changeSchoolStatus(uniId, focus, new ChangeSchoolStat() {

            @Override
            public void changedSchoolStatListener(boolean isChanged) {
                if (isChanged) {
                    focusText.setText(CommonUtils.getString2(R.string.attention_added));
                    focusText.setSelected(true);
                    userInfo.myfocus_num = (Integer.parseInt(userInfo.myfocus_num) + 1)
                            + "";
                } else {
                    focusText.setText(CommonUtils.getString2(R.string.attention_to_add01));
                    focusText.setSelected(false);
                    userInfo.myfocus_num = (Integer.parseInt(userInfo.myfocus_num) - 1)
                            + "";
                }
                AppPrefs.setUserInfo(userInfo);
            }

            @Override
            public void requestFail() {

            }
        });
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the selection from the previous dot to the new one and remembers the new index.
        if (dotContainer != null && dotContainer.getChildCount() >= position) {
            dotContainer.getChildAt(currentPage).setSelected(false);
            dotContainer.getChildAt(position).setSelected(true);
            currentPage = position;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Indexes response.res.function_icon directly by position. Type "0" opens a web page,
        // where id "8" requires login and id "3" builds its URL with buildCidUrl and all others
        // with buildUniIdUrl. Other types open native screens by id, and unknown ids show the
        // upgrade dialog.
        if (response != null && response.res != null && response.res.function_icon != null) {
            IndexResponseModel.ResBean.FunctionIconBean funcIcon = response.res.function_icon
                    .get(position);
            if (funcIcon == null || TextUtils.isEmpty(funcIcon.id)) {
                return;
            }
            if ("0".equals(funcIcon.icon_type)) {// URL
                if ("8".equals(funcIcon.id) && !AppUtils.isUserLoggedIn()) {
                    if (noticeDialog == null) {
                        noticeDialog = new LoadingDialog(this);
                    }
                    noticeDialog.showDialog();
                } else if (!TextUtils.isEmpty(funcIcon.url)) {
                    String url = null;

                    if ("3".equals(funcIcon.id)) {

                        url = AppUtils.buildCidUrl(funcIcon.url, uniId, "1");
                    } else {
                        url = AppUtils.buildUniIdUrl(funcIcon.url, uniId, "1");
                    }

                    Intent it = new Intent(this, BrowserActivity.class);
                    it.putExtra("BROWSER_URL_INFO", url);
                    it.putExtra("SHARE_OPT_TYPE", 0);
                    startActivity(it);
                }
            } else {// 功能模块
                if ("2".equals(funcIcon.id)) {//专业：
                    if (TextUtils.isEmpty(response.res.uni_name)) {
                        CommonUtils.showShortToast(R.string.inf_connect_server_fail);
                        return;
                    }
                    MobclickAgent.onEvent(getApplicationContext(), "major");
                    startActivity(new Intent(this,
                            SchoolSpecialtyInfoActivity.class).putExtra(
                            "UNI_ID_FLAG", uniId).putExtra("UNI_NAME_FLAG", response.res.uni_name));
                } else if ("4".equals(funcIcon.id)) {// 风采
                    startActivity(new Intent(this, SchoolInfoBeautifulActivity.class)
                            .putExtra("UNI_ID_FLAG", uniId));
                } else if ("5".equals(funcIcon.id)) {// 分数线
                    if (TextUtils.isEmpty(response.res.uni_name)) {
                        CommonUtils.showShortToast(R.string.inf_connect_server_fail);
                        return;
                    }
                    MobclickAgent.onEvent(this, "score");
                    startActivity(new Intent(this,
                            SchoolScoreInfoActivity.class).putExtra(
                            "UNI_ID_FLAG", uniId).putExtra("UNI_NAME_FLAG",
                            response.res.uni_name));
                } else if ("3".equals(funcIcon.id)) {
                    {

                        MobclickAgent.onEvent(getApplicationContext(), "life");
                        startActivity(new Intent(this, BrowserActivity.class)
                                .putExtra("BROWSER_URL_INFO",
                                        String.format(UrlConstants.collegeIntroUrl, uniId))
                                .putExtra(
                                        "SHARE_OPT_TYPE",
                                        0));
                    }
                } else {
                    if (noticeDialog == null) {
                        noticeDialog = new LoadingDialog(this);
                    }
                    noticeDialog.setDialogType(3);
                    noticeDialog.setCancelVisible(false);
                    noticeDialog.setMessage(CommonUtils.getString2(R.string.not_support_forupgrade));
                    noticeDialog.show();
                }
            }
        }
    }

    /**
     * Splits the icon list into pages of eight, each shown as a four-column grid. Taps are mapped
     * back to the shared list through the page index stored as each grid's tag.
     */
    class ToolPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

        private Context context;

        private List<FunctionIconBean> items;

        public ToolPagerAdapter(Context context, List<FunctionIconBean> functions) {
            this.context = context;
            items = functions;
        }

        @Override
        public int getCount() {
            int len = items.size();
            // Ceiling division by eight: 16 icons give 2 pages, 17 give 3, and 0 give 0.
            return len % 8 == 0 ? len / 8 : len / 8 + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            // Each page object is the grid view itself, so identity comparison is enough.
            return view == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyGridView grid = new MyGridView(context);
            grid.setNumColumns(4);
            grid.setBackgroundColor(CommonUtils.getColor2(R.color.volunteer_function_bg_color));
            // Spacing is one dp but never less than 2 px.
            int space = Math.max(AppUtils.dpToPx(1), 2);
            grid.setHorizontalSpacing(space);
            grid.setSelector(R.color.medal_rank_trslante_bg);

            grid.setVerticalSpacing(space);
            grid.setPadding(0, space, 0, space);
            // The page index read back in onItemClick to rebuild the absolute icon index.
            grid.setTag(position);

            // Slice for this page; for 10 icons, page 1 covers indexes 8 to 9. It is copied so
            // that the padding below does not alter the shared list.
            List<FunctionIconBean> group = items.subList(position * 8,
                    Math.min((position + 1) * 8, items.size()));
            List<FunctionIconBean> gridItem = new ArrayList<FunctionIconBean>(
                    group);
            // Pads each page to eight cells with null, so a partial page still fills a full grid;
            // the 10-icon example gets six null cells on page 1.
            int diff = 8 - gridItem.size();
            for (int i = 0; i < diff; ++i) {
                gridItem.add(null);
            }
            FunctionIconAdapter adapter = new FunctionIconAdapter(gridItem,
                    R.layout.adapter_index_tool);
            grid.setAdapter(adapter);
            container.addView(grid);
            grid.setOnItemClickListener(this);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Absolute index = page × 8 + cell; page 1 cell 3 gives 11. Padding cells fall at or
            // past items.size() and are ignored.
            int index = (Integer) parent.getTag() * 8 + position;
            if (index >= items.size()) {
                return;
            }

            FunctionIconBean item = items.get(index);
            // Entries with open "0" are shown but do nothing when tapped.
            if (item == null || TextUtils.isEmpty(item.id)
                    || "0".equals(item.open)) {
                return;
            }

            if ("0".equals(item.icon_type)) {// URL
                if ("8".equals(item.id) && !AppUtils.isUserLoggedIn()) {
                    ((SchoolInfoActivity) context).getNoticeDialog().showDialog();
                    return;
                }
                Intent it = new Intent(context, BrowserActivity.class);
                it.putExtra("BROWSER_URL_INFO", "3".equals(item.id)
                        ? AppUtils.buildCidUrl(item.url, uniId, "1")
                        : AppUtils.buildUniIdUrl(item.url, uniId, "1"));
                context.startActivity(it);
            } else {// 功能模块
                // item.id was checked non-empty above, so switching on the string cannot hit a
                // null.
                switch (item.id) {
                    case "2": {//专业：
                        if (TextUtils.isEmpty(response.res.uni_name)) {
                            return;
                        }
                        MobclickAgent.onEvent(getApplicationContext(), "major");
                        startActivity(new Intent(context,
                                SchoolSpecialtyInfoActivity.class).putExtra(
                                "UNI_ID_FLAG", uniId).putExtra("UNI_NAME_FLAG",
                                response.res.uni_name));
                        break;
                    }
                    case "4":// 风采
                        startActivity(new Intent(context, SchoolInfoBeautifulActivity.class)
                                .putExtra("UNI_ID_FLAG", uniId));
                        break;
                    case "5":// 分数线
                        if (TextUtils.isEmpty(response.res.uni_name)) {
                            CommonUtils.showShortToast(R.string.inf_connect_server_fail);
                            break;
                        }
                        MobclickAgent.onEvent(getApplicationContext(), "score");
                        startActivity(new Intent(context,
                                SchoolScoreInfoActivity.class).putExtra(
                                "UNI_ID_FLAG", uniId).putExtra("UNI_NAME_FLAG",
                                response.res.uni_name));
                        break;
                    case "3": {
                        Intent it = new Intent(context, BrowserActivity.class);
                        it.putExtra("BROWSER_URL_INFO",
                                String.format(UrlConstants.collegeIntroUrl, uniId));
                        it.putExtra("SHARE_OPT_TYPE",
                                0);
                        context.startActivity(it);
                        break;
                    }
                    // Reached for id "8" only when icon_type is not "0"; the login check is
                    // repeated here for that path.
                    case "8":
                        if (AppUtils.isUserLoggedIn()) {
                            Intent it = new Intent(context, BrowserActivity.class);
                            it.putExtra("BROWSER_URL_INFO", AppUtils.buildUniIdUrl(item.url, uniId, "1"));
                            it.putExtra("SHARE_OPT_TYPE", 0);
                            SchoolInfoActivity.this.startActivity(it);
                        } else {
                            ((SchoolInfoActivity) context).getNoticeDialog().showDialog();
                        }
                        break;
                    default:
                        ((SchoolInfoActivity) context).getNoticeDialog().showMessage("当前版本不支持该功能，请及时更新应用");
                        break;
                }
            }
        }
    }

    /**
     * One body text inside a section; parseSchoolInfo puts exactly one in each group.
     */
    class InfoItem {
        String text;
    }

    /**
     * A titled section of the detail list, with its items list created empty.
     */
    class InfoGroup {
        String title;
        List<InfoItem> items = new ArrayList<>();
    }

    /**
     * Backed by the groups list; setData must be called before the adapter is attached, because
     * every count and lookup reads groups.
     */
    private class SchoolInfoListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        //展开收起用的
        private List<InfoGroup> groups;

        public void setData(List<InfoGroup> groups) {
            this.groups = groups;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return groups.get(groupPosition).items.size();
        }

        public InfoItem getChildItem(int groupPosition, int childPosition) {
            return groups.get(groupPosition).items.get(childPosition);
        }

        public InfoGroup getGroupInfo(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
            // Inflates a new row on every call; convertView is not reused.
            View v = View.inflate(getApplicationContext(),
                    R.layout.view_search_history_item, null);

            TextView text = (TextView) v.findViewById(R.id.tvName);

            // Always reads item 0, which matches the single item per group; childPosition is not
            // used.
            String ori = groups.get(groupPosition).items.get(0).text;
            String html;
            try {
                // Any exception from formatting falls back to the raw text, which still goes
                // through Html.fromHtml.
                html = formatSectionText(ori);
            } catch (Exception e) {
                html = groups.get(groupPosition).items.get(0).text;
                e.printStackTrace();
            }

            text.setText(Html.fromHtml(html));
            return v;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View v = View.inflate(getApplicationContext(),
                    R.layout.view_school_index_info_item, null);
            TextView tabName = (TextView) v.findViewById(R.id.tvTabName);
            ImageView icon = (ImageView) v.findViewById(R.id.ivTabIcon);
            // Only expanded groups change the arrow background; collapsed ones keep the layout's
            // default.
            if (isExpanded) {
                icon.setBackgroundResource(R.drawable.arrow_right_icon_pressed);
            }
            tabName.setText(groups.get(groupPosition).title);
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupInfo(groupPosition);
        }
    }

    /**
     * 格式化段落文本, 得到一个HTML并返回
     */
    private String formatSectionText(String text) {
        // Splits on "tt" markers. Text before the first marker is kept as is, and each non-empty
        // segment's first line becomes a coloured heading. Example: "introttHeading\nBody" becomes
        // "intro<br><br><font color='#3D3D3D'>Heading</font><br>Body". A segment with no newline
        // makes substring throw, and getRealChildView then shows the raw text.
        if (text.contains("tt")) {
            StringBuffer html = new StringBuffer();
            html.append(text.substring(0, text.indexOf("tt")));
            // A leading marker yields an empty first element, which the loop skips.
            String[] array = text.substring(text.indexOf("tt")).split("tt");

            // Only the first heading checks for an empty buffer, so text that starts with a marker
            // gets no leading breaks before its first heading.
            boolean flag = true;
            for (int i = 0; i < array.length; ++i) {
                if (TextUtils.isEmpty(array[i])) {
                    continue;
                }
                int index = array[i].indexOf("\n");
                if (flag) {
                    if (TextUtils.isEmpty(html)) {
                        html.append("<font color='#3D3D3D'>"
                                + array[i].substring(0, index) + "</font><br>");
                    } else {
                        html.append("<br><br><font color='#3D3D3D'>"
                                + array[i].substring(0, index) + "</font><br>");
                    }
                    flag = false;
                } else {
                    html.append("<br><br><font color='#3D3D3D'>"
                            + array[i].substring(0, index) + "</font><br>");
                }
                html.append(array[i].substring(index + 1));
            }

            text = html.toString();
        }
        return text;
    }

    /**
     * Keeps only the entries returned by FunctionIconAdapter.filterShown. More than four visible
     * icons size the pager for two rows; four or fewer size it for one.
     */
    private void setFunctionIcons(List<FunctionIconBean> functionIcons) {
        this.functionIcons.clear();
        this.functionIcons.addAll(FunctionIconAdapter.filterShown(functionIcons));

        int lines = this.functionIcons.size() > 4 ? 2 : 1;
        adjustPagerHeight(lines);

        // The adapter is created once and keeps a reference to the same list, so later calls only
        // need a data-changed notification.
        if (toolPagerAdapter == null) {
            toolPagerAdapter = new ToolPagerAdapter(this, this.functionIcons);
            toolPager.setAdapter(toolPagerAdapter);
            toolPager.addOnPageChangeListener(this);
        } else {
            toolPagerAdapter.notifyDataSetChanged();
        }

        // 每页8个图标
        int pageCount = this.functionIcons.size() % 8 == 0 ? this.functionIcons
                .size() / 8 : this.functionIcons.size() / 8 + 1;

        // Dots are rebuilt only when the page count changes; a single page hides the dots and
        // their divider.
        if (dotContainer.getChildCount() == pageCount) {
            return;
        }
        if (pageCount == 1) {
            dotContainer.setVisibility(View.GONE);
            pointLine.setVisibility(View.GONE);
        } else {
            pointLine.setVisibility(View.VISIBLE);
            dotContainer.setVisibility(View.VISIBLE);
            dotContainer.removeAllViews();
            int size = AppUtils.dpToPx(8);
            //小圆点
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);

            //小圆点容器
            for (int i = 0; i < pageCount; ++i) {
                // Every dot shares one params object: 8 dp square with 4 dp side margins.
                View dot = new View(this);
                dot.setBackgroundResource(R.drawable.banner_dot_select);
                dot.setLayoutParams(params);
                dotContainer.addView(dot);
            }
            //初始化小圆点状态
            dotContainer.getChildAt(currentPage).setSelected(true);
        }

    }

    /**
     * Each row is a quarter of the screen width tall, plus pageLine + 1 units of spacing through
     * dpToPx. On a 1080 px wide screen, two rows give 540 plus dpToPx(3).
     */
    private void adjustPagerHeight(int pageLine) {
        ViewGroup.LayoutParams params = toolPager.getLayoutParams();
        //屏幕宽度的四分之一高度
        int itemHeight = AppUtils.getScreenWidth() / 4;
        //每行间距
        params.height = itemHeight * pageLine + AppUtils.dpToPx(pageLine + 1);
        toolPager.setLayoutParams(params);
    }

    /**
     * Creates the shared notice dialog on first use; ToolPagerAdapter reaches it through this
     * method.
     */
    public LoadingDialog getNoticeDialog() {
        if (noticeDialog == null) {
            noticeDialog = new LoadingDialog(this);
        }
        return noticeDialog;
    }
}
