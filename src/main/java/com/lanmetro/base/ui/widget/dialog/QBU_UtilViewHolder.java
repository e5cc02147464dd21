package com.lanmetro.base.ui.widget.dialog;

/**
 * Tag of a list row: the row's position.
 */
public class QBU_UtilViewHolder {
    public int position;
}
