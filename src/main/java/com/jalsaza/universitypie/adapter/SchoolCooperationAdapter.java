/*
 * List adapter that binds each school cooperation entry to a card showing a corner-rounded image,
 * a title and an intro. Tapping the card opens the entry's url in the in-app browser. Pixel sizes
 * are converted from dp once, in the constructor.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.view.View;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.activity.BrowserActivity;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;
import com.jalsaza.universitypie.model.interfaceModel.SchoolIndexModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.List;

public class SchoolCooperationAdapter extends BaseListAdapter<SchoolIndexModel.UniversityList> {

    private final int iconSize;
    private final int itemWidth;
    private final int itemHeight;

    public SchoolCooperationAdapter(Context context, List<SchoolIndexModel.UniversityList> data,
                                    int layoutId) {
        super(data, layoutId);
        // context is a field of BaseListAdapter, set here because the click handler needs it to
        // open the browser.
        this.context = context;
        this.iconSize = AppUtils.dpToPx(25);
        itemWidth = AppUtils.dpToPx(70);
        itemHeight = AppUtils.dpToPx(90);
    }

    @Override
    public void convert(ViewHolder holder, int position, final SchoolIndexModel.UniversityList item) {
        NetImageView2 nivView = (NetImageView2) holder.getView(R.id.iv_cooperation);
        nivView.setType(NetImageView2.ShapeType.ROUND);
        // Two corners get a 3dp radius and the other two stay square.
        nivView.setCornerRadius(AppUtils.dpToPx(3), AppUtils.dpToPx(3), 0, 0);
        nivView.setImageUrl(item.img);
        holder.setText2(R.id.tv_title, item.title);
        holder.setText2(R.id.tv_desc, item.intro);
        // The listener is replaced on every bind, so a recycled card opens the url of the item it
        // shows now, captured through the final parameter.
        holder.getView(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.open(context, item.url);
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
