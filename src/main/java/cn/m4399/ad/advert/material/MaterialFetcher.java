/*
 * Requests ad material from the server as a Volley JSON POST and turns the reply into a Result for
 * the caller. Both public fetch methods ask a RequestBuilder for the JSON body and pass it, with
 * an inner callback, to sendRequest. sendRequest wraps the body in a MaterialRequest, which goes
 * onto the shared request queue. The request's two listeners turn any HTTP reply or network error
 * into a Result<MaterialResponse>. The fetch methods then put a default message on failures that
 * arrive without one. If building the body throws JSONException, nothing is sent and the caller's
 * callback is called at once with code 15.
 */
package cn.m4399.ad.advert.material;

import android.text.TextUtils;

import cn.m4399.ad.R;
import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.request.ApiUrls;
import cn.m4399.ad.request.RequestBuilder;
import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.Result;
import cn.m4399.ad.support.ResultCallback;
import cn.m4399.ad.support.http.RequestQueueHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request the ad materials from remote server.
 */
public class MaterialFetcher {
    private void sendRequest(JSONObject args, ResultCallback<MaterialResponse> callback) {
        Logger.verbose("Start to request ad ...");

        // The callback is not called here; it is called later from one of MaterialRequest's
        // listeners.
        new MaterialRequest(ApiUrls.getUrl(""), args, callback).send();
    }

    /**
     * Failure path for fetchMaterials when the batch args cannot be built: it logs the localized
     * message and reports code 15 with the join-args string resource, so the caller still gets a
     * result.
     */
    private void reportJoinError(ResultCallback<MaterialResponse> callback, JSONException e) {
        e.printStackTrace();
        Logger.error("Join args error: %s",
                AppContext.get().getString(R.string.m4399ad_error_join_args));
        callback.onResult(new Result<>(15, false, R.string.m4399ad_error_join_args));
    }

    /**
     * Fetch a ad@{@link AdMaterial} according to the
     * basic parameters@{@link RequestBuilder} and custom parameters.
     *
     * @param requestBuilder The basic parameters collector.
     * @param archetype      The prototype of ad material.
     * @param callback       Callback
     */
    public void fetchMaterial(final RequestBuilder requestBuilder, final AdArchetype archetype,
                              final ResultCallback<AdMaterial> callback) {
        try {
            sendRequest(
                    requestBuilder.buildArgs(archetype),
                    new ResultCallback<MaterialResponse>() {
                        @Override
                        public void onResult(Result<MaterialResponse> result) {
                            // On success the response's ad fills its own content and reports
                            // straight to the caller's callback, so this callback only hands the
                            // work off and does not wrap the data.
                            if (result.isSuccess()) {
                                MaterialResponse materialResponse = result.getData();

                                materialResponse.getAd().fillContent(callback);
                            } else {
                                // A failure with an empty message, such as a Volley error whose
                                // getMessage is null, becomes code 199 with the abnormal-response
                                // string. Any other failure is copied into a Result<AdMaterial>
                                // through Result's copy constructor.
                                if (TextUtils.isEmpty(result.getMessage())) {
                                    callback.onResult(new Result<AdMaterial>(
                                            199, false, R.string.m4399ad_error_abnormal_response));
                                } else {
                                    callback.onResult(new Result<AdMaterial>(result));
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            // Same steps as reportJoinError, written out here because this callback is a
            // ResultCallback<AdMaterial> rather than a ResultCallback<MaterialResponse>.
            e.printStackTrace();
            Logger.error("Join args error: %s",
                    AppContext.get().getString(R.string.m4399ad_error_join_args));
            callback.onResult(new Result<AdMaterial>(15, false, R.string.m4399ad_error_join_args));
        }
    }

    /**
     * Fetch more ad materials according to the
     * basic parameters@{@link RequestBuilder} and custom parameters.
     *
     * @param requestBuilder The basic parameters collector.
     * @param archetypes     The prototypes of the ads.
     * @param callback       Callback
     */
    public void fetchMaterials(final RequestBuilder requestBuilder,
                               final List<AdArchetype> archetypes,
                               final ResultCallback<MaterialResponse> callback) {
        try {
            sendRequest(
                    requestBuilder.buildBatchArgs(archetypes),
                    new ResultCallback<MaterialResponse>() {
                        @Override
                        public void onResult(Result<MaterialResponse> result) {
                            // Unlike fetchMaterial, the whole MaterialResponse goes to the caller
                            // on success; only failures with an empty message are rewritten to
                            // code 199.
                            if (!result.isSuccess() && TextUtils.isEmpty(result.getMessage())) {
                                result = new Result<>(
                                        199, false, R.string.m4399ad_error_abnormal_response);
                            }
                            callback.onResult(result);
                        }
                    });
        } catch (JSONException e) {
            reportJoinError(callback, e);
        }
    }

    /**
     * JSON POST whose success and error listeners each turn their outcome into one call of the
     * given callback.
     */
    private static class MaterialRequest extends JsonObjectRequest {
        public MaterialRequest(final String url, final JSONObject body,
                               final ResultCallback<MaterialResponse> callback) {
            super(Request.Method.POST, url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            Logger.trace("", url, body);
                            Logger.trace("", object);
                            // A reply without a code field counts as 199. The code read here is
                            // kept in the Result, but success is decided by
                            // MaterialResponse.checkCode with 200, and the body is parsed only
                            // then. When checkCode rejects a reply, this code (for example 103) is
                            // what MaterialLoader later inspects.
                            int code = object.optInt("code",
                                    199);
                            String message = object.optString("message", "");
                            Result<MaterialResponse> result;
                            MaterialResponse materialResponse = new MaterialResponse();
                            if (materialResponse.checkCode(200, object)) {
                                materialResponse.parse(object);
                                result = new Result<>(code, true, message, materialResponse);
                            } else {
                                result = new Result<>(code, false, message);
                            }
                            callback.onResult(result);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network errors, timeouts and HTTP error statuses all arrive here as
                            // code 199 with the VolleyError's message, which may be null.
                            Logger.error("error response: %s, %s", url, error.toString());
                            callback.onResult(new Result<MaterialResponse>(
                                    199, false, error.getMessage()));
                        }
                    });
        }

        public void send() {
            // Tagging by class name lets the queue cancel all pending material requests at once
            // with cancelAll(tag).
            setTag(MaterialRequest.class.getName());
            // DefaultRetryPolicy(15000, 0, 1f) sets a 15 s timeout and zero retries, so a single
            // timeout fails the request after about 15 s.
            setRetryPolicy(
                    // The request timeout set to 15s
                    new DefaultRetryPolicy(15 * 1000, 0, 1f));
            RequestQueueHolder.getQueue().add(this);
        }
    }
}
