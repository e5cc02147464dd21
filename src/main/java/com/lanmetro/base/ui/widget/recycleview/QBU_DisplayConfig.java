package com.lanmetro.base.ui.widget.recycleview;

/**
 * How one item of a grid/list view is shown: info icon, check icon, or a padding cell.
 */
public class QBU_DisplayConfig {
    public boolean hasInfoIcon = false;
    public boolean canBeCheck = true;
    public boolean isPaddingItem = false;
    public boolean useInvisibleInsteadGoneOnInfoIcon = false;

    public QBU_DisplayConfig() {
    }

    public QBU_DisplayConfig(boolean hasInfoIcon, boolean canBeCheck) {
        this.hasInfoIcon = hasInfoIcon;
        this.canBeCheck = canBeCheck;
    }

    public QBU_DisplayConfig(boolean isPaddingItem) {
        this.isPaddingItem = isPaddingItem;
        this.canBeCheck = !isPaddingItem;
    }
}
