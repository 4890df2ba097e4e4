/*
 * Binds a list of followed items into list rows and handles taps on them; the type string "1", "2"
 * or "3" decides whether an item is read as a user, a topic or a teacher. getView fills each
 * recycled row from the first entries of the item's user, subject and post lists, and stores the
 * item in view tags. onClick reads those tags back and either opens a detail screen or starts a
 * follow request. On success, followUser updates AttentionCache, the stored follow count and the
 * item's is_focus, posts an onAttentionStateEvent on EventBus and refreshes the list.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.activity.CommunityUserCenterActivity;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.EventBusModel.onAttentionStateEvent;
import com.jalsaza.universitypie.model.interfaceModel.FocusCenterModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.ResponseCallback2;
import com.jalsaza.universitypie.widget.NetImageView2;
import com.jalsaza.universitypie.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AttentionAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Held by reference, not copied. Positions sent in intents and events come from indexOf on
     * this list, which gives -1 for an item no longer in it.
     */
    private List<FocusCenterModel> models;
    private Context context;
    /**
     * Created on the first tap by a user who is not logged in, then reused for later taps.
     */
    private LoadingDialog loadingDialog;

    public AttentionAdapter(Context context, List<FocusCenterModel> models) {
        this.models = models;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list rather than an exception.
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the model; code that needs the item must index models
        // directly.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated; a recycled row brings its
        // ViewHolder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_attention_item, null);
            holder.avatarView = (NetImageView2) convertView.findViewById(R.id.ivAttentionPic);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvAttentionTitle);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvAttentionTime);
            holder.descView = (TextView) convertView.findViewById(R.id.tvAttentionDesc);
            holder.followButton = (TextView) convertView.findViewById(R.id.tvAttention);
            holder.divider = convertView.findViewById(R.id.v_attention_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row may be recycled from an item in another state, so each visibility below is set
        // in both directions.
        FocusCenterModel model = models.get(position);
        if (model != null) {
            // These stay empty for an unknown type or for empty info lists, so the row shows blank
            // text instead of text left over from a recycled row.
            String nickName = "";
            String avatar = "";
            String descTime = "";
            String descText = "";
            if ("1".equals(model.type)) {//1 :用户
                holder.avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
                if (!AppUtils.isEmpty(model.user_info)) {
                    nickName = model.user_info.get(0).nickname;
                    avatar = model.user_info.get(0).avatar;
                }
                if (!AppUtils.isEmpty(model.post_info)) {
                    descTime = model.post_info.get(0).create_time;
                    descText = model.post_info.get(0).content;
                } else {
                    descTime = "";
                }

            } else if ("2".equals(model.type)) {//2 :话题信息
                holder.avatarView.setDefaultImageResId(R.drawable.empty_photo);
                if (!AppUtils.isEmpty(model.subject_info)) {
                    // A topic titled Math shows as #Math#. The topic image path gets the CDN base
                    // prefix, while user and teacher avatars are used as given.
                    nickName = "#" + model.subject_info.get(0).title + "#";
                    avatar = UrlConstants.cdnBaseUrl + model.subject_info.get(0).img;
                }
                if (!AppUtils.isEmpty(model.post_info)) {
                    descTime = model.post_info.get(0).create_time;
                    descText = model.post_info.get(0).content;
                } else {
                    descTime = "";
                }

            } else if ("3".equals(model.type)) {//3：老师信息
                holder.avatarView.setDefaultImageResId(R.drawable.topic_default_header_icon);
                List<UserInfoModelNew> teacher = model.user_info;
                if (!AppUtils.isEmpty(model.user_info)) {
                    nickName = teacher.get(0).nickname;
                    avatar = teacher.get(0).avatar;
                }
                if (!AppUtils.isEmpty(model.post_info)) {
                    descTime = model.post_info.get(0).create_time;
                    descText = model.post_info.get(0).content;
                } else {
                    descTime = "";
                }
            }
            //根据缓存判断是否显示
            if (!AppUtils.isEmpty(model.post_info)) {
                // The divider shows only when there is a first post and AttentionCache reports it
                // as new for this item's type; otherwise it is hidden.
                if (AttentionCache.getInstance().isNewPost(model.type, model.post_info.get(0))) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            } else {
                holder.divider.setVisibility(View.GONE);
            }

            // When the item is already followed, the button is hidden but keeps any tags and
            // listener from an earlier bind.
            if ("1".equals(model.is_focus)) {//1 :已关注，不显示关注按钮
                holder.followButton.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.VISIBLE);
            } else {//0 :未关注,显示关注按钮
                holder.followButton.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);
                // The single shared listener cannot tell rows apart, so the follow button carries
                // its item and the row's time view in tags.
                holder.followButton.setTag(R.id.attention_obj, model);
                // Below API 14 the time view is stored wrapped in a WeakReference, so this tag
                // holds either a View or a WeakReference depending on the platform.
                if (Build.VERSION.SDK_INT < 14)//判断手机SDK是否低于4.0
                    holder.followButton.setTag(R.id.attention_view, new WeakReference<View>(holder.timeView));
                else
                    holder.followButton.setTag(R.id.attention_view, holder.timeView);
                holder.followButton.setOnClickListener(this);
            }

            holder.titleView.setText(nickName);
            holder.timeView.setText(AppUtils.parseTimeText(descTime));
            holder.descView.setText(EmojiUtils.buildEmojiText(descText, true));
            holder.avatarView.setType(NetImageView2.ShapeType.ROUND);
            holder.avatarView.setImageUrl(avatar);
            holder.avatarView.setTag(R.id.tag_first, model);
            // The adapter is the click listener for both the avatar and the follow button, and
            // onClick tells them apart by view id.
            holder.avatarView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivAttentionPic: {
                FocusCenterModel model = (FocusCenterModel) view.getTag(R.id.tag_first);
                if ("1".equals(model.type)) {//用户
                    MobclickAgent.onEvent(context.getApplicationContext(), "homepage");
                    Intent intent = new Intent(context, CommunityUserCenterActivity.class);
                    intent.putExtra("user_id", model.user_id);
                    intent.putExtra("user_pic", "");
                    // Sends the item's index in models as attentionPosition, or -1 if the item has
                    // been removed from the list.
                    intent.putExtra("attentionPosition", models.indexOf(model));
                    context.startActivity(intent);
                } else if ("2".equals(model.type)) {//话题
                    Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                    intent.putExtra("subject_id", model.subject_id);
                    intent.putExtra("subject_title",
                            model.subject_info != null && model.subject_info.size() > 0 && model.subject_info.get(0) != null ? model.subject_info
                                    .get(0).title : "");
                    intent.putExtra("attentionPosition", models.indexOf(model));
                    context.startActivity(intent);
                } else if ("3".equals(model.type)) {//老师
                    Intent intent = new Intent(context, TeacherCenterActivity2.class);
                    intent.putExtra("user_id", model.user_id);
                    intent.putExtra("attentionPosition", models.indexOf(model));
                    context.startActivity(intent);
                }
            }
            break;
            // Any view other than the avatar comes here; the only other view given this listener
            // is the follow button.
            default:
                if (AppUtils.isUserLoggedIn()) {
                    FocusCenterModel fcm = (FocusCenterModel) view.getTag(R.id.attention_obj);
                    // For topics the follow id is the first subject's id, and for any other type
                    // it is the first user's user_id. If that list is empty, id stays null and no
                    // request is sent.
                    String id = null;
                    if ("2".equals(fcm.type)) {
                        if (!AppUtils.isEmpty(fcm.subject_info)) {
                            id = fcm.subject_info.get(0).id;
                        }
                        MobclickAgent.onEvent(GKApplication.getInstance(), "cancel_user");
                    } else {
                        if (!AppUtils.isEmpty(fcm.user_info)) {
                            id = fcm.user_info.get(0).user_id;
                        }
                        MobclickAgent.onEvent(GKApplication.getInstance(), "follow_user");
                    }
                    if (!TextUtils.isEmpty(id)) {
                        followUser(fcm, id);
                    }
                } else {
                    // A user who is not logged in gets the LoadingDialog and no request is made.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(context);
                    }
                    loadingDialog.showDialog();
                }
                break;
        }
    }

    /**
     * Sends the follow request for the tapped item. It reads the current user from AppPrefs, and
     * onClick calls it only after the login check passes.
     */
    private void followUser(final FocusCenterModel focusModel, String id) {
        UserInfoModelNew fcm = AppPrefs.getUserInfo();
        String token = AppUtils.getUserToken(fcm.user_id);
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", fcm.user_id);
        params.put("gkptoken", token);
        // Topics go to the subject endpoint with fsid; every other type goes to the user endpoint
        // with fuid.
        if ("2".equals(focusModel.type)) {
            url = UrlConstants.focusSubjectUrl;
            params.put("fsid", id);
        } else {
            url = UrlConstants.focusUserUrl;
            params.put("fuid", id);
        }
        // Copied into a final local so the anonymous callback can use it.
        final String follwId = id;
        RequestManager.getInstance().post(url, params, new ResponseCallback2() {
            @Override
            public void onSuccess(String responseString) {
                // A response flagged as an error leaves the item, the cache and the follow count
                // unchanged.
                if (isErrorResponse(responseString)) {
                    return;
                }
                // Records the first post's id under this type and followed id, but only when the
                // item has a post.
                if (!AppUtils.isEmpty(focusModel.post_info)) {
                    //缓存话题或用户动态的最新条目
                    AttentionCache.getInstance().saveLatestPost(focusModel.type, follwId, focusModel.post_info.get(0).id);
                }
                AppPrefs.updateFocusCount(true);
                //发送关注状态变化事件
                onAttentionStateEvent event = new onAttentionStateEvent();
                event.attentionIsFocus = 1;
                // The event carries a focus value of 1 and the item's position. It is posted
                // before is_focus is changed below.
                event.attentionPosition = models.indexOf(focusModel);
                EventBus.getDefault().post(event);

                // Marking the item followed and then refreshing makes getView hide this row's
                // follow button and show its time.
                focusModel.is_focus = "1";
                AttentionAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Child views of one row, found once at inflation and kept in the row's tag.
     */
    static class ViewHolder {
        NetImageView2 avatarView;
        TextView titleView;
        TextView timeView;
        TextView descView;
        TextView followButton;
        View divider;
    }
}
