/*
 * Binds each EverydayInfo row of a BaseListAdapter-backed list to a network image and a title
 * text, with a placeholder drawable set before the remote image URL.
 */
package com.jalsaza.universitypie.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.EverydayListResponseModel.EverydayInfo;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.NetImageView;

import java.util.List;

public class EverydayListAdapter extends BaseListAdapter<EverydayInfo> {
    private final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.getScreenWidth() / 2);

    public EverydayListAdapter(List<EverydayInfo> datas, int itemLayoutId) {
        super(datas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder holder, int position, EverydayInfo item) {
        // The row layout must contain a NetImageView with this id, or the cast fails.
        NetImageView iv = (NetImageView) holder.getView(R.id.ivButifulImage);
        // The default resource is set before the URL so the row has an image while the remote one
        // is not yet shown.
        iv.setDefaultImageResId(R.drawable.empty_pic);
        // img_url is relative and is appended to UrlConstants.qrImageUrl.
        iv.setImageUrl(UrlConstants.qrImageUrl + item.img_url);
        holder.setText2(R.id.tvName, item.img_title);
    }


}
