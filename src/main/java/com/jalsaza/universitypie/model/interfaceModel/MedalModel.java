/*
 * A plain Serializable holder for a medal's id, name and image address; the no-argument
 * constructor leaves all three null so they can be filled field by field.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.io.Serializable;

/**
 * 佩戴的徽章
 */
public class MedalModel implements Serializable {
    public String id;
    public String name;
    public String img;

    public MedalModel() {
    }

    public MedalModel(String id, String name, String img) {
        this.id = id;
        this.name = name;
        this.img = img;
    }
}
