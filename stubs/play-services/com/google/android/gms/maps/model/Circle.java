/* Stand-in for Google Play services' Circle: a circle on the stand-in map until removed. */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public class Circle {
    public final CircleOptions options;
    private final List<Circle> owner;
    private final View view;

    public Circle(CircleOptions options, List<Circle> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
