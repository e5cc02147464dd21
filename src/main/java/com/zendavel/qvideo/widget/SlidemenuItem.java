package com.zendavel.qvideo.widget;

/**
 * One row of the slide menu: its title, icon and the menu it opens (the menuSelectArray value).
 */
public class SlidemenuItem {
    private String title = "";
    private int icon = 0;
    private int menuType = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }
}
