/*
 * Lists label/number pairs with one highlighted row: the row at selectedIndex is selected, shows
 * the mark icon and green text, and all other rows use the plain title colour. setSelectedIndex
 * moves the highlight and redraws; only pair.first is displayed.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.base.BaseListAdapter;
import com.jalsaza.universitypie.base.ViewHolder;

import java.util.List;

public class SingleChoiceAdapter extends BaseListAdapter<Pair<String,Integer>> {
    /**
     * Starts at 0, so the first row is highlighted by default. Writing the public field directly
     * does not redraw; setSelectedIndex does.
     */
    public int selectedIndex;

    public SingleChoiceAdapter(Context context,List<Pair<String,Integer>> list,int rowlayout){
        super(context,list,rowlayout);
    }

    @Override
    public void convert(ViewHolder helper, int position, Pair<String,Integer> pair) {
       TextView actionText=helper.getView(R.id.tv_text01);

        // Both branches reset the selection, mark and colour, because recycled views keep the
        // state of the row they last showed.
        if (position == selectedIndex) {
            actionText.setSelected(true);
            helper.setVisible(R.id.iv_tag_mark,true);
            helper.setTextColor2(R.id.tv_text01, R.color.text_green);
        } else {
            actionText.setSelected(false);
            helper.setVisible(R.id.iv_tag_mark,false);
            helper.setTextColor2(R.id.tv_text01,R.color.title_text);
        }

        actionText.setText(pair.first);

    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
