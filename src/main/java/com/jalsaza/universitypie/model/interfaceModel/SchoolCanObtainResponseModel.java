/*
 * School list response with filter menus. res pairs SchoolSelectResModel entries with a menu of
 * city, property, category and special filters, and each filter is a FilterModel name-value pair.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolCanObtainResponseModel extends InterfaceResponseBase{
	/**
	 * 学校列表与筛选菜单响应基类
	 */
	public SchoolCanObtainResModel res; 
	
	/**
	 * Inner class, so instances need an enclosing SchoolCanObtainResponseModel.
	 */
	public class FilterMenu{
		/**籍贯*/
		public List<FilterModel>citys;
		/**学校属性*/
		public List<FilterModel> propertys;
		/**学校类别*/
		public List<FilterModel> categorys;
		/**学校特色*/
		public List<FilterModel> specials;
	}

	public static class FilterModel{

		
		/**
		 * This is the only constructor and it takes both values, so Java provides no no-argument
		 * constructor for FilterModel.
		 */
		public FilterModel(String filter_val, String filter_name) {
			this.filter_val = filter_val;
			this.filter_name = filter_name;
		}

		/**名称*/
		public String filter_name;
		/**值*/
		public String filter_val;
	}
	
	public static class SchoolCanObtainResModel{
		public List<SchoolSelectResModel>school_list;
		public FilterMenu filter_menu;
	}
	
	
}
