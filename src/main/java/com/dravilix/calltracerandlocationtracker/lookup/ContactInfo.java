/*
 * Plain data for a single row of the contacts list, which is either a contact or an ad marker.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.net.Uri;

/** One row of the contacts list; an ad row carries no contact, only the ad flag. */
public class ContactInfo {
    /**
     * The id is the provider's contact id as a string; ContactLoader uses it to drop duplicate
     * rows.
     */
    private String id, name, number, carrier, location;
    private Uri photoUri;
    /**
     * These are boxed Doubles so that null can mean no coordinates, unlike 0.0.
     */
    private Double latitude, longitude;
    /**
     * False by default, so every row built by ContactLoader is a contact.
     */
    private boolean ad;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getCarrier() { return carrier; }
    public void setCarrier(String carrier) { this.carrier = carrier; }
    public Uri getPhotoUri() { return photoUri; }
    public void setPhotoUri(Uri photoUri) { this.photoUri = photoUri; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public Double getLatitude() { return latitude; }
    public void setLatitude(Double latitude) { this.latitude = latitude; }
    public Double getLongitude() { return longitude; }
    public void setLongitude(Double longitude) { this.longitude = longitude; }
    public boolean isAd() { return ad; }
    public void setAd(boolean ad) { this.ad = ad; }
}
