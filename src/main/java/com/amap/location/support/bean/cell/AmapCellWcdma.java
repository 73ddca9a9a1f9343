/*
 * A WCDMA cell identified by lac and cid, with psc and uarfcn.
 */
package com.amap.location.support.bean.cell;

public class AmapCellWcdma extends AmapCell {

    public int lac;
    public int cid;
    public int psc;
    public int uarfcn;

    public AmapCellWcdma(boolean main, boolean fromCellInfo) {
        super(main);
    }

    @Override
    public boolean valid() {
        // lac must also differ from 65535; cid only has to pass known().
        return known(lac) && lac != 65535 && known(cid);
    }

    @Override
    public String getKey() {
        return mcc + "_" + mnc + "_" + lac + "_" + cid;
    }
}
