package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

public class EMCSymmetrixSMIUtil extends HitachiSMIUtil {

    public EMCSymmetrixSMIUtil(StorageInstanceBuilder builder) {
        super(builder, "root/emc", "Symm_StorageSystem", "Symm_BlockStorageStatisticalData");
    }
}
