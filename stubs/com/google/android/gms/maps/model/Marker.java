// Stand-in for Google Play services (not the real library): a marker kept in its GoogleMap's list; nothing is drawn.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private String title, snippet;
    private Object tag;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0f);
    private boolean visible = true, infoWindowShown;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latlng) { position = latlng; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    /** Read-back: the image set last. */
    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    /** One info window is open at a time; its view comes from the map's InfoWindowAdapter. */
    public void showInfoWindow() {
        // Play services shows the window only for a visible marker, but this sets the flag even
        // when isVisible is false.
        for (Marker m : map.getMarkers()) m.infoWindowShown = false;
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void remove() { map.getMarkers().remove(this); }
}
