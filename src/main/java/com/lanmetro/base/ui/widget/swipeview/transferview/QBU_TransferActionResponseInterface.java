package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * A transfer row that reports the user's actions to a listener.
 */
public interface QBU_TransferActionResponseInterface {
    void setTransferActionListener(QBU_TransferActionNotifyListenerV2 notifyListener);
}
