/*
 * Runs a group classroom screen that puts a live video player above a Hyphenate group
 * conversation. onCreate first reads the group id, push flag and preferences in initData, then
 * wires the input bar, tops up local chat history, initialises the message list and requests the
 * room details; that response decides whether the stream starts or an upcoming-class preview is
 * shown. Between onResume and onStop the activity is registered as the chat message listener, and
 * command messages starting with "1" or "2" switch the stream on or off. Handler codes 2, 3 and 4
 * show and auto-hide the action bar and media controller, and the zoom button toggles a landscape
 * fullscreen layout.
 */
package com.jalsaza.universitypie.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.base.BaseActivity2;
import com.jalsaza.universitypie.model.interfaceModel.RoomDetailModel;
import com.jalsaza.universitypie.model.interfaceModel.StringResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.FileUtils2;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.utils.VoicePlayer;
import com.jalsaza.universitypie.utils.chat.ConversationTypeUtils;
import com.jalsaza.universitypie.widget.ActionSheet;
import com.jalsaza.universitypie.widget.BuyVipDialog;
import com.jalsaza.universitypie.widget.DropDownMenu;
import com.jalsaza.universitypie.widget.EaseChatInputMenu;
import com.jalsaza.universitypie.widget.EaseChatMessageList;
import com.jalsaza.universitypie.widget.EaseVoiceRecorderView;
import com.jalsaza.universitypie.widget.MediaController2;
import com.jalsaza.universitypie.widget.PeriscopeLayout;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.PathUtil;
import com.tal.media.player.IMediaPlayer;
import com.tal.media.widget.TalMediaControl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class ClassRoomChatActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ActionSheet.ActionSheetListener, BuyVipDialog.PayCallback, DropDownMenu.OnMenuItemClickListener,
        EMMessageListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {
    /**
     * Passed unchanged to ConversationTypeUtils.toConversationType and to messageList.init, so
     * both the conversation lookup and the list use the same type.
     */
    protected int chatType = 2;
    /**
     * Page size for history: loadConversation tops memory up to this many messages, and onRefresh
     * loads this many older ones, treating a shorter page as the end.
     */
    protected int pageSize = 20;
    /**
     * Cleared by onRefresh once a load returns fewer than pageSize messages; while false,
     * pull-to-refresh only shows the "no more messages" toast.
     */
    private boolean canLoadMore = true;
    // 语音输入View
    private EaseVoiceRecorderView voiceRecorder;
    // 文本输入菜单
    private EaseChatInputMenu inputMenu;
    //进度条（下拉刷新）
    private SwipeRefreshLayout swipeRefresh;
    // 消息列表
    private EaseChatMessageList messageList;
    /**
     * Top bar that the handler hides together with the media controller (code 3) and shows again
     * with it (code 4).
     */
    private View chatActionbar;

    private TalMediaControl videoControl;
    private RelativeLayout videoView;
    private MediaController2 mediaController;
    /**
     * Created in initData; every message posted to it reaches onMessage, which reads codes 2, 3
     * and 4.
     */
    private BaseActivity2Handler handler;
    private View flVideoRoot;
    /**
     * True from the zoom click that enters landscape until exitFullscreen; onClick reads it to
     * decide between entering and leaving fullscreen.
     */
    private boolean fullscreen;
    private ProgressBar progressBar;
    private ImageView ivToPlay;
    private TextView tvGoodNums;

    /**
     * Read once in initData and used by exitFullscreen to restore the video root's portrait width.
     */
    private int screenWidth;
    /**
     * Set only at the end of initMessageList; the refresh calls from lifecycle and chat callbacks
     * are skipped until then, because the list must have been initialised first.
     */
    private boolean listReady;

    ///////////////////////////////////////////////////////////////////////////
    // 拍照上传图片 相关
    //
    /////////////////////////////////////////////////////////////////////////////
    private File imageFile;
    /**
     * Logged-in user from AppPrefs; its id and token sign the server requests, and its avatar and
     * nickname are attached to every outgoing message.
     */
    private UserInfoModelNew userInfo;
    private TextView tvTitle;
    private TextView tvRoomLeftTime;
    private TextView tvPreviewDesc, tvPreviewTag, tvPreviewTime;
    private View llToPlay;
    /**
     * Conversation id, recipient of every message sent here and the key for the per-group mute
     * flag; onNewIntent replaces it.
     */
    private String groupId;
    private EMConversation conversation;
    private PeriscopeLayout periscopeLayout;
    private LoadingDialog dialog;
    /**
     * Per-group do-not-disturb flag loaded from AppPrefs; the action sheet flips it and writes it
     * back.
     */
    private boolean muted;
    private ClipboardManager clipboardManager;
    private View rightMenuView;
    private View zoomView;

    private ActionSheet muteDialog;
    /**
     * Null until the first room-detail response with a non-null res arrives; play, like, avatar
     * and command handling all check or use it.
     */
    private RoomDetailModel.RoomDetail roomDetail;
    private DropDownMenu popupMenu;
    private BuyVipDialog buyDialog;
    /**
     * When the screen was opened from a push, leaving it with back also starts MainActivity.
     */
    private boolean pushOpen;
    /**
     * Like counter parsed from the first teach_stat entry; each successful like increments it
     * locally and redisplays it.
     */
    private int goodCount;
    private AudioManager audioManager;

    protected void initData() {
        // Must run before setContentView and initViews, because loadConversation, loadRoomDetail
        // and onMessage read groupId, userInfo and handler, which are set here.
        screenWidth = AppUtils.getScreenWidth();
        groupId = getIntent().getStringExtra("groupId");
        pushOpen = getIntent().getBooleanExtra("isPush", false);
        userInfo = AppPrefs.getUserInfo();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        muted = AppPrefs.getUserFlag(groupId);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        handler = new BaseActivity2Handler(this);
    }

    // 3: 隐藏控制栏, 2: 开始播放, 4: 显示控制栏
    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 3) {
            // Drops any other pending hide so one hide does not leave a second one queued.
            handler.removeMessages(3);
            if (chatActionbar != null && chatActionbar.getVisibility() == View.VISIBLE) {
                chatActionbar.setVisibility(View.INVISIBLE);
            }
            if (mediaController != null && mediaController.isShowing()) {
                mediaController.hide();
            }
        } else if (msg.what == 2) {
            // Marks the controller as playing and arms the 3-second auto-hide.
            mediaController.setPlayState(true);
            handler.sendEmptyMessageDelayed(3, 3000);
        } else if (msg.what == 4) {
            // Pending hides and shows are cleared before rescheduling, so repeated taps restart
            // the 3-second timer instead of stacking several hides.
            handler.removeMessages(3);
            handler.removeMessages(4);
            if (chatActionbar != null) {
                showView(chatActionbar);
            }
            if (mediaController != null && !mediaController.isShowing()) {
                mediaController.show();
            }
            handler.sendEmptyMessageDelayed(3, 3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setContentView(R.layout.activity_chat);

        initActionBar();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a voice message is playing, the volume keys adjust the ring stream with on-screen
        // UI and a sound, and are consumed (result stays true); every other key, and every key
        // when nothing plays, goes to the superclass.
        boolean result = true;
        if (VoicePlayer.isPlaying) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
                    break;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        videoView = (RelativeLayout) findViewById(R.id.video_view);
        flVideoRoot = findViewById(R.id.fl_video_root);
        mediaController = (MediaController2) findViewById(R.id.mm_control);
        ivToPlay = (ImageView) findViewById(R.id.iv_toplay);
        llToPlay = findViewById(R.id.ll_toplay);
        progressBar = (ProgressBar) findViewById(R.id.pb_progressbar);
        tvPreviewTime = (TextView) findViewById(R.id.tv_yugao_time);
        tvPreviewTag = (TextView) findViewById(R.id.tv_yugao_tag);
        tvPreviewDesc = (TextView) findViewById(R.id.tv_yugao_desc);
        // The play button; its click handler either reloads room details or asks before streaming
        // over a mobile network.
        ivToPlay.setOnClickListener(this);

        periscopeLayout = (PeriscopeLayout) findViewById(R.id.mPeriscopeLayout);
        tvGoodNums = ((TextView) findViewById(R.id.tv_good_nums));
        tvGoodNums.setOnClickListener(this);

        // 语音录制控件
        voiceRecorder = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);

        // 输入条
        inputMenu = (EaseChatInputMenu) findViewById(R.id.input_menu);

        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendText(Editable spans) {
                // Logs the raw input, then converts emoji spans to plain text before sending, and
                // closes the keyboard and extend menu afterwards.
                EventLogger.logEvent(this.getClass().getSimpleName(), spans.toString());
                sendText(EmojiUtils.spansToText(spans));
                CommonUtils.hideSoftInput(getCurrentFocus());
                inputMenu.hideExtendMenu();
            }

            @Override
            public boolean onVoiceTouch(View v, MotionEvent event) {
                // Recording only starts when permissions are already held; on a touch without
                // them, checkPermissions requests them and the touch is reported as not consumed.
                boolean granted = checkPermissions();
                boolean result = false;
                if (granted) {
                    result = voiceRecorder.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.VoiceRecordCallback() {
                        @Override
                        public void onVoiceRecorded(String path, int length) {
                            // The recorder hands back the recorded file path and its length, which
                            // go straight into a voice message for this group.
                            sendVoice(path, length);
                        }
                    });
                }
                return result;
            }

            @Override
            public void onTakePhoto(View v) {
                takePhoto();
            }

            @Override
            public void onPickImage(View v) {
                pickImage();
            }
        });

        messageList = (EaseChatMessageList) findViewById(R.id.message_list);
        messageList.setShowUserNick(true);

        // The pull-to-refresh layout belongs to the message list itself, so onRefresh is driven by
        // pulling the chat history down.
        swipeRefresh = messageList.getSwipeRefreshLayout();
        swipeRefresh.setColorSchemeResources(R.color.black_deep);
        // The conversation is topped up first, so the extra messages are already in memory when
        // messageList.init runs; the refresh listener is attached last.
        loadConversation();
        initMessageList();
        swipeRefresh.setOnRefreshListener(this);

        // Requested last and asynchronously; the player or preview state is chosen in the response
        // callback, not here.
        loadRoomDetail(groupId);
    }

    private boolean checkPermissions() {
        // The first flag holds the WRITE_EXTERNAL_STORAGE grant; both flags must be true for
        // recording.
        boolean read = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean record = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        ArrayList<String> needPermissions = new ArrayList<>();
        if (!read) {
            needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!record) {
            needPermissions.add(Manifest.permission.RECORD_AUDIO);
        }

        // Only the missing permissions are requested, with request code 999; for example, if only
        // RECORD_AUDIO is missing, the array holds just that one entry.
        if (needPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), 999);
        }
        // Recording starts only when both the storage and the RECORD_AUDIO permissions are
        // granted. Missing ones are requested.
        return read && record;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-reads the current grant state instead of using grantResults, and shows the settings
        // hint if either permission is still missing, whatever the request code.
        boolean read = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean record = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!read || !record) {
            CommonUtils.showShortToast("语音群聊需要获取存储权限,请在应用程序设置-权限中开启相关权限");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void initActionBar() {
        rightMenuView = findViewById(R.id.iv_right_menu);
        rightMenuView.setOnClickListener(this);

        chatActionbar = findViewById(R.id.chat_actionbar);
        // The left bar button runs the same path as the system back key.
        findViewById(R.id.tv_left).setOnClickListener(this);
        tvRoomLeftTime = (TextView) findViewById(R.id.tv_room_left_time);
        tvTitle = (TextView) findViewById(R.id.actionbar_title);
    }

    private void loadRoomDetail(String groupId) {
        // The URL template is filled with the group id, the user id and that user's token, in this
        // order.
        String url = String.format(UrlConstants.classroomIntroUrl, groupId, userInfo.user_id, AppUtils.getUserToken(userInfo.user_id));
        RequestManager.getInstance().get(url, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                RoomDetailModel model = RequestManager.getInstance().fromJson(response, RoomDetailModel.class);
                // A response that does not parse shows a JSON error toast; a parsed model with a
                // null res changes nothing.
                if (model == null) {
                    CommonUtils.showShortToast(R.string.info_json_error);
                } else if (model.res != null) {
                    roomDetail = model.res;
                    if (!AppUtils.isEmpty(roomDetail.teach_stat)) {
                        // The first teach_stat entry supplies the like total; if it is not a
                        // number, the label still shows the formatted string while goodCount
                        // becomes 0.
                        String goodCountStr = roomDetail.teach_stat.get(0).good_total;
                        tvGoodNums.setText(CommonUtils.formatCountString(goodCountStr));
                        try {
                            goodCount = Integer.parseInt(goodCountStr);
                        } catch (Exception e) {
                            goodCount = 0;
                        }
                    }
                    if (!AppUtils.isEmpty(roomDetail.user_active)) {
                        String expireDay = roomDetail.user_active.get(0).expire_day;
                        // An expire_day of "0" shows the "about to expire" label; any other value
                        // is shown as a remaining-days count, e.g. "5" gives "(剩余5天)".
                        if ("0".equals(expireDay)) {
                            tvRoomLeftTime.setText("(即将到期)");
                        } else {
                            tvRoomLeftTime.setText("(剩余" + expireDay + "天)");
                        }
                    }
                    tvTitle.setText(roomDetail.name);
                    // The stream starts only when live_stream is non-empty and play_status is 1;
                    // any other combination shows the upcoming-class preview.
                    if (!TextUtils.isEmpty(roomDetail.live_stream) && roomDetail.play_status == 1) {
                        playLiveStream();
                    } else {
                        showPrepareState();
                    }

                }
            }
        }).setTag(this);
    }

    /**
     * Hides the spinner and play button and shows the preview block; with a prepare_info that has
     * an id, its name, status tag and formatted start time are shown in 12sp, otherwise tag and
     * description are hidden and a no-class notice is shown in 14sp.
     */
    private void showPrepareState() {
        hideView(progressBar);
        showView(llToPlay);
        hideView(ivToPlay);
        showView(tvPreviewTime);
        if (roomDetail.prepare_info != null && !TextUtils.isEmpty(roomDetail.prepare_info.id)) {
            tvPreviewDesc.setText(roomDetail.prepare_info.name);
            tvPreviewTag.setText(roomDetail.prepare_info.play_status_alert);
            String startDate = formatStartDate(roomDetail.prepare_info.start_date);
            tvPreviewTime.setText(startDate);
            tvPreviewTime.setTextSize(12);
            showView(tvPreviewTag);
            showView(tvPreviewDesc);
        } else {
            hideView(tvPreviewTag);
            hideView(tvPreviewDesc);
            tvPreviewTime.setText("老师近期无小组课直播安排！");
            tvPreviewTime.setTextSize(14);
        }
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" into a month-day-time form without the year; if parsing
     * fails for any reason, the input string is returned as it came in.
     */
    private String formatStartDate(String startDate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(startDate);
            startDate = new SimpleDateFormat("MM月dd日HH:mm:ss", Locale.CHINA).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startDate;
    }

    private void playLiveStream() {
        // Hides the preview texts and shows the controller before the player is chosen or started.
        hideView(tvPreviewDesc);
        hideView(tvPreviewTime);
        hideView(tvPreviewTag);
        showView(mediaController);
        // The player is created once and wired to the controller, render view and listeners; later
        // calls reuse it and stop current playback before a new URI is set.
        if (videoControl == null) {
            videoControl = new TalMediaControl(this);
            mediaController.setMediaPlayer(videoControl);
            mediaController.setEnabled(true);
            // The render view is placed at wrap size, centred in videoView.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoControl.setRenderView(videoView, layoutParams);
            videoView.setOnClickListener(this);
            videoControl.setOnInfoListener(this);
            // The zoom button lives inside the controller; its clicks reach the default branch of
            // onClick, which toggles fullscreen.
            zoomView = mediaController.findViewById(R.id.mediacontroller_play_zoom);
            zoomView.setOnClickListener(this);
            videoControl.setOnErrorListener(this);
            videoControl.setOnCompletionListener(this);
        } else {
            if (videoControl.isPlaying()) {
                videoControl.stopPlayback();
            }
        }

        // Autoplay happens only on Wi-Fi; on other networks the play button is shown and the
        // stream waits for the user to confirm via the iv_toplay click.
        if (AppUtils.isWifiConnected()) {
            hideView(ivToPlay);
            videoControl.setVideoURI(Uri.parse(roomDetail.live_stream), 0);
            videoView.requestFocus();
            videoControl.start();
        } else {
            mediaController.hide();
            showView(llToPlay);
            showView(ivToPlay);
            hideView(progressBar);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        if (i == 701) {
            showView(progressBar);
        } else if (i == 702) {
            hideView(progressBar);
        } else if (i == 3) {
            handler.sendEmptyMessage(2);
            hideView(progressBar);
            hideView(llToPlay);
        }
        return true;
    }

    /***
     * 加载会话对象
     */
    protected void loadConversation() {
        // 获取当前conversation对象
        conversation = EMClient.getInstance().chatManager().getConversation(groupId, ConversationTypeUtils.toConversationType(chatType), true);
        // 把此会话的未读数置为0
        conversation.markAllMessagesAsRead();
        // 已加载的消息不足一页时，从数据库再加载一些
        final List<EMMessage> msgs = conversation.getAllMessages();
        // A null message list counts as zero messages.
        int msgCount = msgs != null ? msgs.size() : 0;
        // History is loaded only if the database holds more than memory and memory has less than a
        // page; e.g. 5 in memory of 40 stored loads 15 messages older than the first one, and with
        // none in memory the anchor id stays null.
        if (msgCount < conversation.getAllMsgCount() && msgCount < pageSize) {
            String msgId = null;
            if (msgs != null && msgs.size() > 0) {
                msgId = msgs.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, pageSize - msgCount);
        }
    }

    /***
     * 初始化消息列表
     */
    protected void initMessageList() {
        messageList.init(groupId, chatType);
        setMessageListeners();
        // Touching the list closes the keyboard and extend menu; returning false lets the list
        // still scroll and handle the touch.
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideSoftInput(getCurrentFocus());
                inputMenu.hideExtendMenu();
                return false;
            }
        });
        listReady = true;
    }

    /**
     * 设置消息列表监听
     */
    private void setMessageListeners() {
        messageList.setItemClickListener(new EaseChatMessageList.MessageItemClickListener() {
            @Override
            public void onUserNickClick(String username) {
            }

            @Override
            public void onMessageResend(final EMMessage message) {
                // 重新发送消息
                if (dialog == null) {
                    // The same dialog field is reused by the play-warning dialog in onClick, so
                    // each use sets its own texts and listener before showing.
                    dialog = new LoadingDialog(ClassRoomChatActivity.this);
                }
                dialog.setDialogType(3);
                dialog.setCancelText("取消").setConfirmText("确定").setTitleVisible(false);
                dialog.setMessage("要重新发送这条消息吗？").setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                    @Override
                    public void onClick(LoadingDialog dialogView, int vid) {
                        // Resends first, then closes the confirmation dialog.
                        resendMessage(message);
                        dialogView.dismiss();
                    }
                }).show();
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                // 复制
                EventLogger.logEvent("onBubbleLongClick", "onBubbleLongClick");
                // Only text messages are copied; emoji spans are turned into text and surrounding
                // whitespace is trimmed.
                if (message.getType() == EMMessage.Type.TXT) {
                    EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                    clipboardManager.setText(EmojiUtils.spansToText(body.getMessage().trim()));
                    CommonUtils.showShortToast("已复制到剪切板");
                }
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                return false;
            }

            @Override
            public void onAvatarClick(String id) {
                // Routing by avatar id: the user's own avatar with role "2" opens the teacher
                // center, the room's teacher opens the teacher center with the teacher's id, and
                // any other id opens the community user center.
                if (id.equals(userInfo.user_id) && "2".equals(userInfo.role)) {
                    startActivity(new Intent(ClassRoomChatActivity.this, TeacherCenterActivity2.class)
                            .putExtra("user_id", id));
                } else if (roomDetail != null && id.equals(roomDetail.teacher_id)) {
                    startActivity(new Intent(ClassRoomChatActivity.this, TeacherCenterActivity2.class).putExtra("user_id", roomDetail.teacher_id));
                } else {
                    startActivity(new Intent(ClassRoomChatActivity.this, CommunityUserCenterActivity.class).putExtra("user_id", id));
                }
            }
        });
    }

    /**
     * 重发消息
     */
    public void resendMessage(EMMessage message) {
        // Puts the failed message back into the CREATE state and submits the same message object
        // again, then refreshes the list to show its new status.
        message.setStatus(EMMessage.Status.CREATE);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    private void pickImage() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, 3);
    }

    private void takePhoto() {
        if (FileUtils2.isExternalStorageMounted()) {
            System.gc();
            // The camera writes to a timestamp-named JPEG in the chat image directory; the file is
            // kept in a field because onActivityResult (request code 2) must find it again.
            imageFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile)),
                    2);
        } else {
            CommonUtils.showShortToast("SD卡不存在，不能拍照");
        }
    }

    /***
     * 发送语音消息
     */
    private void sendVoice(String filePath, int length) {
        EMMessage message = EMMessage.createVoiceSendMessage(filePath, length, groupId);
        sendMessage2(message);
    }

    /***
     * 发送文本消息
     */
    private void sendText(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, groupId);
        sendMessage2(message);
    }

    /***
     * 发送消息方法
     *
     */
    protected void sendMessage2(EMMessage emMessage) {
        if (emMessage == null) {
            return;
        }
        // Every outgoing message is forced to group chat and carries the sender's avatar and
        // nickname as message attributes.
        emMessage.setChatType(EMMessage.ChatType.GroupChat);
        emMessage.setAttribute("avatar", userInfo.avatar);
        emMessage.setAttribute("nickname", userInfo.nickname);
        EMClient.getInstance().chatManager().sendMessage(emMessage);
        // The list scrolls to the new last message only after it has been initialised.
        if (listReady) {
            messageList.refreshSelectLast();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras; then the room details,
        // conversation and message list are all rebuilt for the possibly different group.
        setIntent(intent);
        groupId = getIntent().getStringExtra("groupId");
        pushOpen = getIntent().getBooleanExtra("isPush", false);
        loadRoomDetail(groupId);
        loadConversation();
        initMessageList();
    }

    @Override
    public void onBackPressed() {
        // Leaving continues only when the input menu's onBackPressed returns true; otherwise the
        // key is left to the input menu.
        if (inputMenu.onBackPressed()) {
            // A selected zoom button means fullscreen, so back first returns to the portrait
            // layout instead of closing.
            if (zoomView != null && zoomView.isSelected()) {
                exitFullscreen();
            } else {
                if (videoControl != null) {
                    videoControl.stopPlayback();
                }
                // Playback is stopped before finishing without an animation; a screen opened from
                // a push then starts MainActivity so the user does not leave the app.
                finish();
                overridePendingTransition(0, 0);
                if (pushOpen) {
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        }
    }

    private void exitFullscreen() {
        // Code 2 re-arms the 3-second auto-hide for the bar and controller shown just below.
        handler.sendEmptyMessage(2);
        showView(chatActionbar);
        if (!mediaController.isShowing()) {
            mediaController.show();
        }
        fullscreen = false;
        zoomView.setSelected(false);
        ViewGroup.LayoutParams params = flVideoRoot.getLayoutParams();
        // Restores the portrait size, screen width by 200dp, with the video filling that root.
        params.width = screenWidth;
        params.height = AppUtils.dpToPx(200);
        ViewGroup.LayoutParams viewParams = videoView.getLayoutParams();
        viewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Undoes what entering fullscreen set: it clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS
        // and locks the screen to portrait.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        flVideoRoot.setLayoutParams(params);
        videoView.setLayoutParams(viewParams);
        // Posted so the menu button and list position are updated after the layout changes above
        // have been queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showView(rightMenuView);
                messageList.getListView().setSelection(messageList.getListView().getBottom());
            }
        });
    }

    /**
     * 处理拍照和选图的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled camera or picker results are ignored; request codes 2 and 3 match takePhoto
        // and pickImage.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) { // 发送照片
                // The photo is sent only if the camera actually created the file at the path
                // stored by takePhoto.
                if (imageFile != null && imageFile.exists())
                    sendImage(imageFile.getAbsolutePath());
            } else if (requestCode == 3) { // 发送本地图片
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendImageFromUri(selectedImage);
                    }
                }
            }
        }
    }

    /***
     * 发送图片消息
     */
    private void sendImage(String fileName) {
        EMMessage message = EMMessage.createImageSendMessage(fileName, true, groupId);
        sendMessage2(message);
    }

    /**
     * 发送图片文件
     */
    protected void sendImageFromUri(Uri uri) {
        // Resolves the picked content to a file path through the MediaStore DATA column.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();
            int field = cursor.getColumnIndex(proj[0]);
            // With no row or no DATA column the path becomes null; a literal "null" string is
            // treated the same and ends in the "image not found" toast.
            String filePath = hasRow && field >= 0 ? cursor.getString(field) : null;
            cursor.close();
            if (filePath == null || filePath.equals("null")) {
                Toast toast = Toast.makeText(ClassRoomChatActivity.this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImage(filePath);
        } else {
            // Without a cursor, the URI's own path is taken as the file path, and it must exist on
            // disk.
            File file = new File(uri.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(ClassRoomChatActivity.this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImage(file.getAbsolutePath());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume pairs with removal in onStop, so chat callbacks arrive only
        // while the screen is on top; an existing player is restarted and code 4 shows its
        // controls.
        if (listReady) {
            messageList.refresh();
        }
        // 注册message回调
        EMClient.getInstance().chatManager().addMessageListener(this);

        if (videoControl != null) {
            videoView.requestFocus();
            videoControl.start();
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregister this event listener when this activity enters the background
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    // 监听在当前会话的消息
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // 提示新消息
        for (EMMessage message : messages) {
            // Group and chat-room messages are matched by recipient, which is the group id, and
            // one-to-one messages by sender; only a match with groupId refreshes and scrolls the
            // list.
            String username = null;
            // 群组消息
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                username = message.getTo();
            } else {
                // 单聊消息
                username = message.getFrom();
            }
            if (username.equals(groupId)) {
                messageList.refreshSelectLast();
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        for (EMMessage message : list) {
            // Each command message is marked acked and its action logged, then handled on the UI
            // thread because handleCmdAction changes views.
            message.setAcked(true);
            final String action = ((EMCmdMessageBody) message.getBody()).action();
            EventLogger.logEvent("onCmdMessageReceived", action);
            runOnUiThread(new Runnable() {
                public void run() {
                    handleCmdAction(action);
                }
            });
        }
    }

    // 以1开头表示开播（1#直播地址），以2开头表示停播
    private void handleCmdAction(String action) {
        // Commands are ignored until room details have loaded; any exception while handling one is
        // caught and printed.
        if (roomDetail != null) {
            try {
                if (action.startsWith("1")) {
                    // "1#stream" sets live_stream to the part after the first '#', e.g. "1#abc"
                    // gives "abc"; without a '#', the index access throws and the catch below
                    // swallows it.
                    roomDetail.live_stream = action.split("#")[1];
                    playLiveStream();
                } else if (action.startsWith("2")) {
                    // A "2" command clears the stream, stops playback and switches to the preview
                    // layout.
                    roomDetail.live_stream = null;
                    if (videoControl != null && videoControl.isPlaying()) {
                        videoControl.stopPlayback();
                    }
                    showPrepareStateAfterStop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lays out the same preview as showPrepareState, after stopping any playback still running.
     */
    private void showPrepareStateAfterStop() {
        if (videoControl.isPlaying()) {
            videoControl.stopPlayback();
        }
        hideView(progressBar);
        hideView(ivToPlay);
        showView(llToPlay);
        showView(tvPreviewTime);
        if (roomDetail.prepare_info != null && !TextUtils.isEmpty(roomDetail.prepare_info.id)) {
            tvPreviewDesc.setText(roomDetail.prepare_info.name);
            tvPreviewTag.setText(roomDetail.prepare_info.play_status_alert);
            String startDate = formatStartDate(roomDetail.prepare_info.start_date);
            tvPreviewTime.setText(startDate);
            tvPreviewTime.setTextSize(12);
            showView(tvPreviewTag);
            showView(tvPreviewDesc);
        } else {
            hideView(tvPreviewTag);
            hideView(tvPreviewDesc);
            tvPreviewTime.setText("老师近期无小组课直播安排！");
            tvPreviewTime.setTextSize(14);
        }
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
        // Read acks, delivery acks and message changes only refresh the already-initialised list
        // so status marks update.
        if (listReady) {
            messageList.refresh();
        }
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> message) {
        if (listReady) {
            messageList.refresh();
        }
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object change) {
        if (listReady) {
            messageList.refresh();
        }
    }

    @Override
    public void onRefresh() {
        // Older history loads only when the list is scrolled to the top and paging has not ended;
        // the first item's id is the anchor.
        if (messageList.getListView().getFirstVisiblePosition() == 0 && canLoadMore) {
            List<EMMessage> messages;
            try {
                // 从数据库加载更早的消息
                messages = conversation.loadMoreMsgFromDB(messageList.getItem(0).getMsgId(), pageSize);
            } catch (Exception e1) {
                e1.printStackTrace();
                swipeRefresh.setRefreshing(false);
                return;
            }
            if (messages.size() > 0) {
                // Seeks to the last newly loaded message, just above the old top; e.g. a full page
                // of 20 seeks to 19, while 12 messages seek to 11 and end paging because 12 is
                // less than pageSize.
                messageList.refreshSeekTo(messages.size() - 1);
                if (messages.size() != pageSize) {
                    canLoadMore = false;
                }
            } else {
                canLoadMore = false;
            }
        } else {
            CommonUtils.showShortToast("没有更多消息了");
        }
        // The spinner is cleared on every path that does not return early.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.video_view:
                // A tap on the video while the bar is hidden shows it with an auto-hide timer; a
                // tap while it is visible cancels the timer and hides it at once.
                if (chatActionbar.getVisibility() != View.VISIBLE) {
                    handler.sendEmptyMessage(4);
                } else {
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(3);
                }
                break;
            case R.id.iv_toplay:  //点击播放按钮
                // With no details or no stream yet, the tap reloads room details instead of
                // playing; playLiveStream runs again if the stream is live.
                if (roomDetail == null || TextUtils.isEmpty(roomDetail.live_stream)) {
                    loadRoomDetail(groupId);
                    break;
                }
                // The confirmation is shown only off Wi-Fi; confirming hides the play button and
                // starts the stream with the existing player.
                if (!AppUtils.isWifiConnected()) {
                    if (dialog == null) {
                        dialog = new LoadingDialog(this, 3);
                    }
                    dialog.setTitleText("提示");
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setMessage("你当前处在移动网络下，播放可能会消耗流量");
                    dialog.setConfirmText("继续看").setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(LoadingDialog dialogView, int vid) {
                            dialogView.dismiss();
                            v.setVisibility(View.GONE);
                            if (videoControl != null && videoView != null) {
                                videoControl.setVideoURI(Uri.parse(roomDetail.live_stream), 0);
                                videoView.requestFocus();
                                videoControl.start();
                            }
                        }
                    }).setCancelText("不看了").show();
                }
                break;
            case R.id.tv_left:
                onBackPressed();
                break;
            case R.id.iv_right_menu:
                if (popupMenu == null) {
                    popupMenu = new DropDownMenu(this);
                    // The item order here must match the positions handled in onMenuItemClick: 0
                    // members, 1 renewal, anything else message settings.
                    popupMenu.addMenuItem(new DropDownMenu.MenuItem(this, "小组成员", R.drawable.ic_room_numbers));
                    popupMenu.addMenuItem(new DropDownMenu.MenuItem(this, "续报", R.drawable.ic_continue));
                    popupMenu.addMenuItem(new DropDownMenu.MenuItem(this, "消息设置", R.drawable.ic_msg_setting));
                    popupMenu.setOnMenuItemClickListener(this);
                }
                // Opens the menu shifted 85dp left and 15dp up from the menu button.
                popupMenu.showAsDropDown(v, -AppUtils.dpToPx(85), -AppUtils.dpToPx(15));
                break;
            case R.id.tv_good_nums:  //老师赞 +1
                onGoodClick(v);
                break;
            // The zoom button is the only other view wired to this listener, so this branch
            // toggles fullscreen.
            default:
                if (!fullscreen) {
                    hideView(rightMenuView);
                    // The zoom button's selected state marks fullscreen; onBackPressed reads it.
                    v.setSelected(true);
                    fullscreen = true;
                    CommonUtils.hideSoftInput(getCurrentFocus());
                    // Both the video root and the video view are stretched to match parent, the
                    // window goes fullscreen without layout limits, and the orientation follows
                    // the sensor in landscape.
                    ViewGroup.LayoutParams params = flVideoRoot.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    flVideoRoot.setLayoutParams(params);
                    ViewGroup.LayoutParams viewParams = videoView.getLayoutParams();
                    viewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    viewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoView.setLayoutParams(viewParams);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    exitFullscreen();
                }
                break;
        }
    }

    /**
     * The floating like animation starts from the button's window position before any check, and
     * its exceptions are swallowed.
     */
    private void onGoodClick(View v) {
        try {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            AppUtils.showPeriscopeAnimation(periscopeLayout, location, AppUtils.dpToPx(50));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without room details there is no teacher id, so no like request is sent.
        if (roomDetail == null) {
            return;
        }
        String url = UrlConstants.teacherGoodUrl;
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", userInfo.user_id);
        params.put("gkptoken", AppUtils.getUserToken(userInfo.user_id));
        params.put("tid", roomDetail.teacher_id);
        // Each tap sends a single like.
        params.put("gnum", "1");
        RequestManager.getInstance().post(url, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                StringResponseModel model = RequestManager.getInstance().fromJson(response, StringResponseModel.class);
                // A response that does not parse or has state "0" counts as failure; otherwise the
                // local counter goes up by one and is redisplayed without re-reading the server
                // total.
                if (model == null || "0".equals(model.state)) {
                    CommonUtils.showShortToast("点赞失败！");
                } else {
                    tvGoodNums.setText(CommonUtils.formatCount(++goodCount));
                }
            }
        }).setTag(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoControl != null) {
            videoControl.stopPlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending auto-hide so it does not fire while the screen is paused; the pause
        // call is wrapped because any exception there is caught and printed.
        handler.removeMessages(3);
        try {
            if (videoControl != null) {
                videoControl.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuItemClick(DropDownMenu.MenuItem item, int position) {
        switch (position) {
            case 0:
                // Position 0 opens the member list, passing the teacher's id.
                startActivity(new Intent(this, ClassRoomMembersActivity.class).putExtra("teacher_id", roomDetail.teacher_id));
                break;
            case 1:
                // The buy dialog is created and filled with the price, discount and description
                // only on first use; later taps re-show that same instance. This activity receives
                // the payment result in onResult.
                if (buyDialog == null) {
                    buyDialog = new BuyVipDialog(this);
                    buyDialog.show(roomDetail.teacher_id, roomDetail.price, roomDetail.price_discount, roomDetail.desc, this);
                }
                buyDialog.show();
                break;
            default:
                if (muteDialog == null) {
                    muteDialog = new ActionSheet(this);
                    muteDialog.setListener(this);
                }
                // Items are rebuilt on each open, so the single entry always offers the opposite
                // of the current mute state.
                muteDialog.clearItems();
                if (muted) {
                    muteDialog.addItem("关闭免打扰", ActionSheet.ActionSheetColor.Black);
                } else {
                    muteDialog.addItem("开启免打扰", ActionSheet.ActionSheetColor.Black);
                }
                muteDialog.build().show();
                break;
        }
    }

    @Override
    public void onItemSelected(int actionsheetId, int switchId, String tag) {
        // The sheet holds only one item, so any selection flips the flag and stores it for this
        // group.
        muted = !muted;
        AppPrefs.setUserFlag(groupId, muted);
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // When the stream ends, playback is stopped instead of staying paused on the last frame.
        videoControl.stopPlayback();
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Reports the player error as not handled here.
        return false;
    }

    @Override
    public void onResult(BuyVipDialog.PayResult result) {
        // Too little gold offers a recharge dialog; success reloads the room details, so the
        // remaining days refresh, and posts "buy" on the default EventBus. Other results do
        // nothing.
        if (result == BuyVipDialog.PayResult.GoldProblem) {
            new LoadingDialog(this, 3).setMessage("您的金砖数不足，无法完成购买")
                    .setCancelText("知道了").setConfirmText("去充值").setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                @Override
                public void onClick(LoadingDialog dialogView, int vid) {
                    dialogView.dismiss();
                    openRecharge();
                }
            }).show();
        } else if (result == BuyVipDialog.PayResult.Success) {
            loadRoomDetail(groupId);
            EventBus.getDefault().post("buy");
        }
    }

    private void openRecharge() {
        // Opens the recharge page in the in-app browser, passing its address under the
        // BROWSER_URL_INFO extra.
        startActivity(new Intent(this, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://m.shop.example/app-buygold"));
    }

}
