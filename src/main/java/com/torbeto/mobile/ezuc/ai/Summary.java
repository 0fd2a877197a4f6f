/*
 * Mutable holder for one summary: a dataId key, the summary content as an org.json JSONObject, and
 * three long timestamps left at 0 until set.
 */
package com.torbeto.mobile.ezuc.ai;

import org.json.JSONObject;

public class Summary {

    /**
     * AiAssistanceService.putSummary throws on a null dataId and stores the summary under it,
     * replacing any earlier map entry with that id while also appending the new object to its
     * message list.
     */
    private String dataId;
    /**
     * Held by reference, so a caller that edits the returned JSONObject changes this summary.
     */
    private JSONObject summaryObj;

    private long callStartTime;
    private long analysisReceivedTime;
    private long lastCustomerTime;

    public JSONObject getSummaryObj() {
        return summaryObj;
    }

    public void setSummaryObj(JSONObject summaryObj) {
        this.summaryObj = summaryObj;
    }

    public long getCallStartTime() {
        return callStartTime;
    }

    public void setCallStartTime(long callStartTime) {
        this.callStartTime = callStartTime;
    }

    public long getAnalysisReceivedTime() {
        return analysisReceivedTime;
    }

    public void setAnalysisReceivedTime(long analysisReceivedTime) {
        this.analysisReceivedTime = analysisReceivedTime;
    }

    public long getLastCustomerTime() {
        return lastCustomerTime;
    }

    public void setLastCustomerTime(long lastCustomerTime) {
        this.lastCustomerTime = lastCustomerTime;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }
}
