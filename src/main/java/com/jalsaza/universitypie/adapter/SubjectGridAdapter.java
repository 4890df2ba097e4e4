/*
 * Binds subject icons and names into the question-bank grid through BaseListAdapter; getIcon gives
 * callers the typed Icon at a grid position.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.TiKuIndexModel.Icon;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.List;

/**
 * 题库首页科目宫格
 */
public class SubjectGridAdapter extends BaseListAdapter<Icon> {

    public SubjectGridAdapter(Context context, List<Icon> icons) {
        super(context, icons, R.layout.item_tiku_subject);
    }

    public Icon getIcon(int position) {
        return getItem(position);
    }

    @Override
    public void convert(ViewHolder holder, int position, Icon icon) {
        NetImageView2 iconView = holder.getView(R.id.niv_subject_icon);
        // The placeholder is set before the URL so a recycled cell never shows the previous
        // subject's image.
        iconView.setDefaultImageResId(R.drawable.empty_photo);
        iconView.setImageUrl(icon.subject_icon);
        holder.setText2(R.id.tv_subject_name, icon.subject_name);
    }
}
