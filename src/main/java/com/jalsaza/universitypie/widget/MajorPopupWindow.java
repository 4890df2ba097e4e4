/*
 * A two-list popup. setLevel loads its sections from a JSON value in a raw properties resource and
 * always puts a synthetic 不限 section with one 不限 major first. Tapping a section copies its majors
 * into the shared children list and refreshes both NameAdapters. Tapping a major stores its code
 * as the highlight, dismisses the popup and reports the choice. setSelected indexes into whatever
 * setLevel loaded last.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.MyInterface.MajorChildListInfo;
import com.jalsaza.universitypie.model.MyInterface.OnMajorItemSelectListener;
import com.jalsaza.universitypie.model.usuallyModel.Ben;
import com.jalsaza.universitypie.model.usuallyModel.MajorSectionListInfoModel;
import com.jalsaza.universitypie.model.usuallyModel.Zhuan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The major filter: sections on the left, their majors on the right. A section tap reports level 0
 * with the section's index; a major tap reports level 1 with its name, code and index and closes
 * the popup. The first section, "不限", reports code "-".
 */
public class MajorPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * The code given to both synthetic 不限 entries; a listener can recognise no filter by it.
     */
    private static final String NO_FILTER = "-";

    private Activity activity;
    private ListView sectionList;
    private ListView childList;
    private List<MajorSectionListInfoModel> sections = new ArrayList<MajorSectionListInfoModel>();
    private List<MajorChildListInfo> children = new ArrayList<MajorChildListInfo>();
    private NameAdapter sectionAdapter;
    private NameAdapter childAdapter;
    /**
     * -1 means no section is highlighted; setLevel resets it to this.
     */
    private int selectedSection = -1;
    /**
     * The major highlight matches by code, not index, so the same code is also highlighted under
     * another section.
     */
    private String selectedCode;
    private OnMajorItemSelectListener listener;

    /**
     * @param height the popup height, set only when above 0
     * @param flag   not used by the lists
     */
    public MajorPopupWindow(Activity activity, int height, int flag) {
        super(activity);
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_major_select, null);
        sectionList = (ListView) contentView.findViewById(R.id.lv_major_section);
        childList = (ListView) contentView.findViewById(R.id.lv_major_child);
        sectionAdapter = new NameAdapter(true);
        childAdapter = new NameAdapter(false);
        sectionList.setAdapter(sectionAdapter);
        childList.setAdapter(childAdapter);
        sectionList.setOnItemClickListener(this);
        childList.setOnItemClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A height of 0 or less leaves the popup height unset here.
        if (height > 0) {
            setHeight(height);
        }
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
    }

    public void setOnMajorItemSelectListener(OnMajorItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 0 lists undergraduate majors, any other value junior college majors.
     */
    public void setLevel(int level) {
        sections.clear();
        // The synthetic section exists even when loading fails, so index 0 is always 不限.
        MajorSectionListInfoModel all = new MajorSectionListInfoModel();
        all.major_name = "不限";
        all.major_code = NO_FILTER;
        all.child = new ArrayList<MajorChildListInfo>();
        MajorChildListInfo allChild = new MajorChildListInfo();
        allChild.major_name = "不限";
        allChild.major_code = NO_FILTER;
        all.child.add(allChild);
        sections.add(all);
        // Null on any failure, in which case only 不限 remains.
        List<MajorSectionListInfoModel> loaded = loadSections(level);
        if (loaded != null) {
            sections.addAll(loaded);
        }
        // Clearing the children and the selection leaves the right list empty until a section is
        // tapped or setSelected runs.
        selectedSection = -1;
        children.clear();
        sectionAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the section at parent and, among its majors, the one whose code is code.
     */
    public void setSelected(int parent, int child, String code) {
        // The code is stored even when parent is out of range, so it can still highlight a
        // matching major later.
        selectedCode = code;
        if (parent >= 0 && parent < sections.size()) {
            showSection(parent);
            // setSelection only scrolls to the row; the highlight comes from selectedSection and
            // selectedCode.
            sectionList.setSelection(parent);
            // child is checked against the majors that showSection has just copied.
            if (child >= 0 && child < children.size()) {
                childList.setSelection(child);
            }
        }
    }

    private List<MajorSectionListInfoModel> loadSections(int level) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = activity.getResources().openRawResource(R.raw.data);
            properties.load(in);
            Gson gson = new Gson();
            // Level 0 parses the ben property into Ben; any other level parses the zhuan property
            // into Zhuan.
            if (level == 0) {
                Ben ben = gson.fromJson(properties.getProperty("ben"), Ben.class);
                return ben == null ? null : ben.ben;
            }
            Zhuan zhuan = gson.fromJson(properties.getProperty("zhuan"), Zhuan.class);
            return zhuan == null ? null : zhuan.zhuan;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showSection(int position) {
        selectedSection = position;
        children.clear();
        // A section with no child list shows an empty right list.
        if (sections.get(position).child != null) {
            children.addAll(sections.get(position).child);
        }
        sectionAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == sectionList) {
            MajorSectionListInfoModel section = sections.get(position);
            // A section tap keeps the popup open so a major can be picked next.
            showSection(position);
            if (listener != null) {
                listener.OnMajorItemSelect(0, section.major_name, section.major_code, position);
            }
        } else {
            MajorChildListInfo child = children.get(position);
            // The highlight is updated before dismissing, so reopening the popup shows the choice.
            selectedCode = child.major_code;
            childAdapter.notifyDataSetChanged();
            // Dismissed before the callback, so the listener always sees the popup closed.
            dismiss();
            if (listener != null) {
                listener.OnMajorItemSelect(1, child.major_name, child.major_code, position);
            }
        }
    }

    class NameAdapter extends BaseAdapter {
        private final boolean sectionSide;

        NameAdapter(boolean sectionSide) {
            this.sectionSide = sectionSide;
        }

        @Override
        public int getCount() {
            return sectionSide ? sections.size() : children.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionSide ? sections.get(position) : children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so the selected state is set on every call to clear any old
                // highlight.
                convertView = View.inflate(activity, R.layout.item_batch_picker, null);
            }
            TextView nameView = (TextView) convertView.findViewById(R.id.tv_picker_name);
            if (sectionSide) {
                nameView.setText(sections.get(position).major_name);
                nameView.setSelected(position == selectedSection);
            } else {
                MajorChildListInfo child = children.get(position);
                nameView.setText(child.major_name);
                // A null code never matches, so a null selectedCode highlights nothing.
                nameView.setSelected(child.major_code != null && child.major_code.equals(selectedCode));
            }
            return convertView;
        }
    }
}
