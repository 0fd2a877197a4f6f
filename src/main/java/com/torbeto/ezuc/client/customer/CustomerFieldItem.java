/*
 * Describes one selectable value of an enumerated customer field: an Integer key, a name, a
 * display name, a language key and a system flag. The key has the same Integer type that
 * CustomerField uses for its enumMap keys, but nothing in this class ties the two together, and
 * the key may be null.
 */
package com.torbeto.ezuc.client.customer;

public class CustomerFieldItem {

    private Integer key;
    private String multiLanguageKey;
    private String dispName;
    private boolean system;
    private String name;

    public Integer getKey() {
        return key;
    }

    public String getMultiLanguageKey() {
        return multiLanguageKey;
    }

    public String getDispName() {
        return dispName;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public void setMultiLanguageKey(String multiLanguageKey) {
        this.multiLanguageKey = multiLanguageKey;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
