/*
 * Response whose res is one SchoolInfo record.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;

public class SchoolInfoResponseModel extends InterfaceResponseBase {
	public SchoolInfo res;

}
