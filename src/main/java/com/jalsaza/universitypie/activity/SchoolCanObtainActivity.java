/*
 * Lists schools that a given score can reach, with pull-to-refresh, paged load-more and four
 * filter drop-downs. initData reads the type, title, score and batch code from the intent.
 * initView finds the views, measures the menu offset, binds listeners and starts the first refresh
 * load. loadSchools builds request parameters from intent extras, the four selected filter ids and
 * the page offset. handleResponse then replaces or appends rows and, on a refresh, rebuilds the
 * four filter lists. A single AreaPopupWindow is shared by all four menus, and its items, selected
 * value and listeners are reset each time a menu opens.
 */
package com.jalsaza.universitypie.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.SchoolCanObtainResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.SchoolSelectResModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.widget.AreaPopupWindow;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.jalsaza.universitypie.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitypie.widget.refresh.OnRefreshListener;
import com.jalsaza.universitypie.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学校供选
 */
public class SchoolCanObtainActivity extends BaseLoadActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener {

    /**
     * Holds the break_count of the last page that arrived successfully. The next load-more
     * requests this value plus the page size.
     */
    private int pageOffset;
    /**
     * Set when a page comes back empty. Only a refresh that returns rows clears it again.
     */
    private boolean noMore;
    private List<SchoolSelectResModel> schools;
    private SchoolAdapter schoolAdapter;
    private LoadingDialog loadingDialog;
    /**
     * 四类筛选的弹窗
     */
    private AreaPopupWindow filterPopup;
    /**
     * 筛选菜单界面
     */
    private List<SchoolCanObtainResponseModel.FilterModel> areaFilters;
    private List<SchoolCanObtainResponseModel.FilterModel> specialFilters;
    private List<SchoolCanObtainResponseModel.FilterModel> typeFilters;
    private List<SchoolCanObtainResponseModel.FilterModel> majorFilters;
    /**
     * Defaults to -1 when the extra is absent, and is then sent as "-1".
     */
    private int type;
    private String typeTitle;
    private String scores;
    private String batchCode;

    @Override
    public int setContentView() {
        return R.layout.activity_school_can_obtain;
    }


    @Override
    protected void initData() {
        type = this.getIntent().getIntExtra("type", -1);
        typeTitle = this.getIntent().getStringExtra("typeTitle");
        scores = getIntent().getStringExtra("scores");
        batchCode = getIntent().getStringExtra("batchcode");
    }

    // =============================以下是视图相关==============================//
    private SwipeToLoadLayout refreshLayout;
    private ListView listView;
    private View emptyView;

    // 筛选部分
    private LinearLayout menuLayout, areaMenu, typeMenu, specialMenu, majorMenu;
    private TextView areaText, typeText, specialText,majorText;
    private ImageView areaArrow, typeArrow, specialArrow, majorArrow;

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle(typeTitle);
        actionBars.setLeftBackImage(this);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView)findViewById(R.id.src_data);
        emptyView = findViewById(R.id.fl_nodata);
        menuLayout = (LinearLayout) findViewById(R.id.llOptMenu);
        areaMenu = (LinearLayout) findViewById(R.id.llOptMenuArea);
        typeMenu = (LinearLayout) findViewById(R.id.llOptMenuType);
        specialMenu = (LinearLayout) findViewById(R.id.llOptMenuSpecial);
        majorMenu = (LinearLayout) findViewById(R.id.llOptMenuMajor);
        areaText = (TextView) findViewById(R.id.tvOptMenuArea);
        typeText = (TextView) findViewById(R.id.tvOptMenuType);
        specialText = (TextView) findViewById(R.id.tvOptMenuSpecial);
        majorText = (TextView) findViewById(R.id.tvOptMenuMajor);
        areaArrow = (ImageView) findViewById(R.id.arrowMenuArea);
        typeArrow = (ImageView) findViewById(R.id.arrowMenuType);
        specialArrow = (ImageView) findViewById(R.id.arrowMenuSpecial);
        majorArrow = (ImageView) findViewById(R.id.arrowMenuMajor);
        // 获取菜单偏移量
        measureMenuOffset();
        bindListeners();
        //初始化列表和筛选
        initLists();
    }

    private void bindListeners() {
        areaText.setOnClickListener(this);
        typeText.setOnClickListener(this);
        specialText.setOnClickListener(this);
        majorText.setOnClickListener(this);
        areaMenu.setOnClickListener(this);
        typeMenu.setOnClickListener(this);
        specialMenu.setOnClickListener(this);
        majorMenu.setOnClickListener(this);
        areaArrow.setOnClickListener(this);
        typeArrow.setOnClickListener(this);
        specialArrow.setOnClickListener(this);
        majorArrow.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * Stays 0 while the menu has not been placed on screen yet. onClick measures again in that
     * case.
     */
    private int menuOffset;

    /**
     * 计算菜单偏移量
     */
    private void measureMenuOffset() {
        // getLocationOnScreen fills [x, y]. A y of 0 means the menu has no screen position yet, so
        // menuOffset is left unchanged.
        final int[] position = new int[2];
        menuLayout.getLocationOnScreen(position);
        if (position[1] > 0) {
            // Example: screen height 1920, menu top at 300 and menu bottom 100 give 1920 - 300 -
            // 100 = 1520.
            menuOffset = (AppUtils.getScreenHeight() - position[1]) - menuLayout.getBottom();
        }
    }


    /**
     * The filter lists must exist before any popup opens or any response arrives, because both
     * read and refill them.
     */
    private void initLists() {
        schools = new ArrayList<SchoolSelectResModel>();
        areaFilters = new ArrayList<SchoolCanObtainResponseModel.FilterModel>();
        typeFilters = new ArrayList<SchoolCanObtainResponseModel.FilterModel>();
        specialFilters = new ArrayList<SchoolCanObtainResponseModel.FilterModel>();
        majorFilters = new ArrayList<SchoolCanObtainResponseModel.FilterModel>();
        setLoading(true);
        loadSchools(true,false);
    }



    @Override
    public void onClick(View v) {
        // Retries the measurement if initView ran before layout and left the offset at 0.
        if (menuOffset == 0) {
            measureMenuOffset();
        }
        switch (v.getId()) {
            case R.id.llOptMenuArea:
            case R.id.tvOptMenuArea:
                selectMenu(1,true);
                if (filterPopup == null) {
                    // Created on the first menu tap with the offset known at that moment, then
                    // reused by all four menus.
                    filterPopup = new AreaPopupWindow(this, menuOffset, "0");
                }
                filterPopup.setFilterItems(areaFilters);
                filterPopup.setSelectedValue(areaId);
                // Every menu passes type 1 here. Because selectMenu(1, false) first resets all
                // four styles, this still clears whichever menu was highlighted.
                filterPopup.setOnDismissListener(new MenuDismissListener(1));
                filterPopup.setOnAreaSelectListener(new AreaPopupWindow.OnAreaSelectListener() {
                    @Override
                    public void onAreaSelected(String selectArea) {
                        areaId = parseFilterSelection(areaText, "\u5730\u533a", selectArea);
                        // A filter change reloads from offset 0 and shows the loading dialog.
                        loadSchools(true,true);

                    }
                });
                filterPopup.showAsDropDown(v);
                break;
            case R.id.llOptMenuType:
            case R.id.tvOptMenuType:
                selectMenu(2,true);
                if (filterPopup == null) {
                    filterPopup = new AreaPopupWindow(this, menuOffset, "0");
                }
                filterPopup.setFilterItems(typeFilters);
                filterPopup.setSelectedValue(typeId);
                filterPopup.setOnDismissListener(new MenuDismissListener(1));
                filterPopup.setOnAreaSelectListener(new AreaPopupWindow.OnAreaSelectListener() {
                    @Override
                    public void onAreaSelected(String selectArea) {
                        typeId = parseFilterSelection(typeText, "\u5206\u7c7b", selectArea);
                        loadSchools(true,true);

                    }
                });
                filterPopup.showAsDropDown(v);
                break;
            case R.id.llOptMenuSpecial:
            case R.id.tvOptMenuSpecial:
                selectMenu(3,true);
                if (filterPopup == null) {
                    filterPopup = new AreaPopupWindow(this, menuOffset, "0");
                }
                filterPopup.setFilterItems(specialFilters);
                filterPopup.setSelectedValue(specialId);
                filterPopup.setOnDismissListener(new MenuDismissListener(1));
                filterPopup.setOnAreaSelectListener(new AreaPopupWindow.OnAreaSelectListener() {
                    @Override
                    public void onAreaSelected(String selectArea) {
                        specialId = parseFilterSelection(specialText, "\u7279\u8272", selectArea);
                        loadSchools(true,true);
                    }
                });
                filterPopup.showAsDropDown(v);
                break;
            case R.id.llOptMenuMajor:
            case R.id.tvOptMenuMajor:
                selectMenu(4,true);
                if (filterPopup == null) {
                    filterPopup = new AreaPopupWindow(this, menuOffset, "0");
                }
                filterPopup.setFilterItems(majorFilters);
                filterPopup.setSelectedValue(majorId);
                filterPopup.setOnDismissListener(new MenuDismissListener(1));
                filterPopup.setOnAreaSelectListener(new AreaPopupWindow.OnAreaSelectListener() {
                    @Override
                    public void onAreaSelected(String selectArea) {
                        majorId = parseFilterSelection(majorText, "\u6027\u8d28", selectArea);
                        loadSchools(true,true);

                    }
                });
                filterPopup.showAsDropDown(v);
                break;
            // The back icon returns to the previous screen. It falls into the default case, which
            // does nothing more.
            case R.id.left_image:
                onBackPressed();
            default:
                break;
        }
    }

    /**
     * Resets all four menu styles, then applies the selected style to the chosen one. Types
     * outside 1 to 4 leave every style unchanged.
     */
    private void selectMenu(int type, boolean selected) {
        switch (type) {
            case 1:
                resetMenuStyles();
                setMenuStyle(areaText, areaArrow, selected);
                break;
            case 2:
                resetMenuStyles();
                setMenuStyle(typeText, typeArrow, selected);
                break;
            case 3:
                resetMenuStyles();
                setMenuStyle(specialText, specialArrow, selected);
                break;
            case 4:
                resetMenuStyles();
                setMenuStyle(majorText, majorArrow, selected);
                break;
            default:
                break;
        }
    }

    /**
     * "0" means no filter. These are sent as cid, unitype, spid and property.
     */
    private String areaId = "0", typeId = "0", specialId = "0", majorId = "0";

    /**
     * Expects a selection of the form "id,label". For example, "12,Label" sets the text to "Label"
     * and returns "12". "0,Label" restores the default title and returns "0". An empty value or
     * one with no comma returns "0" and leaves the text unchanged.
     */
    private String parseFilterSelection(TextView view, String defaultValue, String value) {
        String id;
        if (TextUtils.isEmpty(value)) {
            id = "0";
        } else if (value.contains(",")) {
            final String[] valueSplit = value.split(",");
            id = valueSplit[0];
            if ("0".equals(id)) {
                view.setText(defaultValue);
            } else {
                view.setText(value.split(",")[1]);
            }
        } else {
            id = "0";
        }
        return id;
    }

    private void resetMenuStyles() {
        setMenuStyle(areaText, areaArrow, false);
        setMenuStyle(typeText, typeArrow, false);
        setMenuStyle(specialText, specialArrow, false);
        setMenuStyle(majorText, majorArrow, false);

    }


    /**
     * Switches the menu text colour and its trailing arrow drawable between the selected and
     * unselected look.
     */
    private void setMenuStyle(TextView view, ImageView arrow, boolean selected) {
        if (selected) {
            view.setTextColor(getResources().getColor(R.color.school_mune_text_select_color));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getDrawable2(R.drawable.major_index_selected), null);
        } else {
            view.setTextColor(getResources().getColor(R.color.community_good_rank_mine_color));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, CommonUtils.getDrawable2(R.drawable.major_index_unselected), null);
        }
    }


    /**
     * Clears the menu highlight when the popup closes. A menuType below 1 does nothing.
     */
    class MenuDismissListener implements PopupWindow.OnDismissListener {
        private int menuType;

        public MenuDismissListener(int type) {
            this.menuType = type;
        }

        @Override
        public void onDismiss() {
            if (menuType >= 1) {
                selectMenu(menuType, false);
            }
        }

    }
    @Override
    public void onLoadMore() {
        // Once a page has come back empty, the load-more spinner is simply stopped and no request
        // is sent.
        if (noMore) {
            refreshLayout.setLoadingMore(false);
        } else {
            loadSchools(false,false);
        }
    }


    /**
     * refresh chooses offset 0 and replacing the list, as opposed to the next page and appending.
     * showDialog adds a modal loading dialog for filter changes, beyond the swipe indicators.
     */
    private void loadSchools( final boolean refresh, final boolean showDialog) {
        if(showDialog) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.showWithTimeout(100000);
        }
        // The offset advances only once the page arrives. With a page size of 10, successive
        // load-mores send 0, 10, 20.
        final int offset = refresh ? 0: (pageOffset + UrlConstants.pageSize);
        final Map<String, String> params = RequestManager.newParams();
        params.put("type", "" + type);
        params.put("score", scores);
        // The subject type and province are read from the intent again on every call instead of
        // being stored in initData.
        params.put("subtype", getIntent().getStringExtra("wenLiId"));
        params.put("prov_id", getIntent().getStringExtra("selectAreaID"));
        params.put("cid", areaId);
        params.put( "batch_code", batchCode);
        params.put("spid", specialId);
        params.put( "unitype", typeId);
        params.put( "property", majorId);
        params.put("break_count", "" + offset);
        params.put("pagesize", "" + UrlConstants.pageSize);
        //网络不可用时只结束加载状态
        if (AppUtils.isNetworkConnected() == false) {
            finishLoading(showDialog);
            return;
        }
        RequestManager.getInstance().post(
                UrlConstants.serveGufenPath, params,
                new ResponseCallback<SchoolCanObtainResponseModel>() {

                    @Override
                    public void onSuccess(SchoolCanObtainResponseModel response) {
                        // Committed only on success, so a failed load-more retries the same offset
                        // next time.
                        pageOffset = offset;
                        finishLoading(showDialog);
                        handleResponse(response, refresh);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        finishLoading(showDialog);
                        showDefaultError();
                        // A failed refresh hides the list and shows the empty view. A failed
                        // load-more keeps the rows already shown.
                        if (refresh) {
                            setListVisible(false);
                        }
                    }
                }).setTag(SchoolCanObtainActivity.this);
    }


    private void setListVisible(boolean visible) {
        if (visible) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Success here means errcode "0". A null response, another errcode or a null res leaves the
     * list and filters untouched.
     */
    private void handleResponse(SchoolCanObtainResponseModel response,boolean refresh) {
        if (response == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(response.errcode)) {
            CommonUtils.showShortToast(response.errmsg);
        } else if (response.res != null) {
            //显示学校列表
            if (AppUtils.isEmpty(response.res.school_list)) {
                // An empty page on refresh hides the list, but the rows from the earlier load stay
                // in schools behind it.
                noMore = true;
                if (refresh) {
                    setListVisible(false);
                }
            } else {
                if (refresh) {
                    noMore = false;
                    setListVisible(true);
                    // Cleared only once a refresh has returned rows, so a failed or empty refresh
                    // does not wipe the adapter data.
                    schools.clear();
                }
                schools.addAll(response.res.school_list);
                // The adapter wraps the schools list itself, so later pages only need
                // notifyDataSetChanged.
                if (schoolAdapter == null) {
                    schoolAdapter = new SchoolAdapter(this, schools, R.layout.adapter_school_select);
                    listView.setAdapter(schoolAdapter);
                } else {
                    schoolAdapter.notifyDataSetChanged();
                }
            }
            // Filter menus are rebuilt only on a refresh. A category missing from the response
            // keeps its previous entries.
            if (refresh && response.res.filter_menu != null) {
                if (response.res.filter_menu.citys != null) {
                    areaFilters.clear();
                    // Each rebuilt list starts with an id "0" entry, which parseFilterSelection
                    // maps back to the default title.
                    areaFilters.add(new SchoolCanObtainResponseModel.FilterModel("0", "\u4e0d\u9650"));
                    areaFilters.addAll(response.res.filter_menu.citys);
                }
                if (response.res.filter_menu.categorys != null) {
                    typeFilters.clear();
                    typeFilters.add(new SchoolCanObtainResponseModel.FilterModel("0", "\u4e0d\u9650"));
                    typeFilters.addAll(response.res.filter_menu.categorys);
                }
                if (response.res.filter_menu.specials != null) {
                    specialFilters.clear();
                    specialFilters.add(new SchoolCanObtainResponseModel.FilterModel("0", "\u4e0d\u9650"));
                    specialFilters.addAll(response.res.filter_menu.specials);
                }
                if (response.res.filter_menu.propertys != null) {
                    majorFilters.clear();
                    majorFilters.add(new SchoolCanObtainResponseModel.FilterModel("0", "\u4e0d\u9650"));
                    majorFilters.addAll(response.res.filter_menu.propertys);
                }
            }

        }
    }


    /**
     * Stops both swipe indicators and the base loading state. The dialog is dismissed only when
     * this load opened it.
     */
    private void finishLoading(boolean show) {
        CommonUtils.stopSwipeLoading(refreshLayout);
        setLoading(false);
        if (show && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    @Override
    public void onRefresh() {
        loadSchools(true,false);
    }

    /**
     * Static, so it uses the adapter's context field to read colours and start activities.
     */
    static class SchoolAdapter extends BaseListAdapter<SchoolSelectResModel> {
        private final int iconSize;

        public SchoolAdapter(Context context, List<SchoolSelectResModel> schools, int adapterId) {
            super(context, schools, adapterId);
            // The 60dp size, converted to pixels, is written into the logo URL twice, together
            // with uni_id, to request a square image.
            iconSize = AppUtils.dpToPx(60);
        }

        @Override
        public void convert(final ViewHolder holder, final int position, final SchoolSelectResModel item) {
            if (item == null)
                return;
            final TextView followText = (TextView) holder.getView(R.id.tvAttention);
            followText.setText("\u67e5\u770b\u5206\u6570");
            followText.setTextColor(context.getResources().getColor(R.color.text_green));
            followText.setBackgroundResource(R.drawable.round_rec_green);
            //显示头像
            final NetImageView2 icon = (NetImageView2) holder.getView(R.id.ivSchoolIcon);
            icon.setDefaultImageResId(R.drawable.school_default_header);
            icon.setType(NetImageView2.ShapeType.CIRCLE);
            icon.setImageUrl(String.format(
                    UrlConstants.schoolLogoUrl, item.uni_id, iconSize, iconSize));
            // Ranks are 1-based by position, so the first row reads "NO.1".
            holder.setText2(R.id.tvSchoolPosition, "NO." + (position + 1));
            holder.setText2(R.id.tvSchoolDesc, item.tips);
            holder.setText2(R.id.tvSchoolName, item.uni_name);
            holder.setTextColor2(R.id.tvSchoolPosition, R.color.text_green);
            showTags(item,
                    (TextView)holder.getView(R.id.tvSchoolTagOne),
                    (TextView)holder.getView(R.id.tvSchoolTagTwo),
                    (TextView)holder.getView(R.id.tvSchoolTagThree));

            holder.getView(R.id.layout_main).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //进入详情
                            context.startActivity(new Intent(context, SchoolDetailActivity.class).putExtra("tag", "score").putExtra("UNI_ID_FLAG", item.uni_id).putExtra("isfree", true));
                        }
                    });
        }

        /**
         * Fills up to three tags in a fixed order: level, then 985, then 211. Unused tags are
         * INVISIBLE so the row layout keeps its spacing. Example: an empty level with is_985 and
         * is_211 both "1" gives "985" and "211", and the third tag stays hidden.
         */
        private void showTags(SchoolSelectResModel item, TextView tag1, TextView tag2, TextView tag3) {
            tag1.setVisibility(View.INVISIBLE);
            tag2.setVisibility(View.INVISIBLE);
            tag3.setVisibility(View.INVISIBLE);
            final List<String> tags = new ArrayList<String>();
            // 学校等级
            if (!TextUtils.isEmpty(item.uni_level)) {
                tags.add(item.uni_level);
            }
            // 是否是985标示
            if ("1".equals(item.is_985)) {
                tags.add("985");
            }
            // 是否211标示
            if ("1".equals(item.is_211)) {
                tags.add("211");
            }
            if (tags.size() > 0) {
                tag1.setText(tags.get(0));
                tag1.setVisibility(View.VISIBLE);
            }
            if (tags.size() > 1) {
                tag2.setText(tags.get(1));
                tag2.setVisibility(View.VISIBLE);
            }
            if (tags.size() > 2) {
                tag3.setText(tags.get(2));
                tag3.setVisibility(View.VISIBLE);
            }

        }

    }
}
