/*
 * Callback for a click that passes a click type, the view, a list position, a data position and an
 * fm_id.
 */
package com.jalsaza.universitypie.model.MyInterface;

import android.view.View;

public interface OnFmClickListener {

    void onFmClick(int clickType, View view, int position, long dataPosition, String fm_id);
}
