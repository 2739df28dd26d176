/*
 * Holds one monitor's values for a poll as instance-name/value pairs, flagged as numeric or not
 * and as saving absolutes or not.
 */
package com.me.opstor.utils.storageapi;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageDataCollectionObject {
    public String monitorName;
    public boolean isNumeric = true;
    public Boolean saveAbsolutes = Boolean.FALSE;
    /**
     * A list, not a map: insertion order is kept and an instance name may repeat.
     */
    private List<Map.Entry<String, Object>> dataList = new ArrayList<>();

    public StorageDataCollectionObject(String monitorName) {
        this.monitorName = monitorName;
    }

    public StorageDataCollectionObject(String monitorName, boolean isNumeric) {
        this.monitorName = monitorName;
        this.isNumeric = isNumeric;
    }

    public void addMapToList(String instanceName, Object value) {
        dataList.add(new AbstractMap.SimpleEntry<>(instanceName, value));
    }

    /**
     * Returns the live list, so changes made through it show here.
     */
    public List<Map.Entry<String, Object>> getDataList() {
        return dataList;
    }

    public boolean isDataEmpty() {
        return dataList.isEmpty();
    }

    public void setSaveAbsolutes(Boolean saveAbsolutes) {
        this.saveAbsolutes = saveAbsolutes;
    }
}
