/*
 * Job detail response. res gives the job's id, name, intro, salary rank and average, plus
 * salary-ratio and salary-stair lists and a list of majors. Salary ratios reuse the static pair
 * class from MajorQuerIntroResponsModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.MajorInfoModel;

import java.util.List;

public class OccupationForMajorInfoModel extends InterfaceResponseBase {
	/**
	 * 职业信息响应基类
	 */
	public OccupationForMajorInfoResModel res;
	public class OccupationForMajorInfoResModel{
		public String job_id;

		public String job_name;
		public String job_intro;

		public String salary_rank;
		public String salary_avg;

		public List<MajorQuerIntroResponsModel.MajorDetailSalaryRatioBaseModel> salary_ratio;
		public List<MajorChartSalaryStairModel> salary_stair;

		public List<MajorInfoModel2> major_list;
		
	}
	
	public class MajorChartSalaryStairModel{
		public String year;
		public String money;
	}

	/**
	 * Extends MajorInfoModel with an average salary string for each major listed under the job.
	 */
	public class MajorInfoModel2 extends MajorInfoModel {
		public String salary_avg;

	}
}
