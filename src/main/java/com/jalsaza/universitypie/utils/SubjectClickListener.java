/*
 * Opens the detail screen for a community post when its view is clicked. The activity is chosen
 * from the post's send_type, and the post's id and title are passed as extras. It also logs an
 * analytics event for each click.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitypie.activity.BaoZhaoTopicDetailActivity;
import com.jalsaza.universitypie.activity.CommunityTopicDetailActivity;
import com.jalsaza.universitypie.activity.VoteTopicDetailActivity;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeSubjectModel;
import com.umeng.analytics.MobclickAgent;

public class SubjectClickListener implements View.OnClickListener {
    private CommunityHomeSubjectModel subject;
    private Context context;

    public SubjectClickListener(Context context, CommunityHomeSubjectModel subject) {
        this.subject = subject;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A missing post or an empty id ignores the click, so nothing is logged or opened.
        if (subject == null || TextUtils.isEmpty(subject.id)) {
            return;
        }

        MobclickAgent.onEvent(context,"topic_detail");
        Intent intent = null;
        // 按帖子类型打开对应的详情页
        if (subject.send_type == 2) {
            intent = new Intent(context, BaoZhaoTopicDetailActivity.class);
        } else if (subject.send_type == 1){
            intent = new Intent(context, VoteTopicDetailActivity.class);
        } else {
            intent = new Intent(context, CommunityTopicDetailActivity.class);
        }
        intent.putExtra("subject_id", subject.id);
        intent.putExtra("subject_title", subject.title);
        // The context must be able to start activities. A non-activity context would need the
        // new-task flag, which is not set here.
        context.startActivity(intent);
    }
}
