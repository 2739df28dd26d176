/*
 * Logs in to a network storage device over its CGI web interface, then reads its XML replies in
 * two ways: modelRaid builds a StorageObject inventory of system, memory, ports, enclosures, fans,
 * disks, RAID groups, pools, volumes and iSCSI hosts, and getPerformanceMonitors turns a list of
 * polled monitor names into StorageDataCollectionObject results. getSessionForUser has to run
 * first, because every other request URL in the class appends builder.sessionToken as its sid
 * parameter. Inside modelRaid the steps run in a fixed order: getSystemInformation seeds the
 * RaidInfoObject counters with "0", the enclosure, disk and volume steps add to them, and free
 * capacity is derived last. On the monitor side, per-instance fields cache parsed replies, so
 * several monitor names served by one device reply cost a single request while the cached objects
 * hold data. Nearly every step catches and logs its own exceptions, so a failed request or an odd
 * node leaves fields unset instead of stopping the whole run.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.nms.poll.PolledData;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;
import com.me.opstor.utils.storageapi.StorageObject.ChassisObject;
import com.me.opstor.utils.storageapi.StorageObject.DiskObject;
import com.me.opstor.utils.storageapi.StorageObject.DiskPoolObject;
import com.me.opstor.utils.storageapi.StorageObject.HardwareObject;
import com.me.opstor.utils.storageapi.StorageObject.HostObject;
import com.me.opstor.utils.storageapi.StorageObject.MemoryObject;
import com.me.opstor.utils.storageapi.StorageObject.PortObject;
import com.me.opstor.utils.storageapi.StorageObject.RaidInfoObject;
import com.me.opstor.utils.storageapi.StorageObject.StoragePool;
import com.me.opstor.utils.storageapi.StorageObject.VolumeObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds per-device state for one device: the builder supplies base URL, timeout, credentials and
 * the session token, and the StorageDataCollectionObject fields act as caches that live as long as
 * the instance. The cached monitors' fetch methods return early once their objects hold data, so
 * repeated polls through the same instance see the first data read until a new instance is built.
 */
public class QNAPStorageAPIUtil {
    /**
     * API util class to do any QNAP storage related activity
     * 
     */

    public StorageInstanceBuilder builder = null;

    // StorageAPIUtil instance
    private StorageAPIUtil sUtil = null;

    // Custom logger instance
    private SANLogger out = new SANLogger(QNAPStorageAPIUtil.class.getName());

    // HashMap to hold memory statistics by tag name
    private Map<String, String> memoryStatsMap = null;

    private Map<String, Map<String, String>> bandwidthStatsMap = null;

    /**
     * Monitor results kept between calls, grouped by the method that fills them: pool status and
     * utilization by getStoragePoolStats, the two volume objects by getVolumeStats, the two
     * Ethernet rate objects by getBandwithUsage, and CPU temperature, system temperature, fan
     * status and disk status by getEnclosureStats. Each of those methods skips its request while
     * every object in its group is non-null and non-empty, and otherwise rebuilds the whole group.
     */
    private StorageDataCollectionObject spStatusSdco = null;
    private StorageDataCollectionObject volumeStatusSdco = null;
    private StorageDataCollectionObject spUtilizationSdco = null;
    private StorageDataCollectionObject volumeUtilizationSdco = null;
    private StorageDataCollectionObject ethernetTxSdco = null;
    private StorageDataCollectionObject ethernetRxSdco = null;
    private StorageDataCollectionObject cpuTempSdco = null;
    private StorageDataCollectionObject systemTempSdco = null;
    private StorageDataCollectionObject fanStatusSdco = null;
    private StorageDataCollectionObject diskStatusSdco = null;

    /**
     * Unlike the grouped caches, this is replaced on every Storage_Ethernet_Port_Status request;
     * getEthernetStatusMonitor hands back the previous value only when the device reply is empty
     * or yields no document, and that previous value may still be null.
     */
    private StorageDataCollectionObject ethStatusSdco = null;

    /**
     * Constructor to initiate the QNAPStorageAPIUtil
     * 
     * @param data {@link StorageInstanceBuilder}
     */
    public QNAPStorageAPIUtil(StorageInstanceBuilder data){
        // The builder is held by reference, so the session token that getSessionForUser writes
        // into it is what every later request URL reads; base URL, timeout and device properties
        // come from the same object.
        builder = data;
        // All HTTP, XML, Base64, CDATA and size-conversion helpers used in this class come from
        // this StorageAPIUtil; modelRaid calls toggleResponsePrint on it a second time.
        sUtil = StorageAPIUtil.getInstance();
        sUtil.toggleResponsePrint();
    }

    /**
     * Get the session token for QNAP device
     * 
     * @throws Exception
     */
    public void getSessionForUser() throws Exception {

        // Login request: the user name from deviceProps is appended as it is, while the password
        // is added on the next lines after Base64 and then URL encoding with UTF-8.
        String url = builder.url + "/cgi-bin/authLogin.cgi?remme=0&user=" + builder.deviceProps.getProperty("username");
        String password = builder.deviceProps.getProperty("password");

        // Encode password to Base64 format
        url += "&pwd=" + URLEncoder.encode(sUtil.base64Encoder(password), StandardCharsets.UTF_8);

        // No sid is sent with this request because the session token is exactly what this call
        // obtains from the reply.
        String response = sUtil.sendGET(url, null, builder.timeout, null, true);

        // An empty or missing reply returns silently and leaves builder.sessionToken as it was, so
        // later requests go out with the old or null token rather than failing at this point.
        if (response == null || response.isEmpty()) {

            return;
        }

        // Only direct children of the document element are examined below; authSid, authPassed or
        // errorValue elements nested any deeper are not seen.
        Document doc = sUtil.parseXMLString(response);
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes();
        String authPassed = "";

        for (int i = 0; i < nodeList.getLength(); i++) {

            Node eleNode = nodeList.item(i);
            // authSid is read through getCDATAFromNode, authPassed and errorValue as plain text
            // content; any other child name, whitespace text nodes included, falls through the
            // switch without effect.
            switch (eleNode.getNodeName()) {
                case "authSid":

                    // This is the only place in the class that sets the token; every other request
                    // appends it as the sid query parameter.
                    builder.sessionToken = sUtil.getCDATAFromNode(eleNode);
                break;
                case "authPassed":

                    authPassed = eleNode.getTextContent();
                break;
                case "errorValue":

                    // An error value is only logged; the method neither throws nor clears the
                    // token, so a failed login shows up only in the log and in later requests that
                    // fail.
                    out.info("QNAP Authentication Error Value : " + eleNode.getTextContent());
                break;
            }
        }

        // authPassed stays an empty string when the reply has no such element, and that empty
        // value is what gets logged.
        out.info("Authentication passed : " + authPassed);
    }

    /**
     * This function will collect QNAP device details and return in RAID ModeledStorage Object.
     * 
     * @return {@link StorageObject}
     */
    public StorageObject modelRaid(){

        /*
         * Purpose : function to fetch details of Raid model chassis.
         */
        sUtil.toggleResponsePrint();
        // A fresh StorageObject per call, so inventory from an earlier modelRaid is not carried
        // into this one through obj; every helper below fills its maps and the RaidInfoObject in
        // place.
        StorageObject obj = new StorageObject();

        // Method to fetch system/device Information.
        RaidInfoObject raid = getSystemInformation(obj);

        // moName is set after getSystemInformation has already registered the RaidInfoObject under
        // raid.name, so the registration key does not depend on this field.
        raid.moName = builder.moName;

        // Method to fetch Enclosure details.
        getEnclosureDetails(obj, raid);

        // Method to fetch storagePool details.
        getStoragePoolDetails(obj, raid);

        // Method to fetch volume details.
        getVolumeDetails(obj, raid);

        // Method to fetch Host details.
        getHostDetails(obj);

        // Derived last because configuredCapacity and usedCapacity are running sums built by
        // getVolumeDetails. With one volume of 7100850921472 configured bytes and 4240420159488
        // allocated bytes, freeCapacity becomes 2860430761984. A non-numeric sum throws
        // NumberFormatException here, outside any catch, so the exception leaves modelRaid.
        raid.freeCapacity = (Long.parseLong(raid.configuredCapacity) - Long.parseLong(raid.usedCapacity)) + "";

        return obj;
    }

    /**
     * This function will collect QNAP device systemInformation and return in RaidInfo Object.
     * 
     * @param obj {@link StorageObject} : Object of the storage device for which data need to be modeled.
     * @return
     */
    private RaidInfoObject getSystemInformation(StorageObject obj){

        // The sysinfo reply is fetched once and read in three separate try blocks, for model,
        // firmware and the root fields, so a failure while reading one section does not stop the
        // others.
        RaidInfoObject raid = obj.getRaidInfoObject();

        // Vendor and manufacturer are fixed strings, not values taken from the device reply.
        raid.vendor = "QNAP";
        raid.manufacturer = "QNAP";

        /*
         * Initial values, accumulated later from the enclosure and volume details.
         */
        raid.noOfDrives = "0";
        // These counters are kept as decimal strings: getEnclosureDetails adds drive counts with
        // Integer.parseInt, getDiskDetails and getVolumeDetails add byte counts with
        // Long.parseLong, so a null start value would make the first addition throw.
        raid.rawCapacity = "0";
        raid.configuredCapacity = "0";
        raid.usedCapacity = "0";

        try{
            // getEthernetStatusMonitor requests this same sysinfo URL again later to read port
            // status during monitoring.
            String url = builder.url + "/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=1&sid=" + builder.sessionToken;

            String systemInfoResponse = sUtil.sendGET(url, null, builder.timeout, null, true);

            // An empty reply skips all parsing but still reaches the name fallback and
            // registration after the catch, so the RaidInfoObject is named and registered even
            // when the device said nothing.
            if (systemInfoResponse != null && !systemInfoResponse.isEmpty()) {

                Document systemInfoDoc = sUtil.parseXMLString(systemInfoResponse);
                if (systemInfoDoc != null) {

                    Element rootElement = systemInfoDoc.getDocumentElement();

                    // Fetch the model of the device.
                    try{

                        /*
                         * model node structure :
                         * <model>
                         * <internalModelName><![CDATA[NASARMN218]]></internalModelName>
                         * <displayModelName><![CDATA[TVS-682K]]></displayModelName>
                         * </model>
                         */

                        NodeList modelList = rootElement.getElementsByTagName("model");
                        // Only the first displayModelName found is kept: once raid.model is
                        // non-empty the outer check skips any later model elements, and
                        // internalModelName is never read.
                        for (int i = 0; i < modelList.getLength(); i++) {
                            if (raid.model == null || raid.model.isEmpty()) {
                                Node modelListnode = modelList.item(i);
                                if (modelListnode.hasChildNodes()) {

                                    NodeList modelChildList = modelListnode.getChildNodes();

                                    for (int j = 0; j < modelChildList.getLength(); j++) {

                                        Node modelnode = modelChildList.item(j);

                                        if ("displayModelName".equals(modelnode.getNodeName())) {
                                            raid.model = sUtil.getCDATAFromNode(modelnode);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){

                        out.throwing(ex);
                    }

                    try{

                        /*
                         * firmware node structure
                         * 
                         * <firmware>
                         * <version><![CDATA[4.4.3]]></version>
                         * <config_build><![CDATA[20180830]]></config_build>
                         * <platform><![CDATA[ARM]]></platform>
                         * <firmware_release><![CDATA[4]]></firmware_release>
                         * <firmware_version><![CDATA[4]]></firmware_version>
                         * <firmware_patchnumber><![CDATA[3]]></firmware_patchnumber>
                         * </firmware>
                         */

                        NodeList firmwareList = rootElement.getElementsByTagName("firmware");
                        // Same first-match rule as for the model: only the version child of the
                        // first firmware element with one is read, and the other firmware fields
                        // are ignored.
                        for (int i = 0; i < firmwareList.getLength(); i++) {
                            if (raid.version == null || raid.version.isEmpty()) {
                                Node firmwareListnode = firmwareList.item(i);
                                if (firmwareListnode.hasChildNodes()) {

                                    NodeList firmwareChildList = firmwareListnode.getChildNodes();

                                    for (int j = 0; j < firmwareChildList.getLength(); j++) {

                                        Node firmwarenode = firmwareChildList.item(j);

                                        if ("version".equals(firmwarenode.getNodeName())) {
                                            raid.version = sUtil.getCDATAFromNode(firmwarenode);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){

                        out.throwing(ex);
                    }

                    /*
                     * getting system information, sample (trimmed) :
                     * <root>
                     * <cpu_model>Marvell Armada 385 Cortex-A9</cpu_model>
                     * <eth_ip1>IP-2</eth_ip1>
                     * <eth_status0>1</eth_status0>
                     * <eth_status1>0</eth_status1>
                     * <eth_max_speed0>1000</eth_max_speed0>
                     * <eth_max_speed1>0</eth_max_speed1>
                     * <ifname0>Adapter 1</ifname0>
                     * <ifname1>Adapter 2</ifname1>
                     * <BusType>PCIe Gen3 x8</BusType>
                     * <server_name>IP-2</server_name>
                     * <mem_slot_info>...</mem_slot_info>
                     * </root>
                     */

                    try{

                        // Element.getElementsByTagName searches the descendants of the document
                        // element, not the element itself, so these fields come from root elements
                        // nested beneath it.
                        NodeList rootList = rootElement.getElementsByTagName("root");

                        for (int k = 0; k < rootList.getLength(); k++) {

                            Node rootListNode = rootList.item(k);

                            if (rootListNode.hasChildNodes()) {

                                NodeList rootChildList = rootListNode.getChildNodes();

                                for (int j = 0; j < rootChildList.getLength(); j++) {

                                    Node rootNode = rootChildList.item(j);

                                    // Each direct child of a root element is dispatched by name;
                                    // names without a case that start with neither ifname nor eth_
                                    // are ignored.
                                    switch (rootNode.getNodeName()) {

                                        case "cpu_model":

                                            // additionalData is created on first use and then
                                            // shared by later keys on the same RaidInfoObject, so
                                            // earlier entries are kept.
                                            raid.additionalData = raid.additionalData == null ? new HashMap<>() : raid.additionalData;
                                            raid.additionalData.put("cpu_model", rootNode.getTextContent());
                                        break;

                                        case "server_name":

                                            // A server_name from the reply becomes raid.name and
                                            // takes precedence over the display-name fallback
                                            // applied after parsing.
                                            raid.name = rootNode.getTextContent();
                                        break;

                                        case "serial_number":

                                            raid.serialNumber = rootNode.getTextContent();
                                        break;

                                        case "BusType":

                                            raid.systemInterface = rootNode.getTextContent();
                                        break;

                                        /*
                                            <mem_slot_info>
                                                <mem_slot_id>0</mem_slot_id>
                                                <mem_channel_id>0</mem_channel_id>
                                                <mem_dimm_size>2048</mem_dimm_size>
                                                <mem_dimm_frequency>2132</mem_dimm_frequency>
                                                <mem_dimm_manufacturer>A-DATA Technology</mem_dimm_manufacturer>
                                            </mem_slot_info>
                                         */

                                        case "mem_slot_info":

                                            if (rootNode.hasChildNodes()) {

                                                NodeList memoryInfoList = rootNode.getChildNodes();

                                                // One MemoryObject per mem_slot_info element: every
                                                // child of that element writes into the same object,
                                                // and a new one is requested for the next slot
                                                // element.
                                                MemoryObject memoryObj = obj.getMemoryObject();
                                                for (int i = 0; i < memoryInfoList.getLength(); i++) {

                                                    Node memoryNode = memoryInfoList.item(i);

                                                    switch (memoryNode.getNodeName()) {

                                                        case "mem_slot_id":

                                                            memoryObj.id = memoryNode.getTextContent();
                                                        break;

                                                        case "mem_channel_id":

                                                            memoryObj.name = memoryNode.getTextContent();
                                                        break;

                                                        case "mem_dimm_size":

                                                            // mem_dimm_size is multiplied by 1024 twice in long
                                                            // arithmetic, so a value of 2048 becomes 2147483648;
                                                            // non-numeric text throws and is caught by the root
                                                            // block's catch, ending the rest of that block.
                                                            long size = Long.parseLong(memoryNode.getTextContent()) * 1024 * 1024;
                                                            memoryObj.capacity = size + "";
                                                        break;

                                                        case "mem_dimm_manufacturer":

                                                            // The map is replaced, not merged, so manufacturer
                                                            // is the only additionalData entry a memory object
                                                            // ends up with.
                                                            memoryObj.additionalData = new HashMap<>();
                                                            memoryObj.additionalData.put("manufacturer", memoryNode.getTextContent());
                                                        break;
                                                    }
                                                }

                                                // A slot without mem_slot_id is not registered at
                                                // all; otherwise its slot id is the registration
                                                // key.
                                                if (memoryObj.id != null) {
                                                    obj.addMemoryObject(memoryObj.id, memoryObj);
                                                }
                                            }
                                        break;

                                        /*
                                         * <ifname0>Adapter 1</ifname0>
                                         * <ifname1>Adapter 2</ifname1>
                                         * <ifname2></ifname2>
                                         */

                                        default:

                                            // ifname elements carry port labels: ifname0 gives key
                                            // 0, the same key eth_status0 and eth_max_speed0
                                            // produce, so all of them land on one PortObject in
                                            // obj.portObject.
                                            if (rootNode.getNodeName().startsWith("ifname")) {

                                                String key = rootNode.getNodeName().replace("ifname", "");
                                                String textContent = rootNode.getTextContent();

                                                // getOrDefault reuses a port already built by an
                                                // earlier sibling with this key; a new PortObject
                                                // from obj.getPortObject is used only when the key
                                                // is absent.
                                                PortObject port = obj.portObject.getOrDefault(key, obj.getPortObject());

                                                // A blank ifname keeps the port unnamed so an eth_ip
                                                // value can supply a name later; the port is stored
                                                // under its key either way.
                                                if (textContent != null && !textContent.trim().isEmpty()) {
                                                    port.name = textContent;
                                                }

                                                obj.portObject.put(key, port);
                                            }
                                            else if (rootNode.getNodeName().startsWith("eth_")) {

                                                // eth_status1 becomes key status1 and port id 1; the
                                                // prefix checks run in the order status, max_speed,
                                                // ip, mac, and any other eth_ key is ignored.
                                                String key = rootNode.getNodeName().replace("eth_", "");
                                                String textContent = rootNode.getTextContent();

                                                if (key.startsWith("status")) {

                                                    // eth_status0_0 also starts with status and yields
                                                    // port id 0_0, which becomes a separate PortObject
                                                    // from port 0.
                                                    String portId = key.replace("status", "");

                                                    PortObject port = obj.portObject.getOrDefault(portId, obj.getPortObject());

                                                    port.id = portId;

                                                    // Only 0 and 1 are mapped; any other text leaves
                                                    // port.status as it was before this element.
                                                    if ("0".equals(textContent)) {
                                                        port.status = "Disconnect";
                                                    }
                                                    else if ("1".equals(textContent)) {
                                                        port.status = "Connect";
                                                    }

                                                    obj.portObject.put(portId, port);

                                                }
                                                else if (key.startsWith("max_speed")) {

                                                    // eth_max_speed0 gives port id 0; the speed text is
                                                    // stored as sent, without any unit conversion.
                                                    String portId = key.replace("max_speed", "").trim();

                                                    PortObject port = obj.portObject.getOrDefault(portId, obj.getPortObject());

                                                    port.id = portId;

                                                    port.speed = textContent;

                                                    obj.portObject.put(port.id, port);
                                                }
                                                else if (key.startsWith("ip")) {

                                                    // eth_ip1 gives port id 1, looked up in the same map
                                                    // as the ifname and status entries.
                                                    String portId = key.replace("ip", "").trim();

                                                    PortObject port = obj.portObject.getOrDefault(portId, obj.getPortObject());

                                                    port.id = portId;

                                                    // The address only names a port that has no
                                                    // non-blank name yet, so an ifname label read
                                                    // earlier is kept, while an ifname read later
                                                    // overwrites this address.
                                                    if (port.name == null || port.name.trim().isEmpty()) {
                                                        port.name = textContent;
                                                    }

                                                    obj.portObject.put(port.id, port);
                                                }
                                                else if (key.startsWith("mac")) {

                                                    String portId = key.replace("mac", "").trim();

                                                    PortObject port = obj.portObject.getOrDefault(portId, obj.getPortObject());

                                                    port.id = portId;
                                                    port.macAddress = textContent;

                                                    obj.portObject.put(port.id, port);
                                                }
                                            }
                                        break;
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){

                        out.throwing(ex);
                    }
                }
            }
        }
        catch (Exception ex){

            out.throwing(ex);
        }

        // Name fallback chain: server_name from the reply, else builder.moDisplayName, else the
        // deviceProps name property; String.valueOf turns an absent property into the text null.
        // The RaidInfoObject is then registered under whichever name results.
        raid.name = raid.name == null ? builder.moDisplayName == null ? String.valueOf(builder.deviceProps.get("name")) : builder.moDisplayName : raid.name;
        obj.addRaidInfoObject(raid.name, raid);

        return raid;
    }

    /**
     * This function will collect enclosure details for the device
     */
    private void getEnclosureDetails(StorageObject obj, RaidInfoObject raid){

        // chassis is reused across both passes: the index pass requests one per row, and the info
        // pass resets it to null for each Enclosure_Info so that nodes before that enclosure's ID
        // are held back.
        ChassisObject chassis = null;

        /*
            Sample enclosure details response :
            <Enclosure_Index><row><enclosureID>1</enclosureID></row></Enclosure_Index>

            <Enclosure_Info><enclosureID>1</enclosureID><enclName>Head Unit</enclName><BusType>PCIe Gen3 x8</BusType><Disk_Info><row index="0"><hd_no>1</hd_no><hd_locate>1</hd_locate><hd_global_spare>0</hd_global_spare><hd_type>SATA DOM</hd_type><hd_revision>SM629D3</hd_revision><hd_size>60022480896</hd_size><capacity_bytes>60022480896</capacity_bytes><free_size>0</free_size><disk_path>/dev/sdaa</disk_path><hd_status>0</hd_status><hd_speed>SATA 3 (6.0 Gb/s)</hd_speed><hdd_type>SSD</hdd_type><hd_temp>30</hd_temp></row></Disk_Info><CPUTemp>45 &deg;C/113 &deg;F</CPUTemp><SystemTemp>31 &deg;C/ 87 &deg;F</SystemTemp><CPUStatus>2</CPUStatus><SystemStatus>2</SystemStatus><EnclTemp>28 &deg;C/82 &deg;F</EnclTemp><FanStatus1>0</FanStatus1><FanStatus2>0</FanStatus2><dimm_status>0</dimm_status><bios_status>1</bios_status><bios_version><![CDATA[V1.10]]></bios_version><canSupportBIOSUpd>1</canSupportBIOSUpd><serialNum>...</serialNum><PCIeFanStatus1>4</PCIeFanStatus1><PCIeFanRPM1>2</PCIeFanRPM1></Enclosure_Info>
         */

        try{

            /*
             * First collect the Enclosure details.
             */
            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&extra_enc_index=1&sid=" + builder.sessionToken;

            // First request lists the enclosure IDs; the second request, further down, asks for
            // the details of all enclosures at once using a comma-joined ID list.
            String enclosureIdResponse = sUtil.sendGET(url, null, builder.timeout, null, true);

            // Collects each enclosureID followed by a comma, for example 1,2, for two rows; the
            // trailing comma is cut off before the list is used.
            String commaSeperatedEnclosureId = "";

            if (enclosureIdResponse != null) {

                Document enclosureIdDoc = sUtil.parseXMLString(enclosureIdResponse);
                if (enclosureIdDoc != null) {

                    NodeList enclosureIndexList;
                    enclosureIndexList = enclosureIdDoc.getElementsByTagName("Enclosure_Index"); // Getting the node with tag name for Enclosure_index

                    for (int j = 0; j < enclosureIndexList.getLength(); j++) {

                        Node enclosureIndexNode = enclosureIndexList.item(j);

                        NodeList enclosureChildNodeList = enclosureIndexNode.getChildNodes();
                        for (int i = 0; i < enclosureChildNodeList.getLength(); i++) {

                            Node enclosureChildNode = enclosureChildNodeList.item(i);

                            // Only row children of Enclosure_Index describe an enclosure;
                            // whitespace text nodes and other element names are passed over.
                            if (enclosureChildNode.getNodeName().equalsIgnoreCase("row")) {

                                // A new ChassisObject is requested per row; it is registered when
                                // its enclosureID is read, and enclName and enclModel are written
                                // to the same object.
                                chassis = obj.getChassisObject();

                                NodeList rowNodeList = enclosureChildNode.getChildNodes();
                                for (int k = 0; k < rowNodeList.getLength(); k++) {

                                    Node rowNode = rowNodeList.item(k);
                                    switch (rowNode.getNodeName()) {

                                        case "enclosureID":

                                            chassis.id = rowNode.getTextContent().trim();
                                            obj.addChassisObject(chassis.id, chassis);

                                            commaSeperatedEnclosureId = commaSeperatedEnclosureId + chassis.id + ",";
                                        break;

                                        case "enclName":

                                            chassis.name = rowNode.getTextContent().trim();
                                        break;

                                        case "enclModel":

                                            chassis.model = rowNode.getTextContent().trim();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Without at least one enclosure ID neither the detail request nor
                // getRaidGroupDetails runs, so no disks, fans or RAID groups are modeled and
                // noOfDrives stays 0.
                if (commaSeperatedEnclosureId.length() > 0) {

                    // Removes the trailing comma, so 1,2, becomes 1,2 for the detail request and
                    // for getRaidGroupDetails.
                    commaSeperatedEnclosureId = commaSeperatedEnclosureId.substring(0, commaSeperatedEnclosureId.length() - 1);

                    /* 
                     * Now collect the detailed information for every enclosure.
                     */
                    String enclosureInfoURL = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Enclosure_Info=1&enclosureID=" + commaSeperatedEnclosureId + "&sid=" + builder.sessionToken;
                    String enclosureResponse = sUtil.sendGET(enclosureInfoURL, null, builder.timeout, null, true);

                    if (enclosureResponse != null && !enclosureResponse.isEmpty()) {

                        Document doc = sUtil.parseXMLString(enclosureResponse);
                        Element root = doc.getDocumentElement();
                        // One Enclosure_Info element is expected per requested enclosure; each is
                        // processed on its own, with its own chassis binding.
                        NodeList enclosureInfoNodeList = root.getElementsByTagName("Enclosure_Info");

                        for(int i = 0 ; i < enclosureInfoNodeList.getLength() ; i++){

                            Node rootNode = enclosureInfoNodeList.item(i);

                            chassis = null;

                            NodeList enclosureNodeList = rootNode.getChildNodes();
                            for (int j = 0; j < enclosureNodeList.getLength(); j++) {

                                try{

                                    Node enclosureNode = enclosureNodeList.item(j);

                                    String nodeName = enclosureNode.getNodeName();
                                    String textContent = enclosureNode.getTextContent();

                                    // Elements with no text are skipped before any dispatch, so an
                                    // empty enclName cannot blank out a chassis name and an empty
                                    // Disk_Info adds no drives.
                                    if (textContent == null || textContent.isEmpty()) {
                                        continue;
                                    }

                                    // The first enclosureID inside this Enclosure_Info binds the
                                    // chassis: the object from the index pass is reused when one
                                    // exists under that ID, and its name is reset to the ID until
                                    // an enclName replaces it.
                                    if (nodeName.equals("enclosureID") && chassis == null) {

                                        chassis = obj.chassisDetailsObject.getOrDefault(textContent, obj.getChassisObject());

                                        chassis.id = textContent;
                                        chassis.name = textContent;

                                        obj.addChassisObject(chassis.id, chassis);

                                        // Rewinds the scan so siblings passed over while chassis
                                        // was null are read now; after the loop increment the scan
                                        // resumes at index 1, and this branch is not entered again
                                        // because chassis is set.
                                        j = 0;
                                    }
                                    else if (chassis == null) {
                                        // Until the ID is known there is no chassis to attach data
                                        // to, so these nodes wait for the rewind above.
                                        continue;
                                    }
                                    else {

                                        if (nodeName.equals("enclName") && !textContent.isEmpty()) {
                                            chassis.name = textContent;
                                        }
                                        else if (nodeName.equals("BusType")) {

                                            // BusType, enclosureSlot, bios_version and the two
                                            // temperature fields go into the chassis
                                            // additionalData map, created on first use;
                                            // temperature strings are stored as sent, with both
                                            // units.
                                            chassis.additionalData = chassis.additionalData == null ? new HashMap<>() : chassis.additionalData;
                                            chassis.additionalData.put("BusType", textContent);
                                        }
                                        else if (nodeName.equals("enclosureSlot")) {

                                            chassis.additionalData = chassis.additionalData == null ? new HashMap<>() : chassis.additionalData;
                                            chassis.additionalData.put("enclosureSlot", textContent);
                                        }
                                        else if (nodeName.equals("serialNum")) {
                                            chassis.serialNumber = textContent;
                                        }
                                        else if (nodeName.equals("bios_version")) {

                                            chassis.additionalData = chassis.additionalData == null ? new HashMap<>() : chassis.additionalData;
                                            chassis.additionalData.put("bios_version", textContent);
                                        }
                                        else if (nodeName.equals("CPUTemp")) {

                                            chassis.additionalData = chassis.additionalData == null ? new HashMap<>() : chassis.additionalData;
                                            chassis.additionalData.put("CPUTemp", textContent);
                                        }
                                        else if (nodeName.equals("SystemTemp")) {

                                            chassis.additionalData = chassis.additionalData == null ? new HashMap<>() : chassis.additionalData;
                                            chassis.additionalData.put("SystemTemp", textContent);
                                        }
                                        else if (nodeName.startsWith("FanStatus")) {

                                            try{

                                                // FanStatus1 gives fan id 1 and key chassisId_1, for
                                                // example 1_1 in enclosure 1. The status and RPM
                                                // branches build the same key, so one HardwareObject
                                                // collects both the status and the current value of
                                                // a fan.
                                                String fanId = nodeName.replace("FanStatus", "");
                                                String fanKey = chassis.id + "_" + fanId;

                                                HardwareObject fan = obj.hardwareObject.getOrDefault(fanKey, obj.getHardwareObject());

                                                fan.id = fanKey;
                                                fan.name = "Fan " + nodeName.replace("FanStatus", "");
                                                // hardwareType 2 and parentComponentType 4 are the
                                                // same constants the other fan branches set;
                                                // parentComponentType 4 is also what disks and RAID
                                                // groups get when parented to an enclosure.
                                                fan.hardwareType = 2L;
                                                // A non-numeric status throws here and is logged by
                                                // the inner catch, leaving that fan unregistered for
                                                // this node.
                                                fan.status = getStatus(Integer.parseInt(textContent));
                                                fan.parentName = chassis.name;
                                                fan.parentComponentType = 4;

                                                obj.addHardwareObject(fanKey, fan);
                                            }catch (Exception ex){

                                                out.throwing(ex);
                                            }
                                        }
                                        else if (nodeName.startsWith("FanRPM")) {

                                            try{

                                                String fanId = nodeName.replace("FanRPM", "");
                                                String fanKey = chassis.id + "_" + fanId;

                                                HardwareObject fan = obj.hardwareObject.getOrDefault(fanKey, obj.getHardwareObject());

                                                fan.id = fanKey;
                                                fan.hardwareType = 2L;
                                                fan.name = "Fan " + nodeName.replace("FanRPM", "");
                                                fan.currentValue = textContent;
                                                fan.parentName = chassis.name;
                                                fan.parentComponentType = 4;

                                                obj.addHardwareObject(fanKey, fan);
                                            }catch (Exception ex){

                                                out.throwing(ex);
                                            }
                                        }
                                        else if (nodeName.startsWith("PCIe")) {

                                            try{

                                                // PCIe names reach this branch because the FanStatus
                                                // and FanRPM checks above test the start of the
                                                // name: PCIeFanStatus1 loses PCIe, then FanStatus,
                                                // leaving fan id 1 and the name PCIe Fan 1. A PCIe
                                                // name ending in neither suffix is ignored.
                                                String fanID = nodeName.replace("PCIe", "");
                                                if (nodeName.endsWith("FanStatus")) {

                                                    fanID = fanID.replace("FanStatus", "");
                                                    String fanKey = chassis.id + "_" + fanID;

                                                    HardwareObject fan = obj.hardwareObject.getOrDefault(fanKey, obj.getHardwareObject());

                                                    fan.id = fanKey;
                                                    fan.name = "PCIe Fan " + fanID;
                                                    fan.parentName = chassis.name;
                                                    fan.parentComponentType = 4;
                                                    fan.status = getStatus(Integer.parseInt(textContent));
                                                    fan.hardwareType = 2L;

                                                    obj.addHardwareObject(fanKey, fan);
                                                }
                                                else if (nodeName.endsWith("FanRPM")) {

                                                    fanID = fanID.replace("FanRPM", "");
                                                    String fanKey = chassis.id + "_" + fanID;

                                                    HardwareObject fan = obj.hardwareObject.getOrDefault(fanKey, obj.getHardwareObject());

                                                    fan.id = fanKey;
                                                    fan.name = "PCIe Fan " + fanID;
                                                    fan.parentName = chassis.name;
                                                    fan.parentComponentType = 4;
                                                    fan.currentValue = textContent;
                                                    fan.hardwareType = 2L;

                                                    obj.addHardwareObject(fanKey, fan);
                                                }
                                            }catch (Exception ex){

                                                out.throwing(ex);
                                            }
                                        }
                                        else if (nodeName.startsWith("Disk_Info")) {

                                            // Disk_Info holds one row per disk; each row's
                                            // children go to getDiskDetails with the current
                                            // chassis as the parent.
                                            NodeList diskNodeList = enclosureNode.getChildNodes();
                                            if (diskNodeList == null) {
                                                continue;
                                            }

                                            // diskCount and the drive total count every child node
                                            // of Disk_Info, so they equal the number of rows only
                                            // when the parsed DOM has no other children there,
                                            // such as whitespace text.
                                            chassis.additionalData = chassis.additionalData == null ? new HashMap<>() : chassis.additionalData;
                                            chassis.additionalData.put("diskCount", diskNodeList.getLength());

                                            // Drive counts add up across enclosures: 4 rows here
                                            // on top of an earlier 2 gives 6; getDiskDetails later
                                            // takes one off for each row whose disk_path is empty.
                                            raid.noOfDrives = Integer.parseInt(raid.noOfDrives) + diskNodeList.getLength() + "";

                                            for (int k = 0; k < diskNodeList.getLength(); k++) {

                                                Node diskrowNode = diskNodeList.item(k);
                                                out.info("diskrowNode : " + diskrowNode.getNodeName());

                                                getDiskDetails(obj, raid, chassis, diskrowNode.getChildNodes());
                                            }
                                        }
                                    }
                                }catch (Exception ex){

                                    // Each child node is wrapped in its own try, so one bad node
                                    // does not stop the rest of the enclosure from being read.
                                    out.throwing(ex);
                                }
                            }
                        }
                    }

                    // RAID groups are fetched only after enclosures are known because each group
                    // is parented to an enclosure ID from this list; a failure there is logged
                    // without undoing the enclosure data already modeled.
                    try{
                        getRaidGroupDetails(obj, commaSeperatedEnclosureId);
                    }
                    catch (Exception ex){
                        out.throwing(ex);
                    }
                }
            }
        }
        catch (Exception ex){

            out.throwing(ex);
        }

    }

    /**
     * This method will get the raid details for every enclosure
     * 
     * @param obj {@link StorageObject}
     * @param commaSeperatedEnclosureId {@link String}
     */
    private void getRaidGroupDetails(StorageObject obj, String commaSeperatedEnclosureId){

        /*
            <Raid_Info><row><raidID>1</raidID></row></Raid_Info>

            <Raid_Info><row><raid_no>1</raid_no><raidID>1</raidID><capacity>60022480896</capacity><allocated>0</allocated><status>0</status><device>/dev/md0</device><bad_block_size>6400</bad_block_size><raid_level>5</raid_level><pd_list>0</pd_list><poolID>0</poolID></row></Raid_Info>
         */

        try{

            // Two phases: one request per enclosure collects RAID group IDs and creates a
            // DiskPoolObject parented to that enclosure, then a single request for all collected
            // IDs fills in capacity, status and disk counts.
            String raidId = "";
            // The caller passes the list without a trailing comma, so 1,2 splits into two
            // enclosure requests.
            String[] enclosureIDArray = commaSeperatedEnclosureId.split(",");

            for (String enclosureId : enclosureIDArray) {

                try{

                    String grpUrl = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Raid_Info=1&sid=" + builder.sessionToken + "&enclosureID=" + enclosureId;

                    String enclosureGrpResponse = sUtil.sendGET(grpUrl, null, builder.timeout, null, true);

                    Document doc = sUtil.parseXMLString(enclosureGrpResponse);

                    // getElementsByTagName searches the whole reply, so every raidID element
                    // anywhere in it counts as a group of this enclosure.
                    NodeList raidGrpIdList = doc.getElementsByTagName("raidID");

                    for (int i = 0; i < raidGrpIdList.getLength(); i++) {

                        Node raidGrpIdNode = raidGrpIdList.item(i);
                        String raidGrpId = raidGrpIdNode.getTextContent();

                        // An existing group with the same ID is updated rather than replaced, so a
                        // group listed under two enclosures ends up with the parent of the later
                        // one.
                        DiskPoolObject dpo = obj.diskPoolObject.getOrDefault(raidGrpId, obj.getDiskPoolObject());

                        dpo.id = raidGrpId;
                        dpo.parentId = enclosureId;
                        dpo.parentComponentType = 4;

                        // The parent name is copied only when the enclosure was modeled earlier;
                        // otherwise parentName is left as it was.
                        ChassisObject chassis = obj.chassisDetailsObject.getOrDefault(enclosureId, null);
                        if (chassis != null) {
                            dpo.parentName = chassis.name;
                        }

                        obj.addDiskPoolObject(raidGrpId, dpo);

                        // IDs are joined with commas the same way enclosure IDs are, and the
                        // trailing comma is removed after the loop.
                        raidId = raidId + raidGrpIdNode.getTextContent() + ",";
                    }
                }catch (Exception ex){
                    // A failed enclosure request is logged and skipped; IDs from the other
                    // enclosures still go to the detail request.
                    out.throwing(ex);
                }
            }

            raidId = raidId.endsWith(",") ? raidId.substring(0, raidId.length() - 1) : raidId;

            // With no group IDs there is nothing to detail, so the second request is not sent.
            if (raidId == null || raidId.isEmpty()) {
                return;
            }

            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Raid_Info=1&sid=" + builder.sessionToken + "&raidID=" + raidId;

            String response = sUtil.sendGET(url, null, builder.timeout, null, true);

            if (response == null || response.isEmpty()) {

                return;
            }

            Document doc = sUtil.parseXMLString(response);

            NodeList raidInfoList = doc.getElementsByTagName("Raid_Info");

            // Each Raid_Info element may hold several row children; each row fills one
            // DiskPoolObject, bound by its raidID.
            for (int i = 0; i < raidInfoList.getLength(); i++) {

                Node raidInfoNode = raidInfoList.item(i);

                NodeList raidInfoRowList = raidInfoNode.getChildNodes();

                for (int j = 0; j < raidInfoRowList.getLength(); j++) {

                    Node raidGrpRowNode = raidInfoRowList.item(j);

                    NodeList raidGrpDetailsList = raidGrpRowNode.getChildNodes();

                    // dpo is bound per row by its raidID, so detail fields that come before the ID
                    // are skipped until the rewind below.
                    DiskPoolObject dpo = null;

                    for (int k = 0; k < raidGrpDetailsList.getLength(); k++) {

                        try{

                            Node raidGrpNode = raidGrpDetailsList.item(k);

                            String nodeName = raidGrpNode.getNodeName();
                            String textContent = raidGrpNode.getTextContent();

                            if (nodeName == null || nodeName.trim().isEmpty()) {
                                continue;
                            }

                            nodeName = nodeName.trim();

                            // Blank values are skipped, so an empty capacity or disk list never
                            // overwrites data already on the group.
                            if (textContent == null || textContent.trim().isEmpty()) {
                                continue;
                            }

                            textContent = textContent.trim();

                            if (nodeName.equals("raidID") && dpo == null) {

                                // Looks up the group created in the first phase by this raidID;
                                // no_of_disks is reset because pd_list and spare_hd_list add to
                                // it.
                                dpo = obj.diskPoolObject.getOrDefault(textContent, obj.getDiskPoolObject());

                                dpo.no_of_disks = 0;
                                // The display name uses the stored dpo.id, giving for example Raid
                                // 1.
                                dpo.name = "Raid " + dpo.id;

                                obj.addDiskPoolObject(dpo.id, dpo);
                                // Same rewind as in the enclosure parsing: fields before raidID in
                                // the row are read on the next pass, which resumes at index 1.
                                k = 0;
                            }
                            else if (dpo == null) {
                                continue;
                            }
                            else {

                                switch (nodeName) {

                                    /*
                                     *   <capacity>60022480896</capacity>
                                     *   <allocated>0</allocated>
                                     *   <status>0</status>
                                     */

                                    case "capacity":

                                        // capacity, allocated and freesize all pass through the
                                        // same size-conversion helper; a conversion failure is
                                        // logged per node by the catch below and the field keeps
                                        // its old value.
                                        dpo.totalcapacity = sUtil.convertReadableSizeToBytes(textContent);
                                    break;

                                    case "allocated":

                                        dpo.usedcapacity = sUtil.convertReadableSizeToBytes(textContent);
                                    break;

                                    case "freesize":

                                        dpo.freecapacity = sUtil.convertReadableSizeToBytes(textContent);
                                    break;

                                    case "status":

                                        // status uses the shared vendor code table; non-numeric
                                        // text throws, is logged, and leaves the previous status.
                                        dpo.status = getStatus(Integer.parseInt(textContent));
                                    break;

                                    case "pd_list":

                                        // Disk counts come from comma lists: pd_list 0,1,2 adds 3
                                        // and spare_hd_list 3 adds 1, giving 4. A trailing comma
                                        // such as 1, still counts 1 because String.split drops
                                        // trailing empty strings.
                                        dpo.no_of_disks += textContent.split(",").length;

                                        dpo.additionalData = dpo.additionalData == null ? new HashMap<>() : dpo.additionalData;
                                        dpo.additionalData.put("online_disk_Count", textContent.split(",").length);
                                    break;

                                    case "spare_hd_list":

                                        dpo.no_of_disks += textContent.split(",").length;

                                        dpo.additionalData = dpo.additionalData == null ? new HashMap<>() : dpo.additionalData;
                                        dpo.additionalData.put("spare_disk_Count", textContent.split(",").length);
                                    break;

                                    case "raid_level":

                                        dpo.additionalData = dpo.additionalData == null ? new HashMap<>() : dpo.additionalData;
                                        dpo.additionalData.put("raid_level", textContent);
                                    break;

                                    default:
                                    break;
                                }
                            }
                        }catch (Exception ex){

                            out.throwing(ex);
                        }
                    }
                }
            }
        }catch (Exception ex){

            out.throwing(ex);
        }
    }

    /**
     * This method will get available disk details in each enclosure
     * 
     * @param obj {@link StorageObject}
     * @param raid {@link RaidInfoObject}
     * @param chassis {@link ChassisObject}
     * @param diskNodeList {@link NodeList}
     */
    private void getDiskDetails(StorageObject obj, RaidInfoObject raid, ChassisObject chassis, NodeList diskNodeList){

        /*
            <Disk_Info>
                <row index="0">
                    <hd_no>1</hd_no>
                    <hd_locate>1</hd_locate>
                    <hd_global_spare>0</hd_global_spare>
                    <hd_type>SATA DOM</hd_type>
                    <hd_revision>SM629D3</hd_revision>
                    <hd_size>60022480896</hd_size>
                    <capacity_bytes>60022480896</capacity_bytes>
                    <free_size>0</free_size>
                    <disk_path>/dev/sdaa</disk_path>
                    <hd_status>0</hd_status>
                    <hd_speed>SATA 3 (6.0 Gb/s)</hd_speed>
                    <hdd_type>SSD</hdd_type>
                    <hd_temp>36</hd_temp>
                    <hd_advanced_smart>1</hd_advanced_smart>
                </row>
            </Disk_Info>
         */

        DiskObject disk = obj.getDiskObject();

        // One DiskObject covers the whole row: every child writes into the same object, and
        // reading hd_no registers it under that number.
        for (int i = 0; i < diskNodeList.getLength(); i++) {

            try{

                Node diskNode = diskNodeList.item(i);

                String textContent = diskNode.getTextContent();

                // Empty children are skipped except disk_path, because an empty disk_path is what
                // sets diskOnlineStatus[2] and removes the row from the drive count.
                if ((textContent == null || textContent.isEmpty()) && !diskNode.getNodeName().equals("disk_path")) {
                    continue;
                }

                textContent = textContent.trim();

                switch (diskNode.getNodeName()) {

                    case "hd_no":

                        // hd_no serves as both id and name, and the current chassis name becomes
                        // the parent.
                        disk.id = textContent;
                        disk.name = textContent;
                        disk.parentComponentType = 4;
                        disk.parentName = chassis.name;

                        disk.generateDefaultEvent = false;

                        obj.addDiskObject(textContent, disk);
                    break;

                    case "hd_type":

                        disk.model = textContent;
                    break;

                    case "capacity_bytes":

                        disk.rawCapacity = textContent;
                        disk.configuredCapacity = textContent;

                        // Raw capacity of the device is the sum of capacity_bytes over all disks
                        // in all enclosures: two disks of 60022480896 bytes give 120044961792.
                        raid.rawCapacity = Long.parseLong(raid.rawCapacity) + Long.parseLong(textContent) + "";
                    break;

                    case "hd_locate":

                        // The map is created fresh here, so slot is the only additionalData entry
                        // a disk carries.
                        disk.additionalData = new HashMap<>();
                        disk.additionalData.put("slot", textContent);
                    break;

                    case "hd_status":

                        disk.healthStatus = getStatus(Integer.parseInt(textContent));
                        // hd_status -9 sets diskOnlineStatus[1]; any other code keeps an online
                        // status set earlier in the row, such as the spare marker, and otherwise
                        // sets diskOnlineStatus[0]. With hd_global_spare 1 before hd_status 0, the
                        // disk keeps diskOnlineStatus[2].
                        disk.onlineStatus = textContent.equals("-9") ? disk.diskOnlineStatus[1] : disk.onlineStatus == null ? disk.diskOnlineStatus[0] : disk.onlineStatus;
                    break;

                    case "hd_global_spare":

                        // A global spare flag of 1 sets diskOnlineStatus[2]; 0 leaves the status
                        // alone so hd_status decides it.
                        disk.onlineStatus = textContent.equals("1") ? disk.diskOnlineStatus[2] : disk.onlineStatus;
                    break;

                    case "hd_temp":

                        disk.temperature = textContent;
                    break;

                    case "hd_speed":

                        disk.speed = textContent;
                    break;

                    case "hdd_type":

                        disk.diskType = textContent;
                    break;

                    case "hd_revision":

                        disk.firmwareVersion = textContent;
                    break;

                    case "disk_path":

                        // An empty path sets diskOnlineStatus[2] and takes one off
                        // raid.noOfDrives: 4 rows with one empty path leave 3.
                        disk.onlineStatus = textContent.isEmpty() ? disk.diskOnlineStatus[2] : disk.onlineStatus;
                        raid.noOfDrives = textContent.isEmpty() ? Integer.parseInt(raid.noOfDrives) - 1 + "" : raid.noOfDrives;
                    break;

                    default:
                    break;
                }
            }catch(Exception ex){
                out.throwing(ex);
            }
        }
    }

    /**
     * This method will collect StoragePool details.
     * 
     * @param obj
     * @param raid
     */
    private void getStoragePoolDetails(StorageObject obj, RaidInfoObject raid){

        /*
            Sample Pool response : 
            <Pool_Index><row><poolID>0</poolID></row></Pool_Index>

            <Pool_Info><row><poolID>0</poolID><pool_status>0</pool_status><capacity_bytes>29392558592</capacity_bytes><freesize_bytes>115947224</freesize_bytes><free_size>112 GB</free_size><allocated_bytes>29276611368</allocated_bytes><allocated_size>27 TB</allocated_size><pool_used>99%</pool_used><pool_trim></pool_trim><pool_total_volsize>0</pool_total_volsize><enclosure_arr>1,</enclosure_arr><raidID_list>1,</raidID_list><pool_uuid>7105ae4b-103f-464b-8a68-de9940da034f</pool_uuid><sed_status>0</sed_status><capacity><![CDATA[27 TB]]></capacity><lock_status>0</lock_status></row></Pool_Info>
         */

        String poolId = getPoolId();
        // getPoolId returns null or a comma-joined list such as 0,1; without IDs no pool is
        // modeled, and getVolumeDetails later finds no parent pools.
        if (poolId == null || poolId.isEmpty()) {

            return;
        }

        try{

            // All pools are requested in one call using the joined ID list.
            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Pool_Info=1&poolID=" + poolId + "&sid=" + builder.sessionToken;
            String response = sUtil.sendGET(url, null, builder.timeout, null, true);

            // Parse the xml response for storage pool.
            Document doc = sUtil.parseXMLString(response);

            NodeList poolInfoList = doc.getElementsByTagName("Pool_Info");

            for (int i = 0; i < poolInfoList.getLength(); i++) {

                Node poolInfoNode = poolInfoList.item(i);

                NodeList poolRowList = poolInfoNode.getChildNodes();
                for (int j = 0; j < poolRowList.getLength(); j++) {

                    Node poolRowNode = poolRowList.item(j);

                    NodeList poolDetailsList = poolRowNode.getChildNodes();

                    // A StoragePool is requested for every child of Pool_Info, including text
                    // nodes, but only one holding a poolID is registered.
                    StoragePool pool = obj.getStoragePoolobj();

                    for (int k = 0; k < poolDetailsList.getLength(); k++) {

                        try{
                            Node poolNode = poolDetailsList.item(k);

                            String nodeName = poolNode.getNodeName();
                            String textContent = poolNode.getTextContent();

                            if (nodeName == null || nodeName.trim().isEmpty()) {
                                continue;
                            }

                            nodeName = nodeName.trim();

                            if (textContent == null || textContent.trim().isEmpty()) {
                                continue;
                            }

                            textContent = textContent.trim();

                            switch (nodeName) {

                                case "poolID":

                                    // The first id is the pool number; a later pool_uuid replaces
                                    // it, while the map key stays the pool number, which is what
                                    // getVolumeDetails looks up.
                                    pool.id = pool.id == null ? textContent : pool.id;
                                    pool.name = "Pool " + textContent;
                                    // no_volumes starts at "0" because getVolumeDetails increments
                                    // it with Integer.parseInt for each volume whose poolID
                                    // matches this pool.
                                    pool.no_volumes = "0";

                                    obj.addStoragePool(textContent, pool);
                                break;

                                case "pool_status":

                                    // Pool status goes into additionalData under status, mapped by
                                    // the pool-specific table in getStoragePoolStatus rather than
                                    // by getStatus.
                                    String status = getStoragePoolStatus(textContent);

                                    pool.additionalData = pool.additionalData == null ? new HashMap<>() : pool.additionalData;
                                    pool.additionalData.put("status", status);
                                break;

                                case "capacity_bytes":

                                    // A value of -- is stored as 0; any other text is kept exactly
                                    // as sent.
                                    pool.totalCapacity = textContent.equals("--") ? "0" : textContent;
                                break;

                                case "allocated_bytes":

                                    pool.usedCapacity = textContent.equals("--") ? "0" : textContent;
                                break;

                                case "freesize_bytes":

                                    pool.freeCapacity = textContent.equals("--") ? "0" : textContent;
                                break;

                                case "pool_uuid":

                                    pool.id = textContent;
                                break;
                            }
                        }
                        catch (Exception ex){
                            out.throwing(ex);
                        }
                    }
                }
            }
        }catch (Exception ex){

            out.throwing(ex);
        }
    }

    /**
     * This method will collect Volume details.
     * @param obj
     * @param raid
     */
    private void getVolumeDetails(StorageObject obj, RaidInfoObject raid){

        /*
            Sample volume response : 
            <Volume_Info><row><vol_no>1</vol_no><vol_label>Single Disk Volume : Bay 3</vol_label><raid_no>1</raid_no><raid_level>0</raid_level><capacity_bytes>7100850921472</capacity_bytes><free_size>2702 GB</free_size><freesize_bytes>2901043105792</freesize_bytes><allocated_size>4145 TB</allocated_size><allocated_bytes>4240420159488</allocated_bytes><block_size><hex>4096</hex><dec>4096</dec></block_size><bitmap_size></bitmap_size><capacity><![CDATA[6460 GB]]></capacity><LV_UUID>44746cfe-7c5a-4a93-a1fc-c5ce1aed8c89</LV_UUID><poolID>0</poolID><vol_status>0</vol_status><rebuild_percent>0</rebuild_percent><migrate_percent></migrate_percent><recyclebin>1</recyclebin><recycleShow>1</recycleShow><userQuota>0</userQuota><vol_protected>0</vol_protected><minimum_threshold_pool>85</minimum_threshold_pool><critical_threshold_pool>95</critical_threshold_pool><minimum_threshold_volume>95</minimum_threshold_volume><critical_threshold_volume>99</critical_threshold_volume><vol_mount_path>/share/</vol_mount_path><badrows>ok:0 error:0</badrows><volume_type>-1</volume_type><space_ratio>100</space_ratio><delayesize></delayesize><linkedsize></linkedsize></row></Volume_Info>
         */

        try{
            // volumeID=0 is sent as given; each row child of the returned Volume_Info elements is
            // modeled.
            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Volume_Info=1&volumeID=0&sid=" + builder.sessionToken;
            String response = sUtil.sendGET(url, null, builder.timeout, null, true);

            Document doc = sUtil.parseXMLString(response);

            NodeList volumeInfoList = doc.getElementsByTagName("Volume_Info");

            for (int i = 0; i < volumeInfoList.getLength(); i++) {

                Node volumeInfoNode = volumeInfoList.item(i);

                NodeList volumeRowList = volumeInfoNode.getChildNodes();

                for (int j = 0; j < volumeRowList.getLength(); j++) {

                    Node volumeRowNode = volumeRowList.item(j);

                    NodeList volumeDetailsList = volumeRowNode.getChildNodes();

                    // One VolumeObject per row, registered when its vol_no is read.
                    VolumeObject volume = obj.getVolumeObject();

                    for (int k = 0; k < volumeDetailsList.getLength(); k++) {

                        try{

                            Node volumeNode = volumeDetailsList.item(k);

                            String nodeName = volumeNode.getNodeName();
                            String textContent = volumeNode.getTextContent();

                            if (nodeName == null || nodeName.trim().isEmpty()) {
                                continue;
                            }

                            nodeName = nodeName.trim();

                            if (textContent == null || textContent.trim().isEmpty()) {
                                continue;
                            }

                            textContent = textContent.trim();

                            String type = null;

                            switch (nodeName) {

                                case "vol_no":

                                    // vol_no is the registration key; a later LV_UUID replaces
                                    // volume.id but not the key.
                                    volume.id = textContent;
                                    obj.addVolumeObject(volume.id, volume);
                                break;

                                case "vol_label":

                                    volume.name = textContent;
                                break;

                                case "raid_level":

                                    volume.additionalData = volume.additionalData == null ? new HashMap<>() : volume.additionalData;
                                    volume.additionalData.put("raid_level", textContent);
                                break;

                                case "capacity_bytes":

                                    volume.totalCapacity = textContent;

                                    // Configured capacity of the device is the sum of volume
                                    // capacity_bytes: 7100850921472 plus a second volume of
                                    // 1000000000000 gives 8100850921472.
                                    raid.configuredCapacity = Long.parseLong(raid.configuredCapacity) + Long.parseLong(volume.totalCapacity) + "";
                                break;

                                case "freesize_bytes":

                                    volume.freeCapacity = textContent;
                                break;

                                case "allocated_bytes":

                                    volume.usedCapacity = textContent;
                                    // Used capacity sums allocated_bytes the same way; modelRaid
                                    // subtracts it from the configured total to get free capacity.
                                    raid.usedCapacity = Long.parseLong(raid.usedCapacity) + Long.parseLong(textContent) + "";
                                break;

                                case "vol_status":

                                    volume.status = getStatus(Integer.parseInt(textContent));
                                break;

                                case "vol_mount_path":

                                    volume.additionalData = volume.additionalData == null ? new HashMap<>() : volume.additionalData;
                                    volume.additionalData.put("vol_mount_path", textContent);
                                break;

                                case "LV_UUID":

                                    volume.id = textContent;
                                break;

                                case "poolID":

                                    // The pool is found by the pool number key from
                                    // getStoragePoolDetails; a volume whose pool was not modeled
                                    // gets no parent and counts toward no pool.
                                    StoragePool pool = obj.storagePoolObject.getOrDefault(textContent, null);
                                    if (pool != null) {

                                        // Counts volumes per pool: a pool starting at 0 reads 1
                                        // after its first volume and 2 after its second.
                                        pool.no_volumes = Integer.parseInt(pool.no_volumes) + 1 + "";

                                        volume.parentName = pool.name;
                                        // parentId takes pool.id, which is the pool_uuid when the
                                        // pool reply had one, not the pool number used as the
                                        // lookup key.
                                        volume.parentId = pool.id;
                                        volume.parentComponentType = 8;
                                    }
                                break;

                                    /*
                                        <volume_type>-1</volume_type>
                                    */
                                case "volume_type":
                                    // Codes without a case, such as 4, stay UNKNOWN, just like -1.
                                    type = "UNKNOWN";
                                    if ("-1".equals(textContent)) {
                                        type = "UNKNOWN";
                                    }
                                    else if ("0".equals(textContent)) {
                                        type = "Legacy volume";
                                    }
                                    else if ("1".equals(textContent)) {
                                        type = "LVM data volume";
                                    }
                                    else if ("2".equals(textContent)) {
                                        type = "Cache volume";
                                    }
                                    else if ("3".equals(textContent)) {
                                        type = "iSCSI block-based volume";
                                    }
                                    else if ("5".equals(textContent)) {
                                        type = "CephFS volume";
                                    }

                                    volume.additionalData = volume.additionalData == null ? new HashMap<>() : volume.additionalData;
                                    volume.additionalData.put("type", type);
                                break;
                            }
                        }
                        catch (Exception ex){

                            out.throwing(ex);
                        }
                    }
                }
            }
        }catch (Exception ex){
            out.throwing(ex);
        }
    }

    /**
     * This method will collect HostDetails.
     * 
     * @param obj
     */
    private void getHostDetails(StorageObject obj){

        try{

            /*
                <iSCSIPortal>
                    <display>0</display>
                    <portalServiceEnabled>1</portalServiceEnabled>
                    <portalListenPort>3260</portalListenPort>
                    <portalSlpSwicth>1</portalSlpSwicth>
                    <portalActiveSessionTimeout>120</portalActiveSessionTimeout>
                    <portalMultiConnections>0</portalMultiConnections>
                    <portalMultiConnectionsWarning>0</portalMultiConnectionsWarning>
                    <iSNSServiceEnabled>0</iSNSServiceEnabled>
                    <ISNSIP></ISNSIP>
                    <CHAPAuthentication></CHAPAuthentication>
                    <CHAPPassword></CHAPPassword>
                    <targetIQNPrefix>iqn.2004-04.com.qnap</targetIQNPrefix>
                    <hostAuthType></hostAuthType>
                    <targetAlias></targetAlias>
                    <targetAliasOld></targetAliasOld>
                    <VolumeList></VolumeList>
                </iSCSIPortal>
             */

            String url = builder.url + "/cgi-bin/disk/iscsi_portal_setting.cgi?func=extra_get&iSCSI_portal=1&sid=" + builder.sessionToken;
            // One request reads the iSCSI portal settings; hosts are derived from it, one
            // HostObject per entry under VolumeList.
            String response = sUtil.sendGET(url, null, builder.timeout, null, true);

            Document doc = sUtil.parseXMLString(response);

            NodeList iSCSIPortalList = doc.getElementsByTagName("iSCSIPortal");

            for (int i = 0; i < iSCSIPortalList.getLength(); i++) {

                // hostName comes from ISNSIP and iqn from targetIQNPrefix; both start as null for
                // each iSCSIPortal element.
                String hostName = null;
                String iqn = null;

                Node iSCSIPortalNode = iSCSIPortalList.item(i);

                NodeList iSCSIRowList = iSCSIPortalNode.getChildNodes();

                for (int j = 0; j < iSCSIRowList.getLength(); j++) {

                    Node hostNode = iSCSIRowList.item(j);

                    // VolumeList is processed only once a host name or IQN is known; if it comes
                    // first, the rewinds below bring the loop back to it.
                    if (hostNode.getNodeName().equals("VolumeList") && (hostName != null || iqn != null)) {

                        NodeList volumeInfoList = hostNode.getChildNodes();

                        for (int k = 0; k < volumeInfoList.getLength(); k++) {

                            Node volumeInfoNode = volumeInfoList.item(k);

                            NodeList volumeList = volumeInfoNode.getChildNodes();

                            // A new HostObject per volume entry; the name falls back to the IQN
                            // when there is no ISNSIP value, and the IQN falls back to the host
                            // name.
                            HostObject host = obj.getHostDetailsobj();
                            host.name = hostName == null ? iqn : hostName;
                            host.id = hostName;
                            host.host_iqn = iqn == null ? hostName : iqn;
                            host.parentComponentType = 9;

                            for (int l = 0; l < volumeList.getLength(); l++) {

                                Node volumeNode = volumeList.item(l);

                                if ("volumeName".equals(volumeNode.getNodeName())) {
                                    host.parentName = volumeNode.getTextContent();
                                }
                                else if ("vol_no".equals(volumeNode.getNodeName())) {
                                    host.parentId = volumeNode.getTextContent();
                                }
                            }

                            // Entries without volumeName are dropped; the registration key joins
                            // the host name and the volume name.
                            if (host.parentName != null) {
                                obj.addHostDetails(hostName + host.parentName, host);
                            }
                        }
                    }
                    else if (hostName == null && hostNode.getNodeName().equals("ISNSIP")) {

                        // Reading ISNSIP clears iqn and rewinds, so targetIQNPrefix is read again
                        // whether it came before or after ISNSIP.
                        hostName = hostNode.getTextContent();
                        iqn = "";
                        j = 0;
                    }
                    else if ((iqn == null || iqn.isEmpty()) && hostNode.getNodeName().equals("targetIQNPrefix")) {

                        iqn = hostNode.getTextContent();
                        // After the IQN is set the loop rewinds, so a VolumeList seen earlier,
                        // while neither value was known, is processed now.
                        j = 0;
                    }
                }
            }
        }
        catch (Exception ex){
            out.throwing(ex);
        }
    }

    /**
     * This method will get the current status of any device,Volume,storagePool available in QNAP device.
     * 
     * Possible Values
-1 = UNINITIALIZE
0 = READY
1 = INITIALIZING
2 = FORMATTING
3 = SCANNING
4 = CREATING_RAID
5 = REMOVING_RAID
6 = REBUILDING_RAID
7 = SWAPPABLE
8 = NOT_SWAPPABLE
9 = NO_MEDIUM_FOUND
10 = QRAID1
11 = QRAID1_RECOVER
12 = GLOBAL_SPARE
200 = WAIT_FORMAT
     * @param state vendor status code
     * @return {@link String} : vendor status in human readable format
     */
    private String getStatus(int state){

        // Codes without a case, such as 13, 14 or 23, return NONE_STATUS.
        String status = "NONE_STATUS";

        // Shared by disks, fans, RAID groups and volumes in both modeling and monitoring; callers
        // convert the device text with Integer.parseInt first, so non-numeric text fails before
        // reaching this method.
        switch(state){

            case -1:
                {
                    status = "UNINITIALIZE";
                }
                break;

            case -2:
                {
                    status = "NOT_ACTIVE";
                }
                break;

            case -3:
                {
                    status = "NOT_MOUNTED";
                }
                break;

            case -4:
                {
                    status = "UNKNOWN_ERROR";
                }
                break;

            case -5:
                {
                    status = "NOT_EXIST";
                }
                break;

            case -6:
                {
                    status = "INVALID";
                }
                break;

            case -7:
                {
                    status = "DEGRADED";
                }
                break;

            case -8:
                {
                    status = "RAID_DIED";
                }
                break;

            case -9:
                {
                    status = "RW_ERROR";
                }
                break;

            case -10:
                {
                    status = "QRAID1_RUN";
                }
                break;

            case -11:
                {
                    status = "QRAID1_UNMATCH";
                }
                break;

            case -12:
                {
                    status = "SATA_NOT_READY";
                }
                break;

            case -13:
                {
                    status = "STOPPING";
                }
                break;

            case -14:
                {
                    status = "QRAID1_FAILED";
                }
                break;

            case -15:
                {
                    status = "DATA_FAILED";
                }
                break;

            case 0:
                {
                    status = "READY";
                }
                break;

            case 1:
                {
                    status = "INITIALIZING";
                }
                break;

            case 2:
                {
                    status = "FORMATTING";
                }
                break;

            case 3:
                {
                    status = "SCANNING";
                }
                break;

            case 4:
                {
                    status = "CREATING_RAID";
                }
                break;

            case 5:
                {
                    status = "REMOVING_RAID";
                }
                break;

            case 6:
                {
                    status = "REBUILDING_RAID";
                }
                break;

            case 7:
                {
                    status = "SWAPPABLE";
                }
                break;

            case 8:
                {
                    status = "NOT_SWAPPABLE";
                }
                break;

            case 9:
                {
                    status = "NO_MEDIUM_FOUND";
                }
                break;

            case 10:
                {
                    status = "QRAID1";
                }
                break;

            case 11:
                {
                    status = "QRAID1_RECOVER";
                }
                break;

            case 12:
                {
                    status = "GLOBAL_SPARE";
                }
                break;

            case 15:
                {
                    status = "RESYNC";
                }
                break;

            case 16:
                {
                    status = "READONLY_RAID";
                }
                break;

            case 17:
                {
                    status = "EXPANDING";
                }
                break;

            case 18:
                {
                    status = "MIGRATING";
                }
                break;

            case 19:
                {
                    status = "RECOVERING_RAID";
                }
                break;

            case 20:
                {
                    status = "RESHAPING_RAID";
                }
                break;

            case 21:
                {
                    status = "HOT_REPLACING_RAID";
                }
                break;

            case 22:
                {
                    status = "WANT_HOT_REPLACING_RAID";
                }
                break;

            case 30:
                {
                    status = "ENCLOSURE_MISSING";
                }
                break;

            case 31:
                {
                    status = "ENCLOSURE_MIXING";
                }
                break;

            case 40:
                {
                    status = "REMOVING_VOLUME";
                }
                break;

            case 41:
                {
                    status = "CREATING_SHARE_FOLDERS";
                }
                break;

            case 42:
                {
                    status = "RESIZING";
                }
                break;

            case 43:
                {
                    status = "POOL_OVER_THRESHOLD";
                }
                break;

            case 44:
                {
                    status = "VOLUME_OVER_THRESHOLD";
                }
                break;

            case 45:
                {
                    status = "RECLAIMING_VOLUME";
                }
                break;

            case 46:
                {
                    status = "SNAPSYNCING";
                }
                break;

            case 47:
                {
                    status = "SSD_TRIM_VOLUME";
                }
                break;

            case 48:
                {
                    status = "CHANGE_JOURNAL_MODE";
                }
                break;

            case 49:
                {
                    status = "RECOVER_PROTECTED";
                }
                break;

            case 50:
                {
                    status = "WRITE_CACHE_ERROR";
                }
                break;

            case 51:
                {
                    status = "SECURE_ERASE";
                }
                break;

            case 52:
                {
                    status = "CONVERTING";
                }
                break;

            case 53:
                {
                    status = "ERASE";
                }
                break;

            case 54:
                {
                    status = "RECOVERING_SNAPSHOT";
                }
                break;

            case 55:
                {
                    status = "ENABLE_QTIER";
                }
                break;

            case 56:
                {
                    status = "RAID_SCRUBBING";
                }
                break;

            case 57:
                {
                    status = "CREATING_DEFAULT_FOLDERS";
                }
                break;

            case 58:
                {
                    status = "SNAPSYNC_WAITINGIMPORT";
                }
                break;

            case 59:
                {
                    status = "SNAPSYNC_IMPORTING";
                }
                break;

            case 60:
                {
                    status = "SNAPSYNC_IMPORT_ERROR";
                }
                break;

            case 61:
                {
                    status = "DETACHING_VOLUME";
                }
                break;

            case 70:
                {
                    status = "LOCKING_VOLUME";
                }
                break;

            case 71:
                {
                    status = "UNLOCKING_VOLUME";
                }
                break;

            case 72:
                {
                    status = "VOLUME_PRIVILEGE";
                }
                break;

            case 73:
                {
                    status = "SHRINKING_VOLUME";
                }
                break;

            case 74:
                {
                    status = "CONVERTING_TO_THICK";
                }
                break;

            case 75:
                {
                    status = "CONVERTING_CACHE";
                }
                break;

            case 76:
                {
                    status = "RECOVERING_VAULT_SNAPSHOT";
                }
                break;

            case 77:
                {
                    status = "CLONING_VAULT_SNAPSHOT";
                }
                break;

            case 78:
                {
                    status = "RECOVERING_IMPORT_SNAPSHOT";
                }
                break;

            case 79:
                {
                    status = "CLONING_IMPORT_SNAPSHOT";
                }
                break;

            case 80:
                {
                    status = "SED_POOL_VOL_LOCKED";
                }
                break;

            case 81:
                {
                    status = "POOL_REMOVING_TIER";
                }
                break;

            case 88:
                {
                    status = "SSD_OP_TESTING";
                }
                break;

            case 89:
                {
                    status = "CONNECTING";
                }
                break;

            case 90:
                {
                    status = "DISCONNECTING";
                }
                break;

            case 91:
                {
                    status = "DISCONNECTED";
                }
                break;

            case 92:
                {
                    status = "CLOUD_NOT_AVAILABLE";
                }
                break;

            case 93:
                {
                    status = "CLOUD_TOO_MANY_REQUESTS";
                }
                break;

            case 94:
                {
                    status = "CHANGE_CACHE_SPACE";
                }
                break;

            case 95:
                {
                    status = "UNABLE_TO_CONNECT";
                }
                break;

            case 100:
                {
                    status = "NVR_DOING_BACKUP2USB";
                }
                break;

            case 200:
                {
                    status = "WAIT_FORMAT";
                }
                break;
        }

        return status;
    }

    /**
     * This method will collect available poolId's in QNAP device.
     * 
     * @return {@link String}
     */
    private String getPoolId(){

        // Starts empty and collects poolID text with trailing commas; the result is null rather
        // than empty when nothing was found.
        String poolId = "";

        try{
            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&extra_pool_index=1&sid=" + builder.sessionToken;
            String response = sUtil.sendGET(url, null, builder.timeout, null, true);

            Document doc = sUtil.parseXMLString(response);

            // Every poolID element anywhere in the reply counts: two rows with IDs 0 and 1 build
            // 0,1, before trimming.
            NodeList poolIndex = doc.getElementsByTagName("poolID");

            for (int i = 0; i < poolIndex.getLength(); i++) {

                Node poolIndexNode = poolIndex.item(i);

                poolId = poolId + poolIndexNode.getTextContent() + ",";
            }
        }catch (Exception ex){
            // A failure after some IDs were read still returns the IDs collected so far.
            out.throwing(ex);
        }

        // Drops the trailing comma, so 0,1, becomes 0,1; callers treat null and empty alike and
        // stop.
        return poolId.length() > 0 ? poolId.substring(0, poolId.length() - 1) : null;
    }

    /**
     * This method will get the available StoragePool status.
     * 
     * @return {@link String}
     */
    private String getStoragePoolStatus(String textContent){

        // Only 0, -1, -2 and -3 are mapped; any other text, null included, gives Not Available.
        String status = "Not Available";

        if ("0".equals(textContent)) {

            status = "Ready";
        }
        else if ("-1".equals(textContent)) {

            status = "WARNING";
        }
        else if ("-2".equals(textContent)) {

            status = "NOT_READY";
        }
        else if ("-3".equals(textContent)) {

            status = "ERROR";
        }

        return status;
    }

    /**
     * Public entry for polling: each PolledData name selects one monitor, and results are gathered
     * in poll order. Monitors that share a device reply reuse this instance's cached objects, so a
     * second name served by the same reply adds its data without another request.
     */
    public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd){

        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
        Iterator iter = pd.iterator();
        while(iter.hasNext()){
            try{
                // An element that is not a PolledData, or a monitor that throws, is logged and
                // skipped; the loop continues with the next element.
                PolledData key = (PolledData) iter.next();
                String monitor = key.getName();
                // monitordetails appends to the list itself; names it does not recognise add
                // nothing.
                monitordetails(monitor, storageDataCollectionObject);
            }
            catch (Exception e){
                out.throwing(e);
            }
        }
        return storageDataCollectionObject;
    }

    /**
     * Dispatches one monitor name and appends at most one result; a null name makes the switch
     * throw, which getPerformanceMonitors logs.
     */
    private void monitordetails(String monitor, List<StorageDataCollectionObject> sdcoList){

        switch (monitor) {
            /*Usage and Throughput Monitors*/
            case "RAID_CPUUSAGE":

                // CPU usage is fetched afresh each time this monitor is requested; only a
                // non-null, non-empty result is added.
                StorageDataCollectionObject sdco = getCPUUsage();
                if (sdco != null && !sdco.isDataEmpty()) {
                    sdcoList.add(sdco);
                }
                break;

            case "RAID_MEMORYUSAGE":

                // The memory map is cached after the first successful request, so memory and swap
                // share one reply. getMemoryUsage can return null when its first request gets no
                // reply; containsKey then throws and getPerformanceMonitors logs it.
                Map<String, String> memoryMap = getMemoryUsage();
                if (memoryMap.containsKey("mem_total") && memoryMap.containsKey("mem_used")) {

                    StorageDataCollectionObject memorySdco = new StorageDataCollectionObject(monitor);

                    try {
                        // Values arrive as text such as 2015472 kB; the unit is stripped and the
                        // kilobyte counts go to calculateUtilization as used first, then total.
                        long total = Long.parseLong(memoryMap.get("mem_total").replace("kB", "").trim());
                        long used = Long.parseLong(memoryMap.get("mem_used").replace("kB", "").trim());

                        double util = new PerformanceFormulaHelper().calculateUtilization(used, total);
                        // The single value is keyed by the device display name.
                        memorySdco.addMapToList(builder.moDisplayName, util);

                        sdcoList.add(memorySdco);
                    }
                    catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
                break;

            case "RAID_SWAP_MEMORYUSAGE":

                // Swap reads swap_total and swap_used from the same cached map and is keyed by the
                // display name as well.
                Map<String, String> swapMemoryMap = getMemoryUsage();
                if (swapMemoryMap.containsKey("swap_total") && swapMemoryMap.containsKey("swap_used")) {

                    StorageDataCollectionObject memorySdco = new StorageDataCollectionObject(monitor);

                    try {
                        long total = Long.parseLong(swapMemoryMap.get("swap_total").replace("kB", "").trim());
                        long used = Long.parseLong(swapMemoryMap.get("swap_used").replace("kB", "").trim());

                        double util = new PerformanceFormulaHelper().calculateUtilization(used, total);
                        memorySdco.addMapToList(builder.moDisplayName, util);

                        sdcoList.add(memorySdco);
                    }
                    catch (Exception ex) {
                        out.throwing(ex);
                    }
                }
                break;

            case "Ethernet_RX":

                // RX and TX come from one bandwidth reply; whichever monitor runs first fetches
                // it, and the other reuses the cached pair.
                getBandwithUsage();
                if (ethernetRxSdco != null && !ethernetRxSdco.isDataEmpty()) {
                    sdcoList.add(ethernetRxSdco);
                }
                break;

            case "Ethernet_TX":

                getBandwithUsage();
                if (ethernetTxSdco != null && !ethernetTxSdco.isDataEmpty()) {
                    sdcoList.add(ethernetTxSdco);
                }
                break;

            /*Utilization Monitors*/
            case "Storagepool_Utilization":

                try {

                    // Pool status and utilization share getStoragePoolStats, so the status monitor
                    // run after this one sends no new request while both objects hold data.
                    getStoragePoolStats();
                    if (spUtilizationSdco != null && !spUtilizationSdco.isDataEmpty()) {
                        sdcoList.add(spUtilizationSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            case "Volume_Utilization":

                try {

                    getVolumeStats();
                    if (volumeUtilizationSdco != null && !volumeUtilizationSdco.isDataEmpty()) {
                        sdcoList.add(volumeUtilizationSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            /*Status Monitors*/
            case "Storage_StoragePool_Status":

                try {

                    getStoragePoolStats();
                    if (spStatusSdco != null && !spStatusSdco.isDataEmpty() ){
                        // isNumeric is set false on each status result just before it is added to
                        // the list.
                        spStatusSdco.isNumeric = false;
                        sdcoList.add(spStatusSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            case "Storage_Volume_Status":

                try {

                    getVolumeStats();
                    if (volumeStatusSdco != null && ! volumeStatusSdco.isDataEmpty() ) {
                        volumeStatusSdco.isNumeric = false;
                        sdcoList.add(volumeStatusSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            case "Storage_DISK_Status":

                try {

                    // Disk status, fan status and both temperatures come from one enclosure reply
                    // cached by getEnclosureStats.
                    getEnclosureStats();

                    if (diskStatusSdco != null && !diskStatusSdco.isDataEmpty()) {
                        diskStatusSdco.isNumeric = false;
                        sdcoList.add(diskStatusSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            case "Storage_Fan_Status":

                try {

                    getEnclosureStats();

                    if (fanStatusSdco != null && !fanStatusSdco.isDataEmpty()) {
                        fanStatusSdco.isNumeric = false;
                        sdcoList.add(fanStatusSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            case "Storage_Ethernet_Port_Status":

                try {

                    // Port status is not cached: each request refetches sysinfo and replaces
                    // ethStatusSdco.
                    ethStatusSdco = getEthernetStatusMonitor(monitor);
                    if (ethStatusSdco != null && !ethStatusSdco.isDataEmpty()) {
                        ethStatusSdco.isNumeric = false;
                        sdcoList.add(ethStatusSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            /*Temperature Monitors*/
            case "Storage_System_Temperature":

                try {

                    getEnclosureStats();

                    if (systemTempSdco != null && !systemTempSdco.isDataEmpty()) {
                        sdcoList.add(systemTempSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;

            case "Storage_CPU_Temperature":

                try {

                    getEnclosureStats();

                    if (cpuTempSdco != null && !cpuTempSdco.isDataEmpty()) {
                        sdcoList.add(cpuTempSdco);
                    }
                }
                catch (Exception ex) {

                    out.throwing(ex);
                }
                break;
        }
    }

    /**
     * This method will get the StoragePool Status and Utilization Stats.
     */
    private void getStoragePoolStats(){

        // Skips the request only when both objects exist and hold data; if either is missing or
        // empty, both are rebuilt.
        if (spUtilizationSdco != null && spStatusSdco != null && !spStatusSdco.isDataEmpty() && !spUtilizationSdco.isDataEmpty()) {
            return;
        }

        // Without pool IDs the old objects stay in place and nothing is added.
        String poolId = getPoolId();
        if (poolId == null || poolId.isEmpty()) {

            return;
        }

        try{

            // Replaced before the request, so a failed request leaves empty objects and the next
            // call tries again.
            spStatusSdco = new StorageDataCollectionObject("Storage_StoragePool_Status", false);
            spUtilizationSdco = new StorageDataCollectionObject("Storagepool_Utilization");

            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Pool_Info=1&poolID=" + poolId + "&sid=" + builder.sessionToken;
            String response = sUtil.sendGET(url, null, builder.timeout, null, true);

            // Parse the xml response for storage pool.
            Document doc = sUtil.parseXMLString(response);

            NodeList poolInfoList = doc.getElementsByTagName("Pool_Info");

            for (int i = 0; i < poolInfoList.getLength(); i++) {

                Node poolInfoNode = poolInfoList.item(i);

                NodeList poolRowList = poolInfoNode.getChildNodes();
                
                for (int j = 0; j < poolRowList.getLength(); j++) {

                    Node poolRowNode = poolRowList.item(j);

                    NodeList poolDetailsList = poolRowNode.getChildNodes();

                    String name = null;
                    String status = null;
                    Double utilization = null;

                    // The scan of a row stops as soon as name, utilization and status are all
                    // found, skipping the remaining fields.
                    for (int k = 0; k < poolDetailsList.getLength() && (name == null || utilization == null || status == null); k++) {

                        try{
                            Node poolNode = poolDetailsList.item(k);

                            String nodeName = poolNode.getNodeName();
                            String textContent = poolNode.getTextContent();

                            if (nodeName == null || nodeName.trim().isEmpty()) {
                                continue;
                            }

                            nodeName = nodeName.trim();

                            if (textContent == null || textContent.trim().isEmpty()) {
                                continue;
                            }

                            textContent = textContent.trim();

                            switch (nodeName) {

                                case "poolID":
                                    name = "Pool " + textContent;
                                break;

                                case "pool_used":
                                    textContent = textContent.equals("--") ? "0" : textContent;
                                    // pool_used 99% becomes 99.0: the percent sign is replaced by
                                    // a space and trimmed; -- becomes 0.
                                    utilization = Double.parseDouble(textContent.replace('%', ' ').trim());
                                break;

                                case "pool_status":
                                    status = getStoragePoolStatus(textContent);
                                break;

                                default:
                                break;
                            }
                        }
                        catch (Exception ex){

                            out.throwing(ex);
                        }
                    }

                    // Rows without a poolID are dropped; the name is Pool followed by the ID, for
                    // example Pool 0, the same name modeling gives the pool.
                    if (name == null) {
                        continue;
                    }

                    if (utilization != null) {
                        spUtilizationSdco.addMapToList(name, utilization);
                    }

                    if (status != null) {
                        spStatusSdco.addMapToList(name, status);
                    }
                }
            }
        }catch (Exception ex){

            out.throwing(ex);
        }
    }

    /**
     * This method will get the details about the volumes
     */
    private void getVolumeStats(){

        // Same cache rule as for pools: both volume objects must exist and hold data for the
        // request to be skipped.
        if (volumeStatusSdco != null && volumeUtilizationSdco != null && !volumeStatusSdco.isDataEmpty() && !volumeUtilizationSdco.isDataEmpty()) {
            return;
        }

        try{
            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Volume_Info=1&volumeID=0&sid=" + builder.sessionToken;
            String response = sUtil.sendGET(url, null, builder.timeout, null, true);

            Document doc = sUtil.parseXMLString(response);

            NodeList volumeInfoList = doc.getElementsByTagName("Volume_Info");

            // Created only after the request and parse succeed, so a failure there keeps the
            // previous objects and the next call retries.
            volumeStatusSdco = new StorageDataCollectionObject("Storage_Volume_Status", false);
            volumeUtilizationSdco = new StorageDataCollectionObject("Volume_Utilization");

            for (int i = 0; i < volumeInfoList.getLength(); i++) {

                Node volumeInfoNode = volumeInfoList.item(i);

                NodeList volumeRowList = volumeInfoNode.getChildNodes();

                for (int j = 0; j < volumeRowList.getLength(); j++) {

                    Node volumeRowNode = volumeRowList.item(j);

                    NodeList volumeDetailsList = volumeRowNode.getChildNodes();

                    String name = null;
                    String status = null;
                    Double utilization = null;

                    for (int k = 0; k < volumeDetailsList.getLength() && (name == null || utilization == null || status == null); k++) {

                        try{

                            Node volumeNode = volumeDetailsList.item(k);

                            String nodeName = volumeNode.getNodeName();
                            String textContent = volumeNode.getTextContent();

                            if (nodeName == null || nodeName.trim().isEmpty()) {
                                continue;
                            }

                            nodeName = nodeName.trim();

                            if (textContent == null || textContent.trim().isEmpty()) {
                                continue;
                            }

                            textContent = textContent.trim();

                            switch (nodeName) {

                                case "vol_label":

                                    // Volumes are keyed by vol_label, the same text modeling uses
                                    // as the volume name.
                                    name = textContent;
                                break;

                                case "used_percent":

                                    textContent = textContent.equals("--") ? "0" : textContent;
                                    // used_percent is parsed like pool_used: 45% gives 45.0, and
                                    // -- gives 0.
                                    utilization = Double.parseDouble(textContent.replace('%', ' ').trim());
                                break;

                                case "vol_status":

                                    status = getStatus(Integer.parseInt(textContent));
                                break;
                            }
                        }catch (Exception ex){

                            out.throwing(ex);
                        }
                    }

                    if (name == null) {
                        continue;
                    }

                    if (utilization != null) {
                        volumeUtilizationSdco.addMapToList(name, utilization);
                    }

                    if (status != null) {
                        volumeStatusSdco.addMapToList(name, status);
                    }
                }
            }
        }
        catch (Exception ex){

            out.throwing(ex);
        }
    }

    /**
     * This method will collect the usage of every CPU.
     */
    private StorageDataCollectionObject getCPUUsage(){

        try{

            // The sysmonitor request is sent on every call; unlike most other monitors nothing
            // here is cached.
            String url = builder.url + "/cgi-bin/management/manaRequest.cgi?subfunc=sysmonitor&sys_cpu_use=1&count=92392&sid=" + builder.sessionToken;
            String cpuResponse = sUtil.sendGET(url, null, builder.timeout, null, true);

            // A null reply returns null, which monitordetails treats as no data.
            if (cpuResponse == null) {
                return null;
            }

            StorageDataCollectionObject sdco = new StorageDataCollectionObject("RAID_CPUUSAGE");
            Document cpuDoc = sUtil.parseXMLString(cpuResponse);
            Element rootElement = cpuDoc.getDocumentElement();

            // Every "iterm" element holds the cpuId and usage of one CPU.
            NodeList itermList = rootElement.getElementsByTagName("iterm");
            for (int i = 0; i < itermList.getLength(); i++) {

                Node itermNode = itermList.item(i);
                if (itermNode.hasChildNodes()) {

                    NodeList childNodeList = itermNode.getChildNodes();
                    String cpuId = "";
                    String usage = "";
                    for (int j = 0; j < childNodeList.getLength(); j++) {

                        Node childNode = childNodeList.item(j);
                        if ("cpuId".equals(childNode.getNodeName())) {
                            // cpuId 0 gives the key CPU 0; the usage text is stored as sent,
                            // without conversion.
                            cpuId = "CPU " + childNode.getTextContent();
                        }
                        else if ("usage".equals(childNode.getNodeName())) {
                            usage = childNode.getTextContent();
                        }
                    }

                    // An iterm element missing either its ID or its usage is skipped.
                    if (cpuId.isEmpty() || usage.isEmpty()) {
                        continue;
                    }

                    sdco.addMapToList(cpuId, usage);
                }
            }

            return sdco;
        }catch (Exception ex){

            out.throwing(ex);
        }

        // Reached only after an exception; the caller sees null and adds nothing.
        return null;
    }

    /**
     * This method will collect the total,used,free Memory.
     */
    private Map<String, String> getMemoryUsage(){

        /*
            Sample Memory Utilization response : 
            <memoryInfo>
                <sys_memory_info>
                <mem_total>2015472 kB</mem_total>
                <mem_used>328796 kB</mem_used>
                <mem_free>1686676 kB</mem_free>
                <mem_available>1789780 kB</mem_available>
                <swap_total>0 kB</swap_total>
                <swap_used>0 kB</swap_used>
                <timestamp>2018-10-2 2:6:6</timestamp>
                </sys_memory_info>
            </memoryInfo>
         */

        if (memoryStatsMap != null && !memoryStatsMap.isEmpty()) {

            // A non-empty cached map is returned without a request, so memory figures stay as
            // first read for the life of this instance.
            return memoryStatsMap;
        }

        try{

            String url = builder.url + "/cgi-bin/management/manaRequest.cgi?subfunc=sysmonitor&sys_memory_use=1&count=37307&sid=" + builder.sessionToken;
            String memResponse = sUtil.sendGET(url, null, builder.timeout, null, true);

            if (memResponse == null) {
                // With no reply and no earlier map this returns null.
                return memoryStatsMap;
            }

            // The map is created before parsing, so a parse failure leaves it empty and the next
            // call retries the request.
            memoryStatsMap = new HashMap<>();

            Document doc = sUtil.parseXMLString(memResponse);
            Element rootElement = doc.getDocumentElement();

            NodeList memList = rootElement.getElementsByTagName("sys_memory_info");
            for (int i = 0; i < memList.getLength(); i++) {
                Node memNode = memList.item(i);
                if (memNode.hasChildNodes()) {

                    NodeList memoryList = memNode.getChildNodes();

                    for (int j = 0; j < memoryList.getLength(); j++) {

                        Node memoryNode = memoryList.item(j);
                        // Every child of sys_memory_info is stored by element name with its raw
                        // text, for example mem_total mapped to 2015472 kB; monitordetails strips
                        // the unit later.
                        memoryStatsMap.put(memoryNode.getNodeName(), memoryNode.getTextContent());
                    }
                }
            }
        }catch (Exception ex){

            out.throwing(ex);
        }

        return memoryStatsMap;
    }

    /**
     * This method will collect the TX and RX rates for all the ethernets
     */
    private void getBandwithUsage(){

        /*
            Sample BandWidth response : 
            <root_bandwidth_xml_traffic_format>
                <lan_num>2</lan_num>
                <bandwidth_info>
                <lan_traffic0>
                <dname>eth0(IP: IP-1)</dname>
                <tx>148 Kbps</tx>
                <rx>46 Kbps</rx>
                </lan_traffic0>
                <lan_traffic1>
                <dname>eth1(IP: IP-2)</dname>
                <tx>0 Kbps</tx>
                <rx>0 Kbps</rx>
                </lan_traffic1>
                <baseTimeUnix>1538448220</baseTimeUnix>
                <refresh>330</refresh>
                <timestamp>2018-10-2 2:6:50</timestamp>
                </bandwidth_info>
            </root_bandwidth_xml_traffic_format>
         */

        if (ethernetRxSdco != null && ethernetTxSdco != null && !ethernetRxSdco.isDataEmpty() && !ethernetTxSdco.isDataEmpty()) {

            // Both objects must exist and hold data to skip the request; otherwise both are
            // rebuilt from one reply.
            return;
        }

        try{

            String url = builder.url + "/cgi-bin/management/chartReq.cgi?chart_func=bandwidth&count=47241&sid=" + builder.sessionToken;

            String bandwidthResponse = sUtil.sendGET(url, null, builder.timeout, null, true);

            if (bandwidthResponse == null) {

                return;
            }

            // Both objects are replaced together once a reply arrives; a null reply keeps the old
            // pair.
            ethernetRxSdco = new StorageDataCollectionObject("Ethernet_RX");
            ethernetTxSdco = new StorageDataCollectionObject("Ethernet_TX");

            Document doc = sUtil.parseXMLString(bandwidthResponse);
            Element rootElement = doc.getDocumentElement();

            NodeList bandwidthListIterator = rootElement.getElementsByTagName("bandwidth_info");

            for (int i = 0; i < bandwidthListIterator.getLength(); i++) {

                Node bandIterNode = bandwidthListIterator.item(i);
                if (bandIterNode.hasChildNodes()) {
                    NodeList bandwidthList = bandIterNode.getChildNodes();

                    for (int j = 0; j < bandwidthList.getLength(); j++) {

                        Node bandwidthEthNode = bandwidthList.item(j);
                        // Only children that have child nodes are read; a leaf such as
                        // baseTimeUnix still has a text child, so it passes this check but yields
                        // no tx or rx and adds nothing.
                        if (bandwidthEthNode.hasChildNodes()) {
                            NodeList ethnodeList = bandwidthEthNode.getChildNodes();

                            // The element name, such as lan_traffic0, is the key when no dname
                            // child is present.
                            String name = bandwidthEthNode.getNodeName();
                            String tx = null;
                            String rx = null;

                            for (int k = 0; k < ethnodeList.getLength(); k++) {

                                Node ethNode = ethnodeList.item(k);
                                if (ethNode != null) {
                                    if (ethNode.getNodeName().equals("dname")) {
                                        // dname, tx and rx are read through getCDATAFromNode, and
                                        // the rate strings are stored as returned, not converted
                                        // to numbers.
                                        name = sUtil.getCDATAFromNode(ethNode);
                                    }

                                    if (ethNode.getNodeName().equals("rx")) {
                                        rx = sUtil.getCDATAFromNode(ethNode);
                                    }

                                    if (ethNode.getNodeName().equals("tx")) {
                                        tx = sUtil.getCDATAFromNode(ethNode);
                                    }
                                }
                            }

                            if (name == null) {
                                continue;
                            }

                            if (tx != null) {
                                ethernetTxSdco.addMapToList(name, tx);
                            }

                            if (rx != null) {
                                ethernetRxSdco.addMapToList(name, rx);
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){

            out.throwing(ex);
        }
    }

    /**
     * this function will collect the stats from Enclosure Details which include : System Temperature,CPU Temperature,Fan Status and Disk Status.
     */
    public void getEnclosureStats(){

        /*
            <Enclosure_Index>
              <row>
                <enclosureID>1</enclosureID>
              </row>
            </Enclosure_Index>
            <Enclosure_Info>
              <enclosureID>1</enclosureID>
              <enclName>Head Unit</enclName>
              <BusType>PCIe Gen3 x8</BusType>
              <Disk_Info>
                <row index="0">
                  <hd_no>1</hd_no>
                  <hd_locate>1</hd_locate>
                  <hd_global_spare>0</hd_global_spare>
                  <hd_type>SSD</hd_type>
                  <hd_revision>G201</hd_revision>
                  <hd_size>3900000000000</hd_size>
                  <capacity_bytes>3840603992064</capacity_bytes>
                  <free_size>0</free_size>
                  <disk_path>/dev/sda</disk_path>
                  <hd_status>-9</hd_status>
                  <hd_speed>NVMe 1.2 (PCIe 3.0 x4)</hd_speed>
                  <hdd_type>SSD</hdd_type>
                  <hd_temp>38</hd_temp>
                  <hd_advanced_smart>1</hd_advanced_smart>
                </row>
              </Disk_Info>
              <CPUTemp>43 &deg;C/109 &deg;F</CPUTemp>
              <SystemTemp>36 &deg;C/ 96 &deg;F</SystemTemp>
              <CPUStatus>2</CPUStatus>
              <SystemStatus>2</SystemStatus>
              <EnclTemp>35 &deg;C/95 &deg;F</EnclTemp>
              <FanStatus1>0</FanStatus1>
              <FanStatus2>0</FanStatus2>
              <FanStatus3>0</FanStatus3>
              <FanStatus4>0</FanStatus4>
              <FanStatus5>0</FanStatus5>
              <dimm_status>0</dimm_status>
              <bios_status>1</bios_status>
              <bios_version>
                <![CDATA[V1.10]]>
              </bios_version>
              <canSupportBIOSUpd>1</canSupportBIOSUpd>
              <PCIeFanStatus1>4</PCIeFanStatus1>
              <PCIeFanRPM1>2</PCIeFanRPM1>
              <Disk_Info>
                <row index="0">
                  <hd_no>1</hd_no>
                  <hd_temp>38</hd_temp>
                  <hd_status>-9</hd_status>
                </row>
              </Disk_Info>
            </Enclosure_Info>
         */

        if (cpuTempSdco != null && systemTempSdco != null && diskStatusSdco != null && fanStatusSdco != null
                && !cpuTempSdco.isDataEmpty() && !systemTempSdco.isDataEmpty() && !diskStatusSdco.isDataEmpty() && !fanStatusSdco.isDataEmpty()) {

            // All four objects must exist and hold data to skip the request; otherwise all four
            // are rebuilt from one reply.
            return;
        }

        try{

            /*
             * First collect the Enclosure details.
             */
            String url = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&extra_enc_index=1&sid=" + builder.sessionToken;

            String enclosureIdResponse = sUtil.sendGET(url, null, builder.timeout, null, true);

            // Repeats the two-step enclosure fetch used by modeling: IDs first, then one detail
            // request for the joined list, such as 1,2.
            String commaSeperatedEnclosureId = "";

            if (enclosureIdResponse != null) {

                Document enclosureIdDoc = sUtil.parseXMLString(enclosureIdResponse);
                if (enclosureIdDoc != null) {

                    NodeList enclosureIndexList;
                    enclosureIndexList = enclosureIdDoc.getElementsByTagName("Enclosure_Index"); // Getting the node with tag name for Enclosure_index

                    for (int j = 0; j < enclosureIndexList.getLength(); j++) {

                        Node enclosureIndexNode = enclosureIndexList.item(j);

                        NodeList enclosureChildNodeList = enclosureIndexNode.getChildNodes();
                        for (int i = 0; i < enclosureChildNodeList.getLength(); i++) {

                            Node enclosureChildNode = enclosureChildNodeList.item(i);

                            if (enclosureChildNode.getNodeName().equalsIgnoreCase("row")) {

                                NodeList rowNodeList = enclosureChildNode.getChildNodes();
                                for (int k = 0; k < rowNodeList.getLength(); k++) {

                                    Node rowNode = rowNodeList.item(k);
                                    switch (rowNode.getNodeName()) {

                                        case "enclosureID":

                                            commaSeperatedEnclosureId = commaSeperatedEnclosureId + rowNode.getTextContent().trim() + ",";
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                if (commaSeperatedEnclosureId.length() > 0) {

                    commaSeperatedEnclosureId = commaSeperatedEnclosureId.substring(0, commaSeperatedEnclosureId.length() - 1);

                    /* 
                     * Now collect the detailed information for every enclosure.
                     */
                    String enclosureInfoURL = builder.url + "/cgi-bin/disk/disk_manage.cgi?func=extra_get&Enclosure_Info=1&enclosureID=" + commaSeperatedEnclosureId + "&sid=" + builder.sessionToken;
                    String enclosureResponse = sUtil.sendGET(enclosureInfoURL, null, builder.timeout, null, true);

                    // An empty detail reply returns before the objects are replaced, so earlier
                    // results remain.
                    if (enclosureResponse == null || enclosureResponse.isEmpty()) {

                        return;
                    }

                    Document doc = sUtil.parseXMLString(enclosureResponse);
                    Element root = doc.getDocumentElement();
                    NodeList enclosureInfoNodeList = root.getElementsByTagName("Enclosure_Info");

                    // Created fresh per fetch; getDiskStatusMonitor writes into diskStatusSdco, so
                    // it may only run after this point.
                    cpuTempSdco = new StorageDataCollectionObject("Storage_CPU_Temperature");
                    systemTempSdco = new StorageDataCollectionObject("Storage_System_Temperature");
                    diskStatusSdco = new StorageDataCollectionObject("Storage_DISK_Status", false);
                    fanStatusSdco = new StorageDataCollectionObject("Storage_Fan_Status", false);

                    for(int i = 0 ; i < enclosureInfoNodeList.getLength() ; i++){

                        Node rootNode = enclosureInfoNodeList.item(i);

                        NodeList enclosureNodeList = rootNode.getChildNodes();

                        // Per-enclosure state: the ID binds the enclosure, the name defaults to
                        // the ID until enclName is read, and the temperatures are added after the
                        // scan.
                        String enclosureID = null;
                        String enclosureName = null;
                        String systemTemp = null;
                        String cpuTemp = null;

                        for (int j = 0; j < enclosureNodeList.getLength(); j++) {

                            try{

                                Node enclosureNode = enclosureNodeList.item(j);

                                String nodeName = enclosureNode.getNodeName();
                                String textContent = enclosureNode.getTextContent();

                                if (textContent == null || textContent.isEmpty()) {
                                    continue;
                                }

                                if (nodeName.equals("enclosureID") && enclosureID == null) {

                                    enclosureID = textContent;
                                    enclosureName = textContent;

                                    // Same rewind as in modeling, so enclName and temperatures
                                    // that precede the ID are read on the next pass.
                                    j = 0;
                                }
                                else if (enclosureID == null) {
                                    continue;
                                }
                                else {

                                    if (nodeName.equals("enclName") && !textContent.isEmpty()) {
                                        enclosureName = textContent;
                                    }
                                    else if (nodeName.equals("CPUTemp")) {
                                        cpuTemp = textContent;
                                    }
                                    else if (nodeName.equals("SystemTemp")) {
                                        systemTemp = textContent;
                                    }
                                    else if (nodeName.startsWith("FanStatus")) {

                                        try{

                                            String fanId = nodeName.replace("FanStatus", "");
                                            // Keys name both the enclosure and the fan, for
                                            // example Enclosure 1 : Fan 2, so fans of different
                                            // enclosures stay apart.
                                            String fanKey = "Enclosure " + enclosureID + " : Fan " + fanId;

                                            String status = getStatus(Integer.parseInt(textContent));

                                            fanStatusSdco.addMapToList(fanKey, status);
                                        }catch (Exception ex){

                                            out.throwing(ex);
                                        }
                                    }
                                    else if (nodeName.startsWith("PCIe")) {

                                        try{

                                            String fanID = nodeName.replace("PCIe", "");
                                            // Only PCIe fan status is monitored here; PCIeFanRPM
                                            // entries are ignored. PCIeFanStatus1 in enclosure 1
                                            // gives the key Enclosure 1 : PCIe Fan 1.
                                            if (nodeName.endsWith("FanStatus")) {

                                                fanID = fanID.replace("FanStatus", "");
                                                String fanKey = "Enclosure " + enclosureID + " : PCIe Fan " + fanID;

                                                String status = getStatus(Integer.parseInt(textContent));
                                                fanStatusSdco.addMapToList(fanKey, status);
                                            }
                                        }catch (Exception ex){

                                            out.throwing(ex);
                                        }
                                    }
                                    else if (nodeName.startsWith("Disk_Info")) {

                                        NodeList diskNodeList = enclosureNode.getChildNodes();
                                        if (diskNodeList == null) {
                                            continue;
                                        }

                                        for (int k = 0; k < diskNodeList.getLength(); k++) {

                                            Node diskrowNode = diskNodeList.item(k);
                                            // Each disk row is handed over separately; the disk's
                                            // key is its hd_no alone.
                                            getDiskStatusMonitor(diskrowNode.getChildNodes());
                                        }
                                    }
                                }
                            }catch (Exception ex){

                                out.throwing(ex);
                            }
                        }

                        if (cpuTemp != null) {
                            // Temperatures are keyed by the enclosure name, or by its ID when no
                            // enclName was given, and stored as the device text with units.
                            cpuTempSdco.addMapToList(enclosureName, cpuTemp);
                        }

                        if (systemTemp != null) {
                            systemTempSdco.addMapToList(enclosureName, systemTemp);
                        }
                    }
                }
            }
        }
        catch (Exception ex){
            out.throwing(ex);
        }
    }

    /**
     * Adds the status of one disk row to the disk status monitor.
     * 
     * <row index="0">
                  <hd_no>1</hd_no>
                  <hd_temp>38</hd_temp>
                  <hd_status>-9</hd_status>
                </row>
                
     * @param diskNodeList
     */
    private void getDiskStatusMonitor(NodeList diskNodeList){

        // Reads only hd_no and hd_status from one row; a row missing either adds nothing.
        String name = null;
        String status = null;

        for (int i = 0; i < diskNodeList.getLength(); i++) {

            try{

                Node diskNode = diskNodeList.item(i);

                String textContent = diskNode.getTextContent();

                if ((textContent == null || textContent.isEmpty()) && !diskNode.getNodeName().equals("disk_path")) {
                    continue;
                }

                textContent = textContent.trim();

                switch (diskNode.getNodeName()) {

                    case "hd_no":

                        name = textContent;
                    break;

                    case "hd_status":

                        // hd_status -9 gives RW_ERROR; a non-numeric status is logged and leaves
                        // the row without status, so it is dropped.
                        status = getStatus(Integer.parseInt(textContent));
                    break;

                    default:
                    break;
                }
            }catch(Exception ex){
                out.throwing(ex);
            }
        }

        if (name == null || status == null) {
            return;
        }

        // diskStatusSdco has to exist already; getEnclosureStats creates it before calling this
        // method.
        diskStatusSdco.addMapToList(name, status);
    }

    /**
     * Refetches sysinfo on each call and builds a fresh status object from the eth_status
     * elements; on an empty reply or no document it returns the previous ethStatusSdco, which may
     * be null.
     */
    private StorageDataCollectionObject getEthernetStatusMonitor(String monitor){

        try{

            /*
                Sample Response : 
                <server_lan_1_ip><![CDATA[IP-1]]></server_lan_1_ip>
                <eth_ip1>IP-2</eth_ip1>
                <eth_ip2>none</eth_ip2>
                <eth_ip3>none</eth_ip3>
                <eth_ip4>none</eth_ip4>
                <eth_ip5>none</eth_ip5>
                <eth_status0>1</eth_status0>
                <eth_status1>0</eth_status1>
                <eth_status2>0</eth_status2>
                <eth_status3>0</eth_status3>
                <eth_status4>0</eth_status4>
                <eth_max_speed0>1000</eth_max_speed0>
                <eth_max_speed1>0</eth_max_speed1>
                <eth_max_speed2>0</eth_max_speed2>
                <eth_max_speed3>0</eth_max_speed3>
                <ifname0>Adapter 1</ifname0>
                <ifname1>Adapter 2</ifname1>
                <ifname2></ifname2>
                <ifname3></ifname3>
                <ifname4></ifname4>
                <eth_status0_0><![CDATA[Connect]]></eth_status0_0>
                <eth_status1_0><![CDATA[Disconnect]]></eth_status1_0>
                <eth_status2_0><![CDATA[]]></eth_status2_0>
                <eth_status3_0><![CDATA[]]></eth_status3_0>
                <eth_status4_0><![CDATA[]]></eth_status4_0>
             */

            String url = builder.url + "/cgi-bin/management/manaRequest.cgi?subfunc=sysinfo&count=1&sid=" + builder.sessionToken;

            String systemInfoResponse = sUtil.sendGET(url, null, builder.timeout, null, true);

            if (systemInfoResponse == null || systemInfoResponse.isEmpty()) {

                return ethStatusSdco;
            }

            Document systemInfoDoc = sUtil.parseXMLString(systemInfoResponse);
            if (systemInfoDoc == null) {

                return ethStatusSdco;
            }

            Element rootElement = systemInfoDoc.getDocumentElement();
            NodeList rootList = rootElement.getElementsByTagName("root");

            // The field is replaced before the elements are read, so a failure partway through
            // keeps only the ports read up to that point.
            ethStatusSdco = new StorageDataCollectionObject(monitor, false);

            for (int k = 0; k < rootList.getLength(); k++) {

                Node rootListNode = rootList.item(k);

                if (rootListNode.hasChildNodes()) {

                    NodeList rootChildList = rootListNode.getChildNodes();

                    for (int j = 0; j < rootChildList.getLength(); j++) {

                        Node rootNode = rootChildList.item(j);

                        // Only eth_ elements are read; ifname and the other fields are ignored, so
                        // ports are labeled by index rather than by adapter name.
                        if (!rootNode.getNodeName().startsWith("eth_")) {
                            continue;
                        }

                        String key = rootNode.getNodeName().replace("eth_", "");
                        String textContent = rootNode.getTextContent();

                        if (key.startsWith("status")) {

                            // Only 1 reads Connect; 0 and any other text read Disconnect.
                            // eth_status0 with 1 is stored under eth 0 as Connect, and
                            // eth_status0_0 produces its own key eth 0_0.
                            String status = "0".equals(textContent) ? "Disconnect" : "1".equals(textContent) ? "Connect" : "Disconnect";
                            String portId = key.replace("status", "");

                            ethStatusSdco.addMapToList("eth " + portId, status);
                        }
                    }
                }
            }
        }catch (Exception ex){

            out.throwing(ex);
        }

        return ethStatusSdco;
    }
}
