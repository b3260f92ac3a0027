// Stand-in for the app's ad library (not a real ad network): no interstitial ad is ever loaded or shown.
package app.ads.admob;

import android.app.Application;
import android.content.Context;

public final class InterstitialAdManager {
    /** Told when an ad closes. */
    public interface InterstitialCallback {
        void onClosed();
    }

    private static InterstitialCallback callback;

    /** Keeps the callback; with no ad network nothing is loaded, so it is only called from showAd. */
    public static void initialize(Application application, InterstitialCallback closedCallback) { callback = closedCallback; }

    /** No ad network is reachable here, so no ad is ever ready. */
    public static boolean isAdReady(Context context) { return false; }

    /** Nothing to show: counts as closed at once. */
    public static void showAd() {
        if (callback != null) callback.onClosed();
    }
}
