/*
 * Result callback that passes a string, an int value and a success flag.
 */
package com.jalsaza.universitypie.model.MyInterface;

public interface StringIntResulCallback {

    void onStringResul(String result, int value, boolean isSuccess);
}
