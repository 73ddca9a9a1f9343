package com.amap.location.support.bean.cell;

/**
 * A CDMA base station; latitude and longitude are in the platform's units (quarter seconds).
 */
public class AmapCellCdma extends AmapCell {

    public int latitude;
    public int longitude;
    public int sid;
    public int nid;
    public int bid;

    public AmapCellCdma(boolean main, boolean fromCellInfo) {
        super(main);
    }

    @Override
    public boolean valid() {
        // nid may be 0, unlike sid and bid, which must be positive; none may be Integer.MAX_VALUE.
        return known(sid) && nid >= 0 && nid != Integer.MAX_VALUE && known(bid);
    }

    @Override
    public String getKey() {
        return mcc + "_" + sid + "_" + nid + "_" + bid;
    }
}
