/*
 * Fills a list of teacher rows, each with a rounded avatar, a "nickname | subject" line, a
 * signature and an answer count. getView inflates a new row or recycles an old one, and
 * bindTeacher copies one model into it.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.TeacherListModel;
import com.jalsaza.universitypie.utils.AppUtils;
import com.jalsaza.universitypie.widget.NetImageView2;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends BaseAdapter {


    /**
     * Must not be null, because getCount reads its size without a check.
     */
    protected List<TeacherListModel> models;
    protected Context context;
    private LayoutInflater inflater;


    public TeacherAdapter(Context context, ArrayList<TeacherListModel> models) {
        this.context = context;
        // Created once and reused for every row inflation.
        inflater = LayoutInflater.from(this.context);
        this.models = models;

    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position, not the model.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherListModel model = models.get(position);
        TeacherViewHolder holder;
        if (convertView == null) {
            holder = new TeacherViewHolder();
            convertView = inflater.inflate(R.layout.item_myfocus_teach_normal, null);
            holder.avatarView = (NetImageView2) convertView.findViewById(R.id.ivTeacherHeader);
            // The shape and the 6dp corner radius are set once, when the row is inflated; recycled
            // rows keep them.
            holder.avatarView.setType(NetImageView2.ShapeType.ROUND);
            holder.avatarView.setCornerRadius(AppUtils.dpToPx(6.0F));
            holder.nameView = (TextView) convertView.findViewById(R.id.tvTeacherName);
            holder.descView = (TextView) convertView.findViewById(R.id.tvTeacherdesc);
            holder.countView = (TextView) convertView.findViewById(R.id.tvTeachernum);
            convertView.setTag(holder);
        } else {
            holder = (TeacherViewHolder) convertView.getTag();
        }
        // Every field is rewritten on each bind, so a recycled row shows no stale data.
        bindTeacher(holder, model);

        return convertView;
    }

    private void bindTeacher(TeacherViewHolder holder,
                             TeacherListModel model) {
        holder.avatarView.setImageUrl(model.avatar);
        // A null nickname or subject_name appears as the text null, because of Java string
        // concatenation.
        holder.nameView.setText(model.nickname + " | " + model.subject_name);
        holder.descView.setText(model.signature);
        // Falls back to "0个回答" when teach_stat is empty, when its first entry is null or when
        // reply_total is empty. Otherwise reply_total "12" shows as "12个回答".
        if (AppUtils.isEmpty(model.teach_stat) || model.teach_stat.get(0) == null || TextUtils.isEmpty(model.teach_stat.get(0).reply_total)) {
            holder.countView.setText("0个回答");
        } else {
            holder.countView.setText(model.teach_stat.get(0).reply_total + "个回答");
        }
    }

    /**
     * Child views of one row, kept in the row's tag so recycled rows skip the lookups.
     */
    class TeacherViewHolder {
        NetImageView2 avatarView;
        TextView nameView;
        TextView descView;
        TextView countView;
    }
}
