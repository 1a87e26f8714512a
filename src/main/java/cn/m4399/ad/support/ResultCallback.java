/*
 * Receives the Result of an asynchronous step, whether it succeeded or failed.
 */
package cn.m4399.ad.support;

public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
