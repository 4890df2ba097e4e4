/*
 * Stores a user's progress on one paper: the total time spent and the parent, child and question
 * indexes reached.
 */
package com.jalsaza.universitypie.model.usuallyModel;

/**
 * 类描述：QuestionTUModel 试题答题情况
 */
public class QuestionTUBean {
    public String user_id;
    public String paper_id;
    public long cost_time; //总耗时(分)
    public int finished_parent_index;
    public int finished_child_index;
    public int finished_question_index;

    @Override
    public String toString() {
        return "QuestionTUBean{" +
                "user_id='" + user_id + '\'' +
                ", paper_id='" + paper_id + '\'' +
                ", cost_time=" + cost_time +
                ", finished_parent_index=" + finished_parent_index +
                ", finished_child_index=" + finished_child_index +
                ", finished_question_index=" + finished_question_index +
                '}';
    }
}
