package com.lorreno.opensdk.data;

/**
 * The report of a cloud-record play attempt: channel, record id, encryption mode.
 */
public class CloudRecordData extends PlayReportData {
    /**
     * Kept as text, unlike RealPlayData, whose channel and encryption mode are ints.
     */
    private String cid;
    private String recordId;
    private String encryptMode;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setEncryptMode(String encryptMode) {
        this.encryptMode = encryptMode;
    }
}
