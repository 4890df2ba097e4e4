/*
 * Screen for composing a vote post: a question, two to four option rows and an optional picture.
 * The submit button first checks the text in buildVoteParams, then the network. With a picture
 * chosen, the picture is uploaded through OssManager and its URL goes into the post. Otherwise the
 * post is sent at once. The add and delete buttons show and hide the third and fourth option rows
 * and keep the entered text packed toward the first row. The picture path comes back from the
 * picker screen through the shared SelectionStore, which is cleared on each launch, on result, on
 * success and in finish.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.model.EventBusModel.onCommunityRefreshEvent;
import com.jalsaza.universitypie.model.interfaceModel.CommunitySendModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.KeyboardAdjuster;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.SelectionStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布投票的界面
 */
public class BuildVoteActivity extends BaseLoadActivity implements View.OnClickListener {
    /**
     * Visibility of these two rows is the only record of how many options are showing; the add and
     * delete handlers read it to decide what to show or hide next.
     */
    private View opt03Layout, opt04Layout;
    private View addOptionsButton;
    private View del01Button, del02Button, del03Button;
    private ImageView ivImage;
    private EditText contentEdit, opt01Edit, opt02Edit, opt03Edit, opt04Edit;
    /**
     * Local path of the picked picture; null means no picture, so submit skips the upload.
     */
    private String imagePath;
    /**
     * Read once in initData; submitVote takes the uid and the token from it.
     */
    private UserInfoModelNew userInfo;

    @Override
    protected void initData() {
        setImmersive(true);
        userInfo = AppPrefs.getUserInfo();
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_build_vote;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        KeyboardAdjuster.assist(this);
        actionBars.setTitle("发布投票");
        actionBars.setLeftBack(this);
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("提交");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        opt03Layout = findViewById(R.id.fl_vote_3);
        opt04Layout = findViewById(R.id.fl_vote_4);
        ivImage = (ImageView) findViewById(R.id.iv_vote_img);
        ivImage.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_vote_content);
        opt01Edit = (EditText) findViewById(R.id.et_vote_opt01);
        opt02Edit = (EditText) findViewById(R.id.et_vote_opt02);
        opt03Edit = (EditText) findViewById(R.id.et_vote_opt03);
        opt04Edit = (EditText) findViewById(R.id.et_vote_opt04);
        findViewById(R.id.tv_vote_edit01).setOnClickListener(this);
        findViewById(R.id.tv_vote_edit02).setOnClickListener(this);
        findViewById(R.id.tv_vote_edit03).setOnClickListener(this);
        findViewById(R.id.tv_vote_edit04).setOnClickListener(this);
        del01Button = findViewById(R.id.iv_vote_del01);
        del02Button = findViewById(R.id.iv_vote_del02);
        del03Button = findViewById(R.id.iv_vote_del03);
        findViewById(R.id.iv_vote_del04).setOnClickListener(this);

        addOptionsButton = findViewById(R.id.tv_vote_addopts);
        addOptionsButton.setOnClickListener(this);

        del01Button.setOnClickListener(this);
        del02Button.setOnClickListener(this);
        del03Button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view registered in initView, plus the right and left action-bar buttons,
        // is handled here by its view id.
        switch (v.getId()) {
            case R.id.right_button:
                Editable content = contentEdit.getText();
                Editable opt1 = opt01Edit.getText();
                Editable opt2 = opt02Edit.getText();
                Editable opt3 = opt03Edit.getText();
                Editable opt4 = opt04Edit.getText();
                // A null result means a check failed and a toast was already shown, so nothing is
                // sent.
                Map<String, String> params = buildVoteParams(content, opt1, opt2, opt3, opt4);
                if (params != null) {
                    boolean isNetworkConnected = AppUtils.isNetworkConnected();
                    if (!isNetworkConnected) {
                        CommonUtils.showShortToast("网络异常，请检查网络状态！");
                        return;
                    }
                    // Loading stays on through the upload and the post; each failure or success
                    // path in uploadImage and submitVote turns it off again.
                    setLoading(true);
                    if (imagePath != null) {
                        uploadImage(params);
                    } else {
                        submitVote(params, null);
                    }
                }
                break;
            case R.id.iv_vote_img:
                // Clears any earlier selection so that onActivityResult reads only what the picker
                // stores; the picker is limited to one picture.
                SelectionStore.clearSelected();
                startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class).putExtra("maxNums", 1), 99);
                break;
            case R.id.tv_vote_edit01:
                focusOptionEdit(v, opt01Edit);
                break;
            case R.id.iv_vote_del01:
                deleteOption(0);
                break;
            case R.id.tv_vote_edit02:
                focusOptionEdit(v, opt02Edit);
                break;
            case R.id.iv_vote_del02:
                deleteOption(1);
                break;
            case R.id.tv_vote_edit03:
                focusOptionEdit(v, opt03Edit);
                break;
            case R.id.iv_vote_del03:
                deleteOption(2);
                break;
            case R.id.tv_vote_edit04:
                focusOptionEdit(v, opt04Edit);
                break;
            case R.id.iv_vote_del04:
                // Clearing the fourth row keeps its text out of buildVoteParams once the row is
                // hidden. It also frees a slot, so the add button shows again.
                opt04Edit.setText(null);
                opt04Layout.setVisibility(View.GONE);
                addOptionsButton.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_vote_addopts:
                // Rows are revealed in order, third before fourth. Revealing the third also shows
                // the delete buttons of rows one to three. Revealing the fourth hides the add
                // button, since four is the limit.
                int gone03 = opt03Layout.getVisibility();
                int gone04 = opt04Layout.getVisibility();
                boolean isAdded = gone03 == View.VISIBLE && gone04 == View.VISIBLE;
                if (isAdded) {
                    CommonUtils.showShortToast("最多只能有4个选项");
                } else {
                    if (gone03 != View.VISIBLE) {
                        opt03Layout.setVisibility(View.VISIBLE);
                        del01Button.setVisibility(View.VISIBLE);
                        del02Button.setVisibility(View.VISIBLE);
                        del03Button.setVisibility(View.VISIBLE);
                    } else {
                        opt04Layout.setVisibility(View.VISIBLE);
                        v.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.left_button:
                onBackPressed();
                break;
        }
    }

    /**
     * Removes the option at index 0 to 2 by copying each later row's text up one place and
     * blanking row four. Then it hides the last visible row. Example: with options A, B, C showing
     * and index 0, the rows become B, C and empty. Row three is then hidden, leaving B and C, and
     * the first two delete buttons turn invisible, so the two-option minimum can't be deleted
     * below.
     */
    private void deleteOption(int index) {
        // All four texts are gathered before any setText, so each shift reads the text as it was
        // before the deletion.
        List<Editable> options = new ArrayList<>();
        options.add(opt01Edit.getText());
        options.add(opt02Edit.getText());
        options.add(opt03Edit.getText());
        options.add(opt04Edit.getText());

        // 被删除选项之后的选项依次前移
        if (index == 0) {
            opt01Edit.setText(options.get(1));
            opt02Edit.setText(options.get(2));
            opt03Edit.setText(options.get(3));
            opt04Edit.setText(null);
        } else if (index == 1) {
            opt02Edit.setText(options.get(2));
            opt03Edit.setText(options.get(3));
            opt04Edit.setText(null);
        } else if (index == 2) {
            opt03Edit.setText(options.get(3));
            opt04Edit.setText(null);
        }

        if (opt04Layout.getVisibility() == View.VISIBLE) {
            opt04Layout.setVisibility(View.GONE);
            addOptionsButton.setVisibility(View.VISIBLE);
        } else {
            opt03Layout.setVisibility(View.GONE);
            del01Button.setVisibility(View.INVISIBLE);
            del02Button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The upload callback either reports failure or continues into submitVote with the returned
     * URL; an empty URL counts as a failed upload.
     */
    private void uploadImage(final Map<String, String> params) {
        OssManager.getInstance().uploadPicture(imagePath, 0, new OssManager.UploadCallback() {
            @Override
            public void onUploaded(String url) {
                if (TextUtils.isEmpty(url)) {
                    setLoading(false);
                    // The toast is skipped when the screen is already closing, but loading is
                    // turned off either way.
                    if (!isFinishing()) {
                        CommonUtils.showShortToast("图片上传失败！");
                    }
                } else {
                    submitVote(params, url);
                }
            }
        });
    }

    /**
     * Adds the picture URL if there is one, plus the user id and token, to the map from
     * buildVoteParams, then posts it.
     */
    private void submitVote(Map<String, String> params, String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            params.put("img", imgUrl);
        }
        params.put("uid", userInfo.user_id);
        params.put("gkptoken", AppUtils.getUserToken(userInfo.user_id));
        RequestManager.getInstance().post(UrlConstants.postSendUrl, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                setLoading(false);
                // The selection is cleared on any server reply, even a rejection, so a later pick
                // starts empty.
                SelectionStore.clearSelected();
                handleSubmitResult(response);
            }

            @Override
            public void onError(VolleyError error) {
                setLoading(false);
            }
        }).setTag(this);
    }

    /**
     * A vote counts as accepted only when errcode is "0", state is not "0" and res is exactly
     * "添加成功". Then a refresh event goes to listeners and the screen closes. If errcode and state
     * pass but res differs, no message is shown and the screen stays open.
     */
    private void handleSubmitResult(String response) {
        EventLogger.logEvent("response", response);
        CommunitySendModel model = RequestManager.getInstance().fromJson(response, CommunitySendModel.class);
        if (model == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else {
            if ("0".equals(model.errcode)) {
                if (!"0".equals(model.state)) {
                    if ("添加成功".equals(model.res)) {
                        onCommunityRefreshEvent refreshEvent = new onCommunityRefreshEvent();
                        refreshEvent.needRefresh = true;
                        EventBus.getDefault().post(refreshEvent);
                        // warning 如果提交成功后显示该任务可完成，则显示
                        if (!AppUtils.isEmpty(model.ext_1) && "1".equals(model.ext_1.get(0).show_task)) {
                            CommonUtils.showTaskFinishNotice(this, 1, -1, model.ext_1.get(0).task_process);
                        } else {
                            CommonUtils.showShortToast("添加成功");
                        }
                        finish();
                    }
                } else {
                    CommonUtils.showShortToast(model.errmsg);
                }
            } else {
                CommonUtils.showShortToast(model.errmsg);
            }
        }
    }

    /**
     * Hides the tapped label view and puts the caret at the end of its EditText with the keyboard
     * up, so the label acts as a placeholder over the input.
     */
    private void focusOptionEdit(View v, EditText edit) {
        try {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.GONE);
            }
            edit.requestFocus();
            CommonUtils.showSoftInput(edit);
            edit.setSelection(edit.getText().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK takes the first stored selection as
        // the new picture and replaces any earlier one.
        if (resultCode == RESULT_OK) {
            ArrayList<String> selected = SelectionStore.getSelected();
            if (!AppUtils.isEmpty(selected)) {
                imagePath = selected.get(0);
                Glide.with(this).load(imagePath).dontAnimate().into(ivImage);
                SelectionStore.clearSelected();
            }
        }
    }

    /**
     * Returns the request fields, or null after showing a toast. The content must be non-blank and
     * at least two option rows must be non-blank. Blank rows are skipped and the rest are joined
     * with "#" in row order. Example: options "A", blank, "C", blank give n = 2, so item = "A#C".
     */
    private Map<String, String> buildVoteParams(Editable content, Editable opt1, Editable opt2, Editable opt3, Editable opt4) {
        Map<String, String> params = null;
        if (TextUtils.isEmpty(content.toString().trim())) {
            CommonUtils.showShortToast("请输入内容！");
        } else {
            // Blank means empty or whitespace only; the check uses the trimmed text but the
            // untrimmed text is what gets appended.
            boolean empty1 = TextUtils.isEmpty(opt1) || TextUtils.isEmpty(opt1.toString().trim());
            boolean empty2 = TextUtils.isEmpty(opt2) || TextUtils.isEmpty(opt2.toString().trim());
            boolean empty3 = TextUtils.isEmpty(opt3) || TextUtils.isEmpty(opt3.toString().trim());
            boolean empty4 = TextUtils.isEmpty(opt4) || TextUtils.isEmpty(opt4.toString().trim());

            // n counts blank rows, hidden rows included; 4 means no options and 3 means only one.
            int n = empty1 ? 1 : 0;
            n += empty2 ? 1 : 0;
            n += empty3 ? 1 : 0;
            n += empty4 ? 1 : 0;
            if (n == 4) {
                CommonUtils.showShortToast("什么都没有，你让我怎么投");
            } else if (n == 3) {
                CommonUtils.showShortToast("一个选项有啥好选的！还有没有民主精神？");
            } else {
                params = new ArrayMap<>();
                params.put("type", "5");
                // The content goes through EmojiUtils.spansToText, while the options are appended
                // as plain Editable text.
                params.put("content", EmojiUtils.spansToText(content));
                StringBuilder sb = new StringBuilder();
                if (!empty1) {
                    sb.append(opt1);
                }
                if (!empty2) {
                    if (sb.length() > 0) {
                        sb.append("#");
                    }
                    sb.append(opt2);
                }
                if (!empty3) {
                    if (sb.length() > 0) {
                        sb.append("#");
                    }
                    sb.append(opt3);
                }
                if (!empty4) {
                    if (sb.length() > 0) {
                        sb.append("#");
                    }
                    sb.append(opt4);
                }
                params.put("item", sb.toString());
            }
        }
        return params;
    }

    @Override
    public void finish() {
        super.finish();
        // Both SelectionStore lists are cleared whenever this screen closes, by submit, back or
        // any other path.
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
    }
}
