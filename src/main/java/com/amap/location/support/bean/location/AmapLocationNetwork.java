package com.amap.location.support.bean.location;

/**
 * A network (Wi-Fi/cell) fix: the server's location type and result type/subtype, where it came
 * from ("new" server, "mem", "file", "wifioff", "mini" offline cache) and its coordinate system.
 */
public class AmapLocationNetwork extends AmapLocation {

    private int locType;
    private String retype;
    private String resubtype;
    private String cacheType;
    private String coord;

    public AmapLocationNetwork() {
        super("network");
    }

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    public String getRetype() { return retype; }
    public void setRetype(String retype) { this.retype = retype; }
    public String getResubtype() { return resubtype; }
    public void setResubtype(String resubtype) { this.resubtype = resubtype; }
    public String getCacheType() { return cacheType; }
    public void setCacheType(String cacheType) { this.cacheType = cacheType; }
    public String getCoord() { return coord; }
    public void setCoord(String coord) { this.coord = coord; }
}
