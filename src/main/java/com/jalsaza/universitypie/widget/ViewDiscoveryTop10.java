/*
 * Binds one ranked post to a row showing a "NO." rank label, the author's avatar with a VIP badge,
 * emoji-rendered text and the first attached image. setData is the only entry point and redoes all
 * of this binding on each call.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.interfaceModel.CommunityHomeModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.UserCenterClickListener;

public class ViewDiscoveryTop10 extends LinearLayout {
    private TextView rankText, contentText;
    private NetImageView2 header;
    private NetImageView picView;

    private ImageView levelIcon;

    public ViewDiscoveryTop10(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewDiscoveryTop10(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_discovery_top10, this);
        findViews();
    }

    private void findViews() {
        rankText = (TextView) findViewById(R.id.tvNumber);
        levelIcon = (ImageView) findViewById(R.id.iv_user_level);
        header = (NetImageView2) findViewById(R.id.ivHeader);
        contentText = (TextView) findViewById(R.id.tvContent);
        picView = (NetImageView) findViewById(R.id.ivRightPic);
    }

    /**
     * The rank is appended as-is, so rank 3 shows "NO.3". The avatar's shape and placeholder are
     * reapplied on every call.
     */
    public void setData(CommunityHomeModel top10Post) {
        rankText.setText("NO." + top10Post.rank);
        header.setDefaultImageResId(R.drawable.topic_default_header_icon);
        header.setType(NetImageView2.ShapeType.CIRCLE);
        // Requires a non-empty user list with a non-null first user; otherwise the avatar and
        // badge are left as they were.
        if (!AppUtils.isEmpty(top10Post.user) && top10Post.user.get(0) != null) {
            UserInfoModelNew user = top10Post.user.get(0);
            header.setImageUrl(user.avatar);
            header.setOnClickListener(new UserCenterClickListener(getContext(), user));
            // With no VIP data the badge is hidden but keeps its space. Level "100" shows svip and
            // level "1" shows vip. Any other level leaves the badge's visibility and image
            // unchanged.
            if (AppUtils.isEmpty(user.vip_info)) {
                levelIcon.setVisibility(INVISIBLE);
            } else if ("100".equals(user.vip_info.get(0).vip_level)) {
                levelIcon.setVisibility(VISIBLE);
                levelIcon.setImageResource(R.drawable.ic_svip);
            } else if ("1".equals(user.vip_info.get(0).vip_level)) {
                levelIcon.setVisibility(VISIBLE);
                levelIcon.setImageResource(R.drawable.ic_vip);
            }
            header.setImageUrl(user.avatar);
            header.setOnClickListener(new UserCenterClickListener(getContext(), user));
        }
        contentText.setText(EmojiUtils.buildEmojiText(top10Post.content, true));
        picView.setDefaultImageResId(R.drawable.empty_pic);
        // A null or empty image list sets a null URL; otherwise the URL is cdnBaseUrl plus the
        // first path.
        if (AppUtils.isEmpty(top10Post.img)) {
            picView.setImageUrl(null);
        } else {
            picView.setImageUrl(UrlConstants.cdnBaseUrl + top10Post.img.get(0));
        }
    }
}
