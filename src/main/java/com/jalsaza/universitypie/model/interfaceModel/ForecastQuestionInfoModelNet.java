/*
 * Describes one question with many metadata strings, content blocks held as
 * ForecastQuestionOptionContentDataModel lists, lettered options, and child questions of this same
 * type, so sub-questions can nest to any depth.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastQuestionInfoModelNet {

    public String paper_id;
    public String province_id;
    public String province_name;
    public String year;
    public String subject_id;
    public String subject_name;
    public String grade;
    public String seq_number;
    public String is_multi;
    public String group_id;
    public String q_type;
    public String q_difficulty;
    public String view_num;
    public String paper_name;
    public String kp_content;
    public String correct_num;
    public String error_num;
    public String user_got_it;
    public String id;
    public String show_type;
    public String flag;
    public String q_value;
    public String create_datetime;
    public String update_datetime;
    public String accuracy;

    /**
     * answer, content, analytical_step and main_topic share one block type, where each block is a
     * type and value pair.
     */
    public List<ForecastQuestionOptionContentDataModel> answer;
    public List<ForecastQuestionOptionContentDataModel> content;
    /**
     * child is recursive, so code that walks it must stop on a null or empty list.
     */
    public List<ForecastQuestionInfoModelNet> child;
    public List<ForecastQuestionOptionContentDataModel> analytical_step;

    public List<ForecastQuestionOptionDataModel> options;

    public List<ForecastQuestionOptionContentDataModel> main_topic;

    /**
     * Non-static inner class, so each option keeps a reference to its enclosing question.
     */
    public class ForecastQuestionOptionDataModel {
        public String symbol;// A B C D
        public List<ForecastQuestionOptionContentDataModel> content;
    }

}
