/*
 * Holds a subject id and name, used as the element of LiveListModel.live_subject.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class LiveSubjectModel {

    public String id;
    public String name;
}
