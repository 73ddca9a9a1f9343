/*
 * Plain data holder for a neighbour cell, with public fields mirrored by getters and no logic.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * A neighbour cell. cellType is the cell type code 1 to 5.
 */
public class NeighbourCell {
    public int lac, sid, bid, signal, cid, signalStrength, isTD;
    public long cellId, time;
    /**
     * NewApiCells.ApiCellSecond overrides getCellType to return 2, so on that class this field no
     * longer sets the reported code.
     */
    public byte type, cellType, ta;

    public int getLac() { return lac; }
    public int getSid() { return sid; }
    public int getBid() { return bid; }
    public int getSignal() { return signal; }
    public int getCid() { return cid; }
    public int getSignalStrength() { return signalStrength; }
    public int getIsTD() { return isTD; }
    public long getCellId() { return cellId; }
    public long getTime() { return time; }
    public byte getType() { return type; }
    public byte getCellType() { return cellType; }
    public byte getTa() { return ta; }
}
