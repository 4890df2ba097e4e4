/*
 * Response whose res is a single string rather than a structured object.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class SchoolRealResponseModel extends InterfaceResponseBase {
	/**
	 * 学校详细信息响应基类
	 */
	public String res;

}
