/*
 * Click handler that opens a post's detail page for the post's type string. "4" opens
 * BaoZhaoDetailActivity, "5" opens CommunityVoteDetailActivity, "1" opens HandleQuestionActivity,
 * and anything else, null included, opens CommunityPostDetailActivity. onClick uses the values
 * given to the constructor, while subclasses can call openPost with other values.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitypie.activity.BaoZhaoDetailActivity;
import com.jalsaza.universitypie.activity.CommunityPostDetailActivity;
import com.jalsaza.universitypie.activity.CommunityVoteDetailActivity;
import com.jalsaza.universitypie.activity.HandleQuestionActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 点击帖子：按帖子类型打开对应的详情页（4-报照，5-投票，1-问答，其他-普通帖子）
 */
public class PostClickListener implements View.OnClickListener {
    /**
     * Protected so subclasses can start activities with the same Context.
     */
    protected Context context;
    private String postId;
    private String title;
    private String type;

    public PostClickListener(Context context, String postId, String title, String type) {
        this.context = context;
        this.postId = postId;
        this.title = title;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        openPost(postId, title, type);
    }

    /**
     * Shared by onClick and subclasses, and it reads only its arguments, not the fields.
     */
    protected void openPost(String postId, String title, String type) {
        // Without a post id, nothing opens and no analytics event is recorded.
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        // The Umeng "detail_thread" event is counted before the Intent is built, for every post
        // type.
        MobclickAgent.onEvent(context, "detail_thread");
        Intent intent;
        if ("4".equals(type)) {
            intent = new Intent(context, BaoZhaoDetailActivity.class);
        } else if ("5".equals(type)) {
            intent = new Intent(context, CommunityVoteDetailActivity.class);
        } else if ("1".equals(type)) {
            intent = new Intent(context, HandleQuestionActivity.class);
            // The question page always gets an empty title, whatever title was given.
            intent.putExtra("post_title", "");
        } else {
            intent = new Intent(context, CommunityPostDetailActivity.class);
            // Only the default post page receives the given title, which may be null.
            intent.putExtra("post_title", title);
        }
        intent.putExtra("post_id", postId);
        // Every type gets the same "zero" reply ids alongside post_id.
        intent.putExtra("intentReplyId", "zero");
        intent.putExtra("intentReplyReplyId", "zero");
        context.startActivity(intent);
    }
}
