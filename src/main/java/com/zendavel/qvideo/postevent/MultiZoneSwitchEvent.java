/*
 * Mutable event that describes an output switch. It holds an int output mode, the target device
 * info, flags for a now-playing list change and for content playing, and an optional Runnable.
 * Each field is written by a plain setter and read back unchanged, and nothing here checks or runs
 * the Runnable.
 */
package com.zendavel.qvideo.postevent;

import com.zendavel.qvideo.multizone.OutputDeviceInfo;

public class MultiZoneSwitchEvent {
    private int outputMode;
    private OutputDeviceInfo deviceInfo;
    private boolean isContentChange = false;
    private boolean hasContentPlaying = false;
    /**
     * Stays null until setPostRunnable is called, so whoever reads it must check for null before
     * running it.
     */
    private Runnable eventPostExecute = null;

    public void setOutputMode(int o){
        outputMode = o;
    }

    public int getOutputMode(){
        return outputMode;
    }

    public void setOutputDeviceInfo(OutputDeviceInfo i){
        deviceInfo = i;
    }

    public OutputDeviceInfo getOutputDeviceInfo(){
        return deviceInfo;
    }

    public void setNowPlayingListChange(boolean b){
        isContentChange = b;
    }

    public boolean isNowPlayingListChange(){
        return isContentChange;
    }

    public boolean isContentPlaying(){
        return hasContentPlaying;
    }

    public void setContentPlaying(boolean b){
        hasContentPlaying = b;
    }

    public Runnable getPostRunnable() {
        return eventPostExecute;
    }

    public void setPostRunnable(Runnable runnable) {
        this.eventPostExecute = runnable;
    }
}
