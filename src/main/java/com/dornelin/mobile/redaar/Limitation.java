/*
 * Holds one query kind: its URL-ready name, search radius and vehicle type.
 */
package com.dornelin.mobile.redaar;

public class Limitation {

    String name;
    int range;
    String vehicleType;

    public Limitation(String name, int range, String vehicleType) {
        this.name = name;
        this.range = range;
        this.vehicleType = vehicleType;
    }


}
