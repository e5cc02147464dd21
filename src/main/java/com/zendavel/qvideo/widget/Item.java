/*
 * Marks list entries that can report whether they are a section rather than ordinary content.
 */
package com.zendavel.qvideo.widget;

public interface Item {
    public boolean isSection();
}
