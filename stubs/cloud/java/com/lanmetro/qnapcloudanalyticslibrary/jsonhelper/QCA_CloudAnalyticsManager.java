package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper;

import android.content.Context;
import android.util.Log;

import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct.QCA_RecordDataMap;

/**
 * Stand-in: the client of the cloud analytics collector, which can't be had here. It records nothing
 * remote: each record the app queues is written to the debug log only and dropped.
 */
public class QCA_CloudAnalyticsManager {
    private static QCA_CloudAnalyticsManager sInstance = null;

    public static synchronized QCA_CloudAnalyticsManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new QCA_CloudAnalyticsManager();
        return sInstance;
    }

    public void addAnalyticsTask(QCA_RecordDataMap record) {
        Log.d("QCA_CloudAnalytics", "not sent: " + record.getRecordType() + " " + record.getRecordTime() + " " + record);
    }
}
