// Stand-in for the host server's part, as one short example program: it loads the storage
// catalogue as the host does at start, then runs one sub-command (see the README):
//   licence [CATEGORY [TYPE]]   the licence view of the web client
//   vendors DEVICETYPE          the vendors and models that the discovery form offers
//   discover FILE.properties    registers the file's credentials and discovers the device through
//                               its model's data modeller; a model with no data modeller, or a
//                               component (with parentKey), becomes a plain managed object
//   status NAME                 status poll of a stored array through its data modeller
//   poll NAME MONITOR...        polls monitors through StorageSMIPoller, prints the values stored
//   capacity NAME MONITOR...    the same through RAIDCapacityPollProvider
//   templates                   the storage device templates of the web client
//   device FILE.json [PORT]     serves a device stand-in from its data file
//   smcli profile IP            through SMcli (on PATH): whether it is there, an array's profile and type
//   smcli perf NAME             finds and stores the performance command of an array with two
//                               controllers, then prints its statistics
package com.adventnet.me.opmanager.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.common.SANSeedAPI;
import com.me.opstor.common.SANSeedParser;
import com.me.opstor.license.SANLicenseChecker;
import com.me.opstor.performance.RAIDCapacityPollProvider;
import com.me.opstor.performance.StorageSMIPoller;
import com.me.opstor.utils.SmCliUtil;
import com.me.opstor.utils.storageapi.StorageAPIUtil;
import com.me.opstor.utils.storageapi.StorageApi;
import com.me.opstor.utils.storageapi.StorageApiDBUtil;
import devices.DeviceServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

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
            case "status":
                status(args[1]);
                break;
            case "poll":
                poll(new StorageSMIPoller(), args);
                break;
            case "capacity":
                poll(new RAIDCapacityPollProvider(), args);
                break;
            case "templates":
                System.out.println(new TreeMap<>(StorageApiDBUtil.getDeviceTemplates()));
                break;
            case "device":
                DeviceServer.main(Arrays.copyOfRange(args, 1, args.length));
                break;
            case "smcli":
                smcli(args[1], args[2]);
                break;
            default:
                System.out.println("usage: licence [CATEGORY [TYPE]] | vendors DEVICETYPE | discover FILE.properties | status NAME"
                        + " | poll NAME MONITOR... | capacity NAME MONITOR... | templates | device FILE.json [PORT] | smcli profile IP | smcli perf NAME");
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
        Map<String, Properties> credentials = credentials(props);
        if (modelId != null) {
            Properties model = SANSeedAPI.getRAIDProperty(modelId);
            props.putIfAbsent("vendor", model.getProperty("vendor"));
            props.putIfAbsent("type", model.getProperty("type"));
            props.putIfAbsent("provider", model.getProperty("provider"));
            props.putIfAbsent("category", "RAID");
            Properties modelInfo = SANSeedAPI.getModelInfo(modelId);
            if (modelInfo != null && modelInfo.getProperty("dataModeller") != null) {
                StorageApi api = modeller(modelInfo.getProperty("dataModeller"), props);
                if (!api.testConnection()) {
                    throw new Exception("connection refused: nothing stored");
                }
                register(credentials);
                api.modelRaid();
                api.closeConnection();
                show(api.builder.moName);
                return;
            }
        }
        register(credentials);
        add(props);
    }

    // The credentials that the file names, with their connection properties: credentialName with
    // username, password, protocol, port, timeout (and an SMI-S provider's namespace), and the same
    // with the prefix "secondary" for a secondary provider, whose credential the modeller gets as
    // secondaryCredentialProps; and snmpCredentialName with COMMUNITY, snmpPort, snmpVersion and snmpTimeout
    static Map<String, Properties> credentials(Properties props) {
        Map<String, Properties> credentials = new TreeMap<>();
        for (String prefix : new String[] {"", "secondary"}) {
            Properties credential = new Properties();
            for (String key : new String[] {"username", "password", "protocol", "port", "timeout", "namespace"}) {
                String value = props.getProperty(prefix.isEmpty() ? key : prefix + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (value != null) {
                    credential.setProperty(key, value);
                }
            }
            String name = props.getProperty(prefix.isEmpty() ? "credentialName" : "secondaryCredentialName");
            if (name != null) {
                credentials.put(name, credential);
                if (!prefix.isEmpty()) {
                    props.put("secondaryCredentialProps", credential);
                }
            }
        }
        if (props.getProperty("snmpCredentialName") != null) {
            Properties snmp = new Properties();
            for (String key : new String[] {"COMMUNITY", "snmpPort", "snmpVersion", "snmpTimeout"}) {
                if (props.getProperty(key) != null) {
                    snmp.setProperty(key, props.getProperty(key));
                }
            }
            credentials.put(props.getProperty("snmpCredentialName"), snmp);
        }
        return credentials;
    }

    static void register(Map<String, Properties> credentials) throws Exception {
        for (Map.Entry<String, Properties> credential : credentials.entrySet()) {
            new FillCredentialDetails().addCredential(credential.getKey(), credential.getValue());
        }
    }

    static StorageApi modeller(String className, Properties props) throws Exception {
        return (StorageApi) Class.forName(className).getConstructor(Properties.class).newInstance(props);
    }

    static void status(String name) throws Exception {
        Properties props = StorageAPIUtil.getInstance().getMODetailsForSMI(new Vector<>(List.of(new PolledData("status", name))));
        StorageApi api = modeller(SANSeedAPI.getStatusPollInfo(props.getProperty("modelId")).getProperty("statusPoller"), props);
        api.statusPoll();
        api.closeConnection();
        show(name);
    }

    static void poll(ProtocolProvider provider, String[] args) throws Exception {
        Vector pdatas = new Vector();
        for (int i = 2; i < args.length; i++) {
            pdatas.add(new PolledData(args[i], args[1]));
        }
        long start = System.currentTimeMillis();
        provider.collectData(pdatas);
        print("SELECT MONITOR, INSTANCE, POLLEDVALUE FROM StoragePolledData WHERE MONAME = '" + args[1].replace("'", "''")
                + "' AND POLLTIME >= " + start + " ORDER BY ID", "");
    }

    // Prints the stored array: its managed object, components and the rows of the storage tables
    static void show(String name) throws Exception {
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        ManagedObject mo = topo.getByName(name);
        System.out.println("array " + name + " (moid " + mo.getMoID() + "): " + mo.getDisplayName());
        for (String child : topo.getChildrenKeys(name)) {
            System.out.println("  " + topo.getByName(child).getProperties().getProperty("type") + " " + child);
        }
        print("SELECT * FROM Raid WHERE DEVICE_ID = " + mo.getMoID(), "Raid");
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'RAID_ID' ORDER BY TABLE_NAME")) {
            while (rs.next()) {
                print("SELECT * FROM " + rs.getString(1) + " WHERE RAID_ID = " + mo.getMoID() + " ORDER BY 1", rs.getString(1));
            }
        }
    }

    static void print(String sql, String title) throws Exception {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                StringBuilder line = new StringBuilder("  " + title);
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String column = md.getColumnLabel(i);
                    if (!column.matches("ID|RAID_ID|ADDITIONAL_DATA|PARENTCOMPONENT.*")) {
                        line.append(" ").append(column).append("=").append(rs.getString(i));
                    }
                }
                System.out.println(line);
            }
        }
    }

    static ManagedObject add(Properties props) throws Exception {
        ManagedObject mo = new ManagedObject();
        mo.setProperties(props);
        ((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);
        System.out.println("added " + mo.getName() + " (moid " + mo.getMoID() + ")");
        return mo;
    }

    static void smcli(String command, String target) throws Exception {
        if (command.equals("profile")) {
            System.out.println("SMcli in path: " + SmCliUtil.isSMcliExistsInPath(60000));
            String profile = SmCliUtil.getProfileResponse(target, 60000);
            System.out.println("profile type: " + SmCliUtil.getProfileRespType(profile) + "\n" + profile);
            return;
        }
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        ManagedObject array = topo.getByName(target);
        String perfCommand = SmCliUtil.setPerfCommand(array, array.getDisplayName());
        Properties stored = topo.getByName(target).getProperties();
        System.out.println("CMD_PFX=" + stored.getProperty("CMD_PFX") + " CMD=" + stored.getProperty("CMD") + " CMD_TYPE=" + stored.getProperty("CMD_TYPE"));
        System.out.println(perfCommand == null ? null : SmCliUtil.getPerformanceResponse(array.getDisplayName(), stored.getProperty("CMD_PFX"), perfCommand, 60000));
    }
}
