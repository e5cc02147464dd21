/*
 * Event carrying one int action code that starts as NORMAL. setAction accepts any int, not only
 * the four declared constants.
 */
package com.zendavel.qvideo.postevent;

public class UpdateSpotlightEvent {
    public static final int NORMAL = 0;
    public static final int START_SLIDESHOW = 1;
    public static final int STOP_SLIDESHOW = 2;
    public static final int REFRESH_HISTORY = 3;
    private int action = NORMAL;

    public UpdateSpotlightEvent() {}

    public void setAction(int i){
        action = i;
    }

    public int getAction(){
        return action;
    }
}
