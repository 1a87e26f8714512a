/*
 * Static helpers that read device, SIM, locale, location and network facts through Android system
 * services, each obtained from the context that AppContext.getContext() returns. The class holds
 * no state. Many methods check for a missing service or catch failures and return a fallback such
 * as an empty string, -1 or a {-1, -1, -1} array instead of throwing. The telephony readers ask
 * NetworkUtils.hasPermissions before they touch TelephonyManager. getDeviceId chains several
 * identifier sources, and isWifiConnected relies on getNetworkName's classification of the active
 * connection.
 */
package cn.m4399.ad.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    /**
     * getNetworkType returns this when Wi-Fi is connected or connecting. It shares one int space
     * with the raw mobile subtypes that the same method returns otherwise.
     */
    public static final int NETWORK_TYPE_WIFI = 18;
    /**
     * getNetworkType returns this for a connected mobile network whose subtype is not in its list
     * but whose subtype name matches one of the names checked, ignoring case.
     */
    public static final int NETWORK_TYPE_TD_SCDMA = 17;

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Reads the ANDROID_ID secure setting directly, with no permission check and no fallback.
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static Context getAppContext() {
        // Every service and settings lookup in this class goes through this single context source.
        return AppContext.getContext();
    }

    @SuppressLint({"MissingPermission","HardwareIds"})
    public static String getImei() {
        String id = "";
        // The IMEI is read only when NetworkUtils.hasPermissions approves. Without approval, with
        // a null manager or id, or when a call throws, the caller gets the empty string.
        if (NetworkUtils.hasPermissions(new String[]{})) {
            try {
                TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null && tm.getDeviceId() != null) {
                    id = tm.getDeviceId();
                }
            } catch (Throwable e) {
                Logger.info("Get Imei failed: %s", e.getMessage());
            }
        }
        return id;
    }

    @SuppressLint({"MissingPermission","HardwareIds"})
    public static String getImsi() {
        String val = "";
        // The service lookup sits outside the try block, so the try guards only the permission
        // check and the subscriber id read.
        TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (NetworkUtils.hasPermissions(new String[]{}) && null != tm) {
                val = tm.getSubscriberId();
            }
        } catch (Throwable e) {
            Logger.info("Get Imsi failed: %s", e.getMessage());
        }
        // getSubscriberId can return null, so the result is normalised to "" and callers never see
        // null.
        if (val == null) {
            val = "";
        }
        return val;
    }

    public static String getLocale() {
        Locale locale;
        // From API 24 on, the first entry of the configured locale list is used. Older releases
        // only offer the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getAppContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getAppContext().getResources().getConfiguration().locale;
        }

        // For example, English in the United States gives "en_US". A locale with no country gives
        // "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    @SuppressLint("MissingPermission")
    public static double[] getLocation() {
        // Sentinel values for latitude, longitude and accuracy. The array comes back unchanged
        // when there is no service, no provider list, no chosen provider, no permission or no
        // cached fix.
        double[] location = new double[]{-1, -1, -1};
        LocationManager locationManager = (LocationManager) getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return location;
        }

        // Passing true limits the list to providers that are currently enabled.
        List<String> providers = locationManager.getProviders(true);
        if (providers == null) {
            return location;
        }

        String locationProvider = null;
        // The network provider is preferred over GPS. If neither is enabled, locationProvider
        // stays null and the sentinel array is returned.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        }

        boolean hasPermission = NetworkUtils.hasPermissions(new String[]{});
        if (locationProvider != null && hasPermission) {
            // Only the last cached fix is read and no new location request is made, so the fix may
            // be old or missing.
            Location lc = locationManager.getLastKnownLocation(locationProvider);
            if (lc == null) {
                return location;
            }
            // Accuracy is taken from Location.getAccuracy, which reports metres.
            location = new double[]{lc.getLatitude(), lc.getLongitude(), lc.getAccuracy()};
        }

        return location;
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        String macAddress = "";
        // The WifiManager is taken from the application context rather than the raw context.
        WifiManager wifi = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Starting from "" means a missing manager or missing connection info gives an empty
        // string. getWifiMacAddress gives null in the same cases.
        if (wifi != null && wifi.getConnectionInfo() != null) {
            macAddress = wifi.getConnectionInfo().getMacAddress();
        }
        return macAddress;
    }

    public static String getManufacturer() {
        String manufacturer = android.os.Build.MANUFACTURER;
        // A null or empty Build.MANUFACTURER is replaced with "unknown".
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "unknown";
        }
        return manufacturer;
    }

    public static int getNetworkType() {
        // -1 is kept when there is no connectivity service, no active network, an unavailable
        // network, a mobile link that is not connected, or an unrecognised subtype.
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return netType;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (!networkInfo.isAvailable()) {
                return netType;
            }
            NetworkInfo info;
            // Wi-Fi is checked before mobile. A device with both links up reports
            // NETWORK_TYPE_WIFI, and a Wi-Fi link that is only CONNECTING already counts.
            info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return NETWORK_TYPE_WIFI;
                }
            }

            info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.getState() != null && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING)) {
                // A listed subtype is returned as its raw TelephonyManager value; for example, LTE
                // returns NETWORK_TYPE_LTE, which is 13.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case 19: // LTE_CA
                    case TelephonyManager.NETWORK_TYPE_NR:
                        netType = info.getSubtype();
                        break;

                    default:
                        // other subtypes, e.g. TD-SCDMA
                        String subTypeName = info.getSubtypeName();
                        // An unlisted subtype whose name does not match leaves netType at -1.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("")
                                || subTypeName.equalsIgnoreCase("")) {
                            netType = NETWORK_TYPE_TD_SCDMA;
                        }
                        break;
                }
            }
        }

        return netType;
    }

    public static String getNetworkName() {
        // Uses the same checks in the same order as getNetworkType but returns a label. "NO
        // NETWORK" stays when there is no service or when a mobile link is not connected.
        String networkName = "NO NETWORK";
        ConnectivityManager connMgr = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A missing or unavailable active network returns before any Wi-Fi or mobile check is
            // made.
            if (networkInfo == null || !networkInfo.isAvailable()) {
                networkName = "NO NETWORK";
                return networkName;
            }

            NetworkInfo info;
            info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    // isWifiConnected depends on this exact label.
                    networkName = "WIFI";
                    return networkName;
                }
            }

            info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.getState() != null && (info.getState() == NetworkInfo.State.CONNECTED || info.getState() == NetworkInfo.State.CONNECTING)) {
                // Subtypes fall into three listed groups, each with its own label. NETWORK_TYPE_NR
                // and subtype 19 are not listed here, unlike in getNetworkType, so they reach the
                // default branch.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkName = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkName = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkName = "";
                        break;

                    default:
                        // other subtypes, e.g. TD-SCDMA
                        String subTypeName = info.getSubtypeName();
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("")
                                || subTypeName.equalsIgnoreCase("")) {
                            networkName = "";
                        } else {
                            // Any other connected mobile subtype whose name does not match, such
                            // as NR, is reported as "MOBILE".
                            networkName = "MOBILE";
                        }
                        break;
                }
            }
        }
        return networkName;
    }

    @SuppressLint({"MissingPermission","HardwareIds"})
    public static String getPhoneNumber() {
        String val = "";
        // As in getImsi, only the permission check and the number read are inside the try block.
        TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            if (NetworkUtils.hasPermissions(new String[]{}) && null != tm) {
                val = tm.getLine1Number();
            }
        } catch (Throwable e) {
            Logger.info("Get Phone no failed: %s", e.getMessage());
        }
        // getLine1Number can return null, which is turned into "".
        if (val == null) {
            val = "";
        }
        return val;
    }

    public static String getSimOperator() {
        // Unlike the other telephony readers, this one does no permission check. Any null result
        // becomes "".
        TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simOperator = tm.getSimOperator();
            if (simOperator != null) {
                return simOperator;
            }
        }
        return "";
    }

    @SuppressLint({"MissingPermission","HardwareIds"})
    public static String getDeviceId() {
        // The result is built in three stages: the telephony device id first, then the Wi-Fi MAC
        // address, then ANDROID_ID.
        String deviceId = "";

        TelephonyManager tm = (TelephonyManager) getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (NetworkUtils.hasPermissions(new String[]{}) && null != tm) {
                deviceId = tm.getDeviceId();
            }
        } catch (Throwable e) {
            Logger.warn("Get device id failed: %s", e.getMessage());
        }

        if (!TextUtils.isEmpty(deviceId)) {
            // Placeholder ids are discarded. An all-digit id whose value is zero, such as
            // "000000000000000", and any id containing "unknown" both become "".
            if (deviceId.matches("[0-9]+")) {
                if (Long.parseLong(deviceId) == 0L) {
                    deviceId = "";
                }
            } else if (deviceId.contains("unknown")) {
                deviceId = "";
            }
        }

        // fall back to the wifi MAC address, then to the android id
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getWifiMacAddress();
            // Concatenating with "" turns a null ANDROID_ID into the four-character string "null",
            // so androidId itself is never null.
            String androidId = "" + Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null || TextUtils.isEmpty(deviceId) || "".equals(deviceId)) {
                deviceId = androidId;
            } else {
                // Colons are stripped before the zero test. "00:00:00:00:00:00" becomes
                // "000000000000", parses to 0 and is replaced by androidId. "02:00:00:00:00:00"
                // becomes "020000000000", which is nonzero and is kept. A MAC with hex letters
                // fails the digit match and is kept as well.
                String macAddress = deviceId.replaceAll(":", "");
                if (macAddress.matches("[0-9]+")) {
                    if (Long.parseLong(macAddress) == 0L) {
                        deviceId = androidId;
                    }
                }
            }
        }

        return deviceId;
    }

    @SuppressLint("HardwareIds")
    private static String getWifiMacAddress() {
        WifiManager wifiManager = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String deviceId = null;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                deviceId = wifiInfo.getMacAddress();
            }
        }
        return deviceId;
    }

    public static String getWifiSsid() {
        try {
            // API 26 and lower, and API 28, read the SSID from WifiManager. API 27 takes the next
            // branch, and API 29 and above always get "".
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                WifiManager wifiMgr = (WifiManager) getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMgr == null) {
                    return "";
                }

                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, the quotes around the SSID are stripped, so "\"home\""
                    // becomes "home".
                    return wifiInfo.getSSID().replaceAll("\"", "");
                }

                return wifiInfo.getSSID();
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                // on API 27 the SSID is read from the active network's extra info
                ConnectivityManager connectMgr = (ConnectivityManager) getAppContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectMgr == null) {
                    return "";
                }

                NetworkInfo info = connectMgr.getActiveNetworkInfo();
                // A null active network throws here. The outer catch absorbs it and the method
                // returns "".
                if (info.isConnected() && info.getExtraInfo() != null) {
                    return info.getExtraInfo().replaceAll("\"", "");
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }catch (Throwable e) {
            // any failure yields an empty SSID
        }

        return "";
    }

    public static boolean isWifiConnected() {
        String networkName = getNetworkName();
        // True only when getNetworkName says "WIFI", which includes a Wi-Fi link that is still
        // connecting.
        return "WIFI".equals(networkName);
    }

    public static String truncate(String str) {
        // Null becomes "", and strings longer than five characters keep their first five:
        // "abcdefg" gives "abcde", while "abc" is returned unchanged.
        return str == null ? "" : str.length() > 5 ? str.substring(0, 5) : str;
    }
}
