/*
 * Builds and submits a community post made of text, an optional topic tag and up to nine pictures.
 * Picked pictures move through two lists in SelectionStore: the picker fills the selected list,
 * and this screen copies them into the cached list, which feeds both the grid and the upload. On
 * submit, the cached pictures are uploaded first and the joined paths are then sent with the text
 * in one POST. The topic lives both in topicName/topicId and as a leading "#name#" prefix in the
 * editor, so topic edits must keep the two in step. A successful reply clears both lists and posts
 * a refresh event before the screen closes.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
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
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.OssManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.ScaleTypeImageViewTarget;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.widget.BuildPostInputView;
import com.jalsaza.universitypie.widget.DeleteSelectDialog;
import com.jalsaza.universitypie.widget.FloatKeyboardMonitor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, input-bar, keyboard-state and delete-dialog listener, so every callback
 * below runs on this one instance.
 */
public class CommunitySendPostActivity2 extends BaseLoadActivity implements View.OnClickListener, BuildPostInputView.OnInputClickListener, FloatKeyboardMonitor.KeyboardStateListener, DeleteSelectDialog.DeleteCallback {

    private UserInfoModelNew currentUser;
    private String topicName;
    private String topicId;
    /**
     * Type 4 hides the topic button and refuses a post that has no pictures; other values are only
     * forwarded to the server.
     */
    private int postType;
    private GridView picGrid;
    private EditText contentEdit;

    private BuildPostInputView inputView;
    private PicGridAdapter picAdapter;

    /**
     * Created lazily on the first delete request and then reused for every later one.
     */
    private DeleteSelectDialog loadingDialog;


    @Override
    protected void initData() {
        // Runs before initView, so the topic and type extras are already set when the editor is
        // prepared; type defaults to 0 when the extra is missing.
        setImmersive(false);
        currentUser = AppPrefs.getUserInfo();
        topicName = getIntent().getStringExtra("topicName");
        topicId = getIntent().getStringExtra("topicId");
        postType = getIntent().getIntExtra("type",0);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_community_send2;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setLeftBack(this);
        actionBars.setTitle("发帖");
        TextView rightButton = actionBars.getRightButton();
        rightButton.setText("提交");
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        picGrid = (GridView) findViewById(R.id.gvSelectedPic);
        FloatKeyboardMonitor monitor = (FloatKeyboardMonitor) findViewById(R.id.keyboard_listener);
        monitor.setOnKeyBoardStateChangeListener(this);

        contentEdit = (EditText) findViewById(R.id.et_post_content);
        inputView = (BuildPostInputView) findViewById(R.id.build_post_input);

        inputView.setEditView(contentEdit);
        // Only type 4 hides the topic icon.
        inputView.setSubjectShow(4!=postType);
        inputView.setOnInputClickListener(this);

        // The grid and the upload use the cached list; pictures picked before this screen opened
        // start it.
        SelectionStore.getCached().addAll(SelectionStore.getSelected());

        picAdapter = new PicGridAdapter(this);
        picGrid.setAdapter(picAdapter);

        setUpContentEdit();

    }

    /**
     * Prefills the editor with the "#topicName#" tag, if the caller passed a topic, and puts the
     * cursor after it.
     */
    private void setUpContentEdit() {
        if (!TextUtils.isEmpty(topicName)) {
            contentEdit.setText("#" + topicName + "#");
            contentEdit.setSelection(contentEdit.getText().length());
        }

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                CommonUtils.showSoftInput(view);
                if (inputView.isPanelShowing()) {
                    inputView.hidePanel();
                }
                return false;
            }
        });

        // Backspace right behind the leading topic tag removes the whole tag
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only fires when the cursor sits exactly at the end of the tag, e.g. tag
                    // "#Food#" is 6 chars and the cursor is at 6; dropping topicId keeps the post
                    // from being filed under a topic the user erased.
                    int selectionStart = contentEdit.getSelectionStart();
                    String textStr = contentEdit.getText().toString();
                    String topicTag = "#" + topicName + "#";
                    if (textStr.startsWith(topicTag) && selectionStart == topicTag.length()) {
                        Editable edit = contentEdit.getText();
                        topicId = null;
                        contentEdit.setText(edit.subSequence(selectionStart, edit.length()));
                        // Consuming the event stops the editor from also deleting the closing '#'.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_button:
                onBackPressed();
                break;
            // Submit path: checks the network, strips the topic tag, rejects blank text, then
            // uploads pictures or posts directly.
            case R.id.right_button:
                if (!AppUtils.isNetworkConnected()) {
                    CommonUtils.showShortToast("网络异常，请检查网络状态！");
                    return;
                }

                Editable text = contentEdit.getText();
                String topicHeader = "#" + topicName + "#";

                String content;
                // The topic is sent as subject_id, so its tag is cut from the text, e.g.
                // "#Food#hello" yields content "hello".
                if (text.toString().startsWith(topicHeader)) {
                    content = EmojiUtils.spansToText(text.subSequence(topicHeader.length(), text.length()));
                } else {
                    content = EmojiUtils.spansToText(text);
                }

                // The trim check also rejects text made only of spaces or line breaks.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    CommonUtils.showShortToast("帖子内容不能为空");
                    return;
                }

                CommonUtils.hideSoftInput(contentEdit);
                // With pictures, the upload runs first and submitPost is called from its callback;
                // without them, type 4 stops here.
                int count = SelectionStore.getCachedCount();
                if (count > 0) {
                    setLoading(true);
                    uploadImages(content);
                } else {
                    if (postType == 4) {
                        CommonUtils.showShortToast("亲呀，你无照！补上吧~有照有人撩，无照不上路~");
                        return;
                    }
                    setLoading(true);
                    submitPost(null, content);
                }
                break;
        }
    }

    private void uploadImages(final String content) {
        ArrayList<String> cached = SelectionStore.getCached();
        // Every cached local path is uploaded; any non-empty result list counts as success and is
        // joined for the img field.
        OssManager.getInstance().uploadPictures(cached, 0, new OssManager.MultiUploadCallback() {
            @Override
            public void onUploaded(List<String> results) {
                if (results.size() > 0) {
                    submitPost(joinImagePaths(results), content);
                } else {
                    setLoading(false);
                    // Skips the toast when the screen is already closing.
                    if (!isFinishing()) CommonUtils.showShortToast("图片上传失败！");
                }
            }
        });
    }

    /**
     * imagePaths is null for a text-only post, and then no img field is sent.
     */
    private void submitPost(String imagePaths, String content) {
        if (AppUtils.isNetworkConnected()) {
            android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
            params.put("uid", currentUser.user_id);
            params.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
            params.put("content", content);
            // subject_id is omitted when no topic was chosen or the tag was backspaced away.
            if (topicId != null) params.put("subject_id", topicId);
            params.put("type", Integer.toString(postType));
            if (imagePaths != null) {
                params.put("img", imagePaths);
            }

            RequestManager.getInstance().post(UrlConstants.postSendUrl, params, new ResponseCallback2() {
                @Override
                public void onSuccess(String response) {
                    setLoading(false);
                    handleSubmitResponse(response);
                }

                @Override
                public void onError(VolleyError error) {
                    setLoading(false);
                }
            }).setTag(this);
        }
    }

    private void handleSubmitResponse(String response) {
        CommunitySendModel sendModel = RequestManager.getInstance().fromJson(response, CommunitySendModel.class);

        if (sendModel == null) {
            CommonUtils.showShortToast(R.string.info_json_error);
        } else if (!"0".equals(sendModel.errcode) || "0".equals(sendModel.state)) {
            CommonUtils.showShortToast(sendModel.errmsg);
        } else if (sendModel.res != null && sendModel.res.equals("添加成功")) {
            SelectionStore.clearCached();
            SelectionStore.clearSelected();

            onCommunityRefreshEvent event = new onCommunityRefreshEvent();
            event.needRefresh = true;
            de.greenrobot.event.EventBus.getDefault().post(event);

            // The task notice shows only when the first ext_1 entry exists and has show_task "1";
            // otherwise a plain toast is shown.
            if (AppUtils.isEmpty(sendModel.ext_1) || sendModel.ext_1.get(0) == null
                    || !"1".equals(sendModel.ext_1.get(0).show_task)) {
                CommonUtils.showShortToast("添加成功");
            } else {
                CommonUtils.showTaskFinishNotice(this, 1, -1, sendModel.ext_1.get(0).task_process);
            }
            finish();
        }
    }

    /**
     * Joins upload results with '#' and drops the trailing one, e.g. ["a.jpg","b.jpg"] gives
     * "a#b"-style "a.jpg#b.jpg"; callers pass a non-empty list, since an empty one would cut at
     * index -1.
     */
    private String joinImagePaths(List<String> paths) {
        StringBuilder sb = new StringBuilder();
        for (String item : paths) sb.append(item).append("#");
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open input panel; a later one removes the temp
        // folder and leaves.
        if (inputView != null && inputView.isPanelShowing()) {
            inputView.hidePanel();
        } else {
            FileUtils2.deleteRecursively(FileUtils2.getTempPath());
            super.onBackPressed();
        }
    }

    @Override
    public void onInputIconClick(BuildPostInputView.InputItem item) {
        if (item == BuildPostInputView.InputItem.PicIcon) {
            // Request code 120 is shared with the grid's add cell, so both routes end in the same
            // result branch; maxNums caps the picker at nine.
            startActivityForResult(new Intent(this, CommunityBaoZhaoActivity.class).putExtra("maxNums", 9), 120);
            MobclickAgent.onEvent(getApplicationContext(), "insert_pic");
        } else if (item == BuildPostInputView.InputItem.SubjectIcon) {
            MobclickAgent.onEvent(getApplicationContext(), "insert_topic");
            // Request code 100 returns the chosen topic's title and id.
            startActivityForResult(new Intent(this, CommunitySelectTopicActivity.class), 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // A null Intent means no topic was picked, and the current topic and text stay
                // unchanged.
                if (data != null) {
                    String newTopicName = data.getStringExtra("subjectTitle");
                    topicId = data.getStringExtra("subjectId");

                    // With no earlier topic the new tag is prefixed; with an earlier one whose tag
                    // is still at the start, only the tag is swapped, e.g. "#A#hi" becomes
                    // "#B#hi"; if that tag was erased, the new tag is prefixed.
                    if (TextUtils.isEmpty(topicName)) {
                        Editable edit = contentEdit.getText();
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append("#").append(newTopicName).append("#");
                        ssb.append(edit);
                        contentEdit.setText(ssb);
                    } else {
                        String subject0 = contentEdit.getText().toString();
                        String old0 = "#" + topicName + "#";
                        if (subject0.startsWith(old0)) {
                            Editable edit = contentEdit.getText();
                            edit.replace(0, old0.length(), "#" + newTopicName + "#");
                            contentEdit.setText(edit);
                        } else {
                            Editable edit = contentEdit.getText();
                            SpannableStringBuilder ssb = new SpannableStringBuilder();
                            ssb.append("#").append(newTopicName).append("#");
                            ssb.append(edit);
                            contentEdit.setText(ssb);
                        }
                    }

                    // Saved only after the text edit, because the branch above needs the old name
                    // to find the old tag.
                    topicName = newTopicName;
                    contentEdit.setSelection(contentEdit.getText().toString().length());
                }
                break;
            case 120:
                // The picker's selected list replaces the cached list as a whole, then is cleared
                // so the next picker run starts empty.
                if (resultCode == RESULT_OK) {
                    SelectionStore.clearCached();
                    SelectionStore.addCached(SelectionStore.getSelected());
                    if (picAdapter != null) picAdapter.notifyDataSetChanged();
                    SelectionStore.clearSelected();
                }
                break;
        }
    }

    @Override
    public void onKeyboardStateChange(int state) {
        // State 0 always shows the grid; any other state hides it only when pictures are already
        // chosen.
        if (state == 0) {
            if (picGrid.getVisibility() != View.VISIBLE) picGrid.setVisibility(View.VISIBLE);
        } else {
            if (0 == SelectionStore.getCachedCount()) {
                picGrid.setVisibility(View.VISIBLE);
            } else {
                picGrid.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDelete(int type, String path) {
        // Only type 1 removes a picture; the path comes from the tag on the delete button.
        if (type == 1) {
            SelectionStore.removeCached(path);
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Despite its name, this opens the delete dialog with the picture path as its content; this
     * activity is set as its callback.
     */
    private void showProgressDialog(String content) {
        if (loadingDialog == null) {
            loadingDialog = new DeleteSelectDialog(this, R.style.mydialog_dialog);
            loadingDialog.setCallback(this);
        }
        loadingDialog.setContent(content);
        loadingDialog.show();
    }

    @Override
    public void finish() {
        // Clearing after super.finish covers every exit, including back and a successful post, so
        // stale pictures never reach the next screen.
        super.finish();
        SelectionStore.clearCached();
        SelectionStore.clearSelected();
    }

    /**
     * Reads the cached list straight from SelectionStore on each call, so notifyDataSetChanged is
     * enough after any change.
     */
    static class PicGridAdapter extends BaseAdapter implements View.OnClickListener {

        private CommunitySendPostActivity2 activity;
        private int itemSize;

        PicGridAdapter(CommunitySendPostActivity2 activity) {
            this.activity = activity;
            // Four square cells share the screen width less 15dp, e.g. 1080px with 15dp as 45px
            // gives 1035 / 4 = 258px with integer division.
            this.itemSize = (AppUtils.getScreenWidth() - AppUtils.dpToPx(15.0F)) / 4;
        }

        // One extra cell for the "add more" button until 9 pictures are chosen
        @Override
        public int getCount() {
            int count = SelectionStore.getCachedCount();
            // E.g. 3 pictures give 4 cells, with position 3 being the add cell; at 9 there is no
            // add cell.
            return count != 9 ? (count + 1) : 9;
        }

        @Override
        public Object getItem(int position) {
            // Only valid for picture positions; the add cell has no entry in the cached list.
            return getPicPath(position);
        }

        public String getPicPath(int position) {
            return SelectionStore.getCached().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_pic_preview, parent, false);
                // Fixed square size is set only when a view is inflated; recycled views keep it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }

            View ibDelete = convertView.findViewById(R.id.iv_baozhao_delete);
            ImageView downloadView = (ImageView) convertView.findViewById(R.id.iv_baozhao_bg);

            int selectCount = SelectionStore.getCachedCount();

            // The cell right after the last picture is the add button, and it has no delete icon.
            if (selectCount < 9 && position == selectCount) {
                Glide.with(activity)
                        .load(R.drawable.icon_community_addmore)
                        .asBitmap()
                        .into(new ScaleTypeImageViewTarget(downloadView));

                ibDelete.setVisibility(View.GONE);

            } else {
                ibDelete.setVisibility(View.VISIBLE);

                String path = SelectionStore.getCached().get(position);
                // The path travels on the view tag, which is how the shared onClick finds which
                // picture to delete.
                ibDelete.setTag(path);
                ibDelete.setOnClickListener(this);

                Glide.with(activity)
                        .load(path)
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(R.drawable.empty_photo)
                        .into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(downloadView));
            }

            // Every cell image, picture or add button, opens the picker on tap.
            downloadView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_baozhao_bg:
                    // Hides the keyboard so the picker opens over a settled layout; the result
                    // arrives in the activity under request code 120.
                    CommonUtils.hideSoftInput(activity.getCurrentFocus());
                    activity.startActivityForResult(new Intent(activity, CommunityBaoZhaoActivity.class).putExtra("maxNums", 9), 120);
                    break;
                default:
                    // Only delete buttons reach here, and each carries its path tag set in
                    // getView.
                    String path = (String) view.getTag();
                    activity.showProgressDialog(path);
                    break;
            }
        }
    }
}
