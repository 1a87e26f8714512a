/*
 * Hosts the game inside an SDK activity and supplies the native calls the game side can make. On
 * creation it starts crash reporting and then runs pushInit, which reads manifest meta-data
 * through getMetaValue to enable vendor push proxies before starting the push service with the API
 * key. Each new intent is stored and three query parameters of its data URI are copied into static
 * fields, which the static getters read and the static setters reset to empty. The other methods
 * request runtime permissions, open an APK installer, forward screen-recording commands and web
 * views to SsjjFNSDK, and send recording results back through FNUnityInvoker callbacks.
 */
package com.mitator.poolgame;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.support.v4.app.ActivityCompat;
import com.lanvelor.fnsdk.core.support.v4.content.ContextCompat;
import com.lanvelor.fnsdk.core.support.v4.content.FileProvider;
import com.lanvelor.fnsdk.unity.core.FNUnityInvoker;
import com.lanvelor.fnsdk.unity.sdk.FNUnityActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class maingame extends FNUnityActivity {

    /**
     * These static strings are manifest meta-data keys, not values; pushInit passes each one to
     * getMetaValue to look up the configured value.
     */
    private static String mVivoAppId = "com.vivo.push.app_id";
    private static String mVivoAppKey = "com.vivo.push.api_key";

    private static String mFlymeAppId = "baidupush_flyme_app_id";
    private static String mFlymeAppKey = "baidupush_flyme_app_key";

    private static String mOppoKey = "baidupush_oppo_app_key";
    private static String mOppoSecret = "baidupush_oppo_app_secret";

    private static String mHuaweiAppId = "com.huawei.hms.client.appid";
    private static String mHuaweiCpId = "com.huawei.hms.client.cpid";

    private static String mAppKey = "baidupush_api_key";

    private static   String mMIAPPid ="baidupush_mi_app_id";
    private static   String mMIAPPKey ="baidupush_mi_app_key" ;

    /**
     * Filled by SchemeUriTitle from the intent's data URI and cleared by the matching Set methods;
     * they start empty, but can become null when the URI lacks a parameter.
     */
    public static String  mUserName = "";
    public static String  mUserId = "";
    public static String  mTitle = "";

    /**
     * Request code for the camera permission: checkPermission maps it to CAMERA and
     * onRequestPermissionsResult matches on it. doInit passes the literal 1, so its results also
     * reach that case.
     */
    private static final int Permission_camare = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before pushInit, so crash reporting is already active while push setup runs.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        pushInit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent; without it, getIntent inside SchemeUriTitle would
        // still return the intent that first started the activity and read its old parameters.
        setIntent(intent);
        SchemeUriTitle();
    }


    /**
     * Enables the proxies first and calls startWork last, so all proxies are registered before the
     * push service starts. enableXiaomiProxy, enableMeizuProxy and enableOppoProxy run only when
     * both of their meta-data values exist; enableVivoProxy and enableHuaweiProxy run in every
     * case, and their null checks only choose the log line.
     */
    void pushInit()
    {

        // 第三方推送：小米推送代理
        String _mMiappid = getMetaValue(this, mMIAPPid);
        String _mMiappkey = getMetaValue(this, mMIAPPKey);
        if(_mMiappid != null && _mMiappkey != null)
        {
            // Strips a text prefix from the stored values: a stored value miappid_123 becomes 123,
            // and a value without the prefix passes through unchanged.
            String _newMiappid = _mMiappid.replace("miappid_","");
            String _newMiappkey = _mMiappkey.replace("miappkey_","");
            Log.i("unitypush","_mMiappid  " + _newMiappid + "   _mMiappkey  " + _newMiappkey);
            PushManager.enableXiaomiProxy(this,true,_newMiappid,_newMiappkey);
        }
        else
        {
            Log.i("unitypush","_mMiappid or _mMiappkey  is null");
        }

        String _mVivoappid = getMetaValue(this,mVivoAppId);
        String _mVivoappkey = getMetaValue(this,mVivoAppKey);
        if(_mVivoappid != null && _mVivoappkey != null)
        {
            Log.i("unitypush","_mVivoappid  " + _mVivoappid + "   _mVivoappkey  " + _mVivoappkey);
        }
        else
        {
            Log.i("unitypush","_mVivoappid or _mVivoappkey  is null");
        }
        PushManager.enableVivoProxy(this,true);


        String _mFlymeappid = getMetaValue(this,mFlymeAppId);
        String _mFlymeappkey = getMetaValue(this,mFlymeAppKey);
        if(_mFlymeappid != null && _mFlymeappkey != null)
        {
            // Same prefix stripping as above, with the flymeappid_ and flymeappkey_ prefixes.
            String _newFlymeappid = _mFlymeappid.replace("flymeappid_","");
            String _newFlymeappkey = _mFlymeappkey.replace("flymeappkey_","");
            Log.i("unitypush","_mFlymeappid  " + _newFlymeappid + "   _mFlymeappkey  " + _newFlymeappkey);
            PushManager.enableMeizuProxy(this,true,_newFlymeappid,_newFlymeappkey);
        }
        else
        {
            Log.i("unitypush","_mFlymeappid or _mFlymeappkey  is null");
        }

        String _mOppoappkey = getMetaValue(this,mOppoKey);
        String _mOppoappSecret = getMetaValue(this,mOppoSecret);

        if(_mOppoappkey != null && _mOppoappSecret != null)
        {
            String _newOppoappkey = _mOppoappkey.replace("oppoappkey_","");
            String _newOppoappSecret = _mOppoappSecret.replace("oppoappsecret_","");
            // Only the key is written to the log; the secret is replaced by asterisks.
            Log.i("unitypush","_mOppoappkey  " + _newOppoappkey + "   _mOppoappSecret  ***");
            PushManager.enableOppoProxy(this,true,_newOppoappkey,_newOppoappSecret);
        }
        else
        {
            Log.i("unitypush","_mOppoappkey or _mOppoappSecret  is null");
        }

        String _mHuaweiappid = getMetaValue(this,mHuaweiAppId);
        String _mHuaweicpid = getMetaValue(this,mHuaweiCpId);
        if(_mHuaweiappid != null && _mHuaweicpid != null)
        {
            Log.i("unitypush","_mHuaweiappid  " + _mHuaweiappid + "   _mHuaweicpid  " + _mHuaweicpid);
        }
        else
        {
            Log.i("unitypush","_mHuaweiappid or _mHuaweicpid  is null");
        }
        PushManager.enableHuaweiProxy(this,true);


        String _mAppKey = getMetaValue(this,mAppKey);
        // Without the API key the push service is never started, although the proxies above are
        // already enabled.
        if(_mAppKey != null)
        {
            Log.i("unitypush","_mAppKey  " + _mAppKey );
            // 0：以API Key方式登录
            PushManager.startWork(getApplicationContext(),
                    0, _mAppKey );
        }
        else
        {
            Log.i("unitypush","_mAppKey is null");
        }


    }

    /**
     * Reads one string from the app's manifest meta-data. Returns null when either argument is
     * null, when there is no meta-data bundle, when the key is absent, or when the package lookup
     * fails (which is logged). A value the manifest stores as a number rather than text also gives
     * null from getString. Callers treat null as not configured.
     */
    public static String getMetaValue(Context context, String metaKey) {
        if(context == null || metaKey == null) {
            return null;
        }
        String metaValue = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if(null != appInfo) {
                metaData = appInfo.metaData;
            }
            if(null != metaData) {
                metaValue = metaData.getString(metaKey);
            }
        }
        catch(PackageManager.NameNotFoundException e) {

            Log.e("unitypush", "error " + e.getMessage());
        }
        return metaValue;
    }

    /**
     * 安装apk
     */
    public static boolean installApk(String filePath) {
        // Returns false when the file does not exist or when building or starting the intent
        // throws, and true once the installer activity has started. It needs
        // UnityPlayer.currentActivity to hold a current activity, because no context is passed in.
        try
        {
            Log.d("unity", "installApk  " + filePath);
            File apkfile = new File(filePath);
            if (!apkfile.exists())
            {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri contentUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", apkfile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            }
            else
            {
                intent.setDataAndType(Uri.fromFile(apkfile),"application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            UnityPlayer.currentActivity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //动态权限申请
    public void doInit() {
        // Requests all three permissions together whenever any one of them is missing. Any
        // exception is swallowed, so the caller gets no signal. Because request code 1 equals
        // Permission_camare, the result goes to the camera branch of onRequestPermissionsResult,
        // which checks only the first entry, READ_PHONE_STATE.
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when the permission is already granted or when the code maps to no permission.
     * Otherwise it requests the permission with that code and returns false, and the answer
     * arrives later in onRequestPermissionsResult. Example: checkPermission(1) with the camera
     * denied returns false and requests CAMERA; checkPermission(2) returns true without any check.
     */
    public boolean checkPermission(int pto){
        String permission = "";
        if(pto == Permission_camare){
            permission = Manifest.permission.CAMERA;
        }
        if(permission.length() > 0){
            if(ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{permission},pto);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera code is handled. A denial, or an empty result array from an interrupted
        // request, opens the settings dialog; a grant does nothing more.
        switch (requestCode) {
            case Permission_camare:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                onRefusePermission();
                break;
        }
    }

    /**
     * The positive button opens this app's details page in system settings, where the permission
     * can be granted by hand; the negative button only shows a short toast.
     */
    void onRefusePermission(){
        Log.e("Unity","ActivityCompat shouldShowRequestPermissionRationale false");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限设置");
        builder.setMessage("请在设置中打开权限");
        builder.setPositiveButton("前往应用设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(maingame.this,"权限被拒绝",Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }


    public void setBuglyUserId(String user)
    {
        // user must not be null, since isEmpty is called on it; an empty string leaves the crash
        // reporter's user ID unchanged.
        if (!user.isEmpty()) {
            CrashReport.setUserId(user);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Each Ssjj method first asks SsjjFNSDK whether its function name is supported and does
     * nothing when it is not. Here the result arrives later in the listener: the invoker built
     * from _target and _name receives one of two fixed messages, picked by whether the callback
     * code is 0.
     */
    public void SsjjConfigRecord(final String openAudio, final String resolution,final String _name,final String _target)
    {
        boolean surport = SsjjFNSDK.getInstance().isSurportFunc("ssjjrec_configRecord");
        if(surport){
            final FNUnityInvoker unityInvoker = new FNUnityInvoker();
            unityInvoker.setCallbackDefault(_target,_name);
            SsjjFNParams params = new SsjjFNParams();
            params.put("openAudio", openAudio);
            params.put("resolution", resolution);

            SsjjFNSDK.getInstance().invoke(this,"ssjjrec_configRecord",params,new SsjjFNListener() {
                @Override
                public void onCallback(int i, String s, SsjjFNParams ssjjFNParams) {
                    if(0 == i){
                        Log.d("Unity","录屏配置成功 "   );
                        unityInvoker.getCallback().back("录屏配置成功");
                    }
                    else
                    {
                        Log.d("Unity","录屏配置失败 "   );
                        unityInvoker.getCallback().back("录屏配置失败");
                    }

                }
            });

        }
    }




    /**
     * Registers one listener that reads a state value and picks one of four invokers: 0 start, 1
     * stop, 2 pause, 3 resume; any other state is ignored. Each invoker is built from its own
     * method string and the shared _name.
     */
    public void SsjjSetRecordListener(final String  _name,final String _start_method, final String _stop_method, final String _pause_method, final String _resume_method)
    {
        boolean surport = SsjjFNSDK.getInstance().isSurportFunc("ssjjrec_setRecordListener");
        if(surport){
            final FNUnityInvoker unityInvoker_Start_Method = new FNUnityInvoker();
            unityInvoker_Start_Method.setCallbackDefault(_start_method,_name);

            final FNUnityInvoker unityInvoker_Stop_Method = new FNUnityInvoker();
            unityInvoker_Stop_Method.setCallbackDefault(_stop_method,_name);

            final FNUnityInvoker unityInvoker_Pause_Method = new FNUnityInvoker();
            unityInvoker_Pause_Method.setCallbackDefault(_pause_method,_name);

            final FNUnityInvoker unityInvoker_Resume_Method = new FNUnityInvoker();
            unityInvoker_Resume_Method.setCallbackDefault(_resume_method,_name);
            SsjjFNParams params = new SsjjFNParams();
            SsjjFNSDK.getInstance().invoke(this,"ssjjrec_setRecordListener",params,new SsjjFNListener() {
                @Override
                public void onCallback(int i, String s, SsjjFNParams params) {

                    // The state arrives as text and is parsed to an int, so a non-numeric value
                    // throws NumberFormatException inside the callback.
                    switch (Integer.valueOf(params.get("state"))){
                        case 0:
                            Log.d("Unity", "开始录屏 ");
                            unityInvoker_Start_Method.getCallback().back("开始录屏");

                            break;
                        case 1:
                            // The recording path is only logged; the stop callback receives a
                            // fixed message, not the path.
                            String recordPath=params.get("recordPath");
                            Log.d("Unity", "停止录制 path ："+recordPath );
                            unityInvoker_Stop_Method.getCallback().back("停止录制");
                            break;
                        case 2:
                            Log.d("Unity", "暂停录制 ");
                            unityInvoker_Pause_Method.getCallback().back("暂停录制");
                            break;
                        case 3:
                            Log.d("Unity", "恢复录制 ");
                            unityInvoker_Resume_Method.getCallback().back("恢复录制");
                            break;
                    }
                }
            });

        }
    }

    /**
     * These four controls pass empty params and a null listener, so these calls report nothing
     * back themselves.
     */
    public void SsjjStartRecord()
    {
        boolean surport = SsjjFNSDK.getInstance().isSurportFunc("ssjjrec_startRecord");
        if(surport){
            SsjjFNParams params = new SsjjFNParams();
            SsjjFNSDK.getInstance().invoke(this,"ssjjrec_startRecord",params,null);
        }
    }

    public void SsjjStopRecord()
    {
        boolean surport = SsjjFNSDK.getInstance().isSurportFunc("ssjjrec_stopRecord");
        if(surport){
            SsjjFNParams params = new SsjjFNParams();
            SsjjFNSDK.getInstance().invoke(this,"ssjjrec_stopRecord",params,null);
        }
    }


    public void SsjjPauseRecord()
    {
        boolean surport = SsjjFNSDK.getInstance().isSurportFunc("ssjjrec_pauseRecord");
        if(surport){
            SsjjFNParams params = new SsjjFNParams();
            SsjjFNSDK.getInstance().invoke(this,"ssjjrec_pauseRecord",params,null);
        }
    }

    public void SsjjResumeRecord()
    {
        boolean surport = SsjjFNSDK.getInstance().isSurportFunc("ssjjrec_resumeRecord");
        if(surport){
            SsjjFNParams params = new SsjjFNParams();
            SsjjFNSDK.getInstance().invoke(this,"ssjjrec_resumeRecord",params,null);
        }
    }



    /**
     * Reads the data URI of the current intent, which onNewIntent has just replaced. With no URI,
     * all three fields keep their earlier values. A missing parameter makes getQueryParameter
     * return null, so the field becomes null rather than empty. The catch blocks store empty text
     * when reading throws, as it does for a non-hierarchical URI.
     */
    public void SchemeUriTitle()
    {
        Uri uri = getIntent().getData();
        Log.d("Unity", "devtrace android SchemeUriTitle "  );
        if (uri != null)
        {
            Log.d("Unity", "devtrace android SchemeUriTitle url  " + uri.toString());
            //读取title、roleName和roleId参数
            try
            {
                mTitle = uri.getQueryParameter("title");
            }
            catch (Exception e)
            {
                mTitle = "";
            }
            try
            {
                mUserName = uri.getQueryParameter("roleName");
            }
            catch (Exception e)
            {
                mUserName = "";
            }
            try
            {
                mUserId = uri.getQueryParameter("roleId");
            }
            catch (Exception e)
            {
                mUserId = "";
            }
        }
    }



    /**
     * Each Set method takes no argument and only resets its field to empty, so a value stays
     * readable until it is cleared or a new intent with a URI overwrites it.
     */
    public static String  GetSchemeTitle()
    {
        return mTitle;
    }

    public static void SetSchemeTitle()
    {
        mTitle = "";
    }

    public static String  GetSchemeUserId()
    {
        return mUserId;
    }

    public static void SetSchemeUserId()
    {
        mUserId = "";
    }


    public static String  GetSchemeUserName()
    {
        return mUserName;
    }

    public static void SetSchemeUserName()
    {
        mUserName = "";
    }

    /**
     * Opens the SDK web view with webType yinsi and fullScreen false only when the SDK supports
     * it. It returns that support flag, not any result of showing the page.
     */
    public boolean GetYinsi()
    {
        boolean isSurportYinsi = SsjjFNSDK.getInstance().isSurportFunc("showWebView_webType_yinsi");
        Log.d("Unity", "devtrace  android isSurportYinsi " + isSurportYinsi);
        if (isSurportYinsi)
        {
            SsjjFNParams params = new SsjjFNParams();
            params.put("webType","yinsi");
            params.put("fullScreen","false");
            SsjjFNSDK.getInstance().invoke(this, "showWebView", params, null);
        }
        return isSurportYinsi;
    }

    /**
     * Same as GetYinsi with webType user; returns false without opening anything when the SDK does
     * not support it.
     */
    public boolean GetUserXieyi()
    {
        boolean isSurportUser = SsjjFNSDK.getInstance().isSurportFunc("showWebView_webType_user");
        Log.d("Unity", "devtrace  android isSurportUser " + isSurportUser);
        if (isSurportUser)
        {
            SsjjFNParams params = new SsjjFNParams();
            params.put("webType","user");
            params.put("fullScreen","false");
            SsjjFNSDK.getInstance().invoke(this, "showWebView", params, null);
        }
        return isSurportUser;
    }
}
