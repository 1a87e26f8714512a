package com.lanvelor.fnsdk.core.listener;

/** Stand-in for the FN SDK host's listener of the same name. */
public interface SsjjFNExitDialogListener {
    void onExit();
    void onCancel();
}
