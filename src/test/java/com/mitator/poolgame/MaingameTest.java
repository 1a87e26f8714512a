/*
 * Exercises maingame under Robolectric: the crash reporter and push setup done at start, deep-link
 * scheme fields, APK install intents, permission requests and refusal dialogs, recording callbacks
 * sent to the game, and the privacy and user pages. PushManager and UnityPlayer record what they
 * receive in static collections. Each test clears these before its activity is built and reads
 * them afterwards. Most checks go through Robolectric shadows of the activity, application,
 * dialogs and toasts.
 */
package com.mitator.poolgame;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaingameTest {
    private Application app;
    private ActivityController<maingame> controller;
    private maingame activity;

    @Before
    public void start() {
        // given maps each push call's name to its argument list, and messages collects each
        // message sent to the game. Both outlive a test, so they are emptied before setup runs the
        // push code.
        PushManager.given.clear();
        UnityPlayer.messages.clear();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(maingame.class).setup();
        activity = controller.get();
    }

    @After
    public void clear() {
        // Set by the web-page test and cleared so that no later test reads them.
        System.clearProperty("fnsdk.web.yinsi");
        System.clearProperty("fnsdk.web.user");
    }

    @Test
    public void startSetsUpCrashReportAndPush() {
        // These ids and keys are read from the app's manifest meta-data, as the next test shows by
        // removing entries.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals(asList(true, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY"), PushManager.given.get("enableXiaomiProxy"));
        assertEquals(asList(true, "YOUR_FLYME_APP_ID", "YOUR_FLYME_APP_KEY"), PushManager.given.get("enableMeizuProxy"));
        assertEquals(asList(true, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET"), PushManager.given.get("enableOppoProxy"));
        assertEquals(asList(true), PushManager.given.get("enableVivoProxy"));
        assertEquals(asList(true), PushManager.given.get("enableHuaweiProxy"));
        // startWork gets the application, 0 and the API key.
        assertEquals(asList(app, 0, "YOUR_BAIDU_PUSH_API_KEY"), PushManager.given.get("startWork"));
    }

    @Test
    public void absentPushKeyGivesNoCall() {
        // Edits the installed package's meta-data in place, so the next activity built reads the
        // changed bundle.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.remove("baidupush_mi_app_key");
        metaData.remove("com.vivo.push.app_id");
        // start already built one activity and filled given, so it is emptied again.
        PushManager.given.clear();
        Robolectric.buildActivity(maingame.class).setup();
        // Without the key, enableXiaomiProxy is skipped and a line is logged under unitypush. The
        // vivo call does not depend on the removed app_id, and push still starts.
        assertFalse(PushManager.given.containsKey("enableXiaomiProxy"));
        assertEquals(asList(true), PushManager.given.get("enableVivoProxy"));
        assertTrue(PushManager.given.containsKey("startWork"));
        assertTrue(ShadowLog.getLogsForTag("unitypush").stream().anyMatch(l -> l.msg.equals("_mMiappid or _mMiappkey  is null")));
    }

    /**
     * Reads the three static scheme fields in the order title, user name, user id.
     */
    private static List<String> scheme() {
        return asList(maingame.GetSchemeTitle(), maingame.GetSchemeUserName(), maingame.GetSchemeUserId());
    }

    @Test
    public void deepLinkFillsAndSettersClearTheSchemeFields() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.mitator.poolgame://invite?title=Cup&roleName=Ann&roleId=42"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves that the manifest's intent filter routes
        // this scheme and host to maingame.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(maingame.class.getName(), target.activityInfo.name);
        // newIntent delivers the link to the running activity, which takes title, roleName and
        // roleId from the query.
        controller.newIntent(link.setClassName(target.activityInfo.packageName, target.activityInfo.name));
        assertEquals(asList("Cup", "Ann", "42"), scheme());
        // Each setter clears only its own field, to an empty string.
        maingame.SetSchemeUserId();
        assertEquals(asList("Cup", "Ann", ""), scheme());
        maingame.SetSchemeUserName();
        assertEquals(asList("Cup", "", ""), scheme());
        maingame.SetSchemeTitle();
        assertEquals(asList("", "", ""), scheme());
        // A link with the other scheme and only a title replaces all three fields, leaving the
        // absent ones null rather than empty.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("poolgame://open?title=Cup")));
        assertEquals(asList("Cup", null, null), scheme());
    }

    @Test
    public void installApkStartsTheInstallerForAnExistingFile() throws Exception {
        // The apk is placed in each storage root in turn, and each one must yield a content URI
        // under the app's fileprovider authority.
        for (File dir : new File[]{app.getFilesDir(), app.getCacheDir(), app.getExternalFilesDir(null)}) {
            File apk = new File(dir, "game.apk");
            assertTrue(apk.createNewFile());
            assertTrue(maingame.installApk(apk.getPath()));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Only the read-grant bit is compared, since other flags may be set as well.
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            assertEquals("application/vnd.android.package-archive", intent.getType());
            assertEquals("content", intent.getData().getScheme());
            assertEquals("com.mitator.poolgame.fileprovider", intent.getData().getAuthority());
        }
        // A path with no file returns false and starts no activity.
        assertFalse(maingame.installApk(new File(app.getFilesDir(), "none.apk").getPath()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionsAreRequestedOnlyWhenMissing() {
        // Robolectric grants no permission by default, so doInit requests all three with request
        // code 1.
        activity.doInit();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // checkPermission(1) returns false while the camera is missing and requests it under the
        // same code.
        assertFalse(activity.checkPermission(1));
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
        // Once every permission is granted, neither doInit nor checkPermission for 1 or 7 requests
        // anything, so the last request is still the same object.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CAMERA);
        activity.doInit();
        assertTrue(activity.checkPermission(1));
        assertTrue(activity.checkPermission(7));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedPermissionShowsTheSettingsDialog() {
        // A granted result shows no dialog; a denied one shows the settings dialog.
        activity.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        activity.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限设置", shadowOf(dialog).getTitle());
        // AlertDialog dispatches button listeners through a handler, so the looper must run before
        // the listener's intent exists.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The details page opens for this app's own package.
        assertEquals(Uri.fromParts("package", "com.mitator.poolgame", null), intent.getData());
        // Empty result arrays, which Android gives when a request is interrupted, also show the
        // dialog, making two shown dialogs in all.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Declining in the dialog shows a refusal toast once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buglyUserIdIsSentWhenNotEmpty() {
        // The id reaches the crash reporter. An empty id is ignored and the previous id stays.
        activity.setBuglyUserId("player-7");
        assertEquals("player-7", CrashReport.getUserId());
        activity.setBuglyUserId("");
        assertEquals("player-7", CrashReport.getUserId());
    }

    @Test
    public void recordingStatesReachTheGame() {
        // Registers the game object and one callback name per state. Each call below then sends
        // one message, recorded in order as object, method and text.
        activity.SsjjSetRecordListener("Rec", "OnStart", "OnStop", "OnPause", "OnResume");
        activity.SsjjStartRecord();
        activity.SsjjStopRecord();
        activity.SsjjPauseRecord();
        activity.SsjjResumeRecord();
        // Only the first config call, with true and 720, reports success; yes with 720 and false
        // with 360 both report failure.
        activity.SsjjConfigRecord("true", "720", "Rec", "OnConfig");
        activity.SsjjConfigRecord("yes", "720", "Rec", "OnConfig");
        activity.SsjjConfigRecord("false", "360", "Rec", "OnConfig");
        String[][] expected = {{"Rec", "OnStart", "开始录屏"}, {"Rec", "OnStop", "停止录制"}, {"Rec", "OnPause", "暂停录制"},
                {"Rec", "OnResume", "恢复录制"}, {"Rec", "OnConfig", "录屏配置成功"}, {"Rec", "OnConfig", "录屏配置失败"},
                {"Rec", "OnConfig", "录屏配置失败"}};
        assertArrayEquals(expected, UnityPlayer.messages.toArray());
    }

    @Test
    public void privacyAndUserPagesOpenInAWebView() {
        // The page URLs come from these system properties, which clear removes afterwards.
        System.setProperty("fnsdk.web.yinsi", "about:yinsi");
        System.setProperty("fnsdk.web.user", "about:user");
        // Each call returns true and shows an alert dialog whose view is a WebView loading the
        // configured URL.
        assertTrue(activity.GetYinsi());
        assertEquals("about:yinsi", shadowOf((WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getLastLoadedUrl());
        assertTrue(activity.GetUserXieyi());
        assertEquals("about:user", shadowOf((WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getLastLoadedUrl());
        // The last dialog is still showing after both calls.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
