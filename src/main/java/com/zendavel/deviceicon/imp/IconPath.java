package com.zendavel.deviceicon.imp;

/** Where a model's icon data lies in the app's assets. */
public class IconPath {
    public final String path;

    public IconPath(String path) {
        this.path = path;
    }
}
