/*
 * Paged school ranking response. res holds total, pagesize and break_count strings with a list of
 * SchoolInfo entries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;

import java.util.List;

public class SchoolRankListResponseModel extends InterfaceResponseBase {
	public SchoolRankList res;
	public class SchoolRankList {
		public String total;
		public String pagesize;
		public String break_count;
		public List<SchoolInfo> school_list;
	}
}
