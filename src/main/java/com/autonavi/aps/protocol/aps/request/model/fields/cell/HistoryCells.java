/*
 * Two families of history-cell holders share the registered flag through the package-private
 * Registered base: HistoryCellBase reports its code through getCellType, and Cell reports its code
 * through getType. Each code comes from the class rather than from a field. Types 3 to 5 in both
 * families are subclasses that only override the code, so they carry exactly the fields of their
 * parent.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * Cells seen earlier; the class fixes the cell type code 1 to 5. The History* classes feed the
 * v56 request, the others the v57 request.
 */
public class HistoryCells {
    public interface HistoryCellBase {
        int getCellType();
    }

    public interface Cell {
        int getType();
    }

    abstract static class Registered {
        /**
         * Defaults to false until set.
         */
        public boolean registered;

        public boolean isRegistered() { return registered; }
    }

    public static class HistoryGsmCell extends Registered implements HistoryCellBase {
        public long cellId;
        public int signal, bid;

        public int getCellType() { return 1; }
        public long getCellId() { return cellId; }
        public int getSignal() { return signal; }
        public int getBid() { return bid; }
    }

    public static class HistoryWcdmaCell extends Registered implements HistoryCellBase {
        public int signal, mcc, mnc, lac;

        public int getCellType() { return 2; }
        public int getSignal() { return signal; }
        public int getMcc() { return mcc; }
        public int getMnc() { return mnc; }
        public int getLac() { return lac; }
    }

    /**
     * Extends HistoryGsmCell, so an instanceof HistoryGsmCell test also matches types 3, 4 and 5;
     * only branching on getCellType tells them apart.
     */
    public static class HistoryCdmaCell extends HistoryGsmCell {
        @Override
        public int getCellType() { return 3; }
    }

    public static class HistoryGsm2Cell extends HistoryGsmCell {
        @Override
        public int getCellType() { return 4; }
    }

    public static class HistoryLteCell extends HistoryGsmCell {
        @Override
        public int getCellType() { return 5; }
    }

    public static class SignalCell extends Registered implements Cell {
        public long time;
        public int isTD, signalStrength;

        public int getType() { return 1; }
        public long getTime() { return time; }
        public int getIsTD() { return isTD; }
        public int getSignalStrength() { return signalStrength; }
    }

    /**
     * Type 2 in the Cell family holds system, network and station ids instead of time and signal
     * strength.
     */
    public static class LocatedCell extends Registered implements Cell {
        public int isTD, systemId, networkId, stationId;

        public int getType() { return 2; }
        public int getIsTD() { return isTD; }
        public int getSystemId() { return systemId; }
        public int getNetworkId() { return networkId; }
        public int getStationId() { return stationId; }
    }

    /**
     * Like HistoryCdmaCell, this is a subclass, so instanceof SignalCell matches types 1, 3, 4 and
     * 5 and only getType separates them.
     */
    public static class SignalCellType3 extends SignalCell {
        @Override
        public int getType() { return 3; }
    }

    public static class SignalCellType4 extends SignalCell {
        @Override
        public int getType() { return 4; }
    }

    public static class SignalCellType5 extends SignalCell {
        @Override
        public int getType() { return 5; }
    }
}
