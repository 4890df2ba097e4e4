/*
 * Task reward status: gold amounts and the streak day count as primitive ints, which default to 0,
 * plus a list of Integer rewards.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserTaskInfoBean {
    public int gold;
    public int continue_day;
    public int today_gold;
    public int tomorrow_gold;
    public List<Integer> reward_list;
}
