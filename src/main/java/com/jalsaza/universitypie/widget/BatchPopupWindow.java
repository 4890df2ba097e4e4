/*
 * Fills the inherited area popup with batch entries read from a string array resource, and turns
 * its area selection callback into a batch selection callback that passes the selected value on
 * unchanged.
 */
package com.jalsaza.universitypie.widget;

import android.app.Activity;

import com.jalsaza.universitypie.R;
import com.jalsaza.universitypie.model.interfaceModel.SchoolCanObtainResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The batch filter: the area list filled with batches. The listener gets "code,label"; code "-"
 * means no batch filter.
 */
public class BatchPopupWindow extends AreaPopupWindow {

    public interface BatchSelectListener {
        void onBatchSelected(String code);
    }

    /**
     * @param height the popup height, set only when above 0
     * @param flag   not used by the list
     */
    public BatchPopupWindow(Activity activity, int height, int flag) {
        super(activity, height, "");
        // The list is built once here from resources, and each entry is split into the two
        // arguments of a FilterModel.
        setFilterItems(toFilterItems(activity.getResources().getStringArray(R.array.batch_info)));
    }

    public void setBatchSelectListener(final BatchSelectListener listener) {
        // The given listener is called without a null check, so it must not be null.
        setOnAreaSelectListener(new OnAreaSelectListener() {
            @Override
            public void onAreaSelected(String value) {
                listener.onBatchSelected(value);
            }
        });
    }

    /**
     * Each entry must contain a comma with text after it, because split drops trailing empty
     * pieces and parts[1] is read; "A,B" adds FilterModel("A", "B"), and any pieces after a second
     * comma are ignored.
     */
    static List<SchoolCanObtainResponseModel.FilterModel> toFilterItems(String[] entries) {
        List<SchoolCanObtainResponseModel.FilterModel> list = new ArrayList<SchoolCanObtainResponseModel.FilterModel>();
        for (String entry : entries) {
            String[] parts = entry.split(",");
            list.add(new SchoolCanObtainResponseModel.FilterModel(parts[0], parts[1]));
        }
        return list;
    }
}
