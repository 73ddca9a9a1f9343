package com.amap.api.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateConverterTest {

    @Test
    public void lineDistanceIsInMetresWithLatitudeFirst() {
        // one degree along the equator is 6371008.8 * pi / 180 m
        assertEquals(111195.08, CoordinateConverter.calculateLineDistance(new DPoint(0, 0), new DPoint(0, 1)), 0.5);
        // at latitude 60 a degree of longitude is half as long; swapped arguments would give 111 km
        assertEquals(55597.0, CoordinateConverter.calculateLineDistance(new DPoint(60, 0), new DPoint(60, 1)), 10);
    }
}
