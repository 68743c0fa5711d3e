/*
 * With no variant checked, selectedName is null and the popup closes without saving. Otherwise the
 * name is stored under the text of the choose_childs_name string, so readers must use that same
 * resource as the key.
 */
package com.fenvotec.videocallsantaspanish.Popup;

import android.view.View;

import com.fenvotec.videocallsantaspanish.Data.prefs.PreferenceStore;
import com.fenvotec.videocallsantaspanish.R;

/**
 * DialogChooseName's OK: saves the checked variant as the child's name and closes the popup.
 */
class NameOkListener implements View.OnClickListener {

    private final DialogChooseName activity;

    NameOkListener(DialogChooseName activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.selectedName != null) {
            PreferenceStore.putString(activity, activity.getString(R.string.choose_childs_name), activity.selectedName);
        }
        activity.finish();
    }
}
