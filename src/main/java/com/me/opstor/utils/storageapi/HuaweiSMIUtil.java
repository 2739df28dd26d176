/*
 * Gives its parent class the CIM namespace and the two CIM class names to use for Huawei arrays;
 * everything else is inherited.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

public class HuaweiSMIUtil extends HitachiSMIUtil {

    public HuaweiSMIUtil(StorageInstanceBuilder builder) {
        super(builder, "root/huawei", "HuaSy_StorageSystem", "CIM_BlockStorageStatisticalData");
    }
}
