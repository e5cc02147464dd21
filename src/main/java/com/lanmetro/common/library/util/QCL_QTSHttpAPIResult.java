package com.lanmetro.common.library.util;

/**
 * The parsed answer of one NAS call, whatever its type; null until set.
 */
public class QCL_QTSHttpAPIResult {
    private Object resultData = null;

    public Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }
}
