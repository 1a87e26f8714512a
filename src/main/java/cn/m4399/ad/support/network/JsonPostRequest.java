package cn.m4399.ad.support.network;

import com.android.volley.Request;

import cn.m4399.ad.support.ResultCallback;

import org.json.JSONObject;

/**
 * A POST of a JSON body to the ad server.
 */
public class JsonPostRequest extends ApiRequest<ApiResponse> {
    public JsonPostRequest(String url, JSONObject body, ResultCallback<ApiResponse> callback) {
        super(Request.Method.POST, url, body, ApiResponse.class, callback);
    }
}
