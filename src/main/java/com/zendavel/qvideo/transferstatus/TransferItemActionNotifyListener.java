/*
 * Reports an action code, a list index and the transfer item acted on.
 */
package com.zendavel.qvideo.transferstatus;

import com.zendavel.qvideo.widget.TransferListItem;

public interface TransferItemActionNotifyListener {
    public void actionExecuted(int actionCode, int index, TransferListItem item);
}
