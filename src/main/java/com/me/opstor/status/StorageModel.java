/*
 * Holds a storage model's components in the order they were added and finds the component that
 * applies to a status summary.
 */
package com.me.opstor.status;

import com.me.opstor.utils.storageapi.StorageObject;

import java.util.ArrayList;
import java.util.List;

public class StorageModel
{
    private int modelId;
    private String deviceType;
    private List<StorageComponent> componentList;

    public StorageModel(int modelId, String deviceType) {
        this.modelId = modelId;
        this.deviceType = deviceType;
        this.componentList = new ArrayList();
    }
    public int getModelId() {
        return this.modelId;
    }
    public String getDeviceType() {
        return this.deviceType;
    }
    public StorageComponent addStorageComponent(int componentId, int subComponentId, String componentName) {
        StorageComponent comp = new StorageComponent(componentId, subComponentId, componentName);
        // If two components match the same summary, getComponent returns the one added first.
        this.componentList.add(comp);
        return comp;
    }
    /**
     * Scans in insertion order and returns the first component whose id equals the summary's and
     * whose sub id matches, or null; for example, a summary with componentId 5 and subComponentId
     * -1 gets the first component with id 5.
     */
    public StorageComponent getComponent(StorageObject.StorageStatusSummary statusSummary) {
        for(int i = 0; i < this.componentList.size(); i++) {
            StorageComponent sc = this.componentList.get(i);
            // A sub component id of -1 matches any sub component
            if (sc.getComponentId() == statusSummary.componentId && (statusSummary.subComponentId == -1 || statusSummary.subComponentId == sc.getSubComponentId()))
            {
                return sc;
            }
        }
        return null;
    }
}
