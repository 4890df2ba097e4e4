/*
 * Shows the replies of a community post for a BaoZhaoDetailActivity or CommunityVoteDetailActivity
 * host. getView reuses a view holder and bindView fills it from one reply model. The adapter is
 * also the click listener for avatars, nicknames, like, reply, delete and badge views: onClick
 * switches on the view id and reads the user or reply back from the view's tag. setPostContext has
 * to be called before rows are bound or clicked, because the delete-icon check, likes, deletes and
 * the reply input use the poster id, post id, animation layout and input view it stores. Reply
 * clicks record a target that the host reads back through getReplyFloor.
 */
package com.jalsaza.universitypie.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.model.MyInterface.StringResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.CommunityPostDetaiReplylModel;
import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.ContentLongClickListener;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.CommunityPicture;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.PeriscopeLayout;
import com.jalsaza.universitypie.widget.PostDetailInputView;
import com.jalsaza.universitypie.widget.ViewCoummunityMoreComentItem;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class ReplyListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<CommunityPostDetaiReplylModel> replies;
    /**
     * Computed once from the screen width minus an 88 dp margin. On a 1080 px wide screen where 88
     * dp is 264 px, pictures are laid out in 816 px.
     */
    private final int imageWidth;

    /**
     * 当前用户。
     */

    private final UserInfoModelNew currentUser;

    // 帖子楼主的ID
    private String postUserId;

    // 帖子ID
    private String postId;

    // 点赞动画效果
    private PeriscopeLayout periscopeLayout;

    // 弹出输入框
    private PostDetailInputView inputView;


    // 当前回复的评论ID
    private String replyFloor = "0";
    /**
     * Only setReplyTarget assigns this field. A reply click passes the current value back
     * unchanged, so it only changes when the host calls setReplyTarget itself. It is also handed
     * to the nested replies view on each bind.
     */
    private String replyToId;


    /**
     * The two constructors differ only in host type. The delete branch of onClick casts the
     * activity to one of these two types to get its loading dialog.
     */
    public ReplyListAdapter(BaoZhaoDetailActivity activity,
                            List<CommunityPostDetaiReplylModel> replies) {
        this.activity = activity;
        this.replies = replies;
        // The user is read once here, so a later change of login is not seen by delete checks,
        // likes or delete requests made through this adapter.
        this.currentUser = AppPrefs.getUserInfo();
        imageWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(88.0F);
    }

    public ReplyListAdapter(CommunityVoteDetailActivity activity,
                            List<CommunityPostDetaiReplylModel> replies) {
        this.activity = activity;
        this.replies = replies;
        this.currentUser = AppPrefs.getUserInfo();
        imageWidth = AppUtils.getScreenWidth() - AppUtils.dpToPx(88.0F);
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the reply; callers must go through their own list to
        // reach the model.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder vh = null;
        // Holder pattern: the view lookups happen only for a new view, and later binds reuse the
        // holder stored in the tag.
        if (convertView == null) {
            vh = new ReplyViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.adapter_reply_vote, null);
            vh.avatar = (NetImageView2) convertView
                    .findViewById(R.id.niv_reply_header);
            // The avatar's default image and circle shape are set once per inflated view and
            // survive recycling, so bindView does not reset them.
            vh.avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
            vh.avatar.setType(NetImageView2.ShapeType.CIRCLE);
            vh.levelIcon = (ImageView) convertView.findViewById(R.id.iv_user_level);
            vh.nickname = (TextView) convertView
                    .findViewById(R.id.tv_reply_nickname);
            vh.timeText = (TextView) convertView
                    .findViewById(R.id.tv_reply_time);
            vh.tagText = (TextView) convertView
                    .findViewById(R.id.tv_reply_tag01);
            vh.contentText = (TextView) convertView
                    .findViewById(R.id.tv_reply_content);
            vh.floorText = (TextView) convertView
                    .findViewById(R.id.tv_reply_floor);
            vh.replyButton = (TextView) convertView
                    .findViewById(R.id.tv_click_reply);
            vh.zanButton = (TextView) convertView
                    .findViewById(R.id.tv_click_zan);
            vh.picsView = (CommunityPicture) convertView.findViewById(R.id.cp_pics);
            vh.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_post_delete);
            vh.genderIcon = (ImageView) convertView.findViewById(R.id.iv_gender);
            vh.userTagText = (TextView) convertView
                    .findViewById(R.id.tv_reply_user_tag);
            vh.moreRepliesView = (ViewCoummunityMoreComentItem) convertView.findViewById(R.id.v_reply_more);
            vh.replyDivider = convertView.findViewById(R.id.v_replymore_line);
            convertView.setTag(vh);
        } else {
            vh = (ReplyViewHolder) convertView.getTag();
        }

        // Binding is skipped for a null entry.
        CommunityPostDetaiReplylModel reply = replies.get(position);
        if (reply != null) {
            bindView(reply, vh);
        }
        return convertView;

    }

    private void bindView(CommunityPostDetaiReplylModel reply, ReplyViewHolder vh) {

        // The emoji markup in the content is turned into a Spannable before it is shown.
        final Spannable src = EmojiUtils.buildEmojiText(reply.content, false);
        vh.contentText.setText(src);
        // The floor number gets a suffix; floor_num 3 shows "3楼".
        vh.floorText.setText(reply.floor_num + "楼");
        vh.timeText.setText(reply.reply_time);
        // With no user list, only the name and avatar are reset to a placeholder. The delete icon,
        // likes, pictures and click targets keep whatever the recycled view last held.
        if (AppUtils.isEmpty(reply.user)) {
            vh.avatar.setImageUrl(null);
            vh.nickname.setText("未知");
        } else {
            // Only the first user in the reply's user list is shown.
            UserInfoModelNew user = reply.user.get(0);
            if (user != null) {

                // The delete icon shows when the current user wrote the reply or owns the post. If
                // setPostContext was never called, postUserId is null, the second test is false
                // and only authors see it.
                if (user.user_id.equals(currentUser.user_id)
                        || currentUser.user_id.equals(postUserId)) {
                    vh.deleteIcon.setVisibility(View.VISIBLE);
                    vh.deleteIcon.setTag(reply);
                    vh.deleteIcon.setOnClickListener(this);
                } else {
                    // INVISIBLE, not GONE, so the row layout keeps the icon's space.
                    vh.deleteIcon.setVisibility(View.INVISIBLE);
                }
                CommonUtils.applyUserRoleIcon(vh.levelIcon, vh.nickname,user);
                // Only gender "1" picks the man icon; any other value, null included, shows the
                // woman icon.
                if ("1".equals(user.gender)) {
                    vh.genderIcon.setImageResource(R.drawable.ic_feed_man);
                } else {
                    vh.genderIcon.setImageResource(R.drawable.ic_feed_woman);
                }
                vh.avatar.setImageUrl(user.avatar);
                vh.nickname.setText(user.nickname);
                vh.tagText.setText(user.prov_name);

                CommonUtils.applyRoleBadge(vh. userTagText,user,this);

                // An empty or "0" count shows the word "赞"; any other value is passed through
                // formatCountString.
                if (!TextUtils.isEmpty(reply.good_num) && !"0".equals(reply.good_num)) {
                    vh.zanButton.setText(CommonUtils.formatCountString(reply.good_num));
                } else {
                    vh.zanButton.setText("赞");
                }

                // Pictures are laid out within imageWidth; without images the view is GONE so it
                // takes no space.
                if (!AppUtils.isEmpty(reply.img)) {
                    vh.picsView.setVisibility(View.VISIBLE);
                    vh.picsView.setPictures(reply.img, imageWidth);
                } else {
                    vh.picsView.setVisibility(View.GONE);
                }

                // Nested replies and their divider are shown or hidden together; the reply's
                // to_user_id and replyToId go to the nested view with them.
                if (!AppUtils.isEmpty(reply.reply)) {
                    vh.moreRepliesView.setVisibility(View.VISIBLE);
                    vh.replyDivider.setVisibility(View.VISIBLE);
                    vh.moreRepliesView.setReplies(reply.reply, reply.to_user_id, replyToId);
                } else {
                    vh.moreRepliesView.setVisibility(View.GONE);
                    vh.replyDivider.setVisibility(View.GONE);
                }

                // The avatar and nickname carry the user under the key tag_first, while like,
                // reply and delete carry the reply as the plain tag; onClick reads each the same
                // way.
                vh.avatar.setTag(R.id.tag_first, user);
                vh.avatar.setOnClickListener(this);
                vh.nickname.setTag(R.id.tag_first, user);
                vh.nickname.setOnClickListener(this);
                vh.zanButton.setTag(reply);
                vh.zanButton.setOnClickListener(this);
                vh.replyButton.setTag(reply);
                vh.replyButton.setOnClickListener(this);

                // A reply whose to_user_id equals its own user_id gets the "self" colour; any
                // other reply gets the "other" colour.
                if (reply.to_user_id.equals(reply.user_id)){
                    vh. contentText.setTextColor(CommonUtils.getColor2(R.color.community_post_reply_self_color));
                }else{
                    vh. contentText.setTextColor(CommonUtils.getColor2(R.color.community_post_reply_other_color));
                }

                // A new long-click handler is built on every bind, tied to the host activity.
                vh.contentText.setOnLongClickListener(new ContentLongClickListener(activity));
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Dispatches on the id of the clicked view, matching the listeners and tags set in
        // bindView.
        switch (v.getId()) {
            case R.id.tv_reply_user_tag:
                // The browser page opens only when the badge text is exactly "SVIP" or "VIP";
                // other badge texts do nothing.
                if ("SVIP".equals(((TextView) v).getText()) || "VIP".equals(((TextView) v).getText())) {
                    activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", "http://api.app.example/vip-detail"));
                }
                break;
            case R.id.niv_reply_header:
            case R.id.tv_reply_nickname:
                UserInfoModelNew userInfo = (UserInfoModelNew) v.getTag(R.id.tag_first);
                if (userInfo != null) {
                    // Role "2" opens the teacher center. Every other role logs the "homepage"
                    // event and opens the community user center with the id and avatar.
                    if ("2".equals(userInfo.role)) {
                        activity.startActivity(new Intent(activity, TeacherCenterActivity2.class).putExtra("user_id", userInfo.user_id));
                    } else {
                        MobclickAgent.onEvent(activity.getApplicationContext(), "homepage");
                        Intent centerIntent = new Intent(activity, CommunityUserCenterActivity.class);
                        centerIntent.putExtra("user_id", userInfo.user_id);
                        centerIntent.putExtra("user_pic", userInfo.avatar);
                        activity.startActivity(centerIntent);
                    }
                }
                break;
            case R.id.tv_click_reply:
                // The hint is built from the first user's nickname, or the placeholder "未知" if
                // there is none. The clicked reply's id then becomes replyFloor, while replyToId
                // is passed back as it was.
                CommunityPostDetaiReplylModel reply = (CommunityPostDetaiReplylModel) v.getTag();
                if (!AppUtils.isEmpty(reply.user)) {
                    showReplyInput(reply.user.get(0).nickname, false);
                } else {
                    showReplyInput("未知", false);
                }
                setReplyTarget(reply.id, replyToId);

                break;
            case R.id.tv_click_zan:
                MobclickAgent.onEvent(activity.getApplicationContext(), "upvote_thread");
                CommunityPostDetaiReplylModel replyInfo = (CommunityPostDetaiReplylModel) v.getTag();
                try {
                    // The animation starts at the button's window position, moved up by the status
                    // bar height. Any failure here is caught, so the like request below is still
                    // sent.
                    int[] loc = new int[2];
                    v.getLocationInWindow(loc);
                    loc[1] -= AppUtils.getStatusBarHeight();
                    AppUtils.showPeriscopeAnimation(periscopeLayout, loc,
                            AppUtils.dpToPx(50.0F));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a reply to the network call whose text contains "成功" bumps the count.
                // Button text "12" becomes "13". Text that is not a plain integer, such as "赞" on
                // a reply with no likes, fails to parse and becomes "1".
                AppUtils.likeTarget(postId, replyInfo.id, currentUser, new StringResulCallback() {

                    @Override
                    public void onStringResul(String result, boolean netWorkState) {
                        if (netWorkState) {
                            if (!TextUtils.isEmpty(result)) {
                                if (result.contains("成功")) {
                                    try {
                                        int count = Integer.parseInt(((TextView) v)
                                                .getText().toString()) + 1;
                                        ((TextView) v).setText(count + "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ((TextView) v).setText("1");
                                    }
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.iv_post_delete:
                final CommunityPostDetaiReplylModel rep = (CommunityPostDetaiReplylModel) v.getTag();
                // Users without VIP info get a dialog and the break leaves the switch, so no
                // delete request is sent; only VIP users reach deleteReply.
                if (!AppUtils.hasVipInfo()) {
                    LoadingDialog mLoadingDialog;
                    // The constructors accept only these two host types, so the else branch always
                    // holds a BaoZhaoDetailActivity.
                    if (activity instanceof CommunityVoteDetailActivity) {
                        mLoadingDialog = ((CommunityVoteDetailActivity) activity).getLoadingDialog();
                    } else {
                        mLoadingDialog = ((BaoZhaoDetailActivity) activity).getLoadingDialog();
                    }
                    mLoadingDialog.setDialogType(0);
                    mLoadingDialog.setTitleText("提示");
                    mLoadingDialog.setMessage("这是会员专享特权，只有会员才能删除评论哦").setConfirmText("开通会员").setConfirmListener(new LoadingDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(LoadingDialog dialog, int state) {
                            dialog.dismiss();
                            // Confirming closes the dialog and opens the VIP purchase page in the
                            // browser activity, with showRight set to false.
                            activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", UrlConstants.vipBuyUrl).putExtra("showRight", false));
                        }
                    }).setCancelText("知道啦").show();
                    break;
                }
                deleteReply(postId, rep.id);
                break;
        }
    }

    /**
     * 删除评论
     */

    private void deleteReply(String postId, final String replyId) {
        // Sends the delete request; on a state of "1" the reply whose id is `replyId` is removed
        // from the list and the rows are redrawn. Any other response, or an unparsable one, shows a
        // failure toast.
        String url = UrlConstants.replyDeleteUrl;
        // The request carries the post id, the reply id, the current user's id and a token derived
        // from that id.
        Map<String, String> delParams = new ArrayMap<String, String>();
        delParams.put("post_id", postId);
        delParams.put("reply_id", replyId);
        delParams.put("uid", currentUser.user_id);
        delParams.put("gkptoken", AppUtils.getUserToken(currentUser.user_id));
        RequestManager.getInstance().post(url, delParams, new ResponseCallback2() {
            @Override
            public void onSuccess(String response) {
                InterfaceResponseBase mTopicDelete = RequestManager.getInstance().fromJson(response,
                        InterfaceResponseBase.class);
                // The loop stops at the first reply with a matching id, and the rows are redrawn
                // even if no entry matched.
                if (mTopicDelete != null && "1".equals(mTopicDelete.state) && replies != null) {
                    for (int i = 0; i < replies.size(); i++) {
                        CommunityPostDetaiReplylModel item = replies.get(i);
                        if (item != null && TextUtils.equals(replyId, item.id)) {
                            replies.remove(i);
                            break;
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    CommonUtils.showShortToast("删除失败");
                }
            }
        }).setTag(this);

    }

    // 设置回复目标
    public void setReplyTarget(String id, String toUserId) {
        // replyFloor starts as "0" and keeps the last id set here; the host reads it through
        // getReplyFloor.
        replyFloor = id;
        this.replyToId = toUserId;
    }

    public String getReplyFloor() {
        return replyFloor;
    }

    // 设置帖子信息及相关控件
    public void setPostContext(String postUserId, String postId, PeriscopeLayout periscopeLayout,
                               PostDetailInputView inputView) {
        // bindView reads postUserId and onClick reads the other three, so call this before the
        // list is shown.
        this.postUserId = postUserId;
        this.postId = postId;
        this.periscopeLayout = periscopeLayout;
        this.inputView = inputView;
    }

    /**
     * isMasterReply true gives a generic "请输入" hint. Otherwise the hint is "回复" plus the shortened
     * nickname, and the input is marked as not a master reply. Calls here always pass false.
     */
    private void showReplyInput(String nickname, boolean isMasterReply) {
        inputView.showInput();
        if (isMasterReply) {
            inputView.setHintText("请输入");
            inputView.setReplyObject(true);
        } else {
            inputView.setReplyObject(false);
            inputView.setHintText("回复"
                    + CommonUtils.ellipsize(nickname));
        }
    }

    /**
     * Filled once per inflated view in getView and stored as that view's tag.
     */
    class ReplyViewHolder {
        NetImageView2 avatar;
        public ImageView levelIcon;
        TextView timeText;
        TextView nickname;
        TextView tagText;
        TextView contentText;
        TextView floorText;
        TextView replyButton;
        TextView zanButton;
        TextView userTagText;
        CommunityPicture picsView;
        ImageView deleteIcon;
        ImageView genderIcon;
        View replyDivider;
        ViewCoummunityMoreComentItem moreRepliesView;
    }

}
