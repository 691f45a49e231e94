package com.zalvora.fighter.entity;

/** A crop ratio x:y; 0:0 is no crop. */
public class CanvasCropModel {
    public final int x, y;

    public CanvasCropModel(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
