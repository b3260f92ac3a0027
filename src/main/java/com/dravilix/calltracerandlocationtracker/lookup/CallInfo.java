/*
 * Plain data holder for a single lookup result; PhoneDatabase fills it field by field.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

/**
 * What a number lookup found: the number, its region code, the contact name, the circle (state or
 * region), carrier, city, nearby cities and the place's coordinates.
 */
public class CallInfo {
    /**
     * Any string field stays null until something sets it; for example, carrierName stays null
     * when the prefix row has no carrier.
     */
    private String number, regionCode, contactName, telCircle, carrierName, city, moreCities;
    /**
     * Both are 0.0 until set, and also when the prefix row stores NULL, so 0.0, 0.0 cannot be told
     * apart from a missing location.
     */
    private double lat, lon;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    /**
     * regionCode is only written through this class.
     */
    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }
    public String getContactName() { return contactName; }
    public void setContactName(String contactName) { this.contactName = contactName; }
    public String getTelCircle() { return telCircle; }
    public void setTelCircle(String telCircle) { this.telCircle = telCircle; }
    public String getCarrierName() { return carrierName; }
    public void setCarrierName(String carrierName) { this.carrierName = carrierName; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getMoreCities() { return moreCities; }
    public void setMoreCities(String moreCities) { this.moreCities = moreCities; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
}
