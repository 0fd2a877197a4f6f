/*
 * Holds the file, destination phone number and encoding type for one fax transfer. All three are
 * given to the constructor and can be replaced later through the setters.
 */
package com.torbeto.mobile.ezuc.bean;

import java.io.File;

/**
 * the file info that will transfer .
 */
public class FaxTransferInfo {
    private File file;
    private String phoneNumber;
    private String encodingType;


    /**
     * Values are stored as given; nothing here checks that the file exists or that the number or
     * encoding is non-null.
     */
    public FaxTransferInfo(File file, String phoneNumber, String encodingType) {
        this.file = file;
        this.phoneNumber = phoneNumber;
        this.encodingType = encodingType;
    }

    public File getFile() {
        return file;
    }

    public String getEncodingType() {
        return encodingType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setFile(File file) {
        this.file = file;
    }


    public void setEncodingType(String encodingType) {
        this.encodingType = encodingType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
