/*
 * Receives the transfer list item the user selected.
 */
package com.zendavel.qvideo.transferstatus;

import com.zendavel.qvideo.widget.TransferListItem;

public interface SelectedListener {
    public void notifyItemSelected(TransferListItem selItem);
}
