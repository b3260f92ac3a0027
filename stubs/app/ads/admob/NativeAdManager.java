// Stand-in for the app's ad library (not a real ad network): no native ad is ever loaded, so ad slots stay empty.
package app.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public final class NativeAdManager {
    /** No ad network is reachable here, so nothing is fetched. */
    public static void preloadNativeAd(Context context) { Log.i("NativeAdManager", "no ad network: no native ad preloaded"); }

    /** Empties the slot, as there is no loaded ad to put in it. */
    public static void showPendingAd(ViewGroup slot, Activity activity) { slot.removeAllViews(); }

    public static void showNativeAd(Activity activity, ViewGroup slot) { slot.removeAllViews(); }
}
