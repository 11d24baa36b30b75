package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.utils.DialogUtils;

/**
 * Lets the kiosk controller ask the user a yes/no question through the UI.
 */
public interface KioskDialogListener {

    /**
     * The user's answer comes back through listener, not as a return value.
     */
    void showInfoDialog(int iconOrViewId, String title, String message, DialogUtils.SimpleQuestionListener listener);
}
