/*
 * Click handler for a feed item that extends the ordinary post click. Activity blocks
 * (feed_block_type "1") either open a link in BrowserActivity or open a post by redirect_post,
 * depending on redirect_type. All other blocks fall through to PostClickListener, using the
 * model's id, content and type.
 */
package com.jalsaza.universitypie.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;

/**
 * 点击信息流的一项：活动项按跳转类型打开链接或帖子（1-url，2-帖子），其他按帖子类型打开详情页
 */
public class FeedItemClickListener extends PostClickListener {
    private CommunityHomeModel model;

    public FeedItemClickListener(Context context, CommunityHomeModel model) {
        // The model must be non-null. The post's content is passed as the title used by ordinary
        // posts.
        super(context, model.id, model.content, model.type);
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        if ("1".equals(model.feed_block_type)) {
            // A link redirect needs a non-empty URL. With any other redirect_type, nothing opens
            // at all.
            if ("1".equals(model.redirect_type) && !TextUtils.isEmpty(model.redirect_url)) {
                context.startActivity(new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", model.redirect_url));
            } else if ("2".equals(model.redirect_type)) {
                // The target post id comes from redirect_post, while title and type still come
                // from the feed item itself.
                openPost(model.redirect_post, model.title, model.type);
            }
            // Activity blocks never fall through to opening model.id as a normal post.
            return;
        }
        super.onClick(v);
    }
}
