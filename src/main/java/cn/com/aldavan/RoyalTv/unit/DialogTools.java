/*
 * Lazily created singleton with two builders. Each call makes and shows a new AlertDialog on the
 * given context, which has to be able to show a window, such as an Activity.
 */
package cn.com.aldavan.RoyalTv.unit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.aldavan.RoyalTv.R;

/**
 * The app's alert dialogs.
 */
public class DialogTools {

    private static DialogTools singleton;

    public static synchronized DialogTools getSingleton() {
        if (singleton == null) {
            singleton = new DialogTools();
        }
        return singleton;
    }

    /**
     * A message whose positive button calls sure; cancelling it calls cancel.
     */
    public void showMsg(Context context, int messageRes, DialogInterface.OnClickListener sure,
                        DialogInterface.OnCancelListener cancel) {
        // There is no negative button: the positive button calls sure, while Back cancels and
        // calls cancel, never both.
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title)
                .setMessage(messageRes)
                .setPositiveButton(R.string.dialog_btn_sure, sure)
                .setOnCancelListener(cancel)
                .show();
    }

    /**
     * The not-online alert: both buttons, go to settings and exit, call listener.
     */
    public void is2NetSetting(Context context, DialogInterface.OnClickListener listener) {
        // One listener serves both buttons, so it tells them apart by the which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE; since the dialog is not cancelable, Back cannot
        // close it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.network_setting_title)
                .setMessage(R.string.not_online)
                .setPositiveButton(R.string.jump_to_setting, listener)
                .setNegativeButton(R.string.exit_application, listener)
                .setCancelable(false)
                .show();
    }
}
