/*
 * Holds per-column maximum lengths for a phone-history entry, with defaults, as plain get/set
 * pairs, and getTotalMax adds up five of them.
 */
package com.torbeto.ezuc.client.callRecord;

public class PhoneHistoryEntryParameter {
    /**
     * The fields are package-private, so classes in this package can change them without the
     * setters; the customer name and number limits start at 0.
     */
    int maxTimeLength       = 120;
    int maxReportKeyLength  = 20;
    int maxStatusLength     = 40;
    int maxPhoneNumberLength= 40;
    int maxErrorLength      = 40;
    int maxDurationLength   = 40;
    int maxCustomerNameLength = 0;
    int maxCustomerNoLength = 0;
    
    public int getMaxTimeLength() {
        return maxTimeLength;
    }
    public void setMaxTimeLength(int maxTimeLength) {
        this.maxTimeLength = maxTimeLength;
    }
    public int getMaxStatusLength() {
        return maxStatusLength;
    }
    public void setMaxStatusLength(int maxStatusLength) {
        this.maxStatusLength = maxStatusLength;
    }
    public int getMaxPhoneNumberLength() {
        return maxPhoneNumberLength;
    }
    public void setMaxPhoneNumberLength(int maxPhoneNumberLength) {
        this.maxPhoneNumberLength = maxPhoneNumberLength;
    }
    public int getMaxErrorLength() {
        return maxErrorLength;
    }
    public void setMaxErrorLength(int maxErrorLength) {
        this.maxErrorLength = maxErrorLength;
    }
    public int getMaxDurationLength() {
        return maxDurationLength;
    }
    public void setMaxDurationLength(int maxDurationLength) {
        this.maxDurationLength = maxDurationLength;
    }
    
    /**
     * Adds only time, status, duration, phone number and error; the report key and customer limits
     * are left out. With the defaults this is 120 + 40 + 40 + 40 + 40 = 280.
     */
    public int getTotalMax(){
        return maxTimeLength+maxStatusLength+maxDurationLength+maxPhoneNumberLength+maxErrorLength;
    }
    public int getMaxCustomerNameLength() {
        return maxCustomerNameLength;
    }
    public void setMaxCustomerNameLength(int maxCustomerNameLength) {
        this.maxCustomerNameLength = maxCustomerNameLength;
    }
    public int getMaxReportKeyLength() {
        return maxReportKeyLength;
    }
    public void setMaxReportKeyLength(int maxReportKeyLength) {
        this.maxReportKeyLength = maxReportKeyLength;
    }
    public int getMaxCustomerNoLength() {
        return maxCustomerNoLength;
    }
    public void setMaxCustomerNoLength(int maxCustomerNoLength) {
        this.maxCustomerNoLength = maxCustomerNoLength;
    }
    
}
