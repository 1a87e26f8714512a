package com.lanvelor.fnsdk.core.entity;

/** Stand-in for the FN SDK host's function names. */
public class SsjjFNTag {
    public static final String FUNC_logout = "logout";
    public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
    public static final String FUNC_switchUser = "switchUser";
}
