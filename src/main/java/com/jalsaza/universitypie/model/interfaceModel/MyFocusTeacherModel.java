/*
 * Response holding the teachers the user follows, as a list of TeacherListModel inside res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class MyFocusTeacherModel extends InterfaceResponseBase{
	/**
	 * 我关注的老师信息
	 */
	public MyFocusTeacher res;
	
	public static class MyFocusTeacher {
		public List<TeacherListModel> teacher;
	}

}
