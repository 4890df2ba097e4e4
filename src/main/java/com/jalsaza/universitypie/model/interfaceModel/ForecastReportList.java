/*
 * Holds one question result row: the question id, its result and a sequence number, all as
 * strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ForecastReportList {

    public String qid;
    public String result;
    public String seq_num;

}
