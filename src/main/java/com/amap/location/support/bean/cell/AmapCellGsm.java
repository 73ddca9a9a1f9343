/*
 * A GSM cell identified by lac and cid, with psc, arfcn, bsic and timing advance kept beside them.
 */
package com.amap.location.support.bean.cell;

public class AmapCellGsm extends AmapCell {

    public int lac;
    public int cid;
    public int psc;
    public int arfcn;
    public int bsic;
    public int timingAdvance;

    public AmapCellGsm(boolean main, boolean fromCellInfo) {
        super(main);
    }

    @Override
    public boolean valid() {
        // Both ids must pass known() and also differ from 65535, so lac 65535 makes the cell
        // invalid.
        return known(lac) && lac != 65535 && known(cid) && cid != 65535;
    }

    @Override
    public String getKey() {
        return mcc + "_" + mnc + "_" + lac + "_" + cid;
    }
}
