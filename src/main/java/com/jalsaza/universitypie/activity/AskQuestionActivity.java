/*
 * Lets the user write a question of at least five characters, with up to three images, and posts
 * it as a reply to the post named by the "post_id" extra. If the "info_price" extra is non-zero
 * and there is no "orderno" extra, the button opens the payment chooser first. A successful type-0
 * payment event then stores the order number and starts the submit. Submitting uploads the chosen
 * images one at a time, joins the returned links with '#', and posts them with the text. On
 * success the caller gets the reply back as type 0; if the user leaves while an order number is
 * still held, the caller gets type 1 with that order number.
 */
package com.jalsaza.universitypie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.PayResultModel;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetailReplyResponseModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.widget.ConfirmDialog;
import com.jalsaza.universitypie.widget.SelecedImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 咨询老师
 */

public class AskQuestionActivity extends BaseLoadActivity implements View.OnClickListener {

    private EditText questionEdit;
    private SelecedImageView imageSelector;
    private TextView rightButton;
    /**
     * Price from the "info_price" extra; zero or empty means the question is free.
     */
    private String priceText;
    private String postId;
    /**
     * Paid order number, taken from the "orderno" extra or from a payment event. It is cleared
     * once it has been used or reported, so it is never reported twice.
     */
    private String orderNo;
    /**
     * Links returned by the image uploads, in the same order as the selected images. It is cleared
     * at the start of each submit.
     */
    private List<String> uploadedImageUrls = new ArrayList<>();//服务器返回的照片链接

    @Override
    protected void initData() {
        setImmersive(true);
        // Registered so that onEventMainThread receives payment results.
        EventBus.getDefault().register(this);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_ask_question;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        actionBars.setTitle("");
        //设置左边的文本
        TextView leftButton = actionBars.getLeft_button();
        leftButton.setText("取消");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        leftButton.setTextColor(getResources().getColor(R.color.text_gray));

        rightButton = actionBars.getRightButton();

        questionEdit = (EditText) findViewById(R.id.et_question);
        imageSelector = (SelecedImageView) findViewById(R.id.select_imageview);
        // Matches the three-image limit stated in the tips dialog.
        imageSelector.setMaxCount(3);

        findViewById(R.id.iv_tips).setOnClickListener(this);

        if (getIntent() != null) {
            postId = getIntent().getStringExtra("post_id");
            priceText = getIntent().getStringExtra("info_price");
            orderNo = getIntent().getStringExtra("orderno");
            // The price is left off the button when the question is free or already paid for. For
            // example, price "0" or an existing order number gives just the plain question label.
            if (CommonUtils.isZeroOrEmpty(priceText) || !TextUtils.isEmpty(orderNo)) {
                rightButton.setText("提问");
            } else {
                // Otherwise the button text shows the price as formatted by
                // CommonUtils.formatPriceCents.
                rightButton.setText("提问 " + CommonUtils.formatPriceCents(priceText) + "元");
            }
            rightButton.setTextColor(getResources().getColor(R.color.white));
            rightButton.setBackgroundResource(R.drawable.rounded_rectangle_green_dark);
            rightButton.setPadding(AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10), 0);
            rightButton.setOnClickListener(this);
            actionBars.setRightButtonMargins(0, AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10));
            rightButton.setTextSize(12);
            rightButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 监听顶部按钮及提示的点击
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.left_button:
                onBackPressed();
                break;

            case R.id.right_button:
                submitQuestion();
                break;

            case R.id.iv_tips:
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setTitle("提问须知");
                dialog.setMessage("1、提问者公开提问，将会获得老师语音或者文字形式的答疑。\n"
                        + " 2、提问字数不少于5个字，最高不超过100个字，图片最多不超过3张。\n"
                        + " 3、老师的回答后暂不支持提问者进行追问。");
                dialog.getContentView().setGravity(Gravity.LEFT);
                dialog.setConfirmText("了解了");
                dialog.setCancelText("");
                dialog.show();
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // While a submit is in flight, ask before leaving. Either way, leaving goes through
        // reportOrderAndFinish.
        if (isLoading()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("正在发表问题，确认要退出吗？");
            dialog.setConfirmText("退出");
            dialog.setCancelText("取消");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onResult(boolean isOk) {
                    if (isOk) {
                        reportOrderAndFinish();
                    }
                }
            });
            dialog.show();
        } else {
            reportOrderAndFinish();
        }
    }

    /**
     * Reports a held order back to the caller as type 1 with its order number, then closes. A free
     * question, or one whose order was already cleared, just closes.
     */
    private void reportOrderAndFinish() {
        if (!TextUtils.isEmpty(orderNo)) {
            Intent intent = new Intent();
            intent.putExtra("response", "");
            intent.putExtra("type", 1);//type问题肯定回复失败
            intent.putExtra("orderno", orderNo);
            setResult(Activity.RESULT_OK, intent);
            // Cleared so that a later call reports nothing more.
            orderNo = "";
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //清理掉所有缓存的内容
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
    }

    /**
     * 接收newActivity返回的 result数据
     *
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 120:
                // The image picker leaves its choice in SelectionStore. The choice is added to the
                // selector and then cleared, so the same images are not added twice.
                ArrayList<String> list = SelectionStore.getSelected();
                imageSelector.addImages(list);
                SelectionStore.clearSelected();
                break;

            default:
                break;
        }
    }


    /**
     * 表单提交
     */
    private void submitQuestion() {
        //提交问题
        String question = questionEdit.getText().toString().trim();
        // Length is counted after trimming, so a reply padded with spaces to five characters is
        // still rejected.
        if (TextUtils.isEmpty(question) || question.length() < 5) {
            CommonUtils.showShortToast("提问内容不能小于5个字");
            return;
        }

        // A priced question with no order goes to payment first. Submitting resumes in
        // onEventMainThread once the payment succeeds.
        if (TextUtils.isEmpty(orderNo) && !CommonUtils.isZeroOrEmpty(priceText)) {
            startActivity(new Intent(this, PayChooseActivity.class).putExtra("type", 0)
                    .putExtra("post_id", postId));
        } else {
            startSubmit(question);
        }

    }

    private void startSubmit(String question) {
        // Turns on the loading state for the whole upload-and-post chain.
        setLoadingTranslate(true);
        // Links from an earlier attempt are dropped, so a retry does not post them twice.
        uploadedImageUrls.clear();
        final List<String> imageUrls = imageSelector.getImageUrls();
        if (imageUrls.size() > 0) {
            uploadImage(imageUrls, 0, question);
        } else {
            postQuestion(question);
        }
    }

    /**
     * Uploads imageUrls[index], and its callback recurses with index + 1, so uploads run strictly
     * one after another. Once index reaches the list size, the question is posted. Example: with
     * two images, indexes 0 and 1 upload, then index 2 posts.
     */
    private void uploadImage(final List<String> imageUrls, final int index, final String question) {

        if (index < imageUrls.size()) {
            OssManager.getInstance().uploadPicture(imageUrls.get(index), 0, new OssManager.UploadCallback() {
                @Override
                public void onUploaded(String imageUrl) {
                    // An empty link means the upload failed. The chain stops, nothing is posted,
                    // and the loading state is turned off.
                    if (TextUtils.isEmpty(imageUrl)) {
                        //上传失败，则不继续执行后续操作。
                        setLoading(false);
                        if (!isFinishing()) {
                            CommonUtils.showShortToast("图片上传失败！");
                        }
                        setLoadingTranslate(false);
                        return;
                    }
                    uploadedImageUrls.add(imageUrl);
                    uploadImage(imageUrls, index + 1, question);
                }
            });
        } else {
            postQuestion(question);
        }
    }


    /**
     * 发送问答信息
     */
    private void postQuestion(String question) {

        //构造url片段
        StringBuffer tempUrls = new StringBuffer();
        if (uploadedImageUrls != null && uploadedImageUrls.size() > 0) {
            for (String temp : uploadedImageUrls) {
                tempUrls.append(temp).append("#");
            }
        }
        //去掉最后一个
        String urlString = tempUrls.length() > 0 ? tempUrls.substring(0, tempUrls.length() - 1) : "";

        //发起网络请求
        Map<String, String> params = new ArrayMap<>();
        params.put("post_id", postId);
        params.put("content", question);
        params.put("img", urlString);
        // order_no is sent only for a paid question.
        if (!TextUtils.isEmpty(orderNo)) {
            params.put("order_no", orderNo);
        }
        RequestManager.getInstance().post(UrlConstants.replySendPath, params,
                new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        setLoadingTranslate(false);
                        CommunityPostDetailReplyResponseModel communityReplyResponse = RequestManager.getInstance().fromJson(response,
                                CommunityPostDetailReplyResponseModel.class);
                        // Success needs a parsed reply whose state is not "0" and whose res is
                        // present. Anything else goes to showError.
                        if (communityReplyResponse != null
                                && !"0".equals(communityReplyResponse.state)
                                && communityReplyResponse.res != null) {
                            CommonUtils.showShortToast("提问成功！");
                            Intent intent = new Intent();
                            // The raw reply goes back to the caller with type 0, so the caller can
                            // show the new reply.
                            intent.putExtra("response", response);
                            intent.putExtra("type", 0);
                            setResult(Activity.RESULT_OK, intent);
                            // The order has now been used by this reply, so it is no longer held.
                            orderNo = "";
                            //提问成功，关闭页面
                            finish();
                        } else {
                            showError(communityReplyResponse);
                        }
                    }

                    @Override
                    public void onError(VolleyError defaultErrorModel) {
                        // Turns the loading state off so the user can retry; the order number is
                        // kept for that retry.
                        CommonUtils.showShortToast(R.string.connect_server_fail);
                        setLoadingTranslate(false);
                    }
                });
    }

    /**
     * Only successful payments (status 1) of type 0 restart the submit; type 0 is the type sent to
     * PayChooseActivity. The submit uses the text currently in the box.
     */
    public void onEventMainThread(PayResultModel model) {
        if (model != null && model.status == 1 && model.type == 0) {
            orderNo = model.orderNo;
            startSubmit(questionEdit.getText().toString().trim());
        }
    }
}
