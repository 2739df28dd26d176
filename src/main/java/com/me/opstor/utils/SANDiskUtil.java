/*
 * Refreshes the disk inventory of one array. updateDiskDrives first deletes, straight in the
 * database, every StorageDiskDetails row whose PARENT_ID is the array's id. For each disk entry it
 * then reuses the managed object of that MO_NAME, or creates one through SANUtil.createMO and
 * SANDBUtil.addSanManagedObjectRow. Finally it stages a fresh details row in the caller's
 * DataObject, so the new details exist only once the caller commits it.
 */
package com.me.opstor.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class SANDiskUtil {

    private static SANLogger out = new SANLogger(SANDiskUtil.class.getName());

    // disk properties that describe the managed object or the handling, not the disk details
    private static final List<String> NOT_DETAILS = Arrays.asList("isStorageObject", "typeVsNameIdMap", "generateDefaultEvent");

    // Each disk becomes a DISK managed object under its array (once), and its details replace the array's old ones
    public static void updateDiskDrives(DataObject dataObject, String modelId, long raidMoid, ArrayList diskList) throws Exception {
        TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        DataAccess.delete(new Criteria(new Column("StorageDiskDetails", "PARENT_ID"), raidMoid, 0));
        for (Object disk : diskList) {
            // Each disk has its own try. An entry that is not a Properties, or a topology or row
            // failure, is logged and skipped while the remaining disks proceed.
            try {
                Properties diskProps = (Properties) disk;
                String moName = diskProps.getProperty("MO_NAME");
                ManagedObject mo = topoApi.getByName(moName);
                long diskId;
                if (mo == null) {
                    Properties moProps = new Properties();
                    moProps.setProperty("name", moName);
                    moProps.setProperty("displayName", diskProps.getProperty("MO_DISPLAY_NAME"));
                    moProps.setProperty("type", diskProps.getProperty("MO_TYPE"));
                    moProps.setProperty("isContainer", diskProps.getProperty("MO_IS_CONTAINER"));
                    moProps.setProperty("parentKey", diskProps.getProperty("MO_PARENT_NAME"));
                    SANUtil.createMO(moProps);
                    // The contact is the literal text NULL, and the added time is the current
                    // millisecond clock as text.
                    diskId = SANDBUtil.addSanManagedObjectRow(dataObject, moName, "NULL", diskProps.getProperty("MO_LOCATION"), System.currentTimeMillis() + "");
                } else {
                    diskId = mo.getMoID();
                }
                Row row = new Row("StorageDiskDetails");
                row.set("DEVICE_ID", diskId);
                // Every key that neither starts with MO_ nor appears in NOT_DETAILS is used as a
                // column name with its value. For example, keys MO_NAME, SIZE and isStorageObject
                // yield only a SIZE column.
                for (Object key : diskProps.keySet()) {
                    if (!key.toString().startsWith("MO_") && !NOT_DETAILS.contains(key)) {
                        row.set(key.toString(), diskProps.get(key));
                    }
                }
                dataObject.addRow(row);
            } catch (Exception e) {
                out.throwing(e);
            }
        }
    }
}
