/*
 * Two unrelated plain holders grouped by protocol version; they share no base type or fields, and
 * both are filled and read only through public fields and getters.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * GSM neighbour cells: NeighbourGsmCell feeds the v56 request, NbCell the v57 request.
 */
public class GsmNbCells {
    public static class NeighbourGsmCell {
        public long cellId;
        public int bid, signal;
        public byte type, flag;

        public long getCellId() { return cellId; }
        public int getBid() { return bid; }
        public int getSignal() { return signal; }
        public byte getType() { return type; }
        public byte getFlag() { return flag; }
    }

    /**
     * time, signalStrength, isTD and ta match by name and width the fields of
     * V57Request.CellEntry, while cellType is a byte code.
     */
    public static class NbCell {
        public long time;
        public int signalStrength, isTD;
        public byte ta, cellType;

        public long getTime() { return time; }
        public int getSignalStrength() { return signalStrength; }
        public int getIsTD() { return isTD; }
        public byte getTa() { return ta; }
        public byte getCellType() { return cellType; }
    }
}
