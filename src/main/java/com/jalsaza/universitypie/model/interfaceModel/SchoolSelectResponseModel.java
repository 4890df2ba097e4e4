/*
 * Response whose res is a list of SchoolSelectResModel entries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolSelectResponseModel extends InterfaceResponseBase {
	/**
	 * 学校选择页响应基类
	 */
	public List<SchoolSelectResModel> res; 
	
	
	
	
	
	
}
