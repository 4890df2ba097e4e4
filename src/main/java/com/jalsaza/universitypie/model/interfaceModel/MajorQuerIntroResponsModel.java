/*
 * Nested holders for a major's introduction response. res carries the major's scalar details and a
 * list of salary breakdowns. Each breakdown holds lists of degree, salary, experience, city and
 * salary-stair entries. Nested fields are strings or lists, and there is no logic.
 * MajorQueryDetailSalaryModel and MajorDetailSalaryStairBaseModel are inner rather than static, so
 * they can only be created with an enclosing MajorQuerIntroResponsModel instance.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class MajorQuerIntroResponsModel extends InterfaceResponseBase {
	public MajorQuerIntroModel res;
	/**
	 * A salary and ratio pair. OccupationForMajorInfoModel also uses it for its salary_ratio list.
	 */
	public static class MajorDetailSalaryRatioBaseModel{
		public String salary;
		public String ratio;
	}
	
	@SuppressWarnings("unused")
	public static class MajorQuerIntroModel{
		public String gaofengqi_state;
		public String is_focus;
		public String salary_avg;
		public String job_prospect;
		public String intro;
		public String employ_rank;
		public String major_id;
		public String study_time;
		public String degree;
		public String major_name;
		public List<MajorQueryDetailSalaryModel> major_salary;
		
	}
	
	public class MajorQueryDetailSalaryModel{
		public List<MajorDetailDegreeRatioBaseModel> degree_ratio;
		public String salary_avg;
		public List<MajorDetailSalaryRatioBaseModel> salary_ratio;
		public List<MajorDetailExperienceRatioBaseModel> experience_ratio;
		public List<MajorDetailCityTopBaseModel> city_top;
		public List<MajorDetailSalaryStairBaseModel> salary_stair;
	}
	
	public class MajorDetailSalaryStairBaseModel{
		public String money;
		public String years;
	}
	
	public static class MajorDetailCityTopBaseModel{
		public String city;
		public String job_num;
		public String ratio;
	}
	
	
	public static class MajorDetailExperienceRatioBaseModel{
		public String experience;
		public String ratio;
	}
	
	public static class MajorDetailDegreeRatioBaseModel{
		public String degree;
		public String ratio;
	}
}
