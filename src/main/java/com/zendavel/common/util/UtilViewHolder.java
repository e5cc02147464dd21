package com.zendavel.common.util;

/**
 * Tag of a list row: the row's position.
 */
public class UtilViewHolder {
    public int position;
}
