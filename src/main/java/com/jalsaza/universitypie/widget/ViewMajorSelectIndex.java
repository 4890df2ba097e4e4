/*
 * Two-pane major picker: a category list on the left and the selected category's subjects on the
 * right. The constructors call initView, which inflates the layout and then setupAdapters.
 * setupAdapters loads both the "ben" and "zhuan" data sets and fills the categories for majorType,
 * where 0 means ben and any other value means zhuan. Tapping a category rebuilds the subjects from
 * its child list and marks it selected. Tapping a subject marks it and reports its name and code
 * to the listener. The categories and subjects lists are the same instances the two adapters hold,
 * so they are only ever cleared and refilled, each change followed by notifyDataSetChanged.
 */
package com.jalsaza.universitypie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class ViewMajorSelectIndex extends LinearLayout implements AdapterView.OnItemClickListener{

    private ListView categoryList;
    private ListView subjectList;

    /**
     * Shared with the adapters. Replacing these references instead of mutating them would leave
     * the adapters showing the old lists.
     */
    private List<CategoryItem> categories;
    private List<SubjectItem> subjects;

    private CategoryAdapter categoryAdapter;
    private SubjectAdapter subjectAdapter;

    private OnMajorItemSelectListener listener;
    /**
     * 0 selects the ben data set; any other value, for example 2, selects zhuan.
     */
    private int majorType = 0;

    private Zhuan zhuan;
    private Ben ben;
    private Context context;

    public ViewMajorSelectIndex(Context context) {
        super(context);

        initView(context);
    }

    public ViewMajorSelectIndex(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * loadData must run before loadCategories, which reads ben and zhuan. The lists are created
     * before the adapters, which keep these same instances, so later clear and add calls show up
     * after notifyDataSetChanged.
     */
    private void setupAdapters(Context context) {
        loadData(context);

        categories = new ArrayList<CategoryItem>();
        subjects = new ArrayList<SubjectItem>();

        categoryAdapter = new CategoryAdapter(context, categories);
        categoryList.setAdapter(categoryAdapter);

        subjectAdapter = new SubjectAdapter(context, subjects);
        subjectList.setAdapter(subjectAdapter);
        // Fills the lists after the adapters hold them; the notify calls below refresh both panes.
        loadCategories(majorType);

        categoryAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();

        categoryList.setOnItemClickListener(this);
        subjectList.setOnItemClickListener(this);
    }

    /**
     * Clears subjects so the right pane is empty after a type switch. New CategoryItems are
     * created, so any earlier category selection is lost.
     */
    private void loadCategories(int majorType) {
        subjects.clear();
        if(majorType == 0) {
            categories.clear();
            for (MajorSectionListInfoModel item : ben.ben) {
                CategoryItem tmpItem = new CategoryItem();
                tmpItem.name = item.major_name;
                tmpItem.code = item.major_code;
                categories.add(tmpItem);
            }
        } else {
            categories.clear();
            for (MajorSectionListInfoModel item : zhuan.zhuan) {
                CategoryItem tmpItem = new CategoryItem();
                tmpItem.name = item.major_name;
                tmpItem.code = item.major_code;
                categories.add(tmpItem);
            }
        }
    }

    /**
     * The raw resource is read as Properties. Its keys "ben" and "zhuan" each hold JSON. If either
     * fails to load or parse, that field stays null and loadCategories throws when it reads it.
     */
    private void loadData(Context context) {
        Properties properties = new Properties();
        // Properties.load reads key=value lines; a missing key gives null from getProperty.
        InputStream inputStream = getResources().openRawResource(R.raw.data);
        try {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String rawBen = properties.getProperty("ben");
        String rawZhuan = properties.getProperty("zhuan");

        Gson gson = null;
        try {
            gson = new GsonBuilder().create();
            // zhuan is parsed first, so an exception while parsing zhuan skips the ben parse and
            // leaves ben null.
            zhuan = gson.fromJson(rawZhuan, Zhuan.class);
            ben = gson.fromJson(rawBen, Ben.class);
            // Throws if ben, its list or its first element is missing. The exception is caught
            // below; ben and zhuan are already assigned by then.
            String name = ben.ben.get(0).major_name;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.my_widget_subject_select, this);

        categoryList = (ListView)view. findViewById(R.id.lvCategory);
        subjectList = (ListView)view. findViewById(R.id.lvSubject);

        setupAdapters(context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Both ListViews share this listener. The tapped list is identified by the row's parent
        // view id.
        View lv = (View) view.getParent();
        switch (lv.getId()) {
            case R.id.lvCategory:
                // Subjects are rebuilt before both adapters are notified. The new SubjectItems
                // start unselected, so the right pane shows no check mark after switching
                // categories.
                loadChildSubjects(majorType, position);
                updateCategorySelection(position);
                categoryAdapter.notifyDataSetChanged();
                subjectAdapter.notifyDataSetChanged();

                break;

            case R.id.lvSubject:
                // The listener receives the constant 1 as its first argument, plus the subject's
                // name, code and row position.
                setMajorData(position);
                updateSubjectSelection(position);
                subjectAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Leaves exactly one subject selected. A position outside the list leaves none selected.
     */
    private void updateSubjectSelection(int position) {
        for (int i = 0; i < subjects.size(); i++) {
            if (i == position) {
                subjects.get(i).selected = true;
            } else {
                subjects.get(i).selected = false;
            }
        }
    }

    private void setMajorData(int position) {
        String name = subjects.get(position).name;
        String code = subjects.get(position).code;
        if (listener != null) listener.OnMajorItemSelect(1, name, code, position);
    }

    /**
     * Same rule as the subject selection: a single selected category, or none if position is out
     * of range.
     */
    private void updateCategorySelection(int position) {
        for (int i = 0; i < categories.size(); i++) {
            if (i == position) {
                categories.get(i).selected = true;
            } else {
                categories.get(i).selected = false;
            }
        }
    }

    /**
     * The majorType parameter shadows the field; onItemClick passes the field. For zhuan, position
     * indexes zhuan.zhuan the same way it indexes ben.ben, because both lists were built in order.
     */
    private void loadChildSubjects(int majorType,int position) {
        if (majorType == 0) {
            subjects.clear();

            // position indexes ben.ben directly. This holds because loadCategories built the
            // categories in the same order from the same list.
            for (MajorChildListInfo mc : ben.ben.get(position).child) {
                SubjectItem subi = new SubjectItem();
                subi.name = mc.major_name;
                subi.code = mc.major_code;
                subjects.add(subi);
            }
        } else {
            subjects.clear();
            for (MajorChildListInfo mc : zhuan.zhuan.get(position).child) {
                SubjectItem subi = new SubjectItem();
                subi.name = mc.major_name;
                subi.code = mc.major_code;
                subjects.add(subi);
            }
        }
    }

    public void setOnMajorSelectItemListener(OnMajorItemSelectListener oml) {
        this.listener = oml;
    }

    /**
     * Rebuilds the categories for the new type and empties the subjects without notifying the
     * listener. Any value other than 0 loads zhuan.
     */
    public void setMajorType(int num) {
        majorType = num;
        loadCategories(majorType);
        categoryAdapter.notifyDataSetChanged();
        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * Row state for the right pane. selected is display state only, set by updateSubjectSelection.
     */
    class SubjectItem {
        public String name;
        public String code;
        public boolean selected;
    }

    class CategoryItem {
        public String name;
        public String code;
        public boolean selected;
    }

    /**
     * getItem returns the position rather than the CategoryItem. A selected category gets a white
     * background and every other one grey.
     */
    class CategoryAdapter extends BaseAdapter {

        private List<CategoryItem> categories;

        private Context context;

        public CategoryAdapter(Context context, List<CategoryItem> list) {
            this.categories = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryHolder holder;

            // Inflates a row and stores its holder only when there is no view to reuse. The
            // background is set in both branches below, so a recycled row never keeps another
            // row's color.
            if (convertView == null) {
                holder = new CategoryHolder();
                convertView = View.inflate(context, R.layout.adapter_subject_item_left, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_left);
                convertView.setTag(holder);
            } else {
                holder = (CategoryHolder) convertView.getTag();

            }

            holder.nameView.setText(categories.get(position).name);
            if (categories.get(position).selected) {
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));

            } else {
                holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.grey));

            }
            return convertView;
        }

        class CategoryHolder {
            TextView nameView;
        }
    }

    /**
     * Shows the check icon only for the selected subject. Like CategoryAdapter, its getItem
     * returns the position.
     */
    class SubjectAdapter extends BaseAdapter {

        private List<SubjectItem> subjects;

        private Context context;

        public SubjectAdapter(Context context, List<SubjectItem> list) {
            this.subjects = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubjectHolder holder;
            // Reuses convertView through its tag. Both icon states are set explicitly, so recycled
            // rows show the right visibility.
            if (convertView == null) {
                holder = new SubjectHolder();
                convertView = View.inflate(context, R.layout.adapter_subject_item_right, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_right);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_hasselect);
                convertView.setTag(holder);
            } else {
                holder = (SubjectHolder) convertView.getTag();
            }

            holder.nameView.setText(subjects.get(position).name);
            if (subjects.get(position).selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        class SubjectHolder {
            TextView nameView;
            ImageView selectedIcon;
        }
    }

}
