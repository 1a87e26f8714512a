package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;

import cn.m4399.ad.advert.AdManager;
import cn.m4399.ad.advert.material.MaterialLoader;
import cn.m4399.ad.advert.material.VideoCache;
import cn.m4399.ad.advert.video.AbsVideoAd;
import cn.m4399.ad.api.AdLoader;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.api.VideoAdListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServers;

/** Starts the stub servers and initialises the ad library as the ad union does. */
public class AdLibrary {
    public static void init() throws Exception {
        StubServers.start();
        AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "test_app");
        AdManager.getInstance().setDownloader(null);
        MaterialLoader.clearPreloaded();
        // FileProvider keeps the roots of the first test's temporary dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A video download still going when the last test ended reports to that test's looper only.
        Field downloading = VideoCache.class.getDeclaredField("downloading");
        downloading.setAccessible(true);
        ((Set<?>) downloading.get(null)).clear();
    }

    /** Puts the device on Wi-Fi; it starts on a mobile network. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    public static Loaded load(AbsVideoAd.Prototype prototype) {
        Loaded loaded = new Loaded();
        new MaterialLoader().loadAd(prototype, loaded);
        return loaded.await();
    }

    public static Advert load(String unitId) {
        return load(new AbsVideoAd.Prototype().withUnitId(unitId)).advert;
    }

    /** How many material requests asked for these units together. */
    public static int requests(String units) {
        return StubServers.requests.getOrDefault("/ad/units/" + units, 0);
    }

    /** Records what a load reports. */
    public static class Loaded implements AdLoader.Listener {
        public Advert advert;
        public String error;

        @Override
        public void onAdLoaded(Advert advert) {
            this.advert = advert;
        }

        @Override
        public void onAdLoadFailed(String error) {
            this.error = error;
        }

        public Loaded await() {
            Idle.until(() -> advert != null || error != null);
            return this;
        }
    }

    /** Records the events of a video ad's player. */
    public static class Events implements VideoAdListener {
        public final List<String> events = new ArrayList<>();

        public void onVideoPlayerCreated() {
            events.add("created");
        }

        public void onVideoStarted() {
            events.add("started");
        }

        public void onVideoCompleted() {
            events.add("completed");
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onAdError(String error) {
            events.add(error);
        }
    }
}
