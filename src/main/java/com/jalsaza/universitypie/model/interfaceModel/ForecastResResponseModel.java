/*
 * Holds a paper's questions with result and answer string lists; because it extends
 * InterfaceResponseBase, it carries its own status fields when used as the res of
 * ForecastPaperResponseModelNet.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.ArrayList;
import java.util.List;

public class ForecastResResponseModel extends InterfaceResponseBase {

    // "total" : 10,   该试卷下所有的题目数量
    //"total_num" : 10,  这个是空间里面所有的题目数量

    public String paper_id;
    /**
     * result and answer are declared as ArrayList rather than List, so any value assigned to them
     * must be of that concrete type.
     */
    public ArrayList<String> result;
    public ArrayList<String> answer;
    public String total_num;
    public String total;
    public String show_page;

    public List<ForecastQuestionInfoModelNet> question;
}
