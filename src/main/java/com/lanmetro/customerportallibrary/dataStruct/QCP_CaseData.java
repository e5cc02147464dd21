/*
 * Bundles every field of a support case as a nullable String with a get/set pair and no checks, so
 * a value reads back exactly as it was last set and stays null until then. The form-side fields
 * are filled before sending, while caseId, replyRecordId, contactId and uploadedFileUrl hold what
 * comes back afterwards. Nothing here ties the fields to one another; keeping them consistent is
 * up to the code that fills the object.
 */
package com.lanmetro.customerportallibrary.dataStruct;

/**
 * One support case as the form fills it in and the server answers it (case and reply record ids, log URL).
 */
public class QCP_CaseData {
    /**
     * Every field starts as null, so a reader must treat null as "not filled in" rather than
     * expect an empty string.
     */
    private String qid = null;
    private String displayName = null;
    private String lastName = null;
    private String issueType = null;
    private String issueSubject = null;
    private String appNameVersion = null;
    private String deviceInfo = null;
    private String deviceOsVersion = null;
    private String firmwareVersion = null;
    private String nasModel = null;
    private String nasDisplay = null;
    private String qpkgVersion = null;
    /**
     * Set from either side: it can be sent with the form and also arrives in the server's answer,
     * as QCP_Response's contactId.
     */
    private String contactId = null;
    private String email = null;
    /**
     * The spelling desception is part of the getter and setter names, so renaming the field alone
     * leaves callers untouched, but renaming the accessors breaks them.
     */
    private String desception = null;
    private String country = null;
    private String timezone = null;
    /**
     * Stands apart from nasModel; the class links the two in no way, so setting one leaves the
     * other as it was.
     */
    private String productModel = null;
    /**
     * This field, replyRecordId and contactId share their names with QCP_Response's fields;
     * copying between the two objects is done outside this class.
     */
    private String caseId = null;
    private String replyRecordId = null;
    /**
     * Stays null until a log has been uploaded for the case; a reader should check for null before
     * using it as a URL.
     */
    private String uploadedFileUrl = null;

    /**
     * Plain accessors follow for each field, in the order the fields are declared.
     */
    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueSubject() {
        return issueSubject;
    }

    public void setIssueSubject(String issueSubject) {
        this.issueSubject = issueSubject;
    }

    public String getAppNameVersion() {
        return appNameVersion;
    }

    public void setAppNameVersion(String appNameVersion) {
        this.appNameVersion = appNameVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDeviceOsVersion() {
        return deviceOsVersion;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.deviceOsVersion = deviceOsVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getNasModel() {
        return nasModel;
    }

    public void setNasModel(String nasModel) {
        this.nasModel = nasModel;
    }

    public String getNasDisplay() {
        return nasDisplay;
    }

    public void setNasDisplay(String nasDisplay) {
        this.nasDisplay = nasDisplay;
    }

    public String getQpkgVersion() {
        return qpkgVersion;
    }

    public void setQpkgVersion(String qpkgVersion) {
        this.qpkgVersion = qpkgVersion;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDesception() {
        return desception;
    }

    public void setDesception(String desception) {
        this.desception = desception;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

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

    public String getUploadedFileUrl() {
        return uploadedFileUrl;
    }

    public void setUploadedFileUrl(String uploadedFileUrl) {
        this.uploadedFileUrl = uploadedFileUrl;
    }
}
