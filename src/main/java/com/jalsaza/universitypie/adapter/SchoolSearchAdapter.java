/*
 * Lists school search results as plain TextViews built in code, one per SchoolInfo, each showing
 * its uni_name. The constructor prepares shared layout params and a 10dp padding once, and getView
 * applies them to every newly created row. When both the name and the search keyword are
 * non-empty, the leading characters of the name, as many as the keyword has, are drawn in a
 * highlight color. The keyword's characters are never compared with the name; only its length
 * matters.
 */
package com.jalsaza.universitypie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.utils.AppUtils;

import java.util.List;

/*
* 文字搜索界面适配器，显示搜索的条目，加重与关键字等长的开头部分
*/
public class SchoolSearchAdapter extends BaseAdapter {

    private List<SchoolInfo> schools;
    private Context context;
    /**
     * Only the length of this string is used, to decide how many leading characters get colored.
     */
    private String keyword;

    /**
     * Created once and shared by every row view: the width fills the list and the height wraps the
     * text.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private int padding;

    public SchoolSearchAdapter(Context context, List<SchoolInfo> schools, String keyword) {
        this.context = context;
        this.schools = schools;
        this.keyword = keyword;
        itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        );
        // Converted to pixels once here rather than on every getView call.
        padding = AppUtils.dpToPx(10.0f);
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int position) {
        return getSchool(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView below, which holds because this method is what
        // creates every row view.
        View view = convertView;
        String schoolName = schools.get(position).uni_name;

        if (convertView == null) {
            TextView textView = new TextView(context);
            textView.setLineSpacing(0, 1.2f); // 1.2倍行距
            textView.setTextColor(context.getResources().getColor(R.color.search_uns_def));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setLayoutParams(itemLayoutParams);
            view = textView;
            view.setBackgroundColor(Color.WHITE);
            view.setPadding(padding, padding, padding, padding);
        }

        // Math.min keeps the span inside the name: with keyword "abcd" and name "ab", the span
        // covers positions 0 to 2 rather than running to 4.
        if (!TextUtils.isEmpty(schoolName) && !TextUtils.isEmpty(keyword)) {
            SpannableString spanStr = new SpannableString(schoolName);
            spanStr.setSpan(
                    new ForegroundColorSpan(context.getResources().getColor(R.color.search_uns_impo)),
                    0,
                    Math.min(keyword.length(), schoolName.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            ((TextView) view).setText(spanStr);
        } else {
            ((TextView) view).setText(schoolName);
        }
        return view;
    }

    public SchoolInfo getSchool(int position) {
        return schools.get(position);
    }
}
