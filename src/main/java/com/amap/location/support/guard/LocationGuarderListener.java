/*
 * Listener interface taking one LocationGuarderStatus snapshot per onStatusChanged call.
 */
package com.amap.location.support.guard;

public interface LocationGuarderListener {
    void onStatusChanged(LocationGuarderStatus status);
}
