// Stand-in for the external GNSS correction algorithm (a closed native library in the product).
// It checks the region data it is given and answers through AlgoResultListener; it computes no
// corrected positions.
package com.amap.location.gnss.algo;

import java.util.ArrayList;
import java.util.List;

public class GnssAlgorithm {
    private AlgoResultListener listener;
    private final List<String> parts = new ArrayList<>();

    public void setListener(AlgoResultListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the base data, the extra data and the region key, in that order. After the third part
     * it answers 4 (stop) when a part is missing, 2 (fixed) when the base data names the region
     * ("key,...") and the extra data is a comma-separated list of numbers, else 3 (reload data).
     */
    public void load(String part) {
        int result;
        synchronized (parts) {
            parts.add(part);
            if (parts.size() < 3) {
                return;
            }
            String base = parts.get(0);
            String extra = parts.get(1);
            String key = parts.get(2);
            parts.clear();
            if (isEmpty(base) || isEmpty(extra) || isEmpty(key)) {
                result = 4;
            } else {
                result = base.startsWith(key + ",") && isNumbers(extra) ? 2 : 3;
            }
        }
        AlgoResultListener l = listener;
        if (l != null) {
            l.onResult(result, null);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isNumbers(String s) {
        try {
            for (String v : s.split(",")) {
                Double.parseDouble(v.trim());
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
