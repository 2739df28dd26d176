package com.me.opstor.utils.storageapi;

import com.me.opstor.constants.StorageInstanceBuilder;

import org.sblim.wbem.cim.CIMInstance;

public class EMCSymmetrixSMIUtil extends HitachiSMIUtil {

    public EMCSymmetrixSMIUtil(StorageInstanceBuilder builder) {
        super(builder, "root/emc", "Symm_StorageSystem", "Symm_BlockStorageStatisticalData");
    }

    // EMC's provider serves several arrays, whose components share their element names: each goes
    // by its array's name too, as UnisphereSymmetrixUtil names them
    @Override
    protected String componentName(CIMInstance system, CIMInstance component) {
        return (sco.getCIMPropertyValue(system, "Name") + "_" + super.componentName(system, component)).replaceAll("\\+", "");
    }
}
