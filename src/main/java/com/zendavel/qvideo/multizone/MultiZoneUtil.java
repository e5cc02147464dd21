/*
 * Chooses the multizone menu icon: the "on" icons for modes 2, 3 and 4 and the plain ones
 * otherwise, dark for tablets and light for phones; a null menu item is ignored.
 */
package com.zendavel.qvideo.multizone;

import android.view.MenuItem;

import com.zendavel.qvideo.R;

public class MultiZoneUtil {
    public MultiZoneUtil() {
    }

    public static void menuItemIconChange(MenuItem menuItem, int mode, boolean isForTablet) {
        if(menuItem != null) {
            if(mode == 2 || mode == 3 || mode == 4) {
                if(isForTablet) {
                    menuItem.setIcon(R.drawable.icon_nav_multizone_on_dark);
                } else {
                    menuItem.setIcon(R.drawable.ic_action_multizone_on_light);
                }
            } else if(isForTablet) {
                menuItem.setIcon(R.drawable.icon_nav_multizone_dark);
            } else {
                menuItem.setIcon(R.drawable.ic_action_multizone_light);
            }
        }
    }
}
