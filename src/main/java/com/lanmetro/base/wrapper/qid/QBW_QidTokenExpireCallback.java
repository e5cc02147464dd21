package com.lanmetro.base.wrapper.qid;

/**
 * Told by QBW_QidHelper.refreshCloudDevice when a QID account's token can no longer be renewed:
 * sign that account in again, or it was removed.
 */
public interface QBW_QidTokenExpireCallback {
    void onQidSignIn(String assignedQid);
    void onRemoveQid();
}
