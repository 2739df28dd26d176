/*
 * Loads conf/SANStatus.json under the installation root into a map of StorageModel objects keyed
 * by numeric model id. This happens once, on the first getInstance call. Each model gets its
 * components, identified by component and sub-component id, and their status maps. getInstance is
 * synchronized, so concurrent first calls still build a single instance.
 */
package com.me.opstor.status;

import com.adventnet.nms.util.PureUtils;
import com.me.opstor.common.SANLogger;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// The storage models and the status maps of their components, from conf/SANStatus.json:
// each component maps the status a device reports to 0 online, 1 offline or 2 unconfigured.
public class SANStatus {

    private static SANLogger out = new SANLogger(SANStatus.class.getName());

    private static SANStatus sanStatus = null;

    private Map<Integer, StorageModel> storageModels = new HashMap<Integer, StorageModel>();

    public static synchronized SANStatus getInstance() {
        if (sanStatus == null) {
            sanStatus = new SANStatus();
        }
        return sanStatus;
    }

    private SANStatus() {
        // A read or parse failure is logged and stops loading. Models already put stay, and the
        // model being built and all later ones are absent, so getStorageModel returns null for
        // them.
        try {
            JSONObject models = new JSONObject(new String(Files.readAllBytes(Paths.get(PureUtils.rootDir + "conf", "SANStatus.json"))));
            for (String modelId : models.keySet()) {
                JSONObject model = models.getJSONObject(modelId);
                StorageModel storageModel = new StorageModel(Integer.parseInt(modelId), model.getString("deviceType"));
                JSONArray components = model.getJSONArray("components");
                for (int i = 0; i < components.length(); i++) {
                    JSONObject component = components.getJSONObject(i);
                    // subComponentId falls back to 0 when the entry omits it. componentId, name
                    // and status are required: getInt, getString and getJSONObject throw when they
                    // are missing.
                    StorageComponent sc = storageModel.addStorageComponent(component.getInt("componentId"), component.optInt("subComponentId", 0), component.getString("name"));
                    JSONObject statusMap = component.getJSONObject("status");
                    for (String status : statusMap.keySet()) {
                        sc.addStatusProperty(status, statusMap.getInt(status));
                    }
                }
                storageModels.put(storageModel.getModelId(), storageModel);
            }
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    public StorageModel getStorageModel(int modelId) {
        return storageModels.get(modelId);
    }
}
