/*
 * An LTE cell identified by tac and ci, carrying signal quality (rsrp, rsrq, rssnr) and radio
 * details.
 */
package com.amap.location.support.bean.cell;

public class AmapCellLte extends AmapCell {

    public int tac;
    public int ci;
    public int pci;
    public int earfcn;
    public int timingAdvance;
    public int rsrp;
    public int rsrq;
    public int rssnr;

    public AmapCellLte(boolean main) {
        super(main);
    }

    @Override
    public boolean valid() {
        // Only tac is checked against 65535 here; ci just has to pass known().
        return known(tac) && tac != 65535 && known(ci);
    }

    @Override
    public String getKey() {
        return mcc + "_" + mnc + "_" + tac + "_" + ci;
    }
}
