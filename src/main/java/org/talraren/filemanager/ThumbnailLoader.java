package org.talraren.filemanager;

/**
 * Background loader of list thumbnails; cancel asks a running loader to stop.
 */
public class ThumbnailLoader extends Thread {
    public boolean cancel;
}
