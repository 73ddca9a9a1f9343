package com.amap.location.support.guard;

/**
 * One snapshot of location health, taken every 5 s by LocationGuarder; the codes are documented
 * there.
 */
public class LocationGuarderStatus {
    public final long time;
    public final int typeCode;
    public final int statusCode;
    public final int satelliteCode;
    public final int permissionCode;
    public final int status;

    /**
     * All fields are final, so a snapshot can be handed to listeners on other threads as it is.
     */
    public LocationGuarderStatus(long time, int typeCode, int statusCode, int satelliteCode, int permissionCode, int status) {
        this.time = time;
        this.typeCode = typeCode;
        this.statusCode = statusCode;
        this.satelliteCode = satelliteCode;
        this.permissionCode = permissionCode;
        this.status = status;
    }
}
