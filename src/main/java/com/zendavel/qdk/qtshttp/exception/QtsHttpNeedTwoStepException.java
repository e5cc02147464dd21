package com.zendavel.qdk.qtshttp.exception;

/**
 * The account has 2-step verification on: the login must be repeated with a code or an answer.
 */
public class QtsHttpNeedTwoStepException extends QtsHttpException {
    private int lostPhone;
    private int emergencyTryCount;
    private int emergencyTryLimit;

    public QtsHttpNeedTwoStepException(int lostPhone, int emergencyTryCount, int emergencyTryLimit) {
        this.lostPhone = lostPhone;
        this.emergencyTryCount = emergencyTryCount;
        this.emergencyTryLimit = emergencyTryLimit;
    }

    public int getLostPhone() {
        return lostPhone;
    }

    public int getEmergencyTryCount() {
        return emergencyTryCount;
    }

    public int getEmergencyTryLimit() {
        return emergencyTryLimit;
    }
}
