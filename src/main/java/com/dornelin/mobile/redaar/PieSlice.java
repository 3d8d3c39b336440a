package com.dornelin.mobile.redaar;

/**
 * One slice of a PieGraph; PieGraph.animateToGoalValues moves its value to its goal value.
 */
public class PieSlice {
    private float value;
    /**
     * Only PieGraph.animateToGoalValues reads this. Setting it alone changes nothing drawn until
     * that runs.
     */
    private float goalValue;
    private int color;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getGoalValue() {
        return goalValue;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
