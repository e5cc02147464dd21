/*
 * Holds app-wide static values. The final ones are fixed strings and limits. The non-final ones,
 * such as the grid row counts, SCREEN_SIZE and the flags, are shared mutable state that any class
 * can reassign at runtime.
 */
package com.zendavel.qvideo.util;

public class Constants {
    public static final String EXTERNAL_FILES="/external_files";
    public static int GRID_ROW_NUMBER_PORTRAIT=2;
    public static int GRID_ROW_NUMBER_LANDSCAPE=3;
    public static final String NORMAL_SCREEN="normal";
    public static final String LARGE_SCREEN="large";
    public static final String XLARGE_SCREEN="xlarge";
    /**
     * Starts equal to NORMAL_SCREEN.
     */
    public static String SCREEN_SIZE="normal";
    public static final int SCREEN_DENSITY_COMPARE=240;
    public static final double LARGE_SIZE_LIMIT=6;
    public static final double XLARGE_SIZE_LIMIT=9;
    public static final String RECENT_IMPORTED="-2";
    public static final String RECENT_TAKEN="-3";
    public static int SPOTLIGHT_RECENTLY_GRID_ROW_NUMBER=3;
    public static boolean LOAD_HIGH_QUALITY_DRAWABLE=true;
    public static boolean HAS_SERVERLOGIN_PAGE=false;
    public static int GRID_FIRST_VISIBLE_ITEM_POSITION=0;
    public static int secondLaunch=0;
}
