package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the chart library's data point (MPAndroidChart, not on the build's classpath):
 * an x and y value, the object it stands for and an icon drawn at it.
 */
public class Entry {

    private final float x;
    private final float y;
    private final Object data;
    private Drawable icon;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
