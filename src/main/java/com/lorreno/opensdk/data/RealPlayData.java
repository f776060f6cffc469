package com.lorreno.opensdk.data;

/**
 * The report of a live play attempt: channel and encryption mode besides the common fields.
 */
public class RealPlayData extends PlayReportData {
    /**
     * Ints here but text in the record reports; 0 until set.
     */
    private int cid;
    private int encryptMode;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }
}
