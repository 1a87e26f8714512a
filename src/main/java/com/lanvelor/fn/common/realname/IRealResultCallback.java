package com.lanvelor.fn.common.realname;

/**
 * Result of a call to the real-name server: a failure, or a success whose type tells what data
 * it carries.
 */
public interface IRealResultCallback {
    void onFail(int code, String msg);

    void onSuccess(int code, String msg, String type, Object data);
}
