package com.lanmetro.glidelib.svg;

/** A Glide model: the icon of a device model, in the given colour (null: the colour of the current style). */
public class DeviceIconModelNameWrapper {
    public final String modelName;
    public final String color;

    public DeviceIconModelNameWrapper(String modelName, String color) {
        this.modelName = modelName;
        this.color = color;
    }

    @Override
    public String toString() {
        return modelName + "#" + color;
    }
}
