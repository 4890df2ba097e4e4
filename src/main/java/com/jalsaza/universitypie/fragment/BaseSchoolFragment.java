/*
 * Abstract base for school pages that also acts as a scrollable container; its hooks default to
 * no-ops, and loadSchool simply forwards the id to onDataLoaded as a non-refresh load.
 */
package com.jalsaza.universitypie.fragment;

import com.jalsaza.universitypie.base.BaseFragment;
import com.jalsaza.universitypie.model.usuallyModel.SchoolInfo;
import com.jalsaza.universitypie.widget.ScrollableHelper;

public abstract class BaseSchoolFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    public void onSchoolInfoChanged(SchoolInfo schoolInfo) {
    }

    public void loadSchool(String school_id) {
        onDataLoaded(school_id, false);
    }

    public void onDataLoaded(String data, boolean refresh) {

    }
}
