/*
 * A 5G NR cell identified by tac and a long nci.
 */
package com.amap.location.support.bean.cell;

public class AmapCellNr extends AmapCell {

    public int tac;
    public int pci;
    public long nci;
    public int nrarfcn;
    public int ssRsrq;
    public int ssSinr;

    public AmapCellNr(boolean main) {
        super(main);
    }

    @Override
    public boolean valid() {
        // nci is a long, so known() also rejects Long.MAX_VALUE for it; tac gets no 65535 check
        // here.
        return known(tac) && known(nci);
    }

    @Override
    public String getKey() {
        return mcc + "_" + mnc + "_" + tac + "_" + nci;
    }
}
