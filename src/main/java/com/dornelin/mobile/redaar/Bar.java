/*
 * Holds one bar's name, value and colour; BarGraph reads all three on each draw, sizing the bar by
 * its value.
 */
package com.dornelin.mobile.redaar;

/**
 * One bar of a BarGraph.
 */
public class Bar {
    private String name;
    private float value;
    private int color;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
