/*
 * Shows a row of circular user avatars sized to fit the width of a content strip, followed by
 * either a count label or a "more" icon, depending on a mode. setHeaderData saves the users, count
 * text and mode. A one-shot global-layout listener can then replay setHeaderData once the strip
 * has a measured width. The listener is registered at construction and again whenever the strip is
 * still unmeasured. Taps on an avatar and taps on the right-hand area both go to one
 * OnHeaderClickListener, which tells them apart by a flag argument.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.List;

public class ViewCommunityTopicHeader extends LinearLayout implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TextView joinNumView;
    private ImageView moreIcon;

    private OnHeaderClickListener headerClickListener;
    private String countText;
    private List<UserInfoModelNew> users;
    /**
     * -1 means setHeaderData has not been called yet, and the layout listener uses this to skip a
     * rebuild.
     */
    private int mode = -1;//0 参与人数 1 点赞人数 3 显示更多图标
    /**
     * Last width seen by the layout listener, used as a fallback while getWidth() still returns 0.
     */
    private int contentWidth;
    private Context context;

    public ViewCommunityTopicHeader(Context context) {
        super(context);
        init(context);
    }

    public ViewCommunityTopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_community_topicheader, this);
        findViews();
        setClickListeners();
        // Must come after findViews, because the observer is attached to contentLayout.
        observeLayout();
    }

    private void setClickListeners() {
        // Only the right-hand area gets this listener, and onClick reports it only in mode 3.
        findViewById(R.id.rlRightContent).setOnClickListener(this);
    }

    private void observeLayout(){
        // The listener removes itself on its first callback, so each observeLayout call waits for
        // exactly one layout pass.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {
               clearLayoutTreeObserve();
                contentLayout.getHeight();
                contentWidth=contentLayout.getWidth();
                // Rebuilds only when the width is known and data was already supplied; otherwise
                // the cached width just waits for the next setHeaderData call.
                if (contentLayout.getWidth()>0&&users!=null&&mode!=-1){
                    setHeaderData(users, countText, mode);
                }
            }
            private void clearLayoutTreeObserve(){
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    private void findViews() {
        contentLayout = (LinearLayout) findViewById(R.id.llHeaderConent);
        joinNumView = (TextView) findViewById(R.id.tvJoinNum);
        moreIcon = (ImageView) findViewById(R.id.ivGoodMore);
    }
    /**
     * Clears the strip and rebuilds it, after first saving the arguments so a later layout
     * callback can replay them. A null or empty user list leaves the strip empty and both labels
     * unchanged.
     */
    public void setHeaderData(List<UserInfoModelNew> users,final String countText,int mode) {
        this.countText=countText;
        this.users=users;
        this.mode=mode;
        if (contentLayout!=null){
        contentLayout.removeAllViews();
            if (users != null && users.size() > 0) {
                int usedWidth = contentLayout.getWidth();
                // When the strip is unmeasured, the cached width is used if there is one, and
                // another observer is registered to redraw with the real width. If both widths are
                // 0, the loop breaks at i=0 and no avatar is added.
                if (usedWidth<=0){
                    if (contentWidth>0){
                        usedWidth=contentWidth;
                    }
                    observeLayout();
                }
                for (int i = 0; i < users.size(); i++) {
                    // Each avatar takes 30dp plus 3dp margins on each side, so 36dp. Avatar i is
                    // added only while the width is greater than (i+1)*36dp. If dpToPx(36) is 72,
                    // a 200-pixel strip holds two avatars, because 72 and 144 are below 200 but
                    // 216 is not.
                    if (usedWidth<=((i+1)*AppUtils.dpToPx(36))){
                        break;
                    }
                    addAvatar(users.get(i));
                }
                // Any other mode, 2 included, leaves both the label and the icon as they were.
                switch (mode) {
                    case 0:
                        moreIcon.setVisibility(GONE);
                        joinNumView.setVisibility(VISIBLE);
                        joinNumView.setText(countText + "人参与");
                        break;
                    case 1:
                        moreIcon.setVisibility(GONE);
                        joinNumView.setVisibility(VISIBLE);
                        joinNumView.setText("共"+countText + "人点赞");
                        break;
                    case 3:
                        moreIcon.setVisibility(VISIBLE);
                        joinNumView.setVisibility(GONE);
                        break;
                }
            }
        }
    }

    /**
     * A null user adds nothing, so the strip can hold fewer avatars than the loop counted. Users
     * without vip_info get a plain 30dp circle. Others get a 30dp frame holding a centred 29dp
     * circle, with a badge image filling the frame on top.
     */
    private void addAvatar(final UserInfoModelNew user) {
        if (user != null) {
            int avatarViewSize = AppUtils.dpToPx(30);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    avatarViewSize, avatarViewSize);
            int margin = AppUtils.dpToPx(3);
            layoutParams.setMargins(margin, 0, margin, 0);
            if (AppUtils.isEmpty(user.vip_info)){
                NetImageView2 view = new NetImageView2(context);
                view.setType(NetImageView2.ShapeType.CIRCLE);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setDefaultImageResId(R.drawable.topic_default_header_icon);
                view.setImageUrl(user.avatar);
                view.setOnClickListener(new UserAvatarClickListener(user));
                view.setLayoutParams(layoutParams);

                contentLayout.addView(view);
            }else {
                RelativeLayout view = new RelativeLayout(context);
                view.setLayoutParams(layoutParams);
                NetImageView2 nimage = new NetImageView2(context);
                nimage.setType(NetImageView2.ShapeType.CIRCLE);
                nimage.setScaleType(ImageView.ScaleType.FIT_XY);
                nimage.setDefaultImageResId(R.drawable.topic_default_header_icon);
                nimage.setImageUrl(user.avatar);
                nimage.setOnClickListener(new UserAvatarClickListener(user));
                RelativeLayout.LayoutParams nLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(29),AppUtils.dpToPx(29));
                nLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                nimage.setLayoutParams(nLayoutParams);
                view.addView(nimage);

                ImageView iconImage =new ImageView(context);
                iconImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
                // Only the first vip_info entry is checked: level "100" gives the svip badge,
                // level "1" gives the vip badge, and otherwise role "2" gives the teacher border.
                // Any other combination still adds the ImageView, but with no image.
                if ("100".equals(user.vip_info.get(0).vip_level)){
                    iconImage.setImageResource(R.drawable.ic_svip);
                }else if ("1".equals(user.vip_info.get(0).vip_level)){
                    iconImage.setImageResource(R.drawable.ic_vip);
                }else if ("2".equals(user.role)){
                    iconImage.setImageResource(R.drawable.ic_teacher_border);
                }
                view.addView(iconImage);
                contentLayout.addView(view);
            }
        }
    }


    public void setOnHeaderInterClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlRightContent:
                // Right-area taps are reported only in mode 3, with a null user.
                if (headerClickListener != null&&mode==3) {
                    headerClickListener.onHeaderClick(null, mode,100);//100 表示点击右侧区域
                }
                break;
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(UserInfoModelNew user, int topicMode,int flag);
    }

    /**
     * Keeps the user given at creation but reads mode at tap time, so a tap reports the mode
     * current at that moment.
     */
    class UserAvatarClickListener implements OnClickListener {
        private UserInfoModelNew user;
        public UserAvatarClickListener(UserInfoModelNew user) {
            this.user = user;
        }
        @Override
        public void onClick(View v) {
            if (user != null && headerClickListener != null) {
                headerClickListener.onHeaderClick(user, mode,0);//0 表示点击单个头像
            }
        }
    }
}
