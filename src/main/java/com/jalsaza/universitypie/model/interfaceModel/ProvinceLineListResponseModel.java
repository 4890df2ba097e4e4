/*
 * Response with a province's year and batch list. res wraps ProvinceLineModel rows, each holding
 * year, batch and shengkong strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ProvinceLineListResponseModel extends InterfaceResponseBase {
	public ProvinceLineListModel res;
	public static class ProvinceLineListModel{
		public List<ProvinceLineModel> list;
	}
	public static class ProvinceLineModel{
		public String year;
		public String batch;
		public String shengkong;
	}
}
