/*
 * Response with a school's image list. res gives a total string and entries that each hold one
 * image URL.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolInfoImageResponseModel extends InterfaceResponseBase {
	public SchoolInfoImageListModel res;
	public static class SchoolInfoImageListModel {
		public String total;
		public List<SchoolInfoImageList> list;
	}
	
	public static class SchoolInfoImageList {
		public String img_url;
	}
}
