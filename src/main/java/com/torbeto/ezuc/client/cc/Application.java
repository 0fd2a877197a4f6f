package com.torbeto.ezuc.client.cc;

import com.torbeto.ezuc.client.component.EntryPanel;

import org.json.JSONObject;

/**
 * One contact-centre application of the agent's app menu, as ApplicationCache reads it from the
 * "appList" of the application setting. The whole JSON entry stays in obj for the type-specific
 * keys (url, summaryType, directionType, ...).
 *
 * Two instances are equal when they have the same id, so an app that is already open is still
 * found after the menu list has been read again.
 */
public class Application {

    private long id;
    private String name;
    private String descr;
    private int appType;
    private JSONObject obj;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public JSONObject getObj() {
        return obj;
    }

    public void setObj(JSONObject obj) {
        this.obj = obj;
    }

    /**
     * Key of the app's entry in the menu list, the same form as the other entry panels use,
     * e.g. "APPLICATION-7".
     */
    public String getEntryKey() {
        return EntryPanel.Type.APPLICATION.name() + "-" + id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Application)) {
            return false;
        }
        return id == ((Application) o).id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
