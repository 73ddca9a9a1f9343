package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Language of the reverse-geocoded address.
 */
public enum RgeoLanguage {
    /**
     * The only constant, so no other address language can be chosen.
     */
    CHINESE
}
