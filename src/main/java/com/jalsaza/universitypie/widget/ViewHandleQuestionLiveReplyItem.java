/*
 * Inflates a reply row layout into itself and keeps references to its avatar, content, teacher
 * name, source, time, divider and content container views, without binding any data.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;

public class ViewHandleQuestionLiveReplyItem extends LinearLayout {

    private NetImageView2 headImage;
    private TextView content;
    private TextView teacherName;
    private TextView teacherSource;
    private TextView replyTime;
    private View replyLine;
    private LinearLayout replyContent;


    public ViewHandleQuestionLiveReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // With this as the root, the layout's views become children of this LinearLayout, which
        // bindViews then finds by id.
        LayoutInflater.from(context).inflate(R.layout.view_handlequestion_live_reply_item, this);
        bindViews();
    }

    private void bindViews() {
        headImage = (NetImageView2) findViewById(R.id.ivHeadView);
        content = (TextView) findViewById(R.id.tvCommunitContent);
        teacherName = (TextView) findViewById(R.id.tvTeacherName);
        teacherSource = (TextView) findViewById(R.id.tvTeacherSource);
        replyTime = (TextView) findViewById(R.id.tvReplyTime);
        replyLine = findViewById(R.id.view_reply_line);
        replyContent = (LinearLayout) findViewById(R.id.llReplyContent);
    }

}
