/*
 * Holds a teacher list of TeacherListModel entries together with the subject filters offered with
 * it. TeacherRes and FilterSubject are inner classes, so creating either needs an enclosing
 * TeacherListResponseModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class TeacherListResponseModel extends InterfaceResponseBase{
	public TeacherRes res;
	public class TeacherRes{
		public List<TeacherListModel> list;
		public List<FilterSubject> filter_subject;
	}
	public class FilterSubject {
		public int subjectid;
		public String subjectname;
	}

}
