/*
 * Fills one question item from a reply model: the asking user's header, the content with emoji,
 * the time, a marker for attached images, and up to three nested teacher reply rows. Reply rows
 * come from, and go back to, a list of views that the caller supplies, so item views can share
 * them. setData first empties this item's reply container into that list, then bindReplies takes
 * rows from the front of the list and creates new ones only when it runs dry. Both constructors
 * inflate the layout and bind the views before setData can use them. Clicking the item opens the
 * reply detail screen for the model's post id and reply id.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.ReplyDetailActivity;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;

import java.util.List;

public class ViewHandleQuestionLiveItem extends LinearLayout {
    /**
     * Holds the nested reply rows; setData casts every child here to TeacherReplyItem when it
     * hands the rows back to the pool.
     */
    private LinearLayout teacherAnswerList;
    private NetImageView2 headImage;
    private TextView nickName;
    private TextView areaSubject;
    private TextView content;
    private TextView questionTime;
    private CommunityPicture picture;
    private Context context;
    private ImageView genderIcon;
    private View imageMore;
    private TextView replyNum;
    private View answerLine;
    private View teacherAnswerLayout;
    private View vipIcon;


    public ViewHandleQuestionLiveItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ViewHandleQuestionLiveItem(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        this.context = context;
        // Inflating with this as the root makes the layout's views children of this LinearLayout,
        // and bindViews can only find them after this call.
        LayoutInflater.from(context).inflate(R.layout.view_handlequestion_liveitem, this);
        bindViews();
    }

    private void bindViews() {

        teacherAnswerList = (LinearLayout) findViewById(R.id.llTeacherAnswerList);

        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        headImage = (NetImageView2) findViewById(R.id.ivHeadView);
        nickName = (TextView) findViewById(R.id.tvNickName);
        areaSubject = (TextView) findViewById(R.id.tvAreaSubject);
        content = (TextView) findViewById(R.id.tvCommunitContent);
        questionTime = (TextView) findViewById(R.id.tvQuestionTime);
        picture = (CommunityPicture) findViewById(R.id.mCommunityPicture);
        imageMore = findViewById(R.id.tv_image_more);
        replyNum = (TextView) findViewById(R.id.tv_reply_num);
        answerLine = findViewById(R.id.line_teacher_answer);
        teacherAnswerLayout = findViewById(R.id.layout_teacher_answer);
        headImage.setType(NetImageView2.ShapeType.CIRCLE);
        vipIcon = findViewById(R.id.iv_vip);
    }


    /**
     * A null model changes nothing, so the view keeps its old content and click listener. childs
     * must be non-null whenever the reply container already holds rows, because those rows are
     * added to it.
     */
    public void setData(final CommunityPostDetaiReplylModel model, List<View> childs) {
        if (model != null) {
            // Only the first user is shown. With no user, the avatar is cleared and the VIP mark
            // hidden, but the nickname, subject and gender icon keep whatever they last showed.
            if (!AppUtils.isEmpty(model.user)) {
                UserInfoModelNew user = model.user.get(0);
                headImage.setImageUrl(user.avatar);

                if (user.isTeacher()) {
                    vipIcon.setVisibility(VISIBLE);
                    areaSubject.setText(user.teach_subject);
                } else {
                    vipIcon.setVisibility(GONE);
                    StringBuilder areaSubjectText = new StringBuilder();
                    // Non-teacher subject line: the province name, or a fixed default when the
                    // name is empty, then three spaces, then a fixed text for subtype "1" or a
                    // string resource otherwise. For example, an empty province with subtype "2"
                    // gives the default province, three spaces and the resource text.
                    areaSubjectText.append(TextUtils.isEmpty(user.prov_name) ? "北京" : user.prov_name)
                            .append("   ");
                    if ("1".equals(user.subtype)) {
                        areaSubjectText.append("文科");
                    } else {
                        areaSubjectText.append(CommonUtils.getString2(R.string.community_default_subject));
                    }
                    areaSubject.setText(areaSubjectText.toString());
                }
                if (TextUtils.isEmpty(user.nickname)) {
                    nickName.setText(getResources().getString(R.string.community_default_name));
                } else {
                    nickName.setText(user.nickname);
                }
                // Only gender "1" selects the men icon; any other value, null included, selects
                // the women icon.
                if ("1".equals(user.gender)) {
                    genderIcon.setImageResource(R.drawable.icon_men);
                }else {
                    genderIcon.setImageResource(R.drawable.icon_women);
                }

            }else {
                headImage.setImageUrl(null);
                vipIcon.setVisibility(GONE);
            }
            Spannable spannable = EmojiUtils.buildEmojiText(model.content, false);
            content.setText(spannable);
            questionTime.setText(CommonUtils.formatDateTime(model.reply_time));
            // A null image list counts as no images, so the marker is hidden.
            if (null != model.img && model.img.size() > 0 ) {
                imageMore.setVisibility(View.VISIBLE);
            }else {
                imageMore.setVisibility(View.GONE);
            }

            List<CommunityPostDetaiReplylModel> reply = model.reply;


            // Recycle the existing reply items into the shared pool
            if (teacherAnswerList != null) {
                if (teacherAnswerList.getChildCount() > 0) {
                    // Always takes index 0, because each removal shifts the remaining rows down.
                    // resetPlayState runs before the row enters the pool. This clearing also runs
                    // when the new model has no replies, so no old rows stay on screen.
                    while (teacherAnswerList.getChildCount() > 0) {
                        TeacherReplyItem child = (TeacherReplyItem) teacherAnswerList.getChildAt(0);
                        child.resetPlayState();
                        teacherAnswerList.removeView(child);
                        childs.add(child);
                    }
                }
            }

            if (!AppUtils.isEmpty(reply)) {
                teacherAnswerLayout.setVisibility(VISIBLE);
                // Falls back to a listen price of "0" when the model has no post.
                bindReplies(reply, childs, model.post != null ? model.post.listen_price : "0", model.listen_acl);
            } else {
                teacherAnswerLayout.setVisibility(GONE);
            }


            // Each bind sets a new listener, which replaces the one from the previous model.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplyDetailActivity.start(getContext(), model.post_id, model.id);
                }
            });

        }
    }


    /**
     * Shows at most the first three replies. Rows are taken from the front of the pool, and an
     * empty pool or a null entry leads to a new TeacherReplyItem. The listen status is set before
     * bind for each row.
     */
    private void bindReplies(List<CommunityPostDetaiReplylModel> replies, List<View> childs, String listen_price, int listen_acl) {
        if (teacherAnswerList != null) {
            for (int i = 0; i < replies.size() && i < 3; i++) {
                View child = null;
                TeacherReplyItem childItem = null;
                if (childs != null && childs.size() > 0) {
                    // Removing the row from the pool keeps it from being attached to two
                    // containers at once.
                    child = childs.remove(0);
                    if (child != null) {
                        childItem = (TeacherReplyItem) child;
                    } else {
                        childItem = null;
                    }
                }
                if (childItem == null) {
                    childItem = new TeacherReplyItem(getContext());
                }
                childItem.setListenStatus(listen_acl);
                childItem.bind(false, replies.get(i), listen_price);

                teacherAnswerList.addView(childItem);
            }

            // With more than three replies, the divider and a link label carrying the full count
            // appear; for example, five replies show three rows and a label containing 5.
            if (replies.size() > 3) {
                answerLine.setVisibility(VISIBLE);
                replyNum.setVisibility(VISIBLE);
                replyNum.setText("查看" + replies.size() + "条回答>");
            } else {
                replyNum.setVisibility(GONE);
                answerLine.setVisibility(GONE);

            }
        }
    }


}
