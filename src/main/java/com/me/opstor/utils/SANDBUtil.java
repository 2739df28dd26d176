/*
 * Static helpers that stage storage rows into a caller's DataObject for later persistence, or read
 * a stored Raid row back. addSanManagedObjectRow expects the topology to hold the named managed
 * object already.
 */
package com.me.opstor.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.utils.storageapi.StorageApiDBUtil;

public class SANDBUtil {

    // Adds the storage row of a managed object and returns its id
    public static long addSanManagedObjectRow(DataObject dataObject, String moName, String contact, String location, String addedTime) throws Exception {
        // The id comes from the topology object of that name, so the object must exist first, as
        // SANDiskUtil ensures by calling createMO. addedTime must be a millisecond count as text,
        // or parseLong throws.
        long moid = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(moName).getMoID();
        Row row = new Row("SanManagedObject");
        row.set("MOID", moid);
        row.set("NAME", moName);
        row.set("CONTACT", contact);
        row.set("LOCATION", location);
        row.set("ADDED_TIME", Long.parseLong(addedTime));
        dataObject.addRow(row);
        return moid;
    }

    public static void addProductInfoRow(DataObject dataObject, long deviceId, String vendor, String model, String manufacturer, String fwVersion, String description, String serialNumber) throws Exception {
        // Delegates to a new StorageApiDBUtil on each call.
        new StorageApiDBUtil().addProductInfoRow(dataObject, deviceId, vendor, model, manufacturer, fwVersion, description, serialNumber);
    }

    public static Row getRaidRow(long deviceId) throws Exception {
        // Selects every column of the Raid rows whose DEVICE_ID is deviceId and returns the first
        // one.
        SelectQuery query = new SelectQueryImpl(new Table("Raid"));
        query.addSelectColumn(new Column("Raid", "*"));
        query.setCriteria(new Criteria(new Column("Raid", "DEVICE_ID"), deviceId, 0));
        return DataAccess.get(query).getFirstRow("Raid");
    }
}
