/*
 * Extends the base fix with the server's result fields and an address from country down to street
 * number; the constructor fixes the provider to "network", and the base class offers no setter to
 * change it.
 */
package com.amap.location.support.bean.location;

/**
 * A network (Wi-Fi/cell) fix: the server's location type and result type/subtype, where it came
 * from ("new" server, "mem", "file", "wifioff", "mini" offline cache) and its coordinate system.
 */
public class AmapLocationNetwork extends AmapLocation {

    private int locType;
    /**
     * retype and resubtype are kept as the strings received and are not parsed into numbers.
     */
    private String retype;
    private String resubtype;
    private String cacheType;
    private String coord;
    /**
     * The address parts are plain strings that all start null; nothing here checks that they agree
     * with latitude and longitude.
     */
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;

    /**
     * Passes "network" as the provider; the result, cache and address fields stay null until they
     * are set.
     */
    public AmapLocationNetwork() {
        super("network");
    }

    public int getLocType() { return locType; }
    public String getRetype() { return retype; }
    public void setRetype(String retype) { this.retype = retype; }
    public String getResubtype() { return resubtype; }
    public void setResubtype(String resubtype) { this.resubtype = resubtype; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public void setCoord(String coord) { this.coord = coord; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getStreetNum() { return streetNum; }
    public void setStreetNum(String streetNum) { this.streetNum = streetNum; }
}
