// Stand-in for the host server's part, as one short example program: it loads the storage
// catalogue as the host does at start, then runs one sub-command (see the README):
//   licence [CATEGORY [TYPE]]   the licence view of the web client
//   vendors DEVICETYPE          the vendors and models that the discovery form offers
//   discover FILE.properties    discovers a device: a model with no data modeller, or a
//                               component (with parentKey), becomes a plain managed object
package com.adventnet.me.opmanager.server;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.common.SANSeedAPI;
import com.me.opstor.common.SANSeedParser;
import com.me.opstor.license.SANLicenseChecker;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class StorageHost {

    public static void main(String[] args) throws Exception {
        SANSeedParser.getInstance().init();
        SANSeedAPI.getInstance();
        String command = args.length > 0 ? args[0] : "";
        switch (command) {
            case "licence":
                licence(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
                break;
            case "vendors":
                vendors(args[1]);
                break;
            case "discover":
                discover(load(args[1]));
                break;
            default:
                System.out.println("usage: licence [CATEGORY [TYPE]] | vendors DEVICETYPE | discover FILE.properties");
                System.exit(2);
        }
    }

    static Properties load(String file) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    static void licence(String category, String type) throws Exception {
        SANLicenseChecker checker = SANLicenseChecker.getInstance();
        System.out.println("expiry date: " + checker.getAddonExpiryDate());
        System.out.println("remaining days: " + checker.getStorageAddonRemainingDays());
        System.out.println("enabled: " + checker.isAddonEnabled());
        System.out.println("registration: " + checker.enableStorageAddOn(null));
        System.out.println("disks counted: " + checker.getCountOfAddedDisks());
        System.out.println("managed split: " + new TreeMap<>(checker.getManagedDiskMap()));
        System.out.println("disks of managed devices: " + new TreeMap<>(checker.getStorageDeviceDiskCount(true)));
        System.out.println("disks of all devices: " + new TreeMap<>(checker.getStorageDeviceDiskCount(false)));
        for (Map<String, String> device : checker.getStorageManagedDeviceForLicenseView(category, type)) {
            System.out.println("licensed device: " + new TreeMap<>(device));
        }
    }

    static void vendors(String deviceType) throws Exception {
        Map<String, String> vendors = new TreeMap<>(SANSeedAPI.getVendors(deviceType));
        for (Map.Entry<String, String> e : vendors.entrySet()) {
            Properties model = SANSeedAPI.getRAIDProperty(e.getKey());
            System.out.println(e.getKey() + "\t" + e.getValue() + "\t" + (model == null ? "" : model.getProperty("modelName") + "\t" + model.getProperty("type")));
        }
    }

    static void discover(Properties props) throws Exception {
        String modelId = props.getProperty("modelId");
        if (modelId != null) {
            Properties model = SANSeedAPI.getRAIDProperty(modelId);
            props.putIfAbsent("vendor", model.getProperty("vendor"));
            props.putIfAbsent("type", model.getProperty("type"));
            props.putIfAbsent("provider", model.getProperty("provider"));
            props.putIfAbsent("category", "RAID");
            String dataModeller = SANSeedAPI.getModelInfo(modelId).getProperty("dataModeller");
            if (dataModeller != null) {
                throw new Exception("the data modeller " + dataModeller + " is not part of this build yet");
            }
        }
        add(props);
    }

    static ManagedObject add(Properties props) throws Exception {
        ManagedObject mo = new ManagedObject();
        mo.setProperties(props);
        ((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);
        System.out.println("added " + mo.getName() + " (moid " + mo.getMoID() + ")");
        return mo;
    }
}
