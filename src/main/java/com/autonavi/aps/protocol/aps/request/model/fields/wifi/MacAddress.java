package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

/**
 * A wifi MAC in its text form, such as "aa:bb:cc:dd:ee:ff".
 */
public class MacAddress {
    private final String address;

    public MacAddress(String address) {
        this.address = address;
    }

    /**
     * Both getters return the same string. It is null if the constructor was given null.
     */
    public String getValue() { return address; }
    public String getAddress() { return address; }
}
