/*
 * Describes one component of a storage model and maps status keys to numeric codes.
 * setComponentStatus looks up a key and counts the resulting code in a StorageStatusSummary, where
 * 0 counts as online, 1 as offline and 2 as unconfigured.
 */
package com.me.opstor.status;

import com.me.opstor.utils.storageapi.StorageObject;

import java.util.HashMap;
import java.util.Map;

public class StorageComponent {
    private int componentId;
    private int subComponentId;
    private String componentName;
    private Map<Object, Integer> statusMap;

    /**
     * Protected, so within the package StorageModel.addStorageComponent creates components and
     * adds them to its list.
     */
    protected StorageComponent(int componentId, int subComponentId, String componentName) {
        this.componentId = componentId;
        this.subComponentId = subComponentId;
        this.componentName = componentName;
        this.statusMap = new HashMap();
    }
    public int getComponentId() {
        return this.componentId;
    }
    public int getSubComponentId() {
        return this.subComponentId;
    }
    public String getComponentName() {
        return this.componentName;
    }
    public void addStatusProperty(String key, int value) {
        // A repeated key replaces the earlier code.
        this.statusMap.put(key, value);
    }
    public int setComponentStatus(StorageObject.StorageStatusSummary statusSummary, String key) {
        return this.setComponentStatus(statusSummary, key, 0);
    }
    public int setComponentStatus(StorageObject.StorageStatusSummary statusSummary, String key, int defaultValue) {
        // An unknown key falls back to defaultValue; a code other than 0, 1 or 2 is still returned
        // but increments no counter.
        int result = this.statusMap.getOrDefault(key, defaultValue).intValue();
        switch (result){
            case 0:
                statusSummary.onlineComponent++;
                break;
            case 1:
                statusSummary.offlineComponent++;
                break;
            case 2:
                statusSummary.unconfiguredComponent++;
                break;
        }
        return result;
    }
}
