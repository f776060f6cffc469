/*
 * Adds four string fields to the common play report; each accessor only stores or returns its
 * field, so an unset field reads as null.
 */
package com.lorreno.opensdk.data;

/**
 * The report of a device-record play attempt: channel, record type and id, encryption mode.
 */
public class DeviceRecordData extends PlayReportData {
    /**
     * cid is a string here, while RealPlayData keeps its channel as an int.
     */
    private String cid;
    private String recordType;
    private String recordId;
    private String encryptMode;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(String encryptMode) {
        this.encryptMode = encryptMode;
    }
}
