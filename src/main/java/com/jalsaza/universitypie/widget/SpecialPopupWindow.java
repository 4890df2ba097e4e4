/*
 * Reuses the area filter popup to show school features instead of areas. The constructor replaces
 * the area items with entries read from a string-array resource, and setSpecialSelectListener
 * adapts the area-selection callback into the feature callback.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;

import com.jalsaza.universitypie.R;

/**
 * The school feature filter: the area list filled with features. The listener gets "code,label";
 * code "-" means no feature filter.
 */
public class SpecialPopupWindow extends AreaPopupWindow {

    public interface SpecialSelectListener {
        void onSpecialSelected(String code);
    }

    /**
     * @param height the popup height, set only when above 0
     * @param flag   not used by the list
     */
    public SpecialPopupWindow(Activity activity, int height, int flag) {
        // An empty third argument is passed to the area popup, because its items are replaced
        // right after.
        super(activity, height, "");
        // The resource strings are turned into filter items by the same converter used by
        // BatchPopupWindow.
        setFilterItems(BatchPopupWindow.toFilterItems(activity.getResources().getStringArray(R.array.special_info)));
    }

    public void setSpecialSelectListener(final SpecialSelectListener listener) {
        setOnAreaSelectListener(new OnAreaSelectListener() {
            @Override
            public void onAreaSelected(String value) {
                // The selected value is passed on unchanged. The listener is called without a null
                // check, so it must not be null.
                listener.onSpecialSelected(value);
            }
        });
    }
}
