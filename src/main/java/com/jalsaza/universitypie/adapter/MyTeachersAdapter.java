package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.MyTeachersModel.MyTeacherModel;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel.ClassRoom;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.EventLogger;
import com.jalsaza.universitypie.utils.chat.ChatMessageUtils;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 我的老师咨询列表
 */
public class MyTeachersAdapter extends BaseListAdapter<MyTeacherModel> implements View.OnClickListener {

    /**
     * Saturation 0 turns the avatar grey. It is set up once in the constructor and shared by every
     * expired row's filter.
     */
    private final ColorMatrix saturationMatrix = new ColorMatrix();

    private final String userId;

    /**
     * Sorts at construction, so the first layout already has the most recent conversations on top.
     */
    public MyTeachersAdapter(Context context, List<MyTeacherModel> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
        saturationMatrix.setSaturation(0f);
        // The current user's id is read once. It is used to label the user's own last messages
        // with "我" instead of a nickname.
        userId = AppPrefs.getUserInfo().user_id;
        sortTeachersByLastTime();
    }

    @Override
    public void convert(ViewHolder holder, int position, MyTeacherModel item) {
        // Only the first teacher_info entry is shown. Rows without one are skipped before any view
        // is touched.
        if (item == null || AppUtils.isEmpty(item.teacher_info)) return;

        NetImageView2 hiv_avatar = (NetImageView2) holder.getView(R.id.niv_teacher_icon);
        hiv_avatar.setType(NetImageView2.ShapeType.CIRCLE);
        hiv_avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
        hiv_avatar.setImageUrl(item.teacher_info.get(0).avatar);

        TextView tv_group_desc = (TextView) holder.getView(R.id.tv_group_desc);
        TextView tv_group_name = (TextView) holder.getView(R.id.tv_group_name);
        TextView tv_rebuy = (TextView) holder.getView(R.id.tv_rebuy);
        TextView tv_group_nums = (TextView) holder.getView(R.id.tv_group_nums);
        TextView tv_group_time = (TextView) holder.getView(R.id.tv_group_time);

        // A missing classroom or user_active entry throws here. The exception is caught, leaving
        // the rest of the row as the recycled view had it.
        try {
            ClassRoom classRoom = item.teacher_info.get(0).classroom.get(0);
            tv_group_name.setText(classRoom.name);
            // expire_day "-1" marks an expired consultation. The row is greyed, the unread badge
            // and time are hidden, and the rebuy button is shown.
            if ("-1".equals(item.user_active.get(0).expire_day)) {
                tv_group_nums.setVisibility(View.GONE);
                tv_group_time.setVisibility(View.GONE);
                tv_rebuy.setVisibility(View.VISIBLE);
                tv_group_desc.setVisibility(View.INVISIBLE);
                tv_group_name.setTextColor(Color.LTGRAY);
                hiv_avatar.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));//设置灰度的过滤器
                // onClick reads the teacher id from this tag.
                tv_rebuy.setTag(item.teacher_id);
                tv_rebuy.setOnClickListener(this);
                // Messages in an expired group are marked read so they no longer count as unread.
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(classRoom.group_id);
                if (conversation != null) {
                    conversation.markAllMessagesAsRead();
                }
            } else {
                // Every visibility, colour and filter set in the expired branch is reset here,
                // because rows are recycled.
                tv_group_time.setVisibility(View.VISIBLE);
                tv_group_desc.setVisibility(View.VISIBLE);
                tv_rebuy.setVisibility(View.GONE);
                tv_group_name.setTextColor(Color.BLACK);
                hiv_avatar.clearColorFilter();
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(classRoom.group_id);
                if (conversation != null) {
                    EMMessage lastMessage = conversation.getLastMessage();
                    if (lastMessage != null) {
                        showLastMessage(tv_group_desc, lastMessage);
                    }
                    int unreadMsgCount = conversation.getUnreadMsgCount();
                    if (unreadMsgCount > 0) {
                        tv_group_nums.setVisibility(View.VISIBLE);

                        // The badge is capped, so 150 unread messages show as "99+".
                        if (unreadMsgCount > 99) {
                            tv_group_nums.setText("99+");
                        } else {
                            tv_group_nums.setText(unreadMsgCount + "");
                        }
                    } else {
                        tv_group_nums.setVisibility(View.INVISIBLE);
                    }
                    if (lastMessage != null) {
                        String lastMsgTime = CommonUtils.formatTime(new Date(lastMessage.getMsgTime()));
                        tv_group_time.setText(lastMsgTime);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-text messages show a digest, and text messages are run through the emoji builder. Own
     * messages are prefixed "我" and others use the "nickname" attribute. A HyphenateException
     * propagates to convert's catch.
     */
    private void showLastMessage(TextView view, EMMessage lastMessage) throws HyphenateException {
        if (lastMessage.getType() != EMMessage.Type.TXT) {
            if (lastMessage.getFrom().equals(userId)) {
                view.setText("我" + " : " + ChatMessageUtils.getMessageDigest(lastMessage));
            } else {
                view.setText(lastMessage.getStringAttribute("nickname") + " : " + ChatMessageUtils.getMessageDigest(lastMessage));
            }
        } else {
            EMTextMessageBody textBody = (EMTextMessageBody) lastMessage.getBody();
            String txt = textBody.getMessage().trim();
            SpannableString span = EmojiUtils.buildEmojiSpannable(txt);

            if (lastMessage.getFrom().equals(userId)) {
                view.setText(TextUtils.concat("我" + " : ", span), TextView.BufferType.SPANNABLE);
            } else {
                view.setText(TextUtils.concat(lastMessage.getStringAttribute("nickname") + " : ", span), TextView.BufferType.SPANNABLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This tag is set only on expired rows' rebuy button. It opens that teacher's center.
        String teacherId = (String) v.getTag();
        context.startActivity(new Intent(context, TeacherCenterActivity2.class).putExtra("user_id", teacherId));
    }

    /**
     * Re-sorts before every refresh so the order follows the latest message.
     */
    @Override
    public void notifyDataSetChanged() {
        sortTeachersByLastTime();
        super.notifyDataSetChanged();
    }

    /**
     * Sorts in descending order of lastTime. An active row gets the local time of its newest
     * message, or 1 if it has none, which places it below any row with messages. Expired rows keep
     * whatever lastTime they already had.
     */
    private void sortTeachersByLastTime() {
        for (MyTeacherModel model : items) {
            if (AppUtils.isEmpty(model.user_active) || !"-1".equals(model.user_active.get(0).expire_day)) {
                // Rows without a teacher or classroom are left with their previous lastTime.
                if (AppUtils.isEmpty(model.teacher_info) || AppUtils.isEmpty(model.teacher_info.get(0).classroom)) continue;

                ClassRoom classRoom = model.teacher_info.get(0).classroom.get(0);
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(classRoom.group_id);
                if (conversation != null && conversation.getLastMessage() != null) {
                    model.lastTime = conversation.getLastMessage().localTime();
                } else {
                    model.lastTime = 1;
                }
            }
        }

        Collections.sort(items, new Comparator<MyTeacherModel>() {
            @Override
            public int compare(MyTeacherModel o1, MyTeacherModel o2) {
                return compareByLastTime(o1, o2);
            }

            public int compareByLastTime(MyTeacherModel o1, MyTeacherModel o2) {
                // The larger lastTime comes first, so the newest conversation is on top.
                return o2.lastTime > o1.lastTime ? 1 : (o2.lastTime < o1.lastTime ? -1 : 0);
            }
        });

        for (MyTeacherModel model : items) {
            EventLogger.logEvent("time sort", "" + model.lastTime);
        }
    }
}
