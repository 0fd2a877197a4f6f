/*
 * Keeps, as a process-wide singleton, the application list and customer field schema received as
 * JSON. Each one is saved to preferences when set, and read back from preferences when the
 * in-memory object is null. setSchemaList stores the schema and rebuilds schameMap, keyed by
 * column type, and customEnableList, the enabled fields whose column type id is above 100. The
 * constructor builds both once from the saved preferences. getApplicationList parses its JSON into
 * Application objects on every call, and getTitle looks up display names among the title field's
 * enum items.
 */
package com.torbeto.ezuc.client.cc;

import com.torbeto.ezuc.client.UCChatClient;
import com.torbeto.ezuc.client.customer.ColumnType;
import com.torbeto.ezuc.client.customer.CustomerField;
import com.torbeto.ezuc.client.customer.CustomerFieldItem;
import com.torbeto.ezuc.client.customer.FieldDataType;
import com.torbeto.ezuc.client.resource.I18NUtil;
import com.torbeto.ezuc.client.util.simulate.Context;
import com.torbeto.ezuc.client.util.simulate.Log;
import com.torbeto.mobile.ezuc.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationCache {

    /**
     * volatile, so the unlocked first check in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile ApplicationCache  instance = null;
    private static Object lock = new Object();
    
    private JSONObject mDataObj;
    private JSONObject mSchemaObj;
    
	/**
	 * processSchemaMap replaces this map and customEnableList with new objects rather than editing
	 * them, so a reader holding the old reference keeps a complete, unchanged copy.
	 */
	public ConcurrentHashMap<ColumnType, CustomerField> schameMap = new ConcurrentHashMap<>();
	public ArrayList<CustomerField> customEnableList = new ArrayList<>();
	/**
	 * Changed only when the schema JSON has this key; otherwise it keeps its previous value, which
	 * starts as false.
	 */
	public boolean codeAutoEnabled;
	
    /**
     * Double-checked locking: only the first caller pays for the lock, and the warning is logged
     * each time an instance is created.
     */
    public static ApplicationCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    Log.w(ApplicationCache.class.getSimpleName(), "ApplicationCache service instance is null, recreate now !");
                    instance = new ApplicationCache();
                }
            }
        }

        return instance;
    }

    /**
     * mSchemaObj is still null here, so processSchemaMap reads the schema saved in preferences.
     */
    public ApplicationCache() {
        processSchemaMap();
    }

    /**
     * Clears only the in-memory JSON. The saved preferences remain, so later reads fall back to
     * them, and schameMap and customEnableList stay as they were.
     */
    public void cleanAll(Context ctx) {
        mDataObj = null;
        mSchemaObj = null;
    }
    
    /**
     * dataObj must not be null, because its toString result is saved at once.
     */
    public void setApplicationList(JSONObject dataObj) {
        mDataObj = dataObj;
        PreferencesUtil.saveApplicationSetting(UCChatClient.context, dataObj.toString());
    }

    /**
     * Synchronized on this instance, so two schema updates cannot interleave their store and
     * rebuild steps.
     */
    synchronized public void setSchemaList(JSONObject dataObj) {
        mSchemaObj = dataObj;
        PreferencesUtil.saveCustomerSchemaSetting(UCChatClient.context, dataObj.toString());
        processSchemaMap();
    }
    
    /**
     * Uses the in-memory object if set, else the saved string. A missing or unparsable string
     * leaves data null and gives an empty list.
     */
    public List<Application> getApplicationList() {
        JSONObject data = null;
        if (mDataObj != null) {
            data = mDataObj;
        } else {
            String jsonStr = PreferencesUtil.getApplicationSetting(UCChatClient.context);
            if (jsonStr != null) {
                try {
                    data = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    Log.e(ApplicationCache.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
                }
            }
        }
        
        List<Application> resultList = new ArrayList<>();
        
        if (data != null) {
            if (data.has("appList")) {
                // One try covers the whole loop. An entry missing id, name or appType ends
                // parsing, and the result holds only the entries before it.
                try {
                    JSONArray ary = data.getJSONArray("appList");
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject jo = ary.getJSONObject(i);
                        Application app = new Application();
                        app.setId(jo.getLong("id"));
                        app.setName(jo.getString("name"));
                        
                        if (jo.has("descr")) {
                            app.setDescr(jo.getString("descr"));
                        }
                        app.setAppType(jo.getInt("appType"));
                        app.setObj(jo);
                        
                        resultList.add(app);
                    }
                } catch (Throwable t) {
                    Log.e(ApplicationCache.class.getSimpleName(), "ERROR:" + t.getMessage(), t);
                }
            }
        }
        return resultList;
    }
    
    /**
     * Returns an empty string when there is no title field, no enum map, or no item for titleData.
     */
    public String getTitle(int titleData){
    	CustomerField field = this.schameMap.get(ColumnType.CUSTOMER_TITLE);
		if (field == null || field.getEnumMap() == null) {
			return "";
		}
		CustomerFieldItem item = field.getEnumMap().get(titleData);
		if(item == null){
			return "";
		}else{
			return  item.getName();
		}


    }
    
    
    /**
     * Builds new collections and assigns them only at the end. If a JSONException stops parsing,
     * the fields read before the error are still published, and fields read earlier keep their
     * enum data.
     */
    private void processSchemaMap() {
        ConcurrentHashMap<ColumnType, CustomerField> newMap = new ConcurrentHashMap<>();
        ArrayList<CustomerField> newCustomEnableList = new ArrayList<>();
        
        try {
            JSONObject data = null;
            if (mSchemaObj != null) {
                data = mSchemaObj;
            } else {
                String jsonStr = PreferencesUtil.getCustomerSchemaSetting(UCChatClient.context);
                if (jsonStr != null) {
                    data = new JSONObject(jsonStr);
                }
            }
            
            if (data != null) {
                
                if (data.has("codeAutoEnabled")) {
                    this.codeAutoEnabled = data.getBoolean("codeAutoEnabled");
                }
                
                if (data.has("schemaList")) {
                    JSONArray ary = data.getJSONArray("schemaList");
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject jo = ary.getJSONObject(i);
                        
                        CustomerField field = new CustomerField();
                        // columnType, dataType, dataLength and the five boolean flags below are
                        // required; any one missing throws JSONException and ends parsing for all
                        // later fields.
                        field.setColumnType(ColumnType.getValue(jo.getInt("columnType")));
                        field.setDataType(FieldDataType.getValue(jo.getInt("dataType")));
                        field.setDataLength(jo.getInt("dataLength"));
                        if (jo.has("defaultValue")) {
                            field.setDefaultValue(jo.getString("defaultValue"));
                        }
                        
                        if (jo.has("multiLanguageKeyUnique")) {                        
                            field.setMultiLanguageKeyUnique(jo.getString("multiLanguageKeyUnique"));
                        }
                        
                        if (jo.has("multiLanguageKey")) {                        
                            field.setMultiLanguageKey(jo.getString("multiLanguageKey"));
                        }
                        if (jo.has("nameUnique")) {
                            field.setNameUnique(jo.getString("nameUnique"));
                        }
                        if (jo.has("dispName")) {
                            field.setDispName(jo.getString("dispName"));
                        }
                        
                        if (jo.has("formatDesc")) {
                            field.setFormatDesc(jo.getString("formatDesc"));
                        }
                        
                        field.setEnumData(jo.getBoolean("enumData"));
                        field.setShowOnList(jo.getBoolean("showOnList"));
                        field.setEnabled(jo.getBoolean("enabled"));
                        field.setMandatoryFlag(jo.getBoolean("mandatoryFlag"));
                        field.setUniqueFlag(jo.getBoolean("uniqueFlag"));
                        // The name depends on the column type and the text keys set above, so it
                        // must be computed after them.
                        String fieldName = getCustomerFieldName(field);

                        field.setName(fieldName);
                        
                        // Enum items are read only when enumData is true and an enumList is
                        // present; otherwise enumMap and enumItems are not set, and getTitle
                        // treats a null map as no title.
                        if (field.isEnumData() && jo.has("enumList")) {
                            HashMap<Integer, CustomerFieldItem> enumMap = new HashMap<>();
                            StringBuffer b = new StringBuffer();
                            
                            JSONArray itemAry = jo.getJSONArray("enumList");
                            List<CustomerFieldItem> itemList = new ArrayList<>();
                            for (int j = 0; j < itemAry.length(); j++) {
                                CustomerFieldItem item = new CustomerFieldItem();
                                JSONObject itemObj = itemAry.getJSONObject(j);
                                if (itemObj.has("key")) {
                                    item.setKey(itemObj.getInt("key"));
                                }
                                if (itemObj.has("multiLanguageKey")) {
                                    item.setMultiLanguageKey(itemObj.getString("multiLanguageKey"));
                                }
                                if (itemObj.has("dispName")) {
                                    item.setDispName(itemObj.getString("dispName"));
                                }
                                if (itemObj.has("system")) {
                                    item.setSystem(itemObj.getBoolean("system"));
                                }
                                String itemName = getCustomerFieldItemName(item);
                                item.setName(itemName);
                                
                                // An item with a repeated key replaces the earlier one in enumMap,
                                // but both stay in itemList.
                                enumMap.put(item.getKey(), item);
                                itemList.add(item);
                                
                                // Items keyed -1 are left out of the description, which is a
                                // space-separated list such as "1=A 2=B" for keys 1 and 2 named A
                                // and B.
                                if (item.getKey() != -1) {
                                    if (b.length() > 0) {
                                        b.append(" ");
                                    }
                                    b.append(item.getKey()).append("=").append(itemName);
                                }
                            }
                            field.setEnumItems(itemList);
                            field.setEnumMap(enumMap);
                            field.setEnumDataDescr(b.toString());
                        }
                        
                        // A repeated column type replaces the earlier field in the map, but both
                        // can still be added to customEnableList.
                        newMap.put(field.getColumnType(), field);
                        
                        if (field.getColumnType().getId() > 100 && field.isEnabled()) {
                            newCustomEnableList.add(field);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(ApplicationCache.class.getSimpleName(), "ERROR:" + e.getMessage(), e);
        }
        
        schameMap = newMap;
        customEnableList = newCustomEnableList;
    }

    /**
     * For column type ids up to 100, the name is translated from a language key, and
     * multiLanguageKey wins over multiLanguageKeyUnique because it is checked second. Above 100,
     * dispName is used as it is and wins over the translated nameUnique. Returns null when every
     * candidate is blank.
     */
    public static String getCustomerFieldName(CustomerField field) {
        String name = null;
        
        if (field.getColumnType().getId() <= 100) {
            if (StringUtils.isNotBlank(field.getMultiLanguageKeyUnique())) {
                name = I18NUtil.getString(field.getMultiLanguageKeyUnique());
            }
            if (StringUtils.isNotBlank(field.getMultiLanguageKey())) {
                name = I18NUtil.getString(field.getMultiLanguageKey());
            }
        } else {
            if (StringUtils.isNotBlank(field.getNameUnique())) {
                name = I18NUtil.getString(field.getNameUnique());
            }                            
            if (StringUtils.isNotBlank(field.getDispName())) {
                name = field.getDispName();
            }
        }
        
        return name;
    }
    
    /**
     * A non-blank dispName wins over the translated multiLanguageKey; the result is null when both
     * are blank.
     */
    public String getCustomerFieldItemName(CustomerFieldItem item) {
        String name = null;
        
        if (StringUtils.isNotBlank(item.getMultiLanguageKey())) {
            name = I18NUtil.getString(item.getMultiLanguageKey());
        }
        if (StringUtils.isNotBlank(item.getDispName())) {
            name = item.getDispName();
        }
        
        return name;
    }
}
