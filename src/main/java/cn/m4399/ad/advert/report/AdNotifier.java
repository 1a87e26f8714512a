/*
 * Sends ad tracking reports to URLs and only logs the response. notifyUrl and notifyUrls send an
 * ApiRequest that uses the shared retryPolicy. The WithParams variants post a JSON body built from
 * extra through JsonPostRequest, which is executed without that policy. Each run of whitespace in
 * a URL is replaced by a single %20.
 */
package cn.m4399.ad.advert.report;

import android.text.TextUtils;

import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.Result;
import cn.m4399.ad.support.ResultCallback;
import cn.m4399.ad.support.network.ApiRequest;
import cn.m4399.ad.support.network.ApiResponse;
import cn.m4399.ad.support.network.JsonPostRequest;

import com.android.volley.DefaultRetryPolicy;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 处理广告通知请求。
 */
public class AdNotifier {

    /**
     * Volley policy: a 2500 ms timeout, up to 3 retries, and a backoff multiplier of 1, so every
     * attempt keeps the same timeout.
     */
    public static final DefaultRetryPolicy retryPolicy =
            new DefaultRetryPolicy(2500, 3, 1f);

    /**
     * 上报 url 的处理
     *
     * @param urls 上报 urls
     */
    public static void notifyUrls(JSONArray urls) {
        if (urls != null) {
            // optString turns missing or null entries into an empty string, and notifyUrl then
            // skips them.
            for (int i = 0; i < urls.length(); ++i) {
                notifyUrl(urls.optString(i));
            }
        }
    }

    /**
     * 上报 url 的处理
     *
     * @param url 上报 url
     */
    public static void notifyUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Each whitespace run becomes one %20; for example, "a b  c" becomes "a%20b%20c".
            new ApiRequest<>(url.replaceAll("\\s+", "%20"),
                    ApiResponse.class, new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(Result<ApiResponse> result) {
                            Logger.verbose("Notify url: %s, %s", url, result);
                        }
                    }).execute(retryPolicy);
        }
    }

    /**
     * 上报 url 的处理
     *
     * @param urls  上报 urls
     * @param extra 附带参数
     */
    public static void notifyUrlsWithParams(JSONArray urls, Map<String, String> extra) {
        if (urls != null) {
            for (int i = 0; i < urls.length(); ++i) {
                notifyUrlWithParams(urls.optString(i), extra);
            }
        }
    }

    /**
     * 上报 url 的处理
     *
     * @param url   上报 url
     * @param extra 附带参数
     */
    public static void notifyUrlWithParams(String url, Map<String, String> extra) {
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject jsonObject = new JSONObject();
                // extra must not be null here. Only entries whose key starts with a non-upper-case
                // character are sent.
                for (String key : extra.keySet()) {
                    if (key.length() <= 0 || Character.isUpperCase(key.charAt(0))) {
                        // Skip empty keys and keys that start with an upper case letter.
                        continue;
                    }
                    // Values are sent as strings, so a null value is sent as "null".
                    jsonObject.put(key, String.valueOf(extra.get(key)));
                }

                new JsonPostRequest(url.replaceAll("\\s+", "%20"), jsonObject,
                        new ResultCallback<ApiResponse>() {
                            @Override
                            public void onResult(Result<ApiResponse> result) {
                                Logger.verbose("Notify via url: %s, %s", url, result);
                            }
                        }).execute();
            } catch (JSONException e) {
                // A JSONException drops the whole report and only prints the stack trace.
                e.printStackTrace();
            }
        }
    }
}
