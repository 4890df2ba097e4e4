/*
 * Paged school search response. Each result extends SchoolInfo with yearly score rows holding
 * year, avg, weici, shengkong and luqurenshu. String fields start as empty strings, while lists
 * start as null. All nested classes are inner.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SearchVolunteerResponseModel extends InterfaceResponseBase {
	public SearchSchoolListModel res;
	public class SearchSchoolListModel {
		public String pagesize = "";
		public String break_count = "";
		public String total = "";
		public List<SearchSchoolModel> school_list;
	}
	
	public class SearchSchoolModel extends SchoolInfo {
	    public List<SearchSchoolItemModel> score_list;
	}
	
	public class SearchSchoolItemModel {
		public String year = "";
		public String avg = "";
		public String weici = "";
		public String shengkong = "";
		public String luqurenshu = "";
	}
}
