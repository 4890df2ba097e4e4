/*
 * Returns the match info and the matched users together inside res, unlike FindedPersons, which
 * keeps info beside res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class FindedPersonsByXingZuo extends InterfaceResponseBase {

    private static final long serialVersionUID = 4045550994552954650L;
    public ResBean res;

    /**
     * This MatchInfo is its own type, separate from FindedPersons.MatchInfo even though the fields
     * match, so one can't be assigned to the other.
     */
    public static class MatchInfo {
        public String match_id;//匹配的人类型
        public String degree;//匹配程度 用百分比表示
        public String info;//匹配说明

    }

    public static class ResBean {
        public MatchInfo info;
        public List<UserInfoModelNew> user;
    }

}
