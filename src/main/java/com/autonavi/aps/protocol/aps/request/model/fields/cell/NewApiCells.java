/*
 * Each implementation reuses an existing cell holder for its fields and declares its own
 * registered flag, since none of the parents has one, plus a getCellType that returns a constant.
 * The interface exposes only the code and the flag; reaching the other fields needs the concrete
 * class.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * Cells reported by the newer cell API; the class fixes the cell type code 1 to 5.
 */
public class NewApiCells {
    public interface ApiCellBase {
        byte getCellType();

        boolean isRegistered();
    }

    public static class ApiCellGsm extends CellInfo2 implements ApiCellBase {
        public boolean registered;
        public int nid;

        /**
         * Overrides the getter for CellInfo2's cellType field, so the inherited field is ignored
         * and the reported code is always 1.
         */
        @Override
        public byte getCellType() { return 1; }
        public boolean isRegistered() { return registered; }
        public int getNid() { return nid; }
    }

    public static class ApiCellSecond extends NeighbourCell implements ApiCellBase {
        public boolean registered;

        @Override
        public byte getCellType() { return 2; }
        public boolean isRegistered() { return registered; }
    }

    public static class ApiCellThree extends ApiCellType3 implements ApiCellBase {
        public boolean registered;

        public byte getCellType() { return 3; }
        public boolean isRegistered() { return registered; }
    }

    public static class ApiCellFour extends ApiCellType4 implements ApiCellBase {
        public boolean registered;

        public byte getCellType() { return 4; }
        public boolean isRegistered() { return registered; }
    }

    public static class ApiCellFive extends ApiCellType5 implements ApiCellBase {
        public boolean registered;

        public byte getCellType() { return 5; }
        public boolean isRegistered() { return registered; }
    }
}
