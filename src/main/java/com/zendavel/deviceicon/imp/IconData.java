package com.zendavel.deviceicon.imp;

/** A model's icon: its SVG data and the colour to draw it in. */
public class IconData {
    public final String modelName;
    public final byte[] svg;
    public final String color;

    public IconData(String modelName, byte[] svg, String color) {
        this.modelName = modelName;
        this.svg = svg;
        this.color = color;
    }
}
