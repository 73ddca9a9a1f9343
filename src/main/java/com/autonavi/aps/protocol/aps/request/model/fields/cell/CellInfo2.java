/*
 * Plain data holder for serving-cell readings, with public fields mirrored by getters and no
 * logic.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * The serving cell. cellType is the cell type code 1 to 5.
 */
public class CellInfo2 {
    public int lac, mcc, mnc, tac, cid, signal, signalStrength, isTD;
    public int stationId, networkId, systemId, longitude, latitude;
    /**
     * getCellType returns this field here, but NewApiCells.ApiCellGsm overrides that getter to
     * return 1, so setting cellType on such an object does not change the code it reports.
     */
    public byte radioType, cellType, ta;

    public int getLac() { return lac; }
    public int getMcc() { return mcc; }
    public int getMnc() { return mnc; }
    public int getTac() { return tac; }
    public int getCid() { return cid; }
    public int getSignal() { return signal; }
    public int getSignalStrength() { return signalStrength; }
    public int getIsTD() { return isTD; }
    public int getStationId() { return stationId; }
    public int getNetworkId() { return networkId; }
    public int getSystemId() { return systemId; }
    public int getLongitude() { return longitude; }
    public int getLatitude() { return latitude; }
    public byte getRadioType() { return radioType; }
    public byte getCellType() { return cellType; }
    public byte getTa() { return ta; }
}
