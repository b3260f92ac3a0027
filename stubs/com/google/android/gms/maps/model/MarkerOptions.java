// Stand-in for Google Play services (not the real library): what a new marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title, snippet;

    /**
     * Null is kept here, whereas Play services throws IllegalArgumentException.
     */
    public MarkerOptions position(LatLng latlng) { position = latlng; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }
}
