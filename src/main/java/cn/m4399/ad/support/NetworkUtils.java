/*
 * Static checks on network state, package-name form, activity state and permissions. The forms
 * without a context read the application context from AppContext, so AppContext.init must have run
 * before they are called.
 */
package cn.m4399.ad.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class NetworkUtils {
    /**
     * Two or more dot-separated segments, each starting with a letter: "com.example" matches, but
     * "app" and "com.1x" do not.
     */
    private static final Pattern PACKAGE_NAME =
            Pattern.compile("[a-zA-Z][a-zA-Z0-9_]*(\\.[a-zA-Z][a-zA-Z0-9_]*)+");

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(AppContext.get());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidPackageName(String packageName) {
        return packageName != null && PACKAGE_NAME.matcher(packageName).matches();
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * @return true when every permission of the list is granted to the app
     */
    public static boolean hasPermissions(String[] permissions) {
        // Stops at the first denied permission; an empty array gives true.
        for (String permission : permissions) {
            if (AppContext.get().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
