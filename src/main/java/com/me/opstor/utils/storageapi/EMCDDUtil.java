/*
 * Models a backup storage device by combining two channels: a REST login plus one system GET over
 * HTTP, and a series of SNMP table walks over one shared SnmpTarget. modelRaid drives everything:
 * testConnection builds the SNMP target and stores the auth token in requestHeader,
 * getArrayDetails fills and returns the array record, and each remaining getter walks one OID
 * table and adds one kind of component to the same StorageObject. Failures are logged and
 * swallowed at each step, so a partial StorageObject can still be returned; only a missing array
 * record yields null.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.constants.StorageSNMPOID;
import com.me.opstor.utils.SANUtil;
import com.me.opstor.utils.SnmpUtil;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class EMCDDUtil {

    /**
     * Supplies the device properties, base URL, timeout, managed-object name and the header slot
     * read after login; set once by the constructor.
     */
    private StorageInstanceBuilder builder = null;
    /**
     * HTTP helper from StorageAPIUtil.getInstance(); testConnection flips its response-print flag
     * twice around the login.
     */
    private StorageAPIUtil util = null;
    private APIUtil apiUtil = APIUtil.getInstance();
    private final SANLogger out = new SANLogger(EMCDDUtil.class.getName());
    /**
     * Headers sent with every REST call; loginAPISession adds the JSON content types and the auth
     * token, and getArrayDetails reuses the same object, so login must run before any GET.
     */
    private Properties requestHeader = new Properties();

    /**
     * Passed to every HTTP call; nothing in this class changes it from false.
     */
    private boolean ignoreHostNameVerifier = false;
    private String urlEncodedUUID = null;
    /**
     * SNMP session shared by the health check and all component getters; each getter overwrites
     * its OID list before walking, so the getters must run one at a time.
     */
    private SnmpTarget target = null;
    /**
     * Turns the numeric disk-state codes read over SNMP into labels; getDiskDetails falls back to
     * the raw code for any value not listed, and Map.of makes the table immutable.
     */
    private static final Map<String, String> DISK_STATES = Map.of("1", "Ok", "2", "unknown", "3", "absent", "4", "failed", "5", "spare",
            "6", "available", "8", "raidReconstruction", "9", "copyReconstruction", "10", "system");

    /**
     * Only stores the builder and fetches the HTTP helper; no network work happens until
     * testConnection or modelRaid.
     */
    public EMCDDUtil(StorageInstanceBuilder builder) {
        this.builder = builder;
        this.util = StorageAPIUtil.getInstance();
    }

    /**
     * Releases any previous SNMP session before building a new one from the device properties, so
     * repeated connection tests do not leave sessions open.
     */
    private void setSNMPTarget(Properties props) {
        if (target != null) {
            target.releaseResources();
        }
        target = new SANUtil().buildSNMPTarget(props);
    }

    /**
     * Builds the SNMP target, then requires both the REST login and an SNMP read to succeed;
     * because of the &&, SNMP is not tried when login fails. The two toggleResponsePrint calls
     * bracket the login so the helper's print flag ends where it started.
     */
    boolean testConnection() throws Exception {
        setSNMPTarget(builder.deviceProps);
        this.util.toggleResponsePrint();
        boolean discovered = this.loginAPISession() && this.snmpTest();
        this.util.toggleResponsePrint();
        return discovered;
    }

    /**
     * Reports success when any returned row has a non-empty first or second value; the literal
     * text null counts as empty, and the loop stops at the first usable row. A null binding array
     * means a timeout or no answer and is only logged; exceptions are printed, and both cases
     * return false.
     */
    private boolean snmpTest() {
        boolean discovered = false;
        try {
            // sysName and sysDescr
            target.setObjectIDList(new String[]{".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.1"});
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                for (SnmpVarBind[] testConn : snmpVarBinds) {
                    String[] responseData = SnmpUtil.processResponse(testConn);
                    out.info("SNMP test Connection Response : " + responseData[0] + " : " + responseData[1]);
                    if (responseData[0] != null && !responseData[0].equalsIgnoreCase("null") && !responseData[0].equals("")) {
                        discovered = true;
                        break;
                    } else {
                        if (responseData[1] != null && !responseData[1].equalsIgnoreCase("null") && !responseData[1].equals("")) {
                            discovered = true;
                            break;
                        }
                    }
                }
            } else {
                out.warning("Test Connection failed, Request Timed Out Or No response , Error String : " + target.getErrorString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return discovered;
    }

    /**
     * Posts the credentials as JSON with username and password under auth_info, and treats the
     * device as reachable only when service_status.details equals success, ignoring case. Any
     * exception, including a response that is not JSON, is logged and gives false.
     */
    private boolean loginAPISession() {
        boolean discovered = false;
        try {
            requestHeader.setProperty("Content-type", "application/json");
            requestHeader.setProperty("Accept", "application/json");
            Map bodyMap = new HashMap();
            Map userMap = new HashMap();
            userMap.put("username", builder.deviceProps.getProperty("username"));
            userMap.put("password", builder.deviceProps.getProperty("password"));
            bodyMap.put("auth_info", userMap);
            StringEntity entity = new StringEntity(this.apiUtil.mapToJSON(bodyMap));
            // The header name passed last is the one whose value is read back from builder.header
            // just below.
            String response = util.sendPOST(builder.url + "/rest/v1.0/auth", requestHeader, builder.apitimeout, entity, null, ignoreHostNameVerifier, builder, "X-DD-AUTH-TOKEN");
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            // Stored before the status check, so the token header is set even when details is not
            // success, and every later GET reuses it; a null builder.header throws here and the
            // login counts as failed.
            this.requestHeader.setProperty("X-DD-AUTH-TOKEN", builder.header.getValue());
            Map service_status = util.getMapFromMap(responseMap, "service_status");
            if (service_status != null) {
                if ("success".equalsIgnoreCase(util.getStringFromMap(service_status, "details"))) {
                    discovered = true;
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
        out.info("API Test Connection : " + discovered);
        return discovered;
    }

    /**
     * getArrayDetails must come first, because it returns the array record that getDiskDetails
     * updates with the drive count. The SNMP session is released in finally on every path,
     * including the early null return.
     */
    public StorageObject modelRaid() {
        StorageObject object = new StorageObject();
        try {
            // Called for its side effects of building the SNMP target and storing the token; its
            // boolean is not checked, so modelling continues after a failed test unless
            // getArrayDetails then returns null.
            this.testConnection();
            StorageObject.RaidInfoObject raid = this.getArrayDetails(object);
            // Without an array record nothing else is collected and the caller gets null instead
            // of an empty object.
            if (raid == null) {
                return null;
            }
            this.getEnclosureDetails(object);
            this.getStoragePortDetails(object);
            this.getDiskDetails(object, raid);
            this.getFileSystemDetails(object);
            this.getPowerSupplyDetails(object);
            this.getTemperatureSensorDetails(object);
            this.getFanDetails(object);
        } catch (Exception ex) {
            out.throwing(ex);
        } finally {
            if (target != null) {
                target.releaseResources();
            }
        }
        return object;
    }

    /**
     * Reads the system resource over REST and copies its fields into the array record, registered
     * under the device UUID. Physical total fills both raw and configured capacity; logical
     * capacities and memory size go into additionalData. Returns null after logging when the
     * request, JSON parsing or UUID encoding fails.
     */
    private StorageObject.RaidInfoObject getArrayDetails(StorageObject object) {
        try {
            String response = util.sendGET(builder.url + "/rest/v1.0/system", this.requestHeader, builder.apitimeout, this.ignoreHostNameVerifier);
            Map responseMap = this.apiUtil.JSONObjectToMap(new JSONObject(response));
            StorageObject.RaidInfoObject raid = object.getRaidInfoObject();
            String uuid = util.getStringFromMap(responseMap, "uuid");
            raid.id = uuid;
            setUrlEncodedUUID(uuid);
            // A configured managed-object name wins; the UUID is used only when none is set.
            raid.moName = builder.moName == null ? uuid : builder.moName;
            raid.name = util.getStringFromMap(responseMap, "name");
            raid.model = util.getStringFromMap(responseMap, "model");
            raid.location = util.getStringFromMap(responseMap, "location");
            raid.version = util.getStringFromMap(responseMap, "version");
            raid.serialNumber = util.getStringFromMap(responseMap, "serialno");
            raid.vendor = "DELL EMC";
            raid.manufacturer = "DELL EMC";
            Map capacityMap = util.getMapFromMap(responseMap, "physical_capacity");
            raid.rawCapacity = util.getStringFromMap(capacityMap, "total");
            raid.configuredCapacity = util.getStringFromMap(capacityMap, "total");
            raid.usedCapacity = util.getStringFromMap(capacityMap, "used");
            raid.freeCapacity = util.getStringFromMap(capacityMap, "available");
            raid.additionalData = new HashMap();
            Map logicalCapacityMap = util.getMapFromMap(responseMap, "logical_capacity");
            raid.additionalData.put("logicalTotal", util.getStringFromMap(logicalCapacityMap, "total"));
            raid.additionalData.put("logicalUsed", util.getStringFromMap(logicalCapacityMap, "used"));
            raid.additionalData.put("logicalAvailable", util.getStringFromMap(logicalCapacityMap, "available"));
            raid.additionalData.put("memorySize", util.getStringFromMap(responseMap, "mem_size"));
            object.addRaidInfoObject(uuid, raid);
            return raid;
        } catch (Exception ex) {
            out.throwing(ex);
        }
        return null;
    }

    /**
     * Encodes the UUID as UTF-8 form data, so spaces become plus signs and reserved characters are
     * percent-escaped; a null UUID throws NullPointerException, which getArrayDetails turns into a
     * null result.
     */
    private void setUrlEncodedUUID(String uuid) throws UnsupportedEncodingException {
        this.urlEncodedUUID = URLEncoder.encode(uuid, StandardCharsets.UTF_8.toString());
    }

    /**
     * Walks the enclosure table: column 0 is both id and name, and columns 1 to 3 are model,
     * serial number and slot. Each row has its own try, so one bad row is logged and skipped
     * without stopping the rest.
     */
    private void getEnclosureDetails(StorageObject object) {
        try {
            target.setObjectIDList(StorageSNMPOID.DATADOMAIN_ENCLOSURE_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                for (SnmpVarBind[] enclosure : snmpVarBinds) {
                    try {
                        if (enclosure != null) {
                            String[] responseData = SnmpUtil.processResponse(enclosure);
                            out.fine("enclosure : " + Arrays.toString(responseData));
                            StorageObject.ChassisObject chassis = object.getChassisObject();
                            chassis.id = responseData[0];
                            chassis.name = responseData[0];
                            object.addChassisObject(chassis.id, chassis);
                            chassis.model = responseData[1];
                            chassis.serialNumber = responseData[2];
                            chassis.additionalData = new HashMap();
                            chassis.additionalData.put("slot", responseData[3]);
                        } else {
                            out.warning("[getEnclosureDetails]snmpvarbind[] for enclosure is null");
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Walks the port table: column 0 is both id and name, column 1 the port type text, and columns
     * 2 and 3 speed and WWN.
     */
    private void getStoragePortDetails(StorageObject object) {
        try {
            target.setObjectIDList(StorageSNMPOID.DATADOMAIN_STORAGEPORTS_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                for (SnmpVarBind[] portBind : snmpVarBinds) {
                    try {
                        if (portBind != null) {
                            String[] responseData = SnmpUtil.processResponse(portBind);
                            out.fine("storagepool : " + Arrays.toString(responseData));
                            StorageObject.PortObject port = object.getPortObject();
                            port.id = responseData[0];
                            object.addPortObject(port.id, port);
                            port.name = responseData[0];
                            String type = responseData[1];
                            // Maps the type text to a numeric code: ENET gives 2, SAS 3, FC-Tgt 4
                            // and any other text 1; a null type makes the switch throw, and only
                            // that row is lost.
                            switch (type) {
                                case "ENET":
                                    port.type = 2L;
                                    break;
                                case "FC-Tgt":
                                    port.type = 4L;
                                    break;
                                case "SAS":
                                    port.type = 3L;
                                    break;
                                default:
                                    port.type = 1L;
                                    break;
                            }
                            port.speed = responseData[2];
                            port.wwn = responseData[3];
                        } else {
                            out.warning("[getPortDetails]snmpvarbind[] for port is null");
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Walks the disk table and sets the array's drive count from the number of rows returned, null
     * rows included. Column 0 is the enclosure, column 1 the disk id, then model, firmware,
     * serial, capacity and state code.
     */
    private void getDiskDetails(StorageObject object, StorageObject.RaidInfoObject raid) {
        try {
            target.setObjectIDList(StorageSNMPOID.DATADOMAIN_DISK_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                raid.noOfDrives = snmpVarBinds.length + "";
                for (SnmpVarBind[] diskBind : snmpVarBinds) {
                    try {
                        if (diskBind != null) {
                            String[] responseData = SnmpUtil.processResponse(diskBind);
                            out.fine("disk : " + Arrays.toString(responseData));
                            StorageObject.DiskObject disk = object.getDiskObject();
                            disk.parentId = responseData[0];
                            disk.id = responseData[1];
                            // The key joins disk id and enclosure id with no separator: disk 3 in
                            // enclosure 1 gives key 31, name DISK 3 and moName DISK3_1.
                            object.addDiskObject(disk.id + disk.parentId, disk);
                            disk.name = "DISK " + disk.id;
                            disk.moName = "DISK" + disk.id + "_" + disk.parentId;
                            disk.model = responseData[2];
                            disk.firmwareVersion = responseData[3];
                            disk.serialNumber = responseData[4];
                            disk.rawCapacity = responseData[5];
                            disk.configuredCapacity = responseData[5];
                            // State 4 becomes failed; a code missing from DISK_STATES is kept as
                            // its raw text.
                            disk.healthStatus = DISK_STATES.getOrDefault(responseData[6], responseData[6]);
                            // States 5 and 6 take status index 2, states 2, 3 and 4 take index 1,
                            // and every other code, including 1, 8, 9, 10 and unlisted ones, takes
                            // index 0.
                            if ("5".equals(responseData[6]) || "6".equals(responseData[6])) {
                                disk.onlineStatus = disk.diskOnlineStatus[2];
                            } else if ("2".equals(responseData[6]) || "3".equals(responseData[6]) || "4".equals(responseData[6])) {
                                disk.onlineStatus = disk.diskOnlineStatus[1];
                            } else {
                                disk.onlineStatus = disk.diskOnlineStatus[0];
                            }
                            disk.parentName = responseData[0];
                            disk.parentComponentType = 4;
                        } else {
                            out.warning("[getDiskDetails]snmpvarbind[] for disk is null");
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Walks the file system table: columns 0 and 1 are id and name, columns 2 to 4 total, used and
     * free capacity in GB, column 5 the tier and column 6 the status.
     */
    private void getFileSystemDetails(StorageObject object) {
        try {
            target.setObjectIDList(StorageSNMPOID.DATADOMAIN_FS_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                for (SnmpVarBind[] fs : snmpVarBinds) {
                    try {
                        if (fs != null) {
                            String[] responseData = SnmpUtil.processResponse(fs);
                            out.fine("file : " + Arrays.toString(responseData));
                            StorageObject.FileSystemObject file = object.getFileSystemObject();
                            file.id = responseData[0];
                            object.addFileSystemObject(file.id, file);
                            file.name = responseData[1];
                            // Each capacity is converted from GB to bytes and stored as text; a
                            // value that is not a number throws NumberFormatException, which the
                            // row's try catches.
                            file.totalCapacity = PerformanceFormulaHelper.gbToBytes(Double.parseDouble(responseData[2])) + "";
                            file.usedCapacity = PerformanceFormulaHelper.gbToBytes(Double.parseDouble(responseData[3])) + "";
                            file.freeCapacity = PerformanceFormulaHelper.gbToBytes(Double.parseDouble(responseData[4])) + "";
                            file.status = responseData[6];
                            file.additionalData = new HashMap();
                            file.additionalData.put("tier", responseData[5]);
                        } else {
                            out.warning("[getFileSystemDetails]snmpvarbind[] for fileSystem is null");
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Walks the power supply table: column 0 is the enclosure, column 1 the supply index, then
     * name and status, and each supply is parented to its enclosure.
     */
    private void getPowerSupplyDetails(StorageObject object) {
        try {
            target.setObjectIDList(StorageSNMPOID.DATADOMAIN_PS_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                for (SnmpVarBind[] powerSupply : snmpVarBinds) {
                    try {
                        if (powerSupply != null) {
                            String[] responseData = SnmpUtil.processResponse(powerSupply);
                            out.fine("ps : " + Arrays.toString(responseData));
                            String enclosureId = responseData[0];
                            String id = responseData[1];
                            StorageObject.HardwareObject hardware = object.getHardwareObject();
                            // Putting the hardware type at the front of the map key keeps a power
                            // supply, fan and sensor at the same position apart: enclosure 1,
                            // supply 2 gives id 1.2 and key 3.1.2.
                            hardware.id = enclosureId + "." + id;
                            hardware.hardwareType = 3L;
                            object.addHardwareObject(hardware.hardwareType + "." + hardware.id, hardware);
                            hardware.name = responseData[2];
                            hardware.status = responseData[3];
                            hardware.parentId = enclosureId;
                            hardware.parentName = enclosureId;
                            hardware.parentComponentType = 4;
                        } else {
                            out.warning("[getPowerSupplyDetails]snmpvarbind[] for ps is null");
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Walks the temperature sensor table like the power supplies, but with hardware type 4; column
     * 3 holds the reading kept as currentValue and column 4 the status.
     */
    private void getTemperatureSensorDetails(StorageObject object) {
        try {
            target.setObjectIDList(StorageSNMPOID.DATADOMAIN_TS_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                for (SnmpVarBind[] ts : snmpVarBinds) {
                    try {
                        if (ts != null) {
                            String[] responseData = SnmpUtil.processResponse(ts);
                            out.fine("ts : " + Arrays.toString(responseData));
                            String enclosureId = responseData[0];
                            String id = responseData[1];
                            StorageObject.HardwareObject hardware = object.getHardwareObject();
                            hardware.id = enclosureId + "." + id;
                            hardware.hardwareType = 4L;
                            object.addHardwareObject(hardware.hardwareType + "." + hardware.id, hardware);
                            hardware.name = responseData[2];
                            hardware.currentValue = responseData[3];
                            hardware.status = responseData[4];
                            hardware.parentId = enclosureId;
                            hardware.parentName = enclosureId;
                            hardware.parentComponentType = 4;
                        } else {
                            out.warning("[getTemperatureSensorDetails]snmpvarbind[] for ts is null");
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Walks the fan table with the same column layout as the sensors but hardware type 2, so fan 2
     * in enclosure 1 is keyed 2.1.2.
     */
    private void getFanDetails(StorageObject object) {
        try {
            target.setObjectIDList(StorageSNMPOID.DATADOMAIN_FAN_ATTRIBUTES);
            SnmpVarBind[][] snmpVarBinds = target.snmpGetAllVariableBindings();
            if (snmpVarBinds != null) {
                for (SnmpVarBind[] fan : snmpVarBinds) {
                    try {
                        if (fan != null) {
                            String[] responseData = SnmpUtil.processResponse(fan);
                            out.fine("fan : " + Arrays.toString(responseData));
                            String enclosureId = responseData[0];
                            String id = responseData[1];
                            StorageObject.HardwareObject hardware = object.getHardwareObject();
                            hardware.id = enclosureId + "." + id;
                            hardware.hardwareType = 2L;
                            object.addHardwareObject(hardware.hardwareType + "." + hardware.id, hardware);
                            hardware.name = responseData[2];
                            hardware.currentValue = responseData[3];
                            hardware.status = responseData[4];
                            hardware.parentId = enclosureId;
                            hardware.parentName = enclosureId;
                            hardware.parentComponentType = 4;
                        } else {
                            out.warning("[getPowerSupplyDetails]snmpvarbind[] for fan is null");
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
            }
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

}
