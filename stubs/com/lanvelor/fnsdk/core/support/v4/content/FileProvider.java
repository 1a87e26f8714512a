package com.lanvelor.fnsdk.core.support.v4.content;

/** Stand-in for the FN SDK host's copy of the support library's FileProvider. */
public class FileProvider extends android.support.v4.content.FileProvider {
}
