package com.lanmetro.base.ui.widget.swipeview.transferview;

/**
 * Told when the user acts on a transfer row; action says what (7 is a tap on the row).
 */
public interface QBU_TransferActionNotifyListenerV2 {
    void actionExecuted(int action, Object data);
}
