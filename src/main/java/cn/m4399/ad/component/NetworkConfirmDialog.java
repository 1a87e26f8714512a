package cn.m4399.ad.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the user to confirm an action that uses the network.
 */
public class NetworkConfirmDialog {
    /**
     * @param labels   string ids of the title, the positive and the negative button
     * @param listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE
     */
    public static void show(Activity activity, int[] labels, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(labels[0])
                .setPositiveButton(labels[1], listener)
                .setNegativeButton(labels[2], listener)
                .setCancelable(false)
                .show();
    }
}
