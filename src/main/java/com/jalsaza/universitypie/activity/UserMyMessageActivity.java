/*
 * Message center with five rows, each with an unread dot and a target screen, kept in three
 * index-aligned arrays where index plus one is the message type. onResume refreshes the dots from
 * AppDatabaseHelper. A row click resets that type's stored entry, posts an onNewNotificationEvent,
 * and opens the matching screen. When started from a push, leaving goes through MainActivity.
 */
package com.jalsaza.universitypie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseLoadActivity;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.model.EventBusModel.onNewNotificationEvent;
import com.jalsaza.universitypie.utils.AppPrefs;

import de.greenrobot.event.EventBus;

/**
 * 我的消息：回复、赞、谁看过我、系统通知、粉丝，未读的显示红点
 */
public class UserMyMessageActivity extends BaseLoadActivity implements View.OnClickListener {

    // 下标+1 即消息类型（与 UserMessageList 的 notifyType 一致）
    private static final int[] ROW_IDS = {R.id.llMessageReply, R.id.llMessageGood, R.id.llMessageSeeme,
            R.id.llMessageSystem, R.id.llMessageFans};
    /**
     * Parallel to ROW_IDS and TARGETS: the same index picks the row, its unread dot and the screen
     * it opens.
     */
    private static final int[] DOT_IDS = {R.id.vReplyDot, R.id.vGoodDot, R.id.vSeemeDot,
            R.id.vSystemDot, R.id.vFansDot};
    private static final Class[] TARGETS = {UserReplyActivity.class, UserGoodActivity.class, UserSeeMeActivity.class,
            UserNotificationActivity.class, UserFansActivity.class};

    /**
     * Read from the isPush extra; false when the extra is absent.
     */
    private boolean isPush;

    @Override
    protected void initData() {
        setImmersive(true);
        isPush = getIntent().getBooleanExtra("isPush", false);
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_mymessage;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的消息");
        actionBars.setLeftBack(this);
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String userId = AppPrefs.getUserInfo().user_id;
        // Recomputed on every resume, so a dot cleared while visiting a child screen is gone on
        // return. Dot i reads type i+1, and only a stored value of 1 shows it.
        for (int i = 0; i < DOT_IDS.length; i++) {
            boolean unread = AppDatabaseHelper.getInstance().getHasNotify(userId, i + 1) == 1;
            findViewById(DOT_IDS[i]).setVisibility(unread ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A row click saves an entry for its type with 0 and empty text, then posts
        // onNewNotificationEvent with isReceive false and that type. After that it opens the
        // matching screen. A view that is not a row, such as the back button, falls through to
        // onBackPressed.
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                AppDatabaseHelper.getInstance().saveUserMessageList(AppPrefs.getUserInfo().user_id, i + 1, 0, "", false);
                onNewNotificationEvent event = new onNewNotificationEvent();
                event.isReceive = false;
                event.type = i + 1;
                EventBus.getDefault().post(event);
                startActivity(new Intent(this, TARGETS[i]));
                return;
            }
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When opened from a push, MainActivity is started before the normal back handling, so
        // leaving this screen lands on the main screen.
        if (isPush) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
