/*
 * Fills one row of a two-column grid with a pair of posts. Each column shows the author's avatar,
 * name and role icon, a formatted like count, emoji-rendered text and the first attached image.
 * setData handles the left and right posts separately. A missing right post hides its column but
 * keeps its space, while a missing left post leaves the left column's views unchanged. Tapping the
 * avatar or name opens the author's user centre, and tapping a column opens its post.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.page.DiscoveryHotPage;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmojiUtils;
import com.jalsaza.universitypie.utils.PostClickListener;
import com.jalsaza.universitypie.utils.UserCenterClickListener;
import com.jalsaza.universitypie.UrlConstants;

public class ViewDiscoveryItem extends LinearLayout {
    private NetImageView2 leftPic, rightPic;
    private TextView leftContent, rightName, leftName;
    private TextView rightContent;
    private LinearLayout leftLayout, rightLayout;

    private NetImageView2 leftHeader, rightHeader;
    private TextView leftGoodNum, rightGoodNum;
    private ImageView leftLevel,rightLevel;

    public ViewDiscoveryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewDiscoveryItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.adapter_discovery, this);
        findViews();
    }

    /**
     * Shapes and placeholder images are set once here, so setData only has to change URLs.
     */
    private void findViews() {
        leftHeader = (NetImageView2) findViewById(R.id.ivHeader);
        rightHeader = (NetImageView2) findViewById(R.id.ivRightHeader);
        leftHeader.setType(NetImageView2.ShapeType.CIRCLE);
        leftHeader.setDefaultImageResId(R.drawable.topic_default_header_icon);
        rightHeader.setType(NetImageView2.ShapeType.CIRCLE);
        rightHeader.setDefaultImageResId(R.drawable.topic_default_header_icon);

        leftLevel= (ImageView) findViewById(R.id.iv_user_level);
        rightLevel= (ImageView) findViewById(R.id.iv_user_level1);

        leftContent = (TextView) findViewById(R.id.tvContent);
        leftName = (TextView) findViewById(R.id.tvName);
        rightContent = (TextView) findViewById(R.id.tvRightContent);
        rightName = (TextView) findViewById(R.id.tvRightName);
        leftLayout = (LinearLayout) findViewById(R.id.llViewLeft);
        rightLayout = (LinearLayout) findViewById(R.id.llViewRight);
        leftGoodNum = (TextView) findViewById(R.id.tvLeftGoodNum);
        rightGoodNum = (TextView) findViewById(R.id.tvRightGoodNum);
        leftPic = (NetImageView2) findViewById(R.id.ivLeftPic);
        rightPic = (NetImageView2) findViewById(R.id.ivRightPic);
        leftPic.setType(NetImageView2.ShapeType.ROUND);
        leftPic.setDefaultImageResId(R.drawable.empty_photo);
        rightPic.setType(NetImageView2.ShapeType.ROUND);
        rightPic.setDefaultImageResId(R.drawable.empty_photo);
    }

    /**
     * pair must be non-null; each side is skipped when its post is null.
     */
    public void setData(final DiscoveryHotPage.PostPair  pair) {
        if (pair.leftPost != null) {
            leftGoodNum.setText(CommonUtils.formatCountString(pair.leftPost.good_num));
            if (!AppUtils.isEmpty(pair.leftPost.user)) {
                // Only the first user in the post's list is shown.
                UserInfoModelNew user = pair.leftPost.user.get(0);
                leftName.setText(CommonUtils.ellipsize(user.nickname));
                leftHeader.setImageUrl(user.avatar);
                leftHeader.setOnClickListener(new UserCenterClickListener(getContext(),user));
                leftName.setOnClickListener(new UserCenterClickListener(getContext(),user));

                // Role icon and name styling for the author are left to
                // CommonUtils.applyUserRoleIcon.
                CommonUtils.applyUserRoleIcon(leftLevel,leftName,user);
            }
            leftContent.setText(EmojiUtils.buildEmojiText(pair.leftPost.content, true));
            if (!AppUtils.isEmpty(pair.leftPost.img)) {
                // The URL is cdnBaseUrl followed by the first image path; any other images are
                // ignored.
                leftPic.setImageUrl(UrlConstants.cdnBaseUrl + pair.leftPost.img.get(0));
            } else {
                // Called with null even when there is no image, so a view bound earlier gets an
                // empty URL instead of keeping the old one.
                leftPic.setImageUrl(null);
            }
            // A new listener is built from the post's id, title and type on every call, replacing
            // any earlier one.
            leftLayout.setOnClickListener(new PostClickListener(getContext(), pair.leftPost.id, pair.leftPost.title, pair.leftPost.type));
        }
        if (pair.rightPost != null) {
            rightGoodNum.setText(CommonUtils.formatCountString(pair.rightPost.good_num));
            // Made visible again because an earlier call with no right post may have set it
            // INVISIBLE.
            rightLayout.setVisibility(VISIBLE);
            if (!AppUtils.isEmpty(pair.rightPost.user)) {
                UserInfoModelNew user = pair.rightPost.user.get(0);
                rightName.setText(CommonUtils.ellipsize(user.nickname));
                rightHeader.setImageUrl(user.avatar);
                rightHeader.setOnClickListener(new UserCenterClickListener(getContext(),user));
                rightName.setOnClickListener(new UserCenterClickListener(getContext(),user));

                CommonUtils.applyUserRoleIcon(rightLevel,rightName,user);
            }
            rightContent.setText(EmojiUtils.buildEmojiText(pair.rightPost.content, true));
            if (!AppUtils.isEmpty(pair.rightPost.img)) {
                rightPic.setImageUrl(UrlConstants.cdnBaseUrl + pair.rightPost.img.get(0));
            } else {
                rightPic.setImageUrl(null);
            }
            rightLayout.setOnClickListener(new PostClickListener(getContext(), pair.rightPost.id, pair.rightPost.title, pair.rightPost.type));
        } else {
            // INVISIBLE rather than GONE, so the empty column still takes up its space in the row.
            rightLayout.setVisibility(INVISIBLE);
        }

    }
}
