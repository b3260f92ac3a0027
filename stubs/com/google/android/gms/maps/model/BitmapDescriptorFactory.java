// Stand-in for Google Play services (not the real library): makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_AZURE = 210.0f;

    public static BitmapDescriptor defaultMarker(float hue) { return new BitmapDescriptor(null, hue); }

    public static BitmapDescriptor fromBitmap(Bitmap image) { return new BitmapDescriptor(image, 0f); }
}
