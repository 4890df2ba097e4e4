/*
 * Drives ClassRoomChatActivity, a group classroom chat. It loads room details from classroom-intro
 * and shows and sends text, voice and image messages through the chat client's EMClient. Command
 * messages start and stop a live stream, and the screen also covers the room menu, liking the
 * teacher, renewing and fullscreen playback. setUp stores user 1001 with a nickname, tells
 * UnreadCounter about the login, and gives each test its own group id. open queues the room reply
 * and waits until the title shows the room name, so later steps run against a loaded room. receive
 * injects incoming messages and advances the main looper so the list can refresh.
 */
package com.jalsaza.universitypie.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.testutil.ApiStub;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;
import com.jalsaza.universitypie.widget.EaseChatMessageList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClassRoomChatActivityTest {

    /**
     * A room in its not-live state, with play_status 0 and a prepare_info for the next lesson.
     * room() splices this, or a live-stream variant, into the res object.
     */
    private static final String PREPARE = "\"play_status\":0,\"prepare_info\":{\"id\":\"p1\",\"name\":\"函数复习\","
            + "\"play_status_alert\":\"预告\",\"start_date\":\"2024-07-01 19:00:00\"}";
    /**
     * Static so it keeps counting across test instances. JUnit creates a new instance for every
     * test, so a field here would reset.
     */
    private static int groups;

    private String group;
    private ClassRoomChatActivity activity;
    private ListView messages;

    @Before
    public void setUp() {
        ApiStub.start();
        UserInfoModelNew user = new UserInfoModelNew();
        user.user_id = "1001";
        user.nickname = "小红";
        AppPrefs.setUserInfo(user);
        UnreadCounter.onUserLogin(user);
        // EMClient.getInstance() is shared for the whole run, so a reused group id would show
        // messages from earlier tests. The counter makes every id unique.
        group = "g-chat-" + (++groups);
    }

    private static String room(String stream) {
        // Teacher t1, good_total 5 and expire_day 12 are the values the detail test reads back.
        // They appear as the like count and the days-left text.
        return "{\"errcode\":\"0\",\"state\":\"1\",\"res\":{\"name\":\"数学提分组\",\"teacher_id\":\"t1\",\"price\":\"5\","
                + "\"price_discount\":\"4\",\"desc\":\"每天答疑\",\"teach_stat\":[{\"good_total\":\"5\"}],"
                + "\"user_active\":[{\"expire_day\":\"12\"}]," + stream + "}}";
    }

    private void open(String roomJson) {
        ApiStub.reply("classroom-intro", roomJson);
        activity = Robolectric.buildActivity(ClassRoomChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassRoomChatActivity.class).putExtra("groupId", group))
                .setup().get();
        // EaseChatMessageList wraps the ListView whose adapter the tests count and render.
        messages = ((EaseChatMessageList) activity.findViewById(R.id.message_list)).getListView();
        TextView title = (TextView) activity.findViewById(R.id.actionbar_title);
        ApiStub.idleUntil(() -> "数学提分组".contentEquals(title.getText()));
    }

    /**
     * Marks the message as a group chat and gives it the sender nickname the rows read, then
     * passes it to chatManager().sendMessage. The 100 ms idle runs whatever the activity posted in
     * response.
     */
    private void receive(EMMessage message) {
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("nickname", "王老师");
        EMClient.getInstance().chatManager().sendMessage(message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network. Without it, as in the consent test, the activity asks before
        // playing a stream.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private View row(int position) {
        // A fresh row is built for the position each time, since there is no convertView, so it
        // reflects the adapter's current data.
        return messages.getAdapter().getView(position, null, messages);
    }

    @Test
    public void theRoomShowsItsDetailAndTheNextLesson() {
        open(room(PREPARE));
        // classroom-intro is asked with the group from the groupId extra as gid.
        assertEquals(group, ApiStub.awaitRequest("classroom-intro").params.get("gid"));
        assertEquals("(剩余12天)", ((TextView) activity.findViewById(R.id.tv_room_left_time)).getText().toString());
        assertEquals("函数复习", ((TextView) activity.findViewById(R.id.tv_yugao_desc)).getText().toString());
        // The lesson's start_date is shown reformatted, without its year.
        assertEquals("07月01日19:00:00", ((TextView) activity.findViewById(R.id.tv_yugao_time)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_good_nums)).getText().toString());
    }

    @Test
    public void aTextIsSentToTheGroupAndShown() throws Exception {
        open(room(PREPARE));
        EditText input = (EditText) activity.findViewById(R.id.et_sendmessage);
        input.setText("老师好");
        activity.findViewById(R.id.btn_send).performClick();
        // The sent message ends up last in the group's conversation, as a group chat addressed to
        // the group. It carries the stored user's nickname as an attribute.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(group).getLastMessage();
        assertEquals("老师好", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        assertEquals(group, sent.getTo());
        assertEquals("小红", sent.getStringAttribute("nickname"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the 100 ms idle the list shows the sent message and the input field is emptied.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void messagesOfThisGroupAppearAndOthersDoNot() {
        open(room(PREPARE));
        receive(EMMessage.createReceiveMessage(new EMTextMessageBody("今晚八点直播"), "t1", group));
        // This message is addressed to a different group, so the count must stay at 1.
        receive(EMMessage.createReceiveMessage(new EMTextMessageBody("别的组"), "t2", group + "-other"));
        assertEquals(1, messages.getAdapter().getCount());
        View row = row(0);
        assertEquals("今晚八点直播", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());

        // A long press on the bubble copies the text to the clipboard and shows the copied toast.
        row.findViewById(R.id.bubble).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今晚八点直播", clipboard.getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedMessageIsResentAfterConfirming() {
        // The conversation is created, third argument true, and the failed message is stored
        // before the screen opens. Its status is then set to FAIL, so the first row loads with a
        // status view to tap.
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(group, EMConversation.EMConversationType.GroupChat, true);
        EMMessage failed = EMMessage.createTxtSendMessage("没发出去", group);
        failed.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(failed);
        failed.setStatus(EMMessage.Status.FAIL);
        open(room(PREPARE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(0).findViewById(R.id.msg_status).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("要重新发送这条消息吗？", ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
        confirm.findViewById(R.id.tv_dialog_confirm).performClick();
        // Confirming resends the same message object. It becomes SUCCESS and the conversation
        // still holds one message, not a copy.
        assertEquals(EMMessage.Status.SUCCESS, failed.status());
        assertEquals(1, conversation.getAllMsgCount());
    }

    @Test
    public void commandsStartAndStopTheLiveStream() {
        onWifi();
        open(room(PREPARE));
        View preview = activity.findViewById(R.id.ll_toplay);
        // A command of 1# followed by a stream address starts playback, so the lesson preview
        // hides. The command 2 below brings the preview back with the lesson text.
        receive(EMMessage.createReceiveMessage(new EMCmdMessageBody("1#rtmp://live.example/room"), "t1", group));
        ApiStub.idleUntil(() -> preview.getVisibility() != View.VISIBLE);

        receive(EMMessage.createReceiveMessage(new EMCmdMessageBody("2"), "t1", group));
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("函数复习", ((TextView) activity.findViewById(R.id.tv_yugao_desc)).getText().toString());
    }

    @Test
    public void offWifiTheLiveStreamWaitsForConsent() {
        // A room already live with a stream, and no Wi-Fi set up, so tapping play asks for consent
        // first.
        open(room("\"play_status\":1,\"live_stream\":\"rtmp://live.example/room\""));
        View play = activity.findViewById(R.id.iv_toplay);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("你当前处在移动网络下，播放可能会消耗流量",
                ((TextView) ask.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Only after confirming does the play button hide and the preview give way to the stream.
        ask.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(View.GONE, play.getVisibility());
        View preview = activity.findViewById(R.id.ll_toplay);
        ApiStub.idleUntil(() -> preview.getVisibility() != View.VISIBLE);
    }

    @Test
    public void theMenuOpensMembersAndTogglesQuietMode() {
        open(room(PREPARE));
        activity.findViewById(R.id.iv_right_menu).performClick();
        // Menu item 0 opens the member list, with the room's teacher_id t1 passed along.
        menuItem(0).performClick();
        Intent members = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassRoomMembersActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("t1", members.getStringExtra("teacher_id"));

        activity.findViewById(R.id.iv_right_menu).performClick();
        menuItem(2).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.ll_sheet_items);
        assertEquals("开启免打扰", ((TextView) items.getChildAt(0).findViewById(R.id.tv_sheet_item)).getText().toString());
        items.getChildAt(0).performClick();
        // Turning quiet mode on from the sheet's first item stores a user flag keyed by the group
        // id.
        assertTrue(AppPrefs.getUserFlag(group));
    }

    @Test
    public void likingTheTeacherCountsUp() {
        open(room(PREPARE));
        // Queued before the tap, which sends teacher-good with the room's teacher_id as tid. On
        // success the count goes from good_total 5 to 6.
        ApiStub.reply("teacher-good", "{\"errcode\":\"0\",\"state\":\"1\"}");
        TextView likes = (TextView) activity.findViewById(R.id.tv_good_nums);
        likes.performClick();
        assertEquals("t1", ApiStub.awaitRequest("teacher-good").params.get("tid"));
        ApiStub.idleUntil(() -> "6".contentEquals(likes.getText()));
    }

    @Test
    public void withoutRoomDetailsLikesAndAvatarsDoNotCrash() {
        // No classroom-intro reply is queued here, so the room details never arrive. awaitRequest
        // only ensures the request was made.
        activity = Robolectric.buildActivity(ClassRoomChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassRoomChatActivity.class).putExtra("groupId", group))
                .setup().get();
        messages = ((EaseChatMessageList) activity.findViewById(R.id.message_list)).getListView();
        ApiStub.awaitRequest("classroom-intro");
        // Tapping like without room details must send no teacher-good request. A later avatar tap
        // must still open the sender's page with their user_id.
        activity.findViewById(R.id.tv_good_nums).performClick();
        receive(EMMessage.createReceiveMessage(new EMTextMessageBody("第一条"), "s7", group));
        row(0).findViewById(R.id.iv_userhead).performClick();
        assertEquals("s7", shadowOf(activity).getNextStartedActivity().getStringExtra("user_id"));
        assertEquals(0, ApiStub.requests("teacher-good").size());
    }

    /**
     * Reads the most recent popup window shown in the app, so it must be called right after
     * iv_right_menu is clicked.
     */
    private View menuItem(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((ViewGroup) content.findViewById(R.id.ll_menu_items)).getChildAt(position);
    }

    @Test
    public void closeMessagesShareOneTimeAndAvatarsOpenTheRightPage() {
        open(room(PREPARE));
        receive(EMMessage.createReceiveMessage(new EMTextMessageBody("第一条"), "t1", group));
        receive(EMMessage.createReceiveMessage(new EMTextMessageBody("第二条"), "s7", group));
        assertEquals(2, messages.getAdapter().getCount());
        // Two messages received in a row close in time share one timestamp: only the first row
        // shows it.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.timestamp).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.timestamp).getVisibility());

        // The teacher's avatar, t1 matching teacher_id, opens TeacherCenterActivity2. Any other
        // sender opens CommunityUserCenterActivity.
        row(0).findViewById(R.id.iv_userhead).performClick();
        Intent teacher = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeacherCenterActivity2.class.getName(), teacher.getComponent().getClassName());
        assertEquals("t1", teacher.getStringExtra("user_id"));
        row(1).findViewById(R.id.iv_userhead).performClick();
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityUserCenterActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("s7", member.getStringExtra("user_id"));
    }

    @Test
    public void aHeldVoiceIsSentAndAQuickTapIsNot() {
        // Both permissions are granted so recording can start when the button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        open(room(PREPARE));
        activity.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = activity.findViewById(R.id.btn_press_to_speak);
        View recorder = activity.findViewById(R.id.voice_recorder);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // DOWN at 0 ms and UP at 10 ms make a press too short to record. It shows the
        // short-recording toast and sends nothing, so the conversation stays empty.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(null, EMClient.getInstance().chatManager().getConversation(group).getLastMessage());

        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, recorder.getVisibility());
        TextView seconds = (TextView) recorder.findViewById(R.id.recording_time);
        // Advances the main looper 200 ms per poll until recording_time leaves its starting value,
        // so at least a second has been recorded.
        ApiStub.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !"0\"".contentEquals(seconds.getText());
        });
        // An UP at 2000 ms ends a held press. It sends a voice message at least one second long
        // and hides the recorder.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 5, 5, 0));
        EMMessage voice = EMClient.getInstance().chatManager().getConversation(group).getLastMessage();
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        assertTrue(((EMVoiceMessageBody) voice.getBody()).getLength() >= 1);
        assertEquals(View.GONE, recorder.getVisibility());
    }

    @Test
    public void renewingPaysForThePeriodAndReloadsTheRoom() {
        open(room(PREPARE));
        activity.findViewById(R.id.iv_right_menu).performClick();
        // Menu item 1 opens the renew dialog, where ll_buy_30 picks the period before confirming.
        menuItem(1).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.findViewById(R.id.ll_buy_30).performClick();
        // Restarting the stub here lets the classroom-intro awaited below stand for the reload
        // after paying, not the load from open.
        ApiStub.start();
        ApiStub.reply("classroom-pay", "{\"errcode\":\"0\",\"state\":\"1\"}");
        ApiStub.reply("classroom-intro", room(PREPARE));
        buy.findViewById(R.id.tv_buy_enter).performClick();
        ApiStub.Request pay = ApiStub.awaitRequest("classroom-pay");
        assertEquals("t1", pay.params.get("teacher_id"));
        // pay_type is the value the dialog sends for the chosen period, together with the room's
        // teacher_id.
        assertEquals("2", pay.params.get("pay_type"));
        ApiStub.awaitRequest("classroom-intro");
        // The dialog closes once the payment succeeds and the room has been asked for again.
        assertTrue(!buy.isShowing());
    }

    @Test
    public void theLiveStreamGoesFullscreenAndBackLeavesFullscreenFirst() {
        onWifi();
        open(room("\"play_status\":1,\"live_stream\":\"rtmp://live.example/room\""));
        View zoom = activity.findViewById(R.id.mediacontroller_play_zoom);
        // Zoom switches to landscape. The first back only returns to portrait and keeps the screen
        // open, and the second back finishes it.
        zoom.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedImageIsSentAndOpensLarge() throws Exception {
        open(room(PREPARE));
        activity.findViewById(R.id.btn_more).performClick();
        activity.findViewById(R.id.btn_pick_image).performClick();
        // The image button asks the gallery with ACTION_PICK for a result, which is answered below
        // with a file Uri.
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // A small real file in the cache dir, so the returned Uri points at something that exists.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));

        // Delivering the result sends an IMAGE message at once. After the idle its row can be
        // tapped.
        EMMessage image = EMClient.getInstance().chatManager().getConversation(group).getLastMessage();
        assertEquals(EMMessage.Type.IMAGE, image.getType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        row(0).findViewById(R.id.bubble).performClick();
        Intent large = shadowOf(activity).getNextStartedActivity();
        assertEquals(EaseShowBigImageActivity.class.getName(), large.getComponent().getClassName());
        // Tapping the image bubble opens EaseShowBigImageActivity with the picked file's Uri as
        // the uri extra.
        assertEquals(android.net.Uri.fromFile(photo), large.getParcelableExtra("uri"));
    }
}
