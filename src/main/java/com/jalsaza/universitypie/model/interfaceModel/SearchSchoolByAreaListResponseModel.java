/*
 * Response for browsing schools by area. res holds per-city school counts and a hot city list,
 * both in CityInfoModel form, plus a top school list of SchoolInfo.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SearchSchoolByAreaListResponseModel extends InterfaceResponseBase {
	public SearchSchoolByAreaListModel res;
	public static class SearchSchoolByAreaListModel {
		public List<CityInfoModel> city_school_info;
		public List<CityInfoModel> hot_city;
		public List<SchoolInfo> top_school_list;
	}
	
	public static class CityInfoModel {
		public String city_id;
		public String city_name;
		public String school_count;
	}
}
