/*
 * Hosts the FM screen with two tabs, My FM and Find, switched by toggling the visibility of two
 * in-layout views and their indicator lines. Clicks from either tab view arrive through onFmClick
 * as a numeric type plus an id. Each is routed to the detail activity, to a sub-fragment pushed
 * into the activity's frame_content container, or to an album request whose result goes to the
 * host FMActivity's music bottom bar. Back first yields to hiding the keyboard and popping the
 * back stack, then either returns to the main screen when opened from a push or defers to the
 * activity.
 */
package com.jalsaza.universitypie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.FragmentManager;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.FMActivity;
import com.jalsaza.universitypie.activity.FMDetailActivity;
import com.jalsaza.universitypie.activity.MainActivity;
import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.model.MyInterface.OnFmClickListener;
import com.jalsaza.universitypie.model.interfaceModel.AlbumBean;
import com.jalsaza.universitypie.model.interfaceModel.FMAlbumResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FragmentUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.widget.ViewFMFind;
import com.jalsaza.universitypie.widget.ViewMusicBottomBar;
import com.jalsaza.universitypie.widget.ViewMyFM;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FMHomeFragment extends BaseFragment implements View.OnClickListener, OnFmClickListener {
    private View lineMyFm, lineFind;
    private TextView tvMyFm, tvFind;
    private ViewFMFind findView;
    private ViewMyFM myFmView;
    /**
     * Read from prefs when the view is first built; loadAlbum takes the user id and token from it.
     */
    private UserInfoModelNew userInfo;
    private CategoryListFragment albumFragment;
    private SecondCategoryFragment categoryFragment;
    private TextView leftButton;
    /**
     * Activity-level fragment manager set in setupTabs; every sub-fragment pushed from onFmClick
     * goes through it, so those clicks rely on setupTabs having run.
     */
    private FragmentManager fragmentManager3;
    /**
     * True when the arguments carry isPush, which changes what the final back press does.
     */
    private boolean fromPush;

    @Override
    public View createContentView() {
        // The analytics event fires on every call, including calls that reuse the cached view.
        MobclickAgent.onEvent(activity, "fm");
        // The view is built and wired only once; later calls return the same instance, so the
        // selected tab survives.
        if (rootView == null) {
            rootView = View.inflate(activity, R.layout.fragment_fmhome, null);
            // Arguments are read first, views are bound before listeners are set, and tabs come
            // last because switchTab touches the bound views.
            readArguments();
            bindViews();
            setListeners();
            setupTabs();
        } else {
            // A view may have only one parent, so the cached view is detached from its old
            // container before it is returned for reattachment.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 如果是从外部跳转至此界面的
     */
    private void readArguments() {
        userInfo = AppPrefs.getUserInfo();
        // Without arguments fromPush keeps its default of false.
        if (getArguments() != null) {
            fromPush = getArguments().getBoolean("isPush", false);
        }
    }


    private void bindViews() {
        tvMyFm = (TextView) rootView.findViewById(R.id.tvMyFM);
        tvFind = (TextView) rootView.findViewById(R.id.tvFind);
        leftButton = (TextView) rootView.findViewById(R.id.left_button);
        findView = (ViewFMFind) rootView.findViewById(R.id.mViewFMFind);
        myFmView = (ViewMyFM) rootView.findViewById(R.id.mViewMyFM);
        lineFind = rootView.findViewById(R.id.lineMyFMFind);
        lineMyFm = rootView.findViewById(R.id.lineMyFM);
    }

    private void setListeners() {
        tvMyFm.setOnClickListener(this);
        tvFind.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // Both tab views report their item clicks back through onFmClick.
        findView.setOnFmClickListener(this);
        myFmView.setOnFmClickListener(this);
    }

    @Override
    public void initView() {

    }

    public void setupTabs() {
        // Uses the activity's support manager rather than this fragment's child manager, so pushed
        // sub-fragments land in the activity's frame_content.
        fragmentManager3 = getActivity().getSupportFragmentManager();
        // The screen opens on the My FM tab.
        switchTab(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                handleBackPressed();
                break;
            case R.id.tvMyFM:
                switchTab(true);
                break;
            case R.id.tvFind:
                switchTab(false);
                break;
        }
    }

    /**
     * Shows exactly one of the two tab views; the selected tab's text turns black and the other
     * gets color_444444.
     */
    private void switchTab(boolean isMyFm) {
        if (isMyFm) {
            myFmView.setVisibility(View.VISIBLE);
            findView.setVisibility(View.GONE);
            // Indicator lines use INVISIBLE rather than GONE, so the hidden line keeps its space
            // and the tab header does not shift.
            lineFind.setVisibility(View.INVISIBLE);
            lineMyFm.setVisibility(View.VISIBLE);

            tvMyFm.setTextColor(getResources().getColor(R.color.black));
            tvFind.setTextColor(getResources().getColor(R.color.color_444444));
        } else {
            myFmView.setVisibility(View.GONE);
            findView.setVisibility(View.VISIBLE);
            lineFind.setVisibility(View.VISIBLE);
            lineMyFm.setVisibility(View.INVISIBLE);

            tvFind.setTextColor(getResources().getColor(R.color.black));
            tvMyFm.setTextColor(getResources().getColor(R.color.color_444444));
        }
    }


    @Override
    public void onFmClick(int type, View view, int position, long id, String categoryId) {
        // Type codes: 1 and 11 open the detail screen, 2 and 14 push a SecondCategoryFragment, 12
        // plays an album in the bottom bar, 13 jumps to the Find tab, 21 pushes a
        // CategoryListFragment; any other type is ignored.
        switch (type) {
            case 1:
                // An empty or null id makes the click a no-op for every type that needs an id.
                if (!TextUtils.isEmpty(categoryId)) {
                    startActivity(new Intent(getActivity(), FMDetailActivity.class).putExtra("fm_id", categoryId).putExtra("isFromOtherPager", true));
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(categoryId)) {
                    categoryFragment = new SecondCategoryFragment();
                    Bundle bundle2 = new Bundle();
                    // SecondCategoryFragment reads its category id from the "id" key, so the two
                    // must stay in step.
                    bundle2.putString("id", categoryId);
                    categoryFragment.setArguments(bundle2);
                    FragmentUtils.addFragment(fragmentManager3, R.id.frame_content, categoryFragment, true, true);
                }
                break;
            case 11:
                if (!TextUtils.isEmpty(categoryId)) {
                    startActivity(new Intent(getActivity(), FMDetailActivity.class).putExtra("fm_id", categoryId).putExtra("isFromOtherPager", true));
                }
                break;
            case 12:
                if (!TextUtils.isEmpty(categoryId)) {
                    loadAlbum(categoryId);
                }
                break;
            case 13:
                // Type 13 carries no id and only changes the tab.
                switchTab(false);
                break;
            case 14:
                if (!TextUtils.isEmpty(categoryId)) {
                    categoryFragment = new SecondCategoryFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("id", categoryId);
                    categoryFragment.setArguments(bundle2);
                    FragmentUtils.addFragment(fragmentManager3, R.id.frame_content, categoryFragment, true, true);
                }
                break;
            case 21:
                if (!TextUtils.isEmpty(categoryId)) {
                    albumFragment = new CategoryListFragment();
                    Bundle bundle2 = new Bundle();
                    // CategoryListFragment receives the id under "cid", not "id".
                    bundle2.putString("cid", categoryId);
                    albumFragment.setArguments(bundle2);
                    FragmentUtils.addFragment(fragmentManager3, R.id.frame_content, albumFragment, true, true);
                }
                break;
        }
    }

    /**
     * 加载该系列，并展示在底部的控制栏中
     */
    private void loadAlbum(final String albumId) {
        // The URL template is filled with the user id, that user's token and the album id, in that
        // order.
        final String url = String.format(UrlConstants.fmAlbumUrl, userInfo.user_id,
                AppUtils.getUserToken(userInfo.user_id), albumId);
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                FMAlbumResponseModel data = RequestManager.getInstance().fromJson(response,
                        FMAlbumResponseModel.class);
                // When parsing yields null, nothing is shown.
                if (data != null) {
                    showAlbumsInBottomBar(data.res, albumId);
                }
            }
        });
    }

    /**
     * @param albums  整个系列的资源
     * @param fmId 默认播放
     */
    private void showAlbumsInBottomBar(List<AlbumBean> albums, String fmId) {
        // Assumes the host activity is an FMActivity; the bottom bar belongs to that activity, not
        // to this fragment.
        ViewMusicBottomBar view = ((FMActivity) activity).getMusicBottomBar();
        // A missing bar or an empty album list leaves playback untouched.
        if (view != null && !AppUtils.isEmpty(albums)) {
            // The requested album id doubles as the id to start playing, so the same value is
            // passed to both calls.
            view.setPlayList(albums, fmId);
            view.playFm(fmId);
        }
    }

    /**
     * 处理返回键事情
     */
    @Override
    protected void handleBackPressed() {
        // The back press is consumed if hiding the soft keyboard or popping the back stack returns
        // true.
        if (CommonUtils.hideSoftInput(getActivity().getCurrentFocus()) || fragmentManager.popBackStackImmediate()) {
            return;
        }
        // When opened from a push, back launches MainActivity and closes this activity; otherwise
        // the activity's own back handling runs.
        if (fromPush) {
            ((FMActivity) getActivity()).startActivity(new Intent((FMActivity) getActivity(), MainActivity.class));
            ((FMActivity) getActivity()).finish();
        } else {
            ((FMActivity) getActivity()).onBackPressed();
        }
    }


}
