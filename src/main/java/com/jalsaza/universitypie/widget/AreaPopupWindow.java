/*
 * Shows a full-width popup list of "id,name" entries for picking an area, marks the entry whose id
 * matches the current selected value, and reports the picked entry through OnAreaSelectListener
 * before closing. The list starts from the area_info string array behind a leading "0" entry, and
 * setFilterItems can replace it later. The adapter reads the shared items list directly, so
 * changes show once the adapter is notified. The selected position is found by scanning ids and
 * then cached, and setSelectedValue clears that cache.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.SchoolCanObtainResponseModel;

import java.util.ArrayList;
import java.util.List;

public class AreaPopupWindow extends PopupWindow implements
		View.OnClickListener, AdapterView.OnItemClickListener{
	private View contentView;
	private ListView listView;
	private Activity activity;
	private AreaAdapter adapter;
	/**
	 * Each entry must hold an id and a name separated by a comma, because getView and
	 * getSelectedIndex split on it and read parts 0 and 1; an entry without a comma throws.
	 * Example: "12,North" shows id 12 and name North.
	 */
	private List<String> items = new ArrayList<String>();
	private String selectedValue = "";

	class AreaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
			ViewHolder holder;
			// View-holder reuse: the three child views are looked up once per inflated row and
			// cached in its tag, so recycled rows skip findViewById.
			if(convertView == null){
				convertView = View.inflate(activity, R.layout.activity_select_area_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
				holder.idView = (TextView) convertView.findViewById(R.id.tvID);
				holder.flagView = (ImageView) convertView.findViewById(R.id.ivSelectFlag);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.idView.setText(items.get(position).split(",")[0]);
			holder.nameView.setText(items.get(position).split(",")[1]);
			// The flag appears only on the row whose position equals getSelectedIndex; with an
			// empty selected value every flag is hidden.
			if(TextUtils.isEmpty(selectedValue)){
				holder.flagView.setVisibility(View.GONE);
			}else{
				if(position == getSelectedIndex()){
					holder.flagView.setVisibility(View.VISIBLE);
				}else{
					holder.flagView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder{
			TextView nameView, idView;
			ImageView flagView;
		}
	}


	/**
	 * @param activity   所在的Activity
	 * @param h_height   弹窗高度，大于0时才设置
	 * @param selectedId 当前选中项的值
	 * */
	public AreaPopupWindow(Activity activity, int h_height,String selectedId) {
		super(activity);
		// Both fields are set before loadAreaItems, which reads resources through activity.
		this.selectedValue = selectedId;
		this.activity = activity;
		loadAreaItems();
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.view_popup_select_area, null);
		listView = (ListView) contentView.findViewById(R.id.lvArea);
		adapter = new AreaAdapter();
		listView.setAdapter(adapter);
		// Scrolls the list so the selected entry is in view when the popup opens; this first call
		// also fills the selectedIndex cache.
		listView.setSelection(getSelectedIndex());
		listView.setOnItemClickListener(this);
		setContentView(contentView);
		// Width always fills the parent; height is set only for a positive h_height and is
		// otherwise left as it was.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置POP的高度
		if (h_height > 0) {
			// 有传值进来
			setHeight(h_height);
		}
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// A finger lifted above the top of pop_layout dismisses the popup. The listener returns
		// true, so the content root consumes every touch it receives.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				if (null != contentView) {
					int height = 0;
					// If pop_layout can't be found the lookup throws and the popup is dismissed at
					// once; height then stays 0, so the y < height test below can't fire.
					try {
						// 获取弹窗内容区域的顶部位置
						height = contentView.findViewById(R.id.pop_layout).getTop();
					} catch (Exception e) {
						e.printStackTrace();
						dismiss();
					}
					int y = (int) event.getY();

					if (event.getAction() == MotionEvent.ACTION_UP) {

						if (y < height) {
							dismiss();
						}
					}
				}
				return true;
			}

		});
	}

	private void loadAreaItems(){
		String[] array = activity.getResources().getStringArray(R.array.area_info);
		// Clearing first keeps repeated calls from duplicating entries; in this list the "0" entry
		// always comes first.
		items.clear();
		items.add("0,不限");
		for(int i = 0;i < array.length;i++){
			items.add(array[i]);
		}
	}

	public void setFilterItems(List<SchoolCanObtainResponseModel.FilterModel> list) {
		// Replaces the whole list with the given filter models, each joined as
		// filter_val,filter_name; unlike loadAreaItems no leading "0" entry is added. A null list
		// throws.
		items.clear();
		for(SchoolCanObtainResponseModel.FilterModel item : list){
			items.add(item.filter_val+","+item.filter_name);
		}
		adapter.notifyDataSetInvalidated();
	}

	@Override
	public void onClick(View view) {

	}

	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
		// Setting the cache to 0 forces the next getSelectedIndex call to rescan; rows already on
		// screen keep their flag until they are redrawn.
		selectedIndex = 0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(listener != null){
			// The listener gets the whole "id,name" string, so callers split it themselves; the
			// popup dismisses whether or not a listener is set.
			listener.onAreaSelected(items.get(position));
		}
		dismiss();
	}

	private OnAreaSelectListener listener ;
	public void setOnAreaSelectListener(OnAreaSelectListener listener){
		this.listener = listener ;
	}

	public interface OnAreaSelectListener{
		void onAreaSelected(String value);
	}

	/**
	 * Cached position of the selected entry, where 0 also means "not yet known".
	 */
	private int selectedIndex;
	public int getSelectedIndex() {
		// A cached 0 can't be told from an empty cache, so a match at index 0, or no match at all,
		// is rescanned on every call. Returns -1 when no id equals selectedValue; e.g.
		// selectedValue "0" after loadAreaItems matches index 0 on each call.
		if(selectedIndex == 0){
			for(int i = 0;i<items.size();i++){
				if(items.get(i).split(",")[0].equals(selectedValue)){
					selectedIndex = i;
					return  selectedIndex;
				}
			}
			return -1;
		}else{
			return  selectedIndex;
		}
	}


}
