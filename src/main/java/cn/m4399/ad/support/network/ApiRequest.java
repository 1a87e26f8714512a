/*
 * Volley JSON request whose answer is turned into the given type by reflection and passed to a
 * ResultCallback together with the answer's code and message. Volley errors and conversion
 * failures both become failures with code 199. execute sets the retry policy, turns off caching
 * and queues the request on the shared RequestQueueHolder queue, which delivers callbacks on the
 * main thread.
 */
package cn.m4399.ad.support.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import cn.m4399.ad.support.Result;
import cn.m4399.ad.support.ResultCallback;
import cn.m4399.ad.support.http.RequestQueueHolder;

import org.json.JSONObject;

/**
 * A GET request to the ad server whose JSON answer is made into the given type through its
 * constructor taking the JSON object; code 200 of the answer is success.
 */
public class ApiRequest<T> extends JsonObjectRequest {
    public ApiRequest(String url, Class<T> type, ResultCallback<T> callback) {
        this(Request.Method.GET, url, null, type, callback);
    }

    protected ApiRequest(int method, String url, JSONObject body, final Class<T> type,
                         final ResultCallback<T> callback) {
        super(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // A missing code reads as 199, which is not 200 and so counts as a
                        // failure.
                        int code = object.optInt("code", 199);
                        try {
                            // Needs a public constructor taking a JSONObject; the data is built
                            // even when the code is not 200.
                            T data = type.getConstructor(JSONObject.class).newInstance(object);
                            callback.onResult(new Result<>(code, code == 200, object.optString("message", ""), data));
                        } catch (Exception e) {
                            callback.onResult(new Result<T>(199, false, e.toString()));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onResult(new Result<T>(199, false, error.toString()));
                    }
                });
    }

    public void execute(RetryPolicy retryPolicy) {
        setRetryPolicy(retryPolicy);
        // With caching off, every execute reaches the server.
        setShouldCache(false);
        RequestQueueHolder.getQueue().add(this);
    }

    public void execute() {
        execute(new DefaultRetryPolicy());
    }
}
