/*
 * Response carrying a single province's id and name as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ProvInfoResponseModel extends InterfaceResponseBase {
	public ProvInfoModel res;
	public static class ProvInfoModel{
		public String prov_id;
		public String prov_name;
	}
}
