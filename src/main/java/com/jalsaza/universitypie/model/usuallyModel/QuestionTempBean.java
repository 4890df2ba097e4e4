/*
 * Holds three int counters tied to one parent index.
 */
package com.jalsaza.universitypie.model.usuallyModel;

public class QuestionTempBean {

    public int parent_index;
    public int parent_child_see;
    public int parent_child_count;
}
