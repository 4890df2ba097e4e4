/*
 * Returns ranking entries, each with a rank and a count held as strings and a list of
 * UserInfoModelNew users rather than a single user.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserCommunityGoodRankResponseModel extends InterfaceResponseBase {

    public List<UserCommunityGoodRankModel> res;


    public static class UserCommunityGoodRankModel {
        public String rank;
        public String num;
        public List<UserInfoModelNew> user;
    }
}
