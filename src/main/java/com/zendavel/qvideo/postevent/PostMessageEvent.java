/*
 * Mutable event with three independent boolean flags: clear item, player closed and Chromecast
 * disconnected. Each starts false and changes only through its own setter.
 */
package com.zendavel.qvideo.postevent;

public class PostMessageEvent {
    private boolean isClearItem = false;
    private boolean isPlayerClosed = false;
    private boolean isDisconnected = false;

    public PostMessageEvent() {}

    public void setClearItem(boolean b){
        isClearItem = b;
    }

    public boolean isClearItem(){
        return isClearItem;
    }

    public void setPlayerClosed(boolean b){
        isPlayerClosed = b;
    }

    public boolean isPlayerClosed(){
        return isPlayerClosed;
    }

    public void setChromecastDisConnected(boolean b) {
        isDisconnected = b;
    }

    public boolean isChromecastDisConnected() {
        return isDisconnected;
    };
}
