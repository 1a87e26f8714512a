/*
 * Sends a video-ad error to the listener if there is one, otherwise to a short Toast on the
 * application context, and failing both to the debug log.
 */
package cn.m4399.ad.advert.video;

import android.content.Context;
import android.widget.Toast;

import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.support.AppContext;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.ResourceStrings;

class VideoErrorNotifier {
    public static void showError(Context context, AdListener listener, int strId) {
        // The fallback text is used only when no Context is given to resolve strId.
        String error = "Unknown error and context invalid";
        if (context != null) {
            error = context.getString(strId);
        }
        if (listener != null) {
            listener.onAdError(error);
        } else if (AppContext.get() != null) {
            Toast.makeText(AppContext.get(), error, Toast.LENGTH_SHORT).show();
        } else {
            Logger.debug(error);
        }
    }

    public static void showErrorToast(AdListener listener, int strId) {
        if (listener != null) {
            listener.onAdError(ResourceStrings.getString(strId));
        } else if (AppContext.get() != null) {
            // Toast.makeText takes the resource id directly here, while the listener path resolves
            // the string through ResourceStrings.
            Toast.makeText(AppContext.get(), strId, Toast.LENGTH_SHORT).show();
        } else {
            Logger.debug("Unknown error, but not listener and toast invalid");
        }
    }
}
