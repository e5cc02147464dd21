/*
 * One row of the output-device popup: either a group header with a title and a searching flag, or
 * a content row wrapping a device model. Which kind it is depends on the constructor used.
 * DeviceOutputAdapter tells the kinds apart through isHeader, not through type, and the setters
 * can change either one alone, leaving them in disagreement.
 */
package com.zendavel.qvideo.qairplay;

public class DeviceOutputPopupItemModel {
    //============================================================================
    // Type
    //============================================================================
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;
    
    //============================================================================
    // Member
    //============================================================================
    private String groupHeaderTitle = "";
    private boolean isSearching = false;
    /**
     * This flag, not type, decides which layout DeviceOutputAdapter inflates.
     */
    private boolean isHeader = false;
    private boolean isSelected = false;
    private boolean isOnAir = false;
    /**
     * The default is TYPE_HEADER, but the content constructor overwrites it with TYPE_CONTENT.
     */
    private int type = TYPE_HEADER;    
    /**
     * For content rows, DeviceOutputAdapter casts this to QAirPlayDevice. Header rows leave it
     * null.
     */
    private Object model = null;
    
    //============================================================================
    // Initial 
    //============================================================================    
    // for transport model
    public DeviceOutputPopupItemModel(Object model, boolean isSelected, boolean isOnAir) {
        // groupHeaderTitle stays "" and isHeader stays false, so the adapter draws this as a
        // device row.
        this.model = model;
        this.isSelected = isSelected;
        this.type = TYPE_CONTENT;
        this.isOnAir = isOnAir;
    }
    
    // for rendering device header type
    public DeviceOutputPopupItemModel(String headerTitle, boolean isSearching) {
        // model stays null, so switching this item to a content row with setHeader(false) and no
        // setModel makes the adapter fail on the null device.
        this.groupHeaderTitle = headerTitle;
        this.isSearching = isSearching;
        this.isHeader = true;
        this.type = TYPE_HEADER;
    }
    
    //============================================================================
    // Accessor 
    //============================================================================    
    public String getGroupHeaderTitle() {
        return groupHeaderTitle;
    }

    public void setGroupHeaderTitle(String groupHeaderTitle) {
        this.groupHeaderTitle = groupHeaderTitle;
    }

    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean isSearching) {
        this.isSearching = isSearching;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean isHeader) {
        // type is left as it was, so after this call isHeader and type can disagree.
        this.isHeader = isHeader;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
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

    public void setOnAir(boolean isOnAir) {
        this.isOnAir = isOnAir;
    }
}
