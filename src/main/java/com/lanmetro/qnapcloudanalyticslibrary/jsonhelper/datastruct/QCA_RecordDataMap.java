package com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.datastruct;

import java.util.LinkedHashMap;

/**
 * One analytics record: its type and time, then its fields in the order they were put.
 */
public class QCA_RecordDataMap extends LinkedHashMap<String, String> {
    private final String recordType;
    private final String recordTime;

    public QCA_RecordDataMap(String recordType, String recordTime) {
        this.recordType = recordType;
        this.recordTime = recordTime;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getRecordTime() {
        return recordTime;
    }
}
