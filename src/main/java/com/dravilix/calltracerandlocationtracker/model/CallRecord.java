/*
 * Plain holder for one stored location fix. LocationTrackService fills it for each accepted fix
 * and DatabaseHelper writes it to the FamilyTracker table, with no checks on any value.
 */
package com.dravilix.calltracerandlocationtracker.model;

/**
 * One stored fix, a row of table FamilyTracker. date is epoch milliseconds as a String.
 */
public class CallRecord {

    private int id;
    private int accuracyMode;
    /**
     * Written as String.valueOf of System.currentTimeMillis(), so it must be parsed as a long
     * before any time arithmetic.
     */
    private String date;
    /**
     * Latitude and longitude are String.valueOf of the fix's doubles, so Double.parseDouble reads
     * them back exactly.
     */
    private String latitude;
    private String longitude;
    /**
     * Starts as the no_address_found text until a screen looks the address up.
     */
    private String address;
    /**
     * Stays null until the user sets a label on the edit screen.
     */
    private String addressLabel;
    private String activityType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccuracyMode() {
        return accuracyMode;
    }

    public void setAccuracyMode(int accuracyMode) {
        this.accuracyMode = accuracyMode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLabel() {
        return addressLabel;
    }

    public void setAddressLabel(String addressLabel) {
        this.addressLabel = addressLabel;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }
}
