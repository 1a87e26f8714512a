package cn.m4399.ad.api;

import cn.m4399.ad.request.RequestBuilder;

/**
 * A request for ads; it is sent with the device's parameters that its builder collects.
 */
public class AdRequest {
    public RequestBuilder transform() {
        return new RequestBuilder();
    }
}
