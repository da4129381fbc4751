package testsupport;

import android.os.Looper;

import com.calletec.android.MyGlobalApp;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stub API server once per JVM and points every host setting of the app at it. */
public final class TestServer {
    private TestServer() {}

    public static String start() {
        String base = stubserver.ApiServer.start();
        MyGlobalApp.SearchServerURL = base + "/search";
        MyGlobalApp.SearchImageServerURL = base + "/images";
        MyGlobalApp.AroundMeAdsURL = base + "/api/ads/index.php";
        MyGlobalApp.AroundMeDealsURL = base + "/api/ads/index.php";
        MyGlobalApp.DealsAdsURL = base + "/api/ads/index.php";
        MyGlobalApp.FavoriteAdsURL = base + "/api/ads/index.php";
        MyGlobalApp.FavoritesURL = base + "/ywusers/favorites.php";
        MyGlobalApp.LoginURL = base + "/ywusers/login.php";
        MyGlobalApp.ClaimURL = base + "/ywusers/claim.php";
        MyGlobalApp.SETTING_NEWS_FEED_URL = base + "/api/news/index.php";
        MyGlobalApp.SETTING_WEATHER_URL = base + "/api/weather/index.php";
        return base;
    }

    /** Runs the main looper until the condition holds (background fetches post their results there), or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
