/*
 * Shows one live session entry: a status badge with an animated sound icon while the session is
 * live, the time range, the title, the teacher's name, avatar and signature, and up to three tags.
 * Because one view may be bound to many entries, setLiveData first resets the sound icon, its
 * animation and the tags before applying the new model. Avatar clicks open the teacher center for
 * the first user, and setOnHeaderClickListener can replace that listener; whichever of the two
 * runs last decides the click. setLayoutParams(int) changes the root margins and padding only for
 * type 1.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.TeacherCenterActivity2;
import com.jalsaza.universitypie.model.interfaceModel.LiveListModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.UserCenterClickListener;

public class ViewLiveItem extends LinearLayout {

    private NetImageView2 coverImage;
    private TextView title;
    private TextView time;
    private TextView teacherName;
    private TextView stateText;
    private TextView tagOne;
    private TextView tagTwo;
    private TextView tagThree;
    private RelativeLayout rootLayout;
    private ImageView soundIcon;
    private TextView teacherType;


    public ViewLiveItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ViewLiveItem(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_item, this);
        bindViews();
    }

    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.llLiveItemRoot);
        coverImage = (NetImageView2) findViewById(R.id.ivLivePic);
        // The placeholder image and circle shape are set once here, not on every bind.
        coverImage.setDefaultImageResId(R.drawable.empty_photo);
        coverImage.setType(NetImageView2.ShapeType.CIRCLE);
        title = (TextView) findViewById(R.id.tvLiveTitle);
        time = (TextView) findViewById(R.id.tvLiveTime);
        teacherName = (TextView) findViewById(R.id.tvLiveTeacherName);
        stateText = (TextView) findViewById(R.id.tvLiveState);
        tagOne = (TextView) findViewById(R.id.tvLiveTagOne);
        tagTwo = (TextView) findViewById(R.id.tvLiveTagTwo);
        tagThree = (TextView) findViewById(R.id.tvLiveTagThree);
        soundIcon = (ImageView) findViewById(R.id.iv_sound);
        teacherType = (TextView)findViewById(R.id.tvLiveTeacherType);
    }

    /**
     * Only type 1 has an effect: 5dp margins on all sides and 5dp horizontal padding. The cast
     * requires the root's layout params to be LinearLayout params. Setting the params again makes
     * the edited margins take effect.
     */
    public void setLayoutParams(int type) {
        switch (type) {
            case 1:
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
                layoutParams.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5), AppUtils.dpToPx(5));
                rootLayout.setPadding(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5), 0);
                rootLayout.setLayoutParams(layoutParams);
                break;
        }
    }

    /**
     * A null model leaves the view unchanged.
     */
    public void setLiveData(int type, final LiveListModel liveModel) {
        if (liveModel != null) {
            soundIcon.setVisibility(View.GONE);
            // The sound icon's drawable must be an AnimationDrawable for this cast. It is stopped
            // first so a reused view does not keep animating for an entry that is not live.
            AnimationDrawable animationDrawable = (AnimationDrawable) soundIcon.getDrawable();
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            // Code "2" gives the live badge, white text and the animated icon; "3" gives the
            // review badge on gray; any other value, null included, gives the not-started badge
            // with green text.
            if ("2".equals(liveModel.live_status_code)) {
                stateText.setTextColor(getResources().getColor(R.color.white));
                stateText.setText("进行中");
                stateText.setBackgroundResource(R.drawable.rounded_rectangle_green_dark);
                soundIcon.setVisibility(View.VISIBLE);
                if (!animationDrawable.isRunning()) {
                    animationDrawable.run();
                }
            } else if ("3".equals(liveModel.live_status_code)) {
                stateText.setTextColor(getResources().getColor(R.color.white));
                stateText.setText("看回顾");
                stateText.setBackgroundResource(R.drawable.rounded_rectangle_t_gray);
            } else {
                stateText.setTextColor(getResources().getColor(R.color.text_green));
                stateText.setBackgroundResource(R.drawable.round_rec_green);
                stateText.setText("未开始");
            }

            // Both start_time and end_time must be non-null, since each is trimmed before
            // formatting.
            time.setText(CommonUtils.formatDateWithTime(liveModel.start_time.trim(), liveModel.end_time.trim()));
            // The padding is set after the background, because applying a background resource can
            // replace the view's padding.
            stateText.setPadding(AppUtils.dpToPx(15), AppUtils.dpToPx(5), AppUtils.dpToPx(15), AppUtils.dpToPx(5));
            title.setText(liveModel.title);
            // The first user element must exist and be non-null. Otherwise the texts and avatar
            // are cleared and the click removed, so a reused view does not link to the previous
            // teacher.
            if (liveModel.user != null && liveModel.user.size() > 0 && liveModel.user.get(0) != null) {
                teacherName.setText(liveModel.user.get(0).nickname);
                coverImage.setImageUrl(liveModel.user.get(0).avatar);
                teacherType.setText(liveModel.user.get(0).signature);
                coverImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the first user again at click time, from the model captured at
                        // bind.
                        getContext().startActivity(new Intent(getContext(), TeacherCenterActivity2.class).putExtra("user_id", liveModel.user.get(0).user_id));
                    }
                });
            } else {
                teacherName.setText("");
                teacherType.setText("");
                coverImage.setImageUrl("");
                coverImage.setOnClickListener(null);
            }

            // The tags are made INVISIBLE, which keeps their space, and then the first up to three
            // are shown. For example, two tags show the first and second while the third stays
            // invisible; tags beyond three are ignored.
            hideTags();
            if (!AppUtils.isEmpty(liveModel.live_tag)) {
                tagOne.setVisibility(View.VISIBLE);
                tagOne.setText(liveModel.live_tag.get(0).name);
                if (liveModel.live_tag.size() > 1) {
                    tagTwo.setVisibility(View.VISIBLE);
                    tagTwo.setText(liveModel.live_tag.get(1).name);
                }
                if (liveModel.live_tag.size() > 2) {
                    tagThree.setVisibility(View.VISIBLE);
                    tagThree.setText(liveModel.live_tag.get(2).name);
                }
            }
        }
    }

    private void hideTags() {
        tagOne.setVisibility(INVISIBLE);
        tagTwo.setVisibility(INVISIBLE);
        tagThree.setVisibility(INVISIBLE);
    }

    /**
     * The user must be non-null. A later setLiveData call overwrites this listener.
     */
    public void setOnHeaderClickListener(UserInfoModelNew user) {
        coverImage.setOnClickListener(new UserCenterClickListener(getContext(), user.user_id, user.avatar, user.role));
    }
}
