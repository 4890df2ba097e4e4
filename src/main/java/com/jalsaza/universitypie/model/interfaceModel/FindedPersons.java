/*
 * Returns matched users in res with one MatchInfo beside it at the top level, whereas
 * FindedPersonsByXingZuo nests the same data inside res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class FindedPersons extends InterfaceResponseBase {

    /**
     * Fixed serialization version id; changing it makes instances serialized earlier fail to load.
     */
    private static final long serialVersionUID = -2371674115546692861L;
    public List<UserInfoModelNew> res;

    public MatchInfo info;

    public static class MatchInfo {
        public String match_id;//匹配的人类型
        public String degree;//匹配程度 用百分比表示
        public String info;//匹配说明

    }
}
