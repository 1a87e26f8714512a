package cn.m4399.ad.support.http;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import cn.m4399.ad.support.AppContext;

import java.io.File;

/**
 * The library's one Volley request queue, made on first use. It is made from its parts rather
 * than by Volley.newRequestQueue, whose fallback for old systems needs the Apache HTTP classes
 * that newer systems no longer have.
 */
public class RequestQueueHolder {
    private static RequestQueue sQueue;

    public static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            File cacheDir = new File(AppContext.get().getCacheDir(), "m4399ad_volley");
            sQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }
}
