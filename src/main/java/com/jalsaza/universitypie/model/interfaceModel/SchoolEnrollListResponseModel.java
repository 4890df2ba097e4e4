/*
 * Response listing a school's yearly enrollment rows, each with avg, year, low, batch and
 * shengkong strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolEnrollListResponseModel extends InterfaceResponseBase {
	public SchoolEnrollListModel res;
	public static class SchoolEnrollListModel {
		public List<SchoolEnrollItemModel> list;
	}

	@SuppressWarnings({"unused", "RedundantSuppression"})
	public static class SchoolEnrollItemModel {
		public String avg;
		public String year;
		public String low;
		public String batch;
		public String shengkong;
	}
}
