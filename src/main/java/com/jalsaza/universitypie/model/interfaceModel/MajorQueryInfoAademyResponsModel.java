/*
 * Wraps a paged school list for a major. res carries total, pagesize and break_count strings
 * beside the list of MajorQueryAademyModelBaseModel entries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class MajorQueryInfoAademyResponsModel extends InterfaceResponseBase {

	public MajorQueryInfoAademyModel res;
	public class MajorQueryInfoAademyModel{
	
		public String total;
		public String pagesize;
		public String break_count;
		public List<MajorQueryAademyModelBaseModel> school_list;
		
	}
}
