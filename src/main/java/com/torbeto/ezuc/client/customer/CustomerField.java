/*
 * Holds the configuration of one customer field as a plain mutable bean. It records the column the
 * field occupies, its data type, length and default value, its display and language keys, flags
 * for listing, mandatory, unique and enabled, plus modifier and tenant data. Every field starts at
 * its Java default except dataType, which starts as FieldDataType.STRING. Enumerated values can be
 * carried both as a list (enumItems) and as a map keyed by Integer (enumMap); the class keeps no
 * link between the two, so code that reads both must fill both.
 */
package com.torbeto.ezuc.client.customer;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomerField {

    /**
     * Ties this definition to a ColumnType; it stays null until setColumnType is called.
     */
    private ColumnType columnType;
    private String name;
    /**
     * A new CustomerField starts as STRING until setDataType replaces it, and setDataType accepts
     * null as well.
     */
    private FieldDataType dataType = FieldDataType.STRING;
    private int dataLength;
    private String defaultValue;
    private String multiLanguageKey;
    private String dispName;
    private String formatDesc;
    private boolean enumData;
    /**
     * All boolean flags, including enabled below, start false, so a fresh definition is disabled,
     * hidden from lists, optional and not unique.
     */
    private boolean showOnList;
    private boolean mandatoryFlag;
    private boolean uniqueFlag;
    private boolean enabled;
    private String modifierAccount;
    private Date modifyTime;
    /**
     * The setters store the given list and map references without copying, so later changes the
     * caller makes to them show through the getters.
     */
    private List<CustomerFieldItem> enumItems;
    /**
     * Declared as a Long, so it is null until a tenant is set.
     */
    private Long tenantId;
    private String nameUnique;
    private String multiLanguageKeyUnique;
    private String enumDataDescr;
    /**
     * Declared as HashMap rather than Map, so setEnumMap accepts only a HashMap or a subclass of
     * it.
     */
    private HashMap<Integer, CustomerFieldItem> enumMap;


    public FieldDataType getDataType() {
        return dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getMultiLanguageKey() {
        return multiLanguageKey;
    }

    public String getDispName() {
        return dispName;
    }

    public String getFormatDesc() {
        return formatDesc;
    }

    /**
     * Returns only the flag set by setEnumData; it is not derived from whether enumItems or
     * enumMap hold entries.
     */
    public boolean isEnumData() {
        return enumData;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setDataType(FieldDataType dataType) {
        this.dataType = dataType;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setMultiLanguageKey(String multiLanguageKey) {
        this.multiLanguageKey = multiLanguageKey;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public void setFormatDesc(String formatDesc) {
        this.formatDesc = formatDesc;
    }

    public void setEnumData(boolean enumData) {
        this.enumData = enumData;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public List<CustomerFieldItem> getEnumItems() {
        return enumItems;
    }

    public void setEnumItems(List<CustomerFieldItem> enumItems) {
        this.enumItems = enumItems;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public void setColumnType(ColumnType columnType) {
        this.columnType = columnType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public boolean isShowOnList() {
        return showOnList;
    }

    public void setShowOnList(boolean showOnList) {
        this.showOnList = showOnList;
    }

    public String getModifierAccount() {
        return modifierAccount;
    }

    public void setModifierAccount(String modifierAccount) {
        this.modifierAccount = modifierAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMandatoryFlag() {
        return mandatoryFlag;
    }

    public boolean isUniqueFlag() {
        return uniqueFlag;
    }

    public void setMandatoryFlag(boolean mandatoryFlag) {
        this.mandatoryFlag = mandatoryFlag;
    }

    public void setUniqueFlag(boolean uniqueFlag) {
        this.uniqueFlag = uniqueFlag;
    }

    public HashMap<Integer, CustomerFieldItem> getEnumMap() {
        return enumMap;
    }

    public void setEnumMap(HashMap<Integer, CustomerFieldItem> enumMap) {
        this.enumMap = enumMap;
    }

    public String getMultiLanguageKeyUnique() {
        return multiLanguageKeyUnique;
    }

    public void setMultiLanguageKeyUnique(String multiLanguageKeyUnique) {
        this.multiLanguageKeyUnique = multiLanguageKeyUnique;
    }

    public String getNameUnique() {
        return nameUnique;
    }

    public void setNameUnique(String nameUnique) {
        this.nameUnique = nameUnique;
    }

    public String getEnumDataDescr() {
        return enumDataDescr;
    }

    public void setEnumDataDescr(String enumDataDescr) {
        this.enumDataDescr = enumDataDescr;
    }
}
