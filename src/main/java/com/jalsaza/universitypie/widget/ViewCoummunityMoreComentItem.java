/*
 * Renders a list of replies as stacked rows inside a container, each row showing a shortened,
 * coloured author name and emoji-rendered content. setReplies clears the container and inflates
 * one row per reply through addReplyItem. The reply whose id matches selectedReplyCommentId gets a
 * highlighted background, and replies by the given user_id get their own text colour. Tapping a
 * name opens that author's user centre, and a long tap on the content goes to
 * ContentLongClickListener.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.UserCenterClickListener;

import java.util.List;

public class ViewCoummunityMoreComentItem extends LinearLayout {
    private LinearLayout replyContainer;
    private TextView moreReplyNumText;
    private Context context;


    public ViewCoummunityMoreComentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCoummunityMoreComentItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_community_morecoment_item, this);
        findViews();
    }

    private void findViews() {
        replyContainer = (LinearLayout) findViewById(R.id.llReplyContent);
        moreReplyNumText = (TextView) findViewById(R.id.tvMoreReplyNum);
    }


    /**
     * A null list leaves any existing rows in place. Every row is built with position 0, so each
     * shows the first user of its reply. The "more N replies" label gets the reply count but is
     * kept hidden.
     */
    public void setReplies(List<CommunityPostDetaiReplylModel> replies, String user_id,String selectedReplyCommentId) {
        if (replies != null && replyContainer != null) {
            replyContainer.removeAllViews();
            int replysize = replies.size();
            for (int i = 0; i < replysize; i++) {
                addReplyItem(replies.get(i), 0, user_id,selectedReplyCommentId);
            }
            moreReplyNumText.setVisibility(GONE);
            moreReplyNumText.setText("更多" + replysize + "条回复……");
        }
    }

    private void addReplyItem(final CommunityPostDetaiReplylModel reply, int position, String user_id,String selectedReplyCommentId) {
        // With a null parent, the layout's root layout attributes are not applied, and addView
        // later gives the row replyContainer's default parameters.
        View replyView = LayoutInflater.from(context).inflate(R.layout.view_community_more_item, null);
        TextView name = (TextView) replyView.findViewById(R.id.name);
        TextView content = (TextView) replyView.findViewById(R.id.content);
        LinearLayout llReplyReplyContent = (LinearLayout) replyView.findViewById(R.id.llReplyReplyContent);
        // An empty or null selection highlights nothing. equals is called on the selected id, so
        // reply.id may be null here.
        if (TextUtils.isEmpty(selectedReplyCommentId)){
            llReplyReplyContent.setBackgroundResource(R.color.medal_rank_trslante_bg);
        }else {
            if (selectedReplyCommentId.equals(reply.id)){
                llReplyReplyContent.setBackgroundResource(R.drawable.rounded_rectangle_detail_selected_yellow);
            }else {
                llReplyReplyContent.setBackgroundResource(R.color.medal_rank_trslante_bg);
            }
        }

        if (!AppUtils.isEmpty(reply.user)) {
            // Only the user at index position is shown.
            UserInfoModelNew user = reply.user.get(position);
            // Names longer than five characters are cut, so "abcdefg" becomes "abcde...:" while
            // "abc" becomes "abc:".
            if (user.nickname.length() > 5) {
                name.setText(user.nickname.substring(0, 5) + "...:");
            } else {
                name.setText(user.nickname + ":");
            }
            // Checks the first VIP entry: level "100" gets the svip colour, and any other level
            // gets the vip colour.
            if (!AppUtils.isEmpty(user.vip_info)) {
                if ("100".equals(user.vip_info.get(0).vip_level)) {
                    name.setTextColor(CommonUtils.getColor2(R.color.text_svip));
                } else {
                    name.setTextColor(CommonUtils.getColor2(R.color.text_vip));
                }
            } else {
                name.setTextColor(CommonUtils.getColor2(R.color.community_username_color));
            }
            name.setOnClickListener(new UserCenterClickListener(context,user.user_id,user.avatar,user.role));
            // user_id must be non-null here, since equals is called on it.
            if (user_id.equals(user.user_id)) {
                content.setTextColor(getResources().getColor(R.color.community_post_reply_self_color));
            } else {
                content.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
            }
        } else {
            // With no author, the name view keeps whatever text the layout gave it.
            content.setTextColor(getResources().getColor(R.color.community_post_reply_other_color));
        }
        content.setText(EmojiUtils.buildEmojiText(reply.content, false));
        content.setOnLongClickListener(new ContentLongClickListener(context));
        replyContainer.addView(replyView);
    }
}
