/*
 * Plain data holder with public fields, getters and no logic; ApiCellType4 and ApiCellType5 extend
 * it without adding anything, and NewApiCells.ApiCellThree, ApiCellFour and ApiCellFive extend
 * these three to add a registered flag and a fixed type code.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * A new-API cell of type 3; types 4 and 5 carry the same fields.
 */
public class ApiCellType3 {
    public int lac, sid, bid, signal, psc, pci, cid, signalStrength, isTD, nid;
    public long cellId, time;
    public byte type, ta;

    public int getLac() { return lac; }
    public int getSid() { return sid; }
    public int getBid() { return bid; }
    public int getSignal() { return signal; }
    public int getPsc() { return psc; }
    public int getPci() { return pci; }
    public int getCid() { return cid; }
    public int getSignalStrength() { return signalStrength; }
    public int getIsTD() { return isTD; }
    public int getNid() { return nid; }
    public long getCellId() { return cellId; }
    public long getTime() { return time; }
    public byte getType() { return type; }
    public byte getTa() { return ta; }
}
