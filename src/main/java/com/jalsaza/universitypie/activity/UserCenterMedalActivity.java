/*
 * Shows the signed-in user's medal catalogue in a grid and the medals they wear in a bar above it.
 * The catalogue is fetched by POST, or read from the cached response when offline. In normal mode,
 * tapping a medal the user does not own buys it; in manage mode, entered with the right action-bar
 * button, tapping an owned medal wears or removes it. The shared userInfo is read from prefs in
 * initData, and its worn list is rewritten by parsing and by toggleWear. onBackPressed and
 * onSaveInstanceState write it back, so initData must run before initView reads its worn list.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onUserLoginEvent;
import com.jalsaza.universitypie.model.MyInterface.StringIntResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.interfaceModel.MedalModel;
import com.jalsaza.universitypie.model.interfaceModel.UserCenterMedal;
import com.jalsaza.universitypie.model.interfaceModel.UserCenterMedalResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserWearMedelResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.widget.NetImageView;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own action-bar clicks and grid taps, so both listener roles are registered with this
 * instance.
 */
public class UserCenterMedalActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LinearLayout medalContainer;
    private GridView gvMedalList;
    /**
     * Selects what a grid tap does: false buys unowned medals, true wears or removes owned ones;
     * only onClick flips it.
     */
    private boolean manageMode = false;
    private TextView manageButton;
    /**
     * Backing list of the grid; tap positions and the position passed to toggleWear index into it,
     * so its order must match what the grid shows.
     */
    private List<UserCenterMedal> medalList;
    private MedalAdapter medalAdapter;
    /**
     * Working copy of the stored user record; edits here only persist when onBackPressed or
     * onSaveInstanceState saves it back.
     */
    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        userInfo = AppPrefs.getUserInfo();
        // A null worn list is replaced by an empty one so the later size, clear and add calls
        // never hit null.
        if (userInfo.mymedal_list == null) {
            userInfo.mymedal_list = new ArrayList<MedalModel>();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        initViews();
        initBrushEntry();
        // Runs last because it needs medalContainer and gvMedalList, which initViews looks up.
        setupMedalGrid();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_center_medal;
    }

    private void initViews() {
        actionBars.setTitle("勋章中心");
        TextView left_button = actionBars.getLeft_button();
        left_button.setText("返回");
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);
        manageButton = actionBars.getRightButton();
        manageButton.setText("管理");
        // Stays disabled until the network request calls back, on success or error; the offline
        // cache path never enables it, so manage mode is unreachable offline.
        manageButton.setEnabled(false);
        manageButton.setVisibility(View.VISIBLE);
        manageButton.setOnClickListener(this);

        medalContainer = (LinearLayout) findViewById(R.id.ll_my_medals);
        gvMedalList = (GridView) findViewById(R.id.gvMedalList);
    }

    private void initBrushEntry() {
        findViewById(R.id.tvBrushFace).setOnClickListener(this);
    }

    private void setupMedalGrid() {
        // Draws the bar from the stored worn list first, so something shows before the server list
        // arrives.
        refreshMyMedalBar();
        // The list must exist before the adapter is attached, because getCount reads
        // medalList.size().
        medalList = new ArrayList<UserCenterMedal>();
        medalAdapter = new MedalAdapter();
        gvMedalList.setAdapter(medalAdapter);
        gvMedalList.setOnItemClickListener(this);

        loadMedals();
    }

    /**
     * An empty worn list leaves the bar empty.
     */
    private void refreshMyMedalBar() {
        // Cleared first so repeated calls replace the icons instead of appending to them.
        medalContainer.removeAllViews();
        if (!AppUtils.isEmpty(userInfo.mymedal_list)) {
            medalContainer.setWeightSum(userInfo.mymedal_list.size());
            int padding = AppUtils.dpToPx(5.0F);
            // Five icons share the screen width, each minus padding on both sides; for example, a
            // 1080 px screen with 15 px padding gives 216 − 30 = 186 px squares.
            int size = AppUtils.getScreenWidth() / 5 - padding * 2;
            // Only indices 0 to 4 add an icon, so entries past the fifth are ignored and the bar
            // holds at most five.
            for (int i = 0; i < userInfo.mymedal_list.size(); i++) {
                MedalModel medal = userInfo.mymedal_list.get(i);
                if (i == 0) {
                    addMedalIcon(size, medal.img);
                } else if (i == 1) {
                    addMedalIcon(size, medal.img);
                } else if (i == 2) {
                    addMedalIcon(size, medal.img);
                } else if (i == 3) {
                    addMedalIcon(size, medal.img);
                } else if (i == 4) {
                    addMedalIcon(size, medal.img);
                }
            }
        }
    }

    private void addMedalIcon(int size, String url) {
        NetImageView icon = new NetImageView(this);
        icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setVisibility(View.VISIBLE);
        // The stored image value is a path appended to the CDN base URL, not a full URL.
        icon.setImageUrl(UrlConstants.cdnBaseUrl + url);
        medalContainer.addView(icon);
    }

    private void loadMedals() {
        String token = "";
        String userId = AppPrefs.getUserInfo().user_id;
        // Without a user id the token stays an empty string and is still sent.
        if (!TextUtils.isEmpty(userId)) {
            token = AppUtils.getUserToken(userId);
        }
        final String url = UrlConstants.medalListUrl;

        // Offline, the last successful response for the same URL is reused; no request is made and
        // no loading state is shown.
        if (!AppUtils.isNetworkConnected()) {
            loadCachedMedals(url);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", userId);
            params.put("gkptoken", token);
            setLoading(true);
            RequestManager.getInstance().post(url, params, new ResponseCallback2() {
                @Override
                public void onSuccess(String result) {
                    // Enabled on any reply, even an error code, so manage mode opens once the
                    // server has answered.
                    manageButton.setEnabled(true);
                    setLoading(false);
                    InterfaceResponseBase response = RequestManager.getInstance().fromJson(result, InterfaceResponseBase.class);
                    if (response == null) {
                        CommonUtils.showShortToast(R.string.info_json_error);
                        return;
                    }
                    // An errcode other than "0" shows the server message and skips both display
                    // and caching, so a failed reply never overwrites the cache.
                    if (!"0".equals(response.errcode)) {
                        CommonUtils.showShortToast(response.errmsg);
                        return;
                    } else {
                        // The same raw string is parsed again into the detailed model, and the
                        // cache stores this raw string for loadCachedMedals to parse later.
                        parseAndShowMedals(result);
                        // 缓存
                        AppDatabaseHelper.getInstance().saveInterfaceCache(url, result);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    setLoading(false);
                    manageButton.setEnabled(true);
                }
            });
        }
    }

    private void loadCachedMedals(String url) {
        String cache = AppDatabaseHelper.getInstance().getInterfaceCache(url);
        // An empty cache leaves the grid empty with no message.
        if (!TextUtils.isEmpty(cache)) {
            parseAndShowMedals(cache);
        }
    }

    private void parseAndShowMedals(String json) {
        UserCenterMedalResponseModel response = RequestManager.getInstance().fromJson(json, UserCenterMedalResponseModel.class);
        if (response == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
            return;
        }
        // A state of "0" is treated as a failure here, so the error message is shown and the grid
        // keeps its old contents.
        if ("0".equals(response.state)) {
            CommonUtils.showShortToast(response.errmsg);
            return;
        } else {
            // The worn list is rebuilt from the catalogue: every medal flagged is_show "1" becomes
            // a MedalModel, replacing whatever prefs held.
            if (response.res != null && response.res.medal_list != null) {
                medalList.clear();
                medalList.addAll(response.res.medal_list);
                userInfo.mymedal_list.clear();
                for (UserCenterMedal m : medalList) {
                    if ("1".equals(m.is_show)) {
                        userInfo.mymedal_list.add(new MedalModel(m.id, m.name, m.img));
                    }
                }
                refreshMyMedalBar();
                medalAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only changes the mode and label; cells look the same in both modes until a tap is
            // handled.
            case R.id.right_button:
                if (manageMode) {
                    manageMode = false;
                    manageButton.setText("管理");
                } else {
                    manageMode = true;
                    manageButton.setText("完成");
                }
                break;
            case R.id.left_button:
                // Goes through onBackPressed so the edited user record is saved and RESULT_OK is
                // set.
                onBackPressed();
                break;
            case R.id.tvBrushFace:
                MobclickAgent.onEvent(getApplicationContext(), "community_tab");
                startActivity(new Intent(UserCenterMedalActivity.this, BrushGameCameraActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes medalList directly, so it relies on the adapter showing the list in the
        // same order.
        UserCenterMedal medal = medalList.get(position);
        if (medal == null) {
            return;
        }
        String token = "";
        String userId = userInfo.user_id;
        if (!TextUtils.isEmpty(userId)) {
            token = AppUtils.getUserToken(userId);
        }
        if (manageMode) {
            // 管理模式
            if (!"1".equals(medal.is_get)) {
                CommonUtils.showShortToast("您还未拥有此勋章，请先购买！");
                return;
            }
            // A worn medal is removed by sending action "0".
            if ("1".equals(medal.is_show)) {
                // 摘掉
                toggleWear(medal.id, token, userId, "0", position);
            } else {
                // Wearing is blocked once the worn list holds five, matching the five-slot bar;
                // the count comes from userInfo, not from the catalogue flags.
                if (userInfo.mymedal_list.size() >= 5) {
                    CommonUtils.showShortToast("最多只能佩戴5个勋章！");
                    return;
                } else {
                    // 去戴
                    toggleWear(medal.id, token, userId, "1", position);
                }
            }
        } else {  // 购买模式
            // In normal mode owned medals do nothing; only unowned ones start a purchase.
            if ("1".equals(medal.is_get)) {
                return;
            } else {
                buyMedal(view, medal, token, userId, position);
            }
        }
    }

    /**
     * Sends a GET with the medal id, user id and token formatted into the buy URL; view is the
     * tapped grid cell, updated in place on success.
     */
    private void buyMedal(final View view, final UserCenterMedal medal, String token, String userId, final int position) {
        String id = medal.id;
        MobclickAgent.onEvent(getApplicationContext(), "get_medal");
        String url = String.format(UrlConstants.buyMedalUrl, id, userId, token);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String result) {
                InterfaceResponseBase response = RequestManager.getInstance().fromJson(result, InterfaceResponseBase.class);
                if (response == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                    return;
                }
                if (!"0".equals(response.errcode)) {
                    // errcode "91" opens the top-up dialog instead of a toast.
                    if ("91".equals(response.errcode)) {
                        showNotEnoughCoinDialog();
                    } else {
                        CommonUtils.showShortToast(response.errmsg);
                    }
                    return;
                } else {
                    // A success reply still needs state "1"; otherwise a generic purchase-failed
                    // toast is shown.
                    if ("1".endsWith(response.state)) {
                        // 成功
                        medalList.get(position).is_get = "1";
                        UserCenterMedal temp = medalList.get(position);
                        medalList.remove(position);
                        medalList.add(0, temp);
                        medalAdapter.notifyDataSetChanged();

                        // An unparsable or null medal count counts as 0; for example, "3" becomes
                        // "4" and "abc" becomes "1".
                        int medal_num = 0;
                        try {
                            medal_num = Integer.parseInt(userInfo.medal_num);
                        } catch (Exception e2) {
                        }
                        userInfo.medal_num = (medal_num + 1) + "";
                        // Broadcasts a login event over EventBus so other subscribers can refresh
                        // the user's data after the count change.
                        onUserLoginEvent myEvent = new onUserLoginEvent();
                        myEvent.isLogin = true;
                        de.greenrobot.event.EventBus.getDefault().post(myEvent);

                        // Restyles the tapped cell at once to the owned look, the same styling
                        // getView applies for is_get "1".
                        RelativeLayout rlMedalPicBg = (RelativeLayout) view.findViewById(R.id.rlMedalPicBg);
                        TextView tvMedalLabel = (TextView) view.findViewById(R.id.tvMedalLabel);
                        ImageView ivMedalPic = (ImageView) view.findViewById(R.id.ivMedalPic);

                        rlMedalPicBg.setBackgroundResource(R.color.medal_rank_select_bg);
                        tvMedalLabel.setText("已获得");
                        tvMedalLabel.setBackgroundResource(R.color.medal_rank_trslante_bg);
                        tvMedalLabel.setTextColor(Color.rgb(160, 160, 160));
                        ivMedalPic.clearColorFilter();
                    } else {
                        CommonUtils.showShortToast("购买失败");
                    }
                }
            }
        });
    }

    private void showNotEnoughCoinDialog() {
        LoadingDialog.ConfirmDialogListener listener = new LoadingDialog.ConfirmDialogListener() {
            @Override
            public void onClick(LoadingDialog dialog, int which) {
                dialog.dismiss();
                // Only a which value of 6 opens the in-app browser; any other value just closes
                // the dialog.
                if (which == 6) {
                    // 充值
                    startActivity(new Intent(UserCenterMedalActivity.this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://m.campusapp.example/app-buygold"));
                }
            }
        };
        new LoadingDialog(this, 3).setMessage("您的金砖数不足，无法完成购买").setCancelText("知道了").setConfirmText("去充值").setCancelListener(listener).setConfirmListener(listener).show();
    }

    @Override
    public void onBackPressed() {
        // 更新用户数据
        AppPrefs.setUserInfo(userInfo);
        // Sets RESULT_OK so the calling screen can reload the saved user record.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving here keeps medal changes if the process is killed while this screen is in the
        // background.
        super.onSaveInstanceState(outState);
        // 更新用户数据
        AppPrefs.setUserInfo(userInfo);
    }

    class MedalAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return medalList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the medal; callers read medalList directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // New cells are inflated once and their child views cached in a ViewHolder tag, so
            // recycled cells skip the lookups.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(UserCenterMedalActivity.this).inflate(R.layout.adapter_medal_center_item, null);
                vh.labelText = (TextView) convertView.findViewById(R.id.tvMedalLabel);
                vh.nameText = (TextView) convertView.findViewById(R.id.tvMedalName);
                vh.wearFlag = (ImageView) convertView.findViewById(R.id.ivHasWear);
                vh.medalIcon = (NetImageView) convertView.findViewById(R.id.ivMedalPic);
                vh.medalBackground = (RelativeLayout) convertView.findViewById(R.id.rlMedalPicBg);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            UserCenterMedal item = medalList.get(position);
            // A recycled cell may carry the grey filter of an unowned medal, so it is cleared
            // before styling.
            vh.medalIcon.clearColorFilter();
            if (item != null) {
                vh.nameText.setText(item.short_name);
                if ("1".equals(item.is_get)) {
                    vh.medalBackground.setBackgroundResource(R.color.medal_rank_select_bg);
                    vh.labelText.setText("已获得");
                    vh.labelText.setBackgroundResource(R.color.medal_rank_trslante_bg);
                    vh.labelText.setTextColor(Color.rgb(160, 160, 160));
                    vh.medalIcon.clearColorFilter();
                } else {
                    vh.medalBackground.setBackgroundResource(R.color.medal_rank_unselect_bg);
                    // A price of "0" shows the free-claim label; any other price is shown with the
                    // currency unit.
                    if ("0".endsWith(item.price)) {
                        vh.labelText.setText("领取");
                    } else {
                        vh.labelText.setText(item.price + "金砖");
                    }
                    vh.labelText.setBackgroundResource(R.drawable.rounded_rectangle_yellow_boder);
                    vh.labelText.setTextColor(Color.rgb(112, 103, 51));

                    // 图片去色
                    ColorMatrix cm = new ColorMatrix();
                    // Saturation 0 turns the icon grey, marking the medal as not yet owned.
                    cm.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

                    vh.medalIcon.setColorFilter(filter);
                }
                if ("1".equals(item.is_show)) {
                    vh.wearFlag.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the space, so cells stay aligned whether or
                    // not the medal is worn.
                    vh.wearFlag.setVisibility(View.INVISIBLE);
                }

                String imgUrl = UrlConstants.cdnBaseUrl + item.img;
                // Placeholder shown while the image loads or if it fails.
                vh.medalIcon.setDefaultImageResId(R.drawable.empty_pic);
                vh.medalIcon.setImageUrl(imgUrl);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            TextView labelText;
            NetImageView medalIcon;
            ImageView wearFlag;
            RelativeLayout medalBackground;
        }
    }

    /**
     * action "1" wears and "0" removes; position travels through the API call and comes back in
     * the callback, identifying which catalogue item to flip.
     */
    private void toggleWear(final String id, String token, String userId, String action, final int position) {
        UserMessageApi.showMedal(id, userId, token, action, position, new StringIntResulCallback() {
            @Override
            public void onStringResul(String response, int position, boolean isSucess) {
                // A failed call is ignored with no message and no state change.
                if (!isSucess) {
                    return;
                }
                UserWearMedelResponseModel model = RequestManager.getInstance().fromJson(response, UserWearMedelResponseModel.class);
                if (model == null) {
                    return;
                }
                if (!"0".equals(model.errcode)) {
                    CommonUtils.showShortToast(model.errmsg);
                } else {
                    if ("1".endsWith(model.state)) {
                        // The worn list is replaced by the server's list rather than edited
                        // locally, so bar order follows the server.
                        userInfo.mymedal_list.clear();
                        userInfo.mymedal_list.addAll(model.res.medal_list);
                        // Flips is_show of the tapped item locally instead of reloading the
                        // catalogue; the position must still refer to the same medal.
                        if ("1".equals(medalList.get(position).is_show)) {
                            medalList.get(position).is_show = "0";
                        } else {
                            medalList.get(position).is_show = "1";
                        }
                        medalAdapter.notifyDataSetChanged();
                        // Redraws the bar from the server's worn list just stored in userInfo.
                        refreshMyMedalBar();
                    } else {
                        CommonUtils.showShortToast("操作失败");
                    }
                }
            }
        });
    }
}
