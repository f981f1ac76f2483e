package ru.daldeno.util;

import com.gc.materialdesign.views.CheckBox;

/**
 * Remembers the first check listener so it can be detached and reattached around changes made
 * in code.
 */
public class CheckBoxWrapper {
    private CheckBox myCheckBox;
    private CheckBox.OnCheckListener myListener = null;

    public CheckBoxWrapper(CheckBox checkBox) {
        myCheckBox = checkBox;
    }

    /**
     * Only the first listener is remembered. A later call changes the active listener, but the
     * next silentlySetChecked restores the first one.
     */
    public void setOnCheckListener(CheckBox.OnCheckListener listener) {
        // save initial listener to use when we change it's state programmatically
        if (myListener == null) {
            myListener = listener;
        }
        myCheckBox.setOncheckListener(listener);
    }

    /**
     * Sets the state with no listener attached, so the check listener does not send an update
     * for a value shown from fetched data.
     */
    public void silentlySetChecked(boolean checked) {
        // disable listener
        toggleListener(false);

        // silently change state
        myCheckBox.setChecked(checked);

        // return listener back
        toggleListener(true);
    }

    private void toggleListener(boolean on) {
        if (on) {
            myCheckBox.setOncheckListener(myListener);
        } else {
            myCheckBox.setOncheckListener(null);
        }
    }
}
