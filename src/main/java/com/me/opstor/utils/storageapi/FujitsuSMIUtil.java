/*
 * Reuses the Hitachi SMI-S collection for Fujitsu arrays by passing the eternus namespace and
 * Fujitsu class names.
 */
package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

public class FujitsuSMIUtil extends HitachiSMIUtil {

    public FujitsuSMIUtil(StorageInstanceBuilder builder) {
        super(builder, "root/eternus", "FUJITSU_StorageComputerSystem", "FUJITSU_BlockStorageStatisticalData");
    }
}
