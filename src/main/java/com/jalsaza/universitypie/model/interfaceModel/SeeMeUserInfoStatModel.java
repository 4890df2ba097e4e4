/*
 * User statistics: post, good, home view and reply totals, plus focus and fan counts and the user
 * id, all strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class SeeMeUserInfoStatModel{
	/**
	 * 用户统计信息
	 */

	public String post_total;
	public String good_total;
	public String home_view_total;
	public String user_id;
	public String reply_total;
	public String focus_num;
	public String fans_num;
	

}
