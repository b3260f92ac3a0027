// Stand-in for Google Play services (not the real library): an empty view holding one GoogleMap, handed out once the view is created.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final int DESTROYED = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

    private final GoogleMap map = new GoogleMap();
    private int state = DESTROYED;

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onCreate(Bundle savedInstanceState) { state = CREATED; }

    public void onStart() { state = STARTED; }

    public void onResume() { state = RESUMED; }

    public void onPause() { state = STARTED; }

    public void onStop() { state = CREATED; }

    public void onDestroy() { state = DESTROYED; }

    /** Calls back on the main looper, unless the view has been destroyed (or never created) by then. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state != DESTROYED) callback.onMapReady(map);
        });
    }
}
