package cn.m4399.ad.api;

/**
 * The description of an ad to load: its unit id, channel and request.
 */
public interface AdPrototype {
}
