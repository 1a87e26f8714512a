/*
 * Turns one or many ad archetypes into a JSON request body. The body is a base of app id, package
 * name and a device object, plus a units array with one unitId/channel entry per archetype. The
 * base is rebuilt on every call, so device and app values are read afresh each time.
 */
package cn.m4399.ad.request;

import android.os.Build;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.support.DeviceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of a material request: the app, the device and the requested ad units.
 */
public class RequestBuilder {
    private JSONObject buildBase() throws JSONException {
        // Device fields come from DeviceUtils and Build; JSONObject.put returns the same object,
        // which is what allows the chain.
        JSONObject device = new JSONObject()
                .put("androidId", DeviceUtils.getAndroidId())
                .put("imei", DeviceUtils.getImei())
                .put("locale", DeviceUtils.getLocale())
                .put("networkType", DeviceUtils.getNetworkType())
                .put("manufacturer", DeviceUtils.getManufacturer())
                .put("model", Build.MODEL)
                .put("osVersion", Build.VERSION.SDK_INT)
                .put("operator", DeviceUtils.getSimOperator());
        return new JSONObject()
                .put("appId", AdManager.getInstance().getAppId())
                .put("packageName", AdManager.getInstance().getPackageName())
                .put("device", device);
    }

    private static JSONObject buildUnit(AdArchetype archetype) throws JSONException {
        return new JSONObject()
                .put("unitId", archetype.getAdUnitId())
                .put("channel", archetype.getChannel());
    }

    public JSONObject buildArgs(AdArchetype archetype) throws JSONException {
        // The result has the shape {appId, packageName, device, units:[{unitId, channel}]}, with
        // exactly one unit.
        return buildBase().put("units", new JSONArray().put(buildUnit(archetype)));
    }

    /**
     * Units keep the list's order; an empty list gives an empty units array rather than an error.
     */
    public JSONObject buildBatchArgs(List<AdArchetype> archetypes) throws JSONException {
        JSONArray units = new JSONArray();
        for (AdArchetype archetype : archetypes) {
            units.put(buildUnit(archetype));
        }
        return buildBase().put("units", units);
    }
}
