/*
 * Wraps one SplashInfo record, which holds an image plus a redirect type and a redirect value, all
 * as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class SplashInfos extends InterfaceResponseBase {
	public SplashInfo res;

	public static class SplashInfo{
		public String img;
		/**
		 * 1,web,2：跳转H5专场 3,直播url（type==4时生效） 4:机构直播间（直播间ID）
		 */
		public String redirect_type;
		/**
		 * Read together with redirect_type, which decides how this value is used.
		 */
		public String redirect_val;
	}
}
