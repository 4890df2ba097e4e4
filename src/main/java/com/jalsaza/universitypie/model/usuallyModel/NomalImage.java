/*
 * Holds an image url with a string type and an integer subType.
 */
package com.jalsaza.universitypie.model.usuallyModel;

public class NomalImage {
    public String url;
    public String type;
    public int subType;
}
