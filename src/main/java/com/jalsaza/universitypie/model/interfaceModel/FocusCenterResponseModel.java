package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/*this response model is for  response data*/
/*应对网络回来的数据的*/
public class FocusCenterResponseModel extends InterfaceResponseBase {

    //在返回值的数据，声明一个对象，对象内部用一个数组实现即可。

    public FocusCenterRes res;

    //这个对象是外部，直接用原来的对象
    // 作为内部数据的一个model 包装。
    public static class FocusCenterRes {

        public List<FocusCacheID> focus_all;

        public List<FocusCenterModel> focus_center;

    }

    public static class FocusCacheID{

        public int type;  //1 user 2 subject 3 post
        /**
         * Ids here are ints, so the payload must send whole numbers; FocusCenterModel keeps them
         * as strings.
         */
        public int user_id;
        public int subject_id;
        public int post_id;
        public int my_user_id;

        /**
         * hasnew is a boolean, unlike the string flags used elsewhere in these models.
         */
        public boolean hasnew;
    }

}
