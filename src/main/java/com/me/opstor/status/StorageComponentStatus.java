/*
 * Counts one component's status for a storage model, which is fetched from SANStatus by model id
 * when this object is built. setComponentStatus finds the component matching the summary's ids and
 * lets it translate the status key, or counts the default status when no component matches.
 */
package com.me.opstor.status;

import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.storageapi.StorageObject;

public class StorageComponentStatus {
    private final SANLogger out = new SANLogger(StorageComponentStatus.class.getName());

    private StorageModel storageModel;
    public StorageComponentStatus(int model) {
        this.storageModel = SANStatus.getInstance().getStorageModel(model);
    }
    public int setComponentStatus(StorageObject.StorageStatusSummary statusSummary, String status) {
        return this.setComponentStatus(statusSummary, status, 0);
    }
    public int setComponentStatus(StorageObject.StorageStatusSummary statusSummary, String status, int defaultStatus) {
        // If the model was not found or either argument is null, 2 is returned and no counter
        // changes, not even totalComponent.
        if(this.storageModel != null && statusSummary != null && status != null) {
            StorageComponent sc = this.storageModel.getComponent(statusSummary);
            statusSummary.totalComponent++;
            if (sc == null) {
                // For example, defaultStatus 1 with no matching component increments
                // offlineComponent and returns 1.
                switch(defaultStatus) {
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

                return defaultStatus;
            } else {
                return sc.setComponentStatus(statusSummary, status, defaultStatus);
            }
        } else {
            return 2;
        }
    }
}
