/*
 * Carries the three ids of a newly created case as nullable Strings, each null until its setter
 * runs and then read back unchanged.
 */
package com.lanmetro.customerportallibrary.dataStruct;

/**
 * The support server's answer to a new case.
 */
public class QCP_Response {
    /**
     * Null means the answer had no case id; check it before treating the case as created.
     */
    private String caseId = null;
    private String replyRecordId = null;
    private String contactId = null;

    public String getCaseId() {
        return caseId;
    }

    public void setCaseId(String caseId) {
        this.caseId = caseId;
    }

    public String getReplyRecordId() {
        return replyRecordId;
    }

    public void setReplyRecordId(String replyRecordId) {
        this.replyRecordId = replyRecordId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
