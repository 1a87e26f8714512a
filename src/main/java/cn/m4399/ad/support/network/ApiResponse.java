package cn.m4399.ad.support.network;

import org.json.JSONObject;

/**
 * A plain answer of the ad server: its JSON body.
 */
public class ApiResponse {
    private final JSONObject body;

    public ApiResponse(JSONObject body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ApiResponse" + body;
    }
}
