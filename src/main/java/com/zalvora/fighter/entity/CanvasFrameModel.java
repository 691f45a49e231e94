package com.zalvora.fighter.entity;

/** A frame overlay drawn over the whole canvas; bigIcon 0 is no frame. */
public class CanvasFrameModel {
    public final int bigIcon;

    public CanvasFrameModel(int bigIcon) {
        this.bigIcon = bigIcon;
    }
}
