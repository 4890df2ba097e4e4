/*
 * Lists users, each with a follow button. convert binds the avatar, name, match count, role icon
 * and a button whose text and selected state come from is_focus. A button click sends a follow
 * request for an unselected button and an unfollow for a selected one. Only on success does it
 * flip the button, update the model's is_focus and AttentionCache, so later rebinds keep the new
 * state.
 */
package com.jalsaza.universitypie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.model.MyInterface.StringTrueFalseResulCallback;
import com.jalsaza.universitypie.model.interfaceModel.StringResResponseModel;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.List;

public class UserAttentionAdapter extends BaseListAdapter<UserInfoModelNew> implements View.OnClickListener {

    public UserAttentionAdapter(List<UserInfoModelNew> datas,
                                int layoutId) {
        super(datas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, int position, UserInfoModelNew userInfo) {

        NetImageView2 avatar = helper.getView(R.id.niv_user_icon);
        TextView operateButton = helper.getView(R.id.tv_attention);

        // Any is_focus other than "0", null included, counts as already followed.
        if (!"0".equals(userInfo.is_focus)) {
            operateButton.setText(CommonUtils.getString2(R.string.attention_added));
        } else {
            operateButton.setText(CommonUtils.getString2(R.string.attention_to_add));
        }
        operateButton.setSelected(!"0".equals(userInfo.is_focus));
        // The user model rides in the button's tag, so onClick knows whom to follow or unfollow.
        operateButton.setTag(userInfo);
        operateButton.setOnClickListener(this);

        avatar.setType(NetImageView2.ShapeType.CIRCLE);
        avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
        avatar.setImageUrl(userInfo.avatar);
        TextView mUserName = helper.getView(R.id.tv_user_icon);
        ImageView mIvUserIcon = helper.getView(R.id.iv_user_level);
        mUserName.setText(userInfo.nickname);
        // The empty-string prefix turns match_num into text for setText2.
        helper.setText2(R.id.tv_match_nums, ""+userInfo.match_num);
        CommonUtils.applyUserRoleIcon(mIvUserIcon, mUserName, userInfo);
    }

    @Override
    public void onClick(final View v) {

        final UserInfoModelNew userInfo = (UserInfoModelNew) v.getTag();
        // The selected state is the current follow state: an unselected button sends a follow
        // (true), a selected one an unfollow (false).
        UserMessageApi.followOrUnfollow(!v.isSelected(), userInfo.user_id,
                new StringTrueFalseResulCallback() {
                    @Override
                    public void onStringResul(String result,
                                              boolean netWorkState, boolean isLogin) {

                        if (netWorkState) {
                            StringResResponseModel mAttentionResult = RequestManager.getInstance()
                                    .fromJson(result, StringResResponseModel.class);
                            // A response that does not parse shows a JSON error. A nonzero errcode
                            // shows the server's errmsg. Only errcode "0" changes state.
                            if (mAttentionResult == null) {
                                CommonUtils.showShortToast(R.string.info_json_error);
                            } else if (!"0".equals(mAttentionResult.errcode)) {
                                CommonUtils.showShortToast(mAttentionResult.errmsg);
                            } else {
                                // The flip happens only after the server confirms, so a failed
                                // request leaves the button as it was.
                                v.setSelected(!v.isSelected());
                                if (v.isSelected()) {
                                    ((TextView) v).setText(CommonUtils.getString2(R.string.attention_added));
                                    // The model is updated too, so a rebind through convert shows
                                    // the same state as the flipped button.
                                    userInfo.is_focus = ("1");

                                    AttentionCache.getInstance().addAttention("1", userInfo.user_id, "0");
                                } else {
                                    ((TextView) v).setText(CommonUtils.getString2(R.string.attention_to_add));
                                    userInfo.is_focus = ("0");

                                    AttentionCache.getInstance().removeAttention("1", userInfo.user_id);
                                }
                            }
                        } else {
                            // Shown when the request did not reach the network; the button and
                            // cache stay unchanged.
                            CommonUtils.showShortToast("操作失败，请稍后再试");
                        }
                    }
                });
    }

}
