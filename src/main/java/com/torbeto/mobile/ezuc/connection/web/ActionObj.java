package com.torbeto.mobile.ezuc.connection.web;

import org.json.JSONObject;

/**
 * One request to the server: an action name "module.method" and its parameters. toJSONString
 * gives the text frame {"action":name,"parameter":{...}}; the server echoes the parameters in its
 * reply. A later setValue on the same key replaces the earlier value.
 */
public class ActionObj {
    public static final String ACTION = "action";
    /**
     * Same key as WebAgent.PARAMETER.
     */
    public static final String PARAMETER = "parameter";
    /**
     * Parameter key of the call line info that phone.checkRecentCallRecords carries, read back
     * from the echoed parameters when the number is dialled.
     */
    public static final String LINE_INFO = "lineInfo";

    private final String action;
    private final JSONObject parameter = new JSONObject();

    public ActionObj(String action) {
        this.action = action;
    }

    public void setValue(String key, Object value) {
        parameter.put(key, value);
    }

    public void setLineInfoObj(JSONObject lineInfo) {
        parameter.put(LINE_INFO, lineInfo);
    }

    public String toJSONString() {
        JSONObject obj = new JSONObject();
        obj.put(ACTION, action);
        obj.put(PARAMETER, parameter);
        return obj.toString();
    }
}
