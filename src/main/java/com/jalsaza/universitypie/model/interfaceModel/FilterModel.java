/*
 * Pairs a filter's display name with an int value; filter_val is 0 when it is never set.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class FilterModel  {

    public String filter_name;
    public int filter_val;

}
