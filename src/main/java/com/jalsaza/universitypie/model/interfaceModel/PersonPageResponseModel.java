/*
 * Response whose res carries the personal page data from PersonPageModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class PersonPageResponseModel extends InterfaceResponseBase {
	/**
	 * 我-页面响应基类
	 */
	public PersonPageModel res;
	
}
