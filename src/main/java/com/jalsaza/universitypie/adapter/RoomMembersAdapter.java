/*
 * Binds room members to rows: a circular avatar loaded from the member's URL with a default header
 * icon, a role label shown only for managers, and the nickname.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.RoomMembersModel.RoomMember;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.List;

public class RoomMembersAdapter extends BaseListAdapter<RoomMember> {

    public RoomMembersAdapter(Context context, List<RoomMember> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, int position, RoomMember item) {
        NetImageView2 hiv_member_avatar = (NetImageView2) holder.getView(R.id.niv_member_avatar);
        // The shape is set on every bind, since recycled rows may come from any position.
        hiv_member_avatar.setType(NetImageView2.ShapeType.CIRCLE);
        hiv_member_avatar.setDefaultImageResId(R.drawable.topic_default_header_icon);
        hiv_member_avatar.setImageUrl(item.avatar);

        // Putting the literal first means a null manager hides the label instead of throwing.
        holder.setVisible(R.id.tv_member_role, "1".equals(item.manager));
        holder.setText2(R.id.tv_member_name, item.nickname);
    }
}
