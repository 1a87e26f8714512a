/*
 * Receives a shown ad's error as a message; VideoAdListener extends it.
 */
package cn.m4399.ad.api;

public interface AdListener {
    void onAdError(String error);
}
