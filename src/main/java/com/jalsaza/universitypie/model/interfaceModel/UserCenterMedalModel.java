/*
 * Holds the medal_list of UserCenterMedal entries; UserCenterMedalResponseModel wraps it.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserCenterMedalModel{
   public List<UserCenterMedal> medal_list;
}
