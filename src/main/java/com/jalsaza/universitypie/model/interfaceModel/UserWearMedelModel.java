/*
 * Holds a medal_list of MedalModel, which is a type separate from UserCenterMedal.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserWearMedelModel{
   public List<MedalModel> medal_list;
}
