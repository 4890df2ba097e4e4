/*
 * Collects a user's profile (nickname, province, subject type, gender, graduation year and avatar)
 * and posts it to the account endpoint, either to complete a new profile (from_type 0) or to edit
 * an existing one (from_type 1). initData reads the intent and cached user, and initView sets
 * defaults, optionally overwrites them from the cache, builds the year list and starts locating
 * once location permission is held. A location fix is turned into a province by a server request,
 * while a manual choice arrives through the EventBus onEvent callback. On submit, input is
 * checked, a newly cropped avatar is saved and uploaded first, and the returned URL is then sent
 * with the other fields. handleSubmitResult stores the returned user and closes the screen.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.adapter.SingleChoiceAdapter;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onSelectAreaChangedEvent;
import com.jalsaza.universitypie.model.interfaceModel.ProvInfoResponseModel;
import com.jalsaza.universitypie.model.interfaceModel.UserInfoChangeModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.BitmapUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.widget.ActionSheet;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.makeramen.roundedimageview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCompletePersonalInfoActivity extends BaseLoadActivity implements View.OnClickListener {

    /**
     * Request codes for the photo picker and the crop step; being final int fields with constant
     * initializers, they can serve as case labels in onActivityResult.
     */
    private final int avatarRequestCode = 120;
    private final int cropRequestCode = 130;

    private TextView areaText, subjectText, genderText, gradeText;
    private EditText nickNameEdit;

    private NetImageView2 avatarView;
    private RoundedImageView avatarView2;
    /**
     * Bitmap returned by the crop step; when non-null, submitting uploads it before the profile
     * request.
     */
    private Bitmap headerBitmap;
    private String gender, graduationYear, subject;
    /**
     * Fallback province id, sent as "prov" unless a stored id, a located province or a picked area
     * replaces it.
     */
    private int provinceId = 11; // 默认地区ID
    // 地区信息
    private ProvinceInfo province;
    /**
     * Read from the "isPush" extra; together with fill mode it makes a successful submit post the
     * delayed finishLogin event.
     */
    private boolean isFromPush;//是否从推送进入
    private LocationClient locationClient;
    private BDLocationListener locationListener;
    private UserInfoModelNew userInfo;

    /* 0-完善信息，1-修改信息 */
    private int fromType;
    /**
     * Request code that ties the runtime permission dialog to onRequestPermissionsResult.
     */
    private int permissionRequestCode = 999;

    @Override
    protected void initData() {

        setImmersive(true);
        // Both extras default when absent, so a plain launch opens in fill mode and is not treated
        // as coming from a push.
        isFromPush = getIntent().getBooleanExtra("isPush", false);
        fromType = getIntent().getIntExtra("from_type", 0);
        // May be null; edit mode then closes in fillUserInfo.
        userInfo = AppPrefs.getUserInfo();// 获取当前用户信息

        // Registration lets onEvent receive area selections posted by SelectAreaActivity.
        EventBus.getDefault().register(this);//注册eventBus
    }


    @Override
    protected int setContentView() {

        return R.layout.activity_user_complete_personal_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        TextView rightButton = actionBars.getRightButton();
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText("");
        // In fill mode no back control is shown; edit mode adds a back image whose clicks reach
        // the left_image case of onClick.
        actionBars.getLeft_button().setVisibility(View.GONE);
        if (fromType == 0) {// 完善个人信息
            actionBars.setTitle("完善个人资料");
        } else {// 修改个人信息
            actionBars.setTitle("修改个人资料");
            actionBars.setLeftBackImage(this);
        }


        areaText = (TextView) findViewById(R.id.tvSelectArea);
        subjectText = (TextView) findViewById(R.id.tvSubject);
        genderText = (TextView) findViewById(R.id.tvGender);
        gradeText = (TextView) findViewById(R.id.tvGrade);
        nickNameEdit = (EditText) findViewById(R.id.etNickName);
        avatarView = (NetImageView2) findViewById(R.id.userHeader);
        avatarView.setOval(true);
        avatarView.setType(NetImageView2.ShapeType.CIRCLE);
        avatarView2 = (RoundedImageView) findViewById(R.id.userHeader2);
        avatarView2.setOval(true);

        // 默认的性别、高考年份和文理科
        gender = "2";
        graduationYear = "2017";
        subject = "2";

        // 如果是从修改信息进入，获取出原有信息，填充到对应的位置上
        if (fromType == 1) {
            fillUserInfo();
        }
        // 设置高考年份
        yearList = new ArrayList<Pair<String, Integer>>();
        // Builds 14 entries from 2014 to 2027 inclusive; each pair holds the label and the numeric
        // year, and the default "2017" is at index 3.
        for (int i = 2014; i < 2028; i++) {
            yearList.add(new Pair<String, Integer>("" + i, i));
        }


        bindListenersAndLocate();

    }

    private void bindListenersAndLocate() {

        findViewById(R.id.rlSelectArea).setOnClickListener(this);
        findViewById(R.id.rlSelectSubject).setOnClickListener(this);
        findViewById(R.id.rlSelectGender).setOnClickListener(this);
        findViewById(R.id.rlSelectGrade).setOnClickListener(this);
        avatarView.setOnClickListener(this);
        avatarView2.setOnClickListener(this);

        // 获取地理位置信息
        if (checkLocationPermission()) {
            startLocating();
        }
    }

    private boolean checkLocationPermission() {
        // Below API 23 permissions are granted at install time, so the method returns true without
        // checking.
        boolean hasLocation = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                //请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
                hasLocation = false;
            }
        }
        return hasLocation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Locating starts only when the first (and only) requested permission was granted; a
            // denial shows a toast and the area must be picked by hand.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocating();
            } else {
                CommonUtils.showShortToast("拒绝授权 示例App将无法为你保存位置");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startLocating() {

        // 请求地址信息
        locationClient = GKApplication.getInstance().getLocationClient();
        locationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {

                if (location != null) {// 如果返回的位置信息不为空，请求省份信息
                    // Only GPS, network and offline fixes are accepted; any other result type is
                    // ignored and the client keeps running until a usable fix arrives or onStop
                    // stops it.
                    switch (location.getLocType()) {
                        case BDLocation.TypeGpsLocation:
                        case BDLocation.TypeNetWorkLocation:
                        case BDLocation.TypeOffLineLocation:
                            requestProvince(location.getLatitude(), location.getLongitude());
                            // Stopped after the first usable fix, so at most one province request
                            // is made per locating session.
                            locationClient.stop();
                            break;
                    }
                }
            }
        };


        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    /**
     * 填充用户信息
     */
    private void fillUserInfo() {

        // 如果uerInfo为空，即用户未登录，直接finish掉该页面
        if (userInfo == null) {
            // Without a cached user the screen closes at once, because edit mode has nothing to
            // show.
            finish();
            return;
        }

        // 如果userInfo持有的信息不为空，则保存下来方便后面使用
        if (!TextUtils.isEmpty(userInfo.graduation_year) && !"0".equals(userInfo.graduation_year)) {// 年级不为空并且不为0
            graduationYear = userInfo.graduation_year;
        }
        if (!TextUtils.isEmpty(userInfo.subtype)) {// 文理类型不为空
            subject = userInfo.subtype;
        }
        if (!TextUtils.isEmpty(userInfo.gender)) {// 性别不为空
            gender = userInfo.gender;
        }
        if (!TextUtils.isEmpty(userInfo.prov_id) && userInfo.prov_id.matches("[0-9]+")) {// 所在城市不为空
            provinceId = Integer.parseInt(userInfo.prov_id);
        }

        areaText.setText(userInfo.prov_name);
        subjectText.setText(CommonUtils.getSubjectTypeText(subject));
        genderText.setText(CommonUtils.getGenderText(gender));
        gradeText.setText(graduationYear);
        nickNameEdit.setText(userInfo.nickname);
        avatarView.setImageUrl(userInfo.avatar);

    }

    /**
     * 请求省份信息
     */
    private void requestProvince(double lat, double lng) {

        // The coordinates are sent as decimal strings built by string concatenation.
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("lat", "" + lat);
        params.put("lng", "" + lng);
        RequestManager.getInstance().post(UrlConstants.userLocationPath, params,
                new ResponseCallback<ProvInfoResponseModel>() {// 获取省份信息

                    @Override
                    public void onSuccess(ProvInfoResponseModel response) {

                        if (response != null && response.res != null && "0".equals(response.errcode)) {

                            // 保存地区信息
                            province = new ProvinceInfo();
                            province.provId = response.res.prov_id;
                            province.provName = response.res.prov_name;

                            if (!TextUtils.isEmpty(province.provId) && !TextUtils.isEmpty(province.provName)) {
                                applyProvince();
                                // Saved in both modes, although applyProvince changes the screen
                                // only in fill mode.
                                AppPrefs.saveProvInfo(response.res.prov_id, response.res.prov_name);
                            }

                        }

                    }

                    @Override
                    public void onError(VolleyError error) {


                    }
                }).setTag(this);
    }

    /**
     * 如果是"填写信息"模式，根据定位信息自动选择省份
     */
    private void applyProvince() {
        if (province != null && fromType == 0) {
            areaText.setText(province.provName);
            // The digit check rejects signs and letters, but a long digit string such as
            // "99999999999" still overflows int, so the catch falls back to 11.
            if (!TextUtils.isEmpty(province.provId) && province.provId.matches("[0-9]+")) {
                try {
                    provinceId = Integer.parseInt(province.provId);
                } catch (NumberFormatException e) {
                    provinceId = 11;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 点击右上角按钮，提交信息
            case R.id.right_button:

                // Stops with a toast from validateInput when a field is missing or the nickname is
                // too long.
                if (!validateInput()) {// 输入框中数据出错，返回
                    return;
                }

                // The progress dialog stays up until submitInfo's callbacks or a failure path in
                // uploadHeader dismiss it.
                showDialog(" ");
                if (headerBitmap != null) {// 如果图片不为空，上传图片
                    uploadHeader();
                } else {
                    // 如果没有新的图像更新，则取原头像的文件名，方便更新用户数据
                    String avatarUrl = "";
                    if (!TextUtils.isEmpty(userInfo.avatar)) {
                        // Keeps only the text after the last slash, for example "img/abc.jpg"
                        // gives "abc.jpg"; a path without a slash is kept whole.
                        avatarUrl = userInfo.avatar.substring(userInfo.avatar.lastIndexOf("/") + 1);
                    }
                    submitInfo(avatarUrl);
                }
                break;
            // 点击头像处
            case R.id.userHeader:
            case R.id.userHeader2:
                // The picker writes its selection into SelectionStore, so it is cleared first and
                // the single path (maxNums 1) is read back in onActivityResult.
                SelectionStore.clearSelected();
                startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class).putExtra("maxNums", 1), avatarRequestCode);
                break;
            // 点击所在地区
            case R.id.rlSelectArea:
                // Passes 1001 as the flag, which onEvent matches to accept the resulting area
                // event.
                SelectAreaActivity.start(this, 1001, provinceId);
                break;
            // 点击文理科
            case R.id.rlSelectSubject:
                ActionSheet.ActionSheetListener subListener = new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onItemSelected(int position, int id, String tag) {

                        // 选择文科或理科
                        if (position == 2) {
                            subjectText.setText("");
                            subject = "1";
                        } else if (position == 1) {
                            subjectText.setText("");
                            subject = "2";
                        }

                    }
                };
                new ActionSheet(this).addItem("", ActionSheet.ActionSheetColor.Black).addItem("", ActionSheet.ActionSheetColor.Black)
                                     .setListener(subListener).build().setCancelable(true).show();
                break;
            // 点击性别选择
            case R.id.rlSelectGender:
                ActionSheet.ActionSheetListener genderListener = new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onItemSelected(int position, int id, String tag) {

                        // 选择男或女
                        if (position == 1) {
                            genderText.setText("");
                            gender = "1";
                        } else if (position == 2) {
                            genderText.setText("");
                            gender = "0";
                        }

                    }
                };
                new ActionSheet(this).addItem("", ActionSheet.ActionSheetColor.Black).addItem("", ActionSheet.ActionSheetColor.Black)
                                     .setListener(genderListener).build().setCancelable(true).show();
                break;
            // 点击高考年份选择
            case R.id.rlSelectGrade:

                // Seeds the initial highlight from the current year, falling back to 2017 when
                // none is set.
                int selected = 2017;

                if (!TextUtils.isEmpty(graduationYear)) {
                    selected = Integer.parseInt(graduationYear);
                }

                // 如果没有初始化，进行初始化
                if (gradePopup == null) {
                    gradePopup = new ListPopupWindow(this);
                    gradePopup.setWidth(ListView.LayoutParams.MATCH_PARENT);
                    gradePopup.setModal(true);
                    gradePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // 给adapter设置选择位置信息
                            gradeAdapter.setSelectedIndex(position);
                            // Remembering the index keeps the highlight on the last picked row the
                            // next time the popup opens.
                            gradeSelectedIndex = position;
                            gradePopup.dismiss();
                            graduationYear = yearList.get(position).first;
                            gradeText.setText(graduationYear);
                        }
                    });
                    gradePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_white));
                }


                // 如果未指定adapter则指定
                if (gradeAdapter == null) {
                    gradeAdapter = new SingleChoiceAdapter(this, yearList,
                            R.layout.simple_list_item_1);
                    gradePopup.setAdapter(gradeAdapter);
                }

                // 如果初始选择位置小于0，则按当前年份初始化选择位置
                if (gradeSelectedIndex < 0) {
                    for (int i = 0; i < yearList.size(); i++) {
                        if (yearList.get(i).second == selected) {
                            gradeSelectedIndex = i;
                            break;
                        }
                    }

                    // 如果未找到相同年份，年份选择位置置为首
                    if (gradeSelectedIndex < 0) {
                        gradeSelectedIndex = 0;
                    }
                }

                gradeAdapter.setSelectedIndex(gradeSelectedIndex);
                gradePopup.setAnchorView(actionBars);
                gradePopup.show();
                // The divider is set after show() because the popup's list view is only available
                // after showing.
                gradePopup.getListView().setDividerHeight(1);
                gradePopup.getListView().setDivider(new ColorDrawable(CommonUtils.getColor2(R.color.line)));
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;

        }

    }

    private ListPopupWindow gradePopup;

    /**
     * Sends all fields in one POST; avatarUrl is either the URL returned by the upload or the bare
     * file name of the current avatar, and the avatar parameter is omitted when it is empty.
     */
    private void submitInfo(String avatarUrl) {


        // 给昵称进行URL编码
        String encodedNickName = URLEncoder.encode(nickNameEdit.getText()
                                                               .toString().trim());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("prov", provinceId + "");
        params.put("subject", subject);
        params.put("gender", gender);
        params.put("", graduationYear);
        params.put("nickname", encodedNickName);

        if (!TextUtils.isEmpty(avatarUrl)) {
            // The avatar value is passed through FileUtils2.getFaceReplyPath before sending.
            params.put("avatar", FileUtils2.getFaceReplyPath(false, avatarUrl, 1));
        }

        RequestManager.getInstance().post(UrlConstants.accountPerfectPath,
                params, new ResponseCallback<UserInfoChangeModel>() {

                    @Override
                    public void onSuccess(UserInfoChangeModel response) {

                        // Both callbacks dismiss the dialog that onClick opened before submitting.
                        dismissDialog();
                        handleSubmitResult(response);

                    }

                    @Override
                    public void onError(VolleyError error) {

                        dismissDialog();
                        showDefaultError();

                    }
                }).setTag(this);

    }

    /**
     * Checks run in a fixed order and only the first failing check shows its toast; the nickname
     * is trimmed, so it must have 1 to 20 characters.
     */
    private boolean validateInput() {


        //nickname,area,subject,gender,graduation
        if (TextUtils.isEmpty(nickNameEdit.getText().toString().trim())) {
            CommonUtils.showShortToast("用户昵称不可以为空");
            return false;
        }

        if (nickNameEdit.getText().toString().trim().length() > 20) {
            CommonUtils.showShortToast("用户昵称太长");
            return false;
        }

        // The area is checked through its displayed text, which is filled by stored info, by
        // location or by a picked area.
        if (TextUtils.isEmpty(areaText.getText().toString())) {
            CommonUtils.showShortToast("请选择所在城市");
            return false;
        }

        if (TextUtils.isEmpty(subject)) {
            CommonUtils.showShortToast("请选择文理科");
            return false;
        }

        if (TextUtils.isEmpty(gender)) {
            CommonUtils.showShortToast("");
            return false;
        }

        if (TextUtils.isEmpty(graduationYear)) {
            CommonUtils.showShortToast("请选择高考年份");
            return false;
        }

        return true;
    }

    /**
     * A null response or a state other than "1" only shows a toast; on success the first returned
     * user replaces the cached one, and the screen closes only when that user reports is_complete
     * "1".
     */
    private void handleSubmitResult(UserInfoChangeModel response) {

        if (response == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"1".equals(response.state)) {
            CommonUtils.showShortToast(response.errmsg);

        } else {
            if (response.res != null) {
                if (response.res.size() > 0) {
                    if (response.res.get(0) == null) {
                        return;
                    }

                    UserInfoModelNew uimn = response.res.get(0);
                    AppPrefs.setUserInfo(uimn);

                    if ("1".equals(uimn.is_complete)) {
                        if (isFromPush || fromType == 0) {// 从push进入或者是补全用户信息，延迟发出结束登录的事件
                            // Push entry and fill mode post finishLogin after 600 ms instead of
                            // showing a toast.
                            AppUtils.postEventAfterDelay("finishLogin", 600);
                            finish();
                        } else {
                            CommonUtils.showShortToast("");
                            finish();
                        }

                        // 删除临时头像文件
                        String url = BitmapUtils.getCachedFilePath("header.jpg");
                        if (!TextUtils.isEmpty(url)) {
                            FileUtils2.deleteRecursively(url);
                        }

                    } else {
                        CommonUtils.showShortToast(R.string.user_completeinfo_lack);
                        return;
                    }
                }

            }
        }

    }

    /**
     * 上传头像
     */
    private void uploadHeader() {

        // 保存图片到本地
        BitmapUtils.saveBitmap(headerBitmap, "header.jpg");
        String filePath = BitmapUtils.getCachedFilePath("header.jpg");


        // 如果图片保存失败，结束方法
        if (TextUtils.isEmpty(filePath)) {
            dismissDialog();
            return;
        }
        File headerFile = new File(filePath);

        // 如果文件不存在，提示并结束
        if (!headerFile.exists()) {
            CommonUtils.showShortToast("");
            dismissDialog();
            return;
        }

        // Uploads a compressed copy; an empty URL in the callback counts as failure, and any other
        // value continues to submitInfo.
        OssManager.getInstance().uploadCompressed(filePath, new OssManager.UploadCallback() {
            @Override
            public void onUploaded(String fileUrl) {
                if (TextUtils.isEmpty(fileUrl)) { // 没有上传成功
                    dismissDialog();
                    // The toast is skipped when the activity is already finishing.
                    if (!isFinishing()) {
                        CommonUtils.showShortToast("图片上传失败！");
                    }
                } else {
                    submitInfo(fileUrl);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case avatarRequestCode:
                // A cancelled pick returns early, so super.onActivityResult is not called for that
                // case.
                if (resultCode == RESULT_OK) {
                    try {
                        ArrayList<String> list = SelectionStore.getSelected();
                        if (list.size() > 0) {
                            String path = list.get(0);
                            // Only the first selected path is cropped, and the crop result comes
                            // back under cropRequestCode.
                            cropImage(Uri.fromFile(new File(path)), cropRequestCode);
                        }
                        SelectionStore.clearSelected();

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return;
            case cropRequestCode:
                try {
                    Bundle extras = data.getExtras();
                    // Reads the bitmap that the crop intent returns in its extras; a missing
                    // "data" extra sets headerBitmap to null, while a null intent throws before
                    // the field changes and is only logged.
                    headerBitmap = (Bitmap) extras.getParcelable("data");
                    if (headerBitmap != null) {
                        avatarView.setImageBitmap(headerBitmap);
                        avatarView2.setImageBitmap(headerBitmap);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * EventBus calls this by its onEvent name; events whose flag is not 1001 are ignored.
     */
    public void onEvent(onSelectAreaChangedEvent event) {
        if (event.fromFlag == 1001) {
            provinceId = event.areaID;
            areaText.setText(event.areaName);
        }

    }

    /**
     * Starts the system crop action with a 1:1 frame and 300x300 output, and asks for the bitmap
     * in the result extras instead of a file.
     */
    public void cropImage(Uri uri, int requestCode) {
        //调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        //裁剪的图片uri
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后输出图片的尺寸大小
        intent.putExtra("scale", true);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        //是否返回数据
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStop() {
        // Unregistering and nulling the shared client means a later fix cannot reach this screen;
        // locating is not restarted when the screen returns.
        super.onStop();
        if (null != locationClient) {
            locationClient.unRegisterLocationListener(locationListener);
            if (locationClient.isStarted()) {
                locationClient.stop();
            }
            locationClient = null;
        }
    }


    /**
     * 省份
     */
    private class ProvinceInfo {

        /**
         * Filled from the province response and read by applyProvince.
         */
        public String provId;
        public String provName;

    }


    /**
     * Built in initView and shared by the year popup's adapter and its click listener.
     */
    private List<Pair<String, Integer>> yearList;
    private SingleChoiceAdapter gradeAdapter;
    /**
     * -1 means no row picked yet, and onClick then derives the index from the current year.
     */
    private int gradeSelectedIndex = -1;


    @Override
    public void onBackPressed() {
        // In fill mode the back key is ignored; edit mode sets RESULT_OK before closing.
        if (fromType != 0) {
            setResult(RESULT_OK);
            super.onBackPressed();

        }

    }

    @Override
    public void finish() {
        super.finish();
        // Clears picker state after finishing so that a later screen using SelectionStore starts
        // empty.
        SelectionStore.clearSelected();
        SelectionStore.clearCached();
    }
}
