/*
 * Robolectric tests of ad app downloads: confirmation dialogs, install intents, toasts, resuming
 * and replacing partial files, an external downloader, browser downloads and a redirect failure.
 * Each test loads ads from the stub servers through AdLibrary, drives DownloadAction or
 * ApkDownloader, and waits with Idle.until for the background work. Tracking hits are counted per
 * path in StubServers.tracked, where events 21, 22 and 23 are download started, finished and
 * failed. Tests that reuse a unit read its count before acting and compare against it afterwards.
 */
package cn.m4399.ad.advert.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.ad.R;
import cn.m4399.ad.ad4399.video.VideoMaterial4399;
import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.advert.material.AdMaterial;
import cn.m4399.ad.advert.video.AbsVideoAd;
import cn.m4399.ad.advert.video.VideoActivityPort;
import cn.m4399.ad.spi.DownloadListener;
import cn.m4399.ad.support.download.BrowserDownloadListener;
import cn.m4399.ad.support.download.DownloadHelper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;
import testsupport.AdLibrary;
import testsupport.AdLibrary.Events;
import testsupport.Idle;

@RunWith(RobolectricTestRunner.class)
public class DownloadActionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdLibrary.init();
        AdLibrary.wifi();
        // clearDownloading is called so that no earlier test's download makes a click here wait.
        ApkDownloader.clearDownloading();
        // setup() takes the activity through create, start and resume, so it can host dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AdMaterial material(String unitId) {
        return ((AbsVideoAd) AdLibrary.load(unitId)).getMaterial();
    }

    /** Clicks the positive button and runs its click, which the dialog posts. */
    private void confirmDownload() {
        // Runs pending main-looper tasks, so the latest dialog is in place before it is looked up.
        shadowOf(activity.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).runOneTask();
        // After the reset, getLatestAlertDialog returns null until a new dialog appears; the
        // no-dialog assertions depend on this.
        ShadowAlertDialog.reset();
    }

    private static int tracked(String unitId, String event) {
        // Zero when the path was never hit.
        return StubServers.tracked.getOrDefault("/ad/track/" + unitId + "/" + event, 0);
    }

    @Test
    public void thePlayersDownloadControlDownloadsAndInstallsTheApp() {
        Events listener = new Events();
        AdLibrary.load("YOUR_ADUNION_VIDEO_ID").show(activity, listener);
        // show starts the player activity; its intent is used to build the portrait player so its
        // views can be inspected.
        Activity player = Robolectric.buildActivity(VideoActivityPort.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("示例应用", ((TextView) player.findViewById(R.id.m4399ad_id_app_name)).getText().toString());
        ImageView icon = player.findViewById(R.id.m4399ad_id_app_icon);
        // Waits for the icon to load, which the player shows as a RoundedBitmapDrawable.
        Idle.until(() -> icon.getDrawable() instanceof RoundedBitmapDrawable);
        // Counts are read before the click because the counters may already hold hits for this
        // unit.
        int started = tracked("YOUR_ADUNION_VIDEO_ID", "21");
        int finished = tracked("YOUR_ADUNION_VIDEO_ID", "22");
        player.findViewById(R.id.m4399ad_id_app_download).performClick();
        assertTrue(listener.events.contains("clicked"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.m4399ad_dialog_title_confirm_download), shadowOf(dialog).getTitle().toString());
        assertEquals("下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirmDownload();
        Intent[] install = new Intent[1];
        // The array lets the lambda keep the intent it consumed, since getNextStartedActivity
        // removes it from the queue.
        Idle.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Install goes through a content URI from the app's FileProvider rather than a file URI.
        assertTrue(install[0].getData().toString().startsWith("content://com.mitator.poolgame.FileProvider/"));
        assertEquals(app.getString(R.string.m4399ad_message_start_download, "示例应用"), ShadowToast.getTextOfLatestToast());
        // Exactly one started hit and one finished hit must arrive for this download.
        Idle.until(() -> tracked("YOUR_ADUNION_VIDEO_ID", "21") == started + 1 && tracked("YOUR_ADUNION_VIDEO_ID", "22") == finished + 1);
        // The finished hit's body carries the app name and the origin "ad".
        assertEquals("{\"appName\":\"示例应用\",\"origin\":\"ad\"}", StubServers.trackedBodies.get("/ad/track/YOUR_ADUNION_VIDEO_ID/22"));
    }

    @Test
    public void aPartDownloadResumesAWholeOneInstallsAtOnceAndACorruptOneIsDeleted() throws Exception {
        AdMaterial material = material("video_closable");
        int finished = tracked("video_closable", "22");
        DownloadAction.perform(activity, material);
        confirmDownload();
        // The first download runs to completion, installs, and adds one finished hit.
        Idle.until(() -> shadowOf(app).getNextStartedActivity() != null && tracked("video_closable", "22") == finished + 1);
        File apk = new File(AdManager.getInstance().getDownloadDir()).listFiles()[0];
        long whole = apk.length();
        // Cutting the file to 100 bytes leaves a partial download for the next perform to resume.
        try (RandomAccessFile part = new RandomAccessFile(apk, "rw")) {
            part.setLength(100);
        }
        DownloadAction.perform(activity, material);
        confirmDownload();
        Idle.until(() -> shadowOf(app).getNextStartedActivity() != null && tracked("video_closable", "22") == finished + 2);
        // Resuming restores the full length and adds a second finished hit.
        assertEquals(whole, apk.length());

        DownloadAction.perform(activity, material);
        confirmDownload();
        Idle.until(() -> shadowOf(app).getNextStartedActivity() != null);
        // A complete file installs at once; Idle.brief gives any stray hit time to arrive before
        // the count is checked to be unchanged.
        Idle.brief();
        assertEquals(finished + 2, tracked("video_closable", "22"));

        DownloadAction.perform(activity, material("video_broken_apk"));
        confirmDownload();
        String corrupted = app.getString(R.string.m4399ad_error_corrupted_apk_file);
        // The broken apk downloads but fails the check, so a toast appears and nothing is
        // installed.
        Idle.until(() -> corrupted.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the first apk remains in the download folder, so the corrupt file was deleted.
        assertEquals(1, apk.getParentFile().list().length);
    }

    @Test
    public void aFailedDownloadIsReportedAndAClickWhileDownloadingWaits() throws Exception {
        String server = System.getProperty("m4399ad.server");
        // Built directly from JSON: the app url points at a file the stub server lacks, and there
        // is one tracking url for failed downloads.
        AdMaterial missing = new VideoMaterial4399(new JSONObject().put("video", new JSONObject())
                .put("app", new JSONObject().put("name", "缺失").put("url", server + "files/missing.apk"))
                .put("tracking", new JSONObject().put("23", new JSONArray().put(server + "track/missing/23"))));
        DownloadAction.perform(activity, missing);
        confirmDownload();
        // A second click while the first download runs shows no dialog; the downloading toast
        // checked below appears instead.
        DownloadAction.perform(activity, missing);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The missing file makes the download fail, which hits event 23 once.
        Idle.until(() -> tracked("missing", "23") == 1);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.m4399ad_message_downloading, "缺失")));
        assertEquals(app.getString(R.string.m4399ad_message_download_failed), ShadowToast.getTextOfLatestToast());

        // With no active network, a click shows no dialog either.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DownloadAction.perform(activity, missing);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anExternalDownloaderGetsTheDownloadUnlessTheAdComesFromTheUserCenter() {
        Object[] got = new Object[3];
        // Instead of downloading, the external downloader records the url, the extra's appName and
        // the listener.
        AdManager.getInstance().setDownloader((url, extra, listener) -> {
            got[0] = url;
            got[1] = extra.optString("appName");
            got[2] = listener;
        });
        AdMaterial material = material("video_closable");
        // With a downloader set, perform calls it directly, so no confirm step is driven here.
        DownloadAction.perform(activity, material);
        assertEquals(material.getDownloadUrl(), got[0]);
        assertEquals("示例应用", got[1]);
        DownloadListener listener = (DownloadListener) got[2];
        listener.onStart();
        assertEquals(app.getString(R.string.m4399ad_message_start_download, "示例应用"), ShadowToast.getTextOfLatestToast());
        // Code 2 is neither 0 nor 1, so it is a failure: the failed toast appears and a 23 hit
        // follows.
        listener.onFinished(2);
        assertEquals(app.getString(R.string.m4399ad_message_download_failed), ShadowToast.getTextOfLatestToast());
        Idle.until(() -> tracked("video_closable", "21") > 0 && tracked("video_closable", "23") > 0);

        Bundle ucenter = new Bundle();
        ucenter.putString("KEY_BUNDLE_NORMAL_URL", "other.apk");
        ucenter.putString("origin", "ucenter");
        // An origin of ucenter goes through the built-in confirm dialog rather than the external
        // downloader.
        new ApkDownloader().startDownload(activity, ucenter, (event, extra) -> { });
        assertEquals(app.getString(R.string.m4399ad_dialog_title_confirm_download),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // got still holds the first url rather than other.apk, so the external downloader was not
        // called.
        assertEquals(material.getDownloadUrl(), got[0]);
    }

    @Test
    public void browserDownloadsGoToTheDownloadManagerElseToTheBrowser() {
        String url = System.getProperty("m4399ad.server") + "files/app.apk";
        // With external storage mounted, the download is queued with the DownloadManager.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new BrowserDownloadListener().onDownloadStart(url, "", "", "", 0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(app.getString(R.string.m4399sdk_support_hint_download_dest),
                shadowOf(downloads.getRequest(0)).getDescription().toString());
        assertEquals(app.getString(R.string.m4399sdk_support_msg_download_start), ShadowToast.getTextOfLatestToast());

        // With storage unmounted, the url goes to an activity instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        new BrowserDownloadListener().onDownloadStart(url, "", "", "", 0);
        assertEquals(url, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aServerThatIgnoresRangeReplacesThePartAndARedirectLoopFails() throws Exception {
        // Port 0 takes a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // /loop redirects to itself without end; any other path answers 200 with the 10 bytes
            // 0123456789, ignoring Range, and HEAD gets the length header without a body.
            if (ex.getRequestURI().getPath().equals("/loop")) {
                ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/loop");
                ex.sendResponseHeaders(302, -1);
            } else {
                ex.getResponseHeaders().set("Content-Length", "10");
                boolean head = ex.getRequestMethod().equals("HEAD");
                ex.sendResponseHeaders(200, head ? -1 : 10);
                ex.getResponseBody().write(head ? new byte[0] : "0123456789".getBytes());
            }
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File part = new File(app.getCacheDir(), "whole.bin");
        // A 5-byte part exists before the download starts.
        Files.write(part.toPath(), "01234".getBytes());
        List<Integer> results = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onProgress(float current, float total) { }
            public void onStart() { }
            public void onFinished(int result) { results.add(result); }
        };
        DownloadHelper.startDownload(base + "/whole", part.getPath(), listener);
        Idle.until(() -> results.size() == 1);
        // Because the server answered 200 rather than 206, the part was replaced instead of
        // appended to, leaving 10 bytes rather than 15.
        assertEquals("0123456789", new String(Files.readAllBytes(part.toPath())));
        DownloadHelper.startDownload(base + "/loop", new File(app.getCacheDir(), "loop.bin").getPath(), listener);
        Idle.until(() -> results.size() == 2);
        // 0 is the completed download and 2 is the failure from the redirect loop.
        assertEquals("[0, 2]", results.toString());
        server.stop(0);
    }
}
