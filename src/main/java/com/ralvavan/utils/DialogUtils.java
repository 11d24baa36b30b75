/*
 * Builds and shows AlertDialogs: one with only an OK button, and yes/no questions whose answer
 * goes to a SimpleQuestionListener together with a data object the caller supplies. The show
 * methods return at once, and answers arrive later through the button and cancel callbacks. A null
 * listener simply drops them.
 */
package com.ralvavan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Simple alert and yes/no dialogs.
 */
public class DialogUtils {

    /**
     * Receives the answer of a yes/no dialog.
     */
    public interface SimpleQuestionListener {
        /**
         * yes is true for the positive button and false for the negative one; data is whatever the
         * caller passed in.
         */
        void dialogResponse(boolean yes, Object data);

        /**
         * Called when the dialog is dismissed without either button being pressed, such as by the
         * back key.
         */
        void dialogCancelled(Object data);
    }

    /**
     * Shows a message with a single OK button.
     */
    public static void showSimpleDialog(Context context, int iconResId, String title, String message, DialogInterface.OnClickListener okListener) {
        // okListener may be null, in which case OK just closes the dialog.
        new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener).show();
    }

    /**
     * Asks a yes/no question.
     */
    public static void showSimpleQuestionDial(Context context, int iconResId, String title, String message, String yesLabel, String noLabel, SimpleQuestionListener listener) {
        // Passes null as the data, so the listener callbacks receive null.
        showSimpleQuestionDial(context, iconResId, title, message, yesLabel, noLabel, listener, null);
    }

    /**
     * Asks a yes/no question; the answer comes to the listener with data.
     */
    public static void showSimpleQuestionDial(Context context, int iconResId, String title, String message, String yesLabel, String noLabel,
                                              final SimpleQuestionListener listener, final Object data) {
        new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(message)
                .setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.dialogResponse(true, data);
                    }
                })
                .setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.dialogResponse(false, data);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The separate cancel callback lets callers tell a dismissal apart from a
                        // "no" answer.
                        if (listener != null) listener.dialogCancelled(data);
                    }
                }).show();
    }
}
