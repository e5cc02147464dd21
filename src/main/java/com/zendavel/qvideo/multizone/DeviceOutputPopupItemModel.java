/*
 * Row model for the output-device popup. A row is either a group header, with a title and a
 * searching flag, or a device entry that wraps an arbitrary model object. Device entries also
 * carry selection, on-air, plugin-installed and content-playing flags, which the click listener
 * reads and sets.
 */
package com.zendavel.qvideo.multizone;

public class DeviceOutputPopupItemModel {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;

    /**
     * Stays empty for device entries; only the header constructor sets it.
     */
    private String groupHeaderTitle = "";
    private boolean isSearching = false;
    private boolean isHeader = false;

    private boolean isSelected = false; //item selection
    private boolean isOnAir = false;
    private boolean isInstalled = false; //plugin installed

    private boolean hasContentPlaying = false;

    /**
     * Null for headers. For device entries the click listener casts it to QCL_BaseMultizoneInfo
     * and QCL_RenderDeviceInfo.
     */
    private Object model = null;
    /**
     * The constructors set type and isHeader together, but the setters change each of them
     * independently.
     */
    private int type;//0;header; 1:item

    /**
     * Device entries start with isInstalled and content-playing false until they are set.
     */
    public DeviceOutputPopupItemModel(Object model, boolean isSelected, boolean onAir) {
        this.model = model;
        this.isSelected = isSelected;
        this.type = TYPE_CONTENT;
        this.isOnAir = onAir;
    }

    public DeviceOutputPopupItemModel(final String groupHeaderTitle, boolean isSearching) {
        this.groupHeaderTitle = groupHeaderTitle;
        this.isSearching = isSearching;
        this.isHeader = true;
        this.type = TYPE_HEADER;
    }

    public String getGroupHeaderTitle() {
        return groupHeaderTitle;
    }

    public void setGroupHeaderTitle(String groupHeaderTitle) {
        this.groupHeaderTitle = groupHeaderTitle;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean searching) {
        isSearching = searching;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public boolean isOnAir() {
        return isOnAir;
    }

    public void setOnAir(boolean onAir) {
        isOnAir = onAir;
    }

    public boolean isContentPlaying() {
        return hasContentPlaying;
    }

    public void setContentPlaying(boolean contentPlaying) {
        hasContentPlaying = contentPlaying;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }
}
