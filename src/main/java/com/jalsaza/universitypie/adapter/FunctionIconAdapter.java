/*
 * Fills cells of function icons from the index response, each with a title, an icon, a VIP badge
 * and an open marker. filterShown prepares the list by dropping entries that are not marked for
 * display.
 */
package com.jalsaza.universitypie.adapter;

import android.graphics.Color;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.IndexResponseModel;
import com.jalsaza.universitypie.widget.NetImageView;

import java.util.ArrayList;
import java.util.List;

public class FunctionIconAdapter extends BaseListAdapter<IndexResponseModel.ResBean.FunctionIconBean>{

    public FunctionIconAdapter(List<IndexResponseModel.ResBean.FunctionIconBean> list, int layoutId) {
        super(list, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, int position,
                           IndexResponseModel.ResBean.FunctionIconBean model) {
        // A null entry leaves the cell's views as they were.
        if(model!=null){
            viewHolder.getView(R.id.rlToolRoot).setBackgroundColor(Color.WHITE);
            viewHolder.setText2(R.id.tvToolName, model.title);
            NetImageView niv = (NetImageView)viewHolder.getView(R.id.ivToolImg);
            /**
             * 是否显示vip图标*/
            View vipView = viewHolder.getView(R.id.iv_vip);
            // The badge is set visible or gone on every bind, so a reused cell does not keep
            // another entry's badge.
            if (model.vip>0){
                vipView.setVisibility(View.VISIBLE);
            }else{
                vipView.setVisibility(View.GONE);
            }
            // A positive icon_id is a local drawable and takes priority over the URL; otherwise
            // the image loads from icon, with a placeholder shown first.
            if (model.icon_id>0){
                niv.setImageResource(model.icon_id);
            }else {
                niv.setDefaultImageResId(R.drawable.empty_pic);
                niv.setImageUrl(model.icon);
            }
            // The ivToolOpen marker shows only when open is exactly the string "0".
            viewHolder.setVisible(R.id.ivToolOpen, "0".equals(model.open));
        }
    }

    /**
     * 过滤不显示的条目
     */
    public static List<IndexResponseModel.ResBean.FunctionIconBean> filterShown(
            List<IndexResponseModel.ResBean.FunctionIconBean> list){
        // Builds a new list in the same order, keeping only non-null entries whose show is "1".
        // The argument must not be null, because the loop reads it directly.
        List<IndexResponseModel.ResBean.FunctionIconBean> tempList = new ArrayList<>();
        for(IndexResponseModel.ResBean.FunctionIconBean model:list){
            if(model!=null&&"1".equals(model.show)){
                tempList.add(model);
            }
        }
        return tempList;
    }

}
