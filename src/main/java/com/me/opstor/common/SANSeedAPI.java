/*
 * Holds seed configuration for storage devices in two layers. A lazily created singleton has its
 * parser read the seed file and fill per-instance tables (model info, template discovery
 * properties, deprecated templates, discovery and status-poll entries), which the instance methods
 * query. A separate set of static tables, holding vendors and properties per device category, is
 * filled only through the package-private setters and read by the static getters, which clone a
 * table before each lookup. The static parsed flag is likewise set from within the package.
 */
package com.me.opstor.common;

import com.adventnet.me.opmanager.server.util.OIDDataUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class SANSeedAPI {

    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    static SANSeedAPI api = null;

    SANSeedParser parser = null;

    Hashtable modelInfo = new Hashtable();

    Hashtable discProp = new Hashtable();

    Hashtable templateDiscProps = new Hashtable();

    Hashtable statusPollProp = new Hashtable();

    ArrayList deprecatedTemplates = new ArrayList();

    /**
     * Static, so the flag is shared process-wide and is independent of whether the singleton has
     * been built.
     */
    private static boolean parsed = false;

    /**
     * The constructor parses at once, so a failure to read or populate the seed data propagates
     * out of getInstance and leaves api null, letting a later call try again.
     */
    private SANSeedAPI() throws Exception {
        parser = new SANSeedParser();
        init();
    }

    /**
     * Synchronized so that concurrent first callers share one instance and the seed file is read
     * only once.
     */
    public static synchronized SANSeedAPI getInstance() throws Exception {
        if (api == null) {
            api = new SANSeedAPI();
        }
        return api;
    }

    /**
     * readFile runs first, ahead of the populate calls that fill the instance tables.
     */
    private void init() throws Exception {
        parser.readFile();
        parser.populateModelInfo(modelInfo);
        parser.populateTemplateConfigurationProps(templateDiscProps, deprecatedTemplates);
        parser.populateDiscoveryInfo(discProp);
        parser.populateStatusPollInfo(statusPollProp);
    }    

    /**
     * A null name yields false rather than reaching containsKey, which throws on a null key in a
     * Hashtable.
     */
    public boolean isStorageTemplate(String templateName) {
        boolean toRet = false;
        if (templateName != null) {
            toRet = templateDiscProps.containsKey(templateName);
        }
        return toRet;
    }

    /**
     * Returns null when the model id has no entry.
     */
    public Properties getModelInfoEntry(String modelId) {
        return (Properties) modelInfo.get(modelId);
    }

    public Properties getStatusPollPropEntry(String modelId) {
        return (Properties) statusPollProp.get(modelId);
    }
    
    public static boolean isParsed() throws Exception {
        return parsed;
    }
    
    static void setIsParsed(boolean status) throws Exception {
        parsed = status;
    }
    private static ArrayList deviceTypeList = new ArrayList();
    private static Hashtable raidVendors = null;
    private static Hashtable raidProps = null;
    private static Hashtable fcSwitchVendors = null;
    private static Hashtable fcSwitchProps = null;
    private static Hashtable tapeLibraryVendors = null;
    private static Hashtable tapeLibraryProps = null;
    private static Hashtable hostVendors = null;
    private static Hashtable hostProps = null;
    private static Hashtable modelInfoProps = null;
    private static Hashtable discoveryProps = null;
    private static Hashtable statuspollProps = null;
    private static Hashtable volumeControllerVendors = null;
    private static Hashtable volumeControllerProps = null;
    private static Hashtable backupServerVendors = null;
    private static Hashtable backupServerProps = null;
    
    /**
     * These setters replace each static table by reference without copying it, so later changes
     * the caller makes to the passed table are visible to every getter.
     */
    static void setDeviceTypes(ArrayList devicetypeList) throws Exception{
        deviceTypeList= devicetypeList;
    }
    
    static void setRAIDProps(Hashtable props)throws Exception {
        raidProps = props;
    }
    
    static void setRAIDVendors(Hashtable vendors)throws Exception {
        raidVendors = vendors;
    }
    
    static void setBackupServerVendors(Hashtable vendors){
        backupServerVendors=vendors;
    }
    
    static void setBackupServerProps(Hashtable props)throws Exception{
        backupServerProps = props;
    }
    
    static void setVolumeControllerProps(Hashtable props)throws Exception {
        volumeControllerProps = props;
    }
    
    static void setVolumeControllerVendors(Hashtable vendors)throws Exception {
        volumeControllerVendors = vendors;
    }
    
    static void setFCSwitchProps(Hashtable props)throws Exception {
        fcSwitchProps = props;
    }
    
    static void setFCSwitchVendors(Hashtable vendors)throws Exception {
        fcSwitchVendors = vendors;
    }
    
    static void setTLProps(Hashtable props)throws Exception {
        tapeLibraryProps = props;
    }
    
    static void setTLVendors(Hashtable vendors)throws Exception {
        tapeLibraryVendors = vendors;
    }
    
    static void setHostProps(Hashtable props)throws Exception {
        hostProps = props;
    }
    
    static void setHostVendors(Hashtable vendors)throws Exception {
        hostVendors = vendors;
    }
    
    static void setModelInfo(Hashtable props)throws Exception {
        modelInfoProps = props;
    }
    
    static void setDiscoveryProps(Hashtable props)throws Exception {
        discoveryProps = props;
    }
    
    static void setStatusPollProps(Hashtable props) throws Exception {
        statuspollProps = props;
    }
    
    /**
     * Both getters return shallow clones, so callers can add or remove entries without altering
     * the singleton's collections, although the elements themselves are shared.
     */
    public ArrayList getDeprecatedTemplates() {
        return (ArrayList) deprecatedTemplates.clone();
    }   
    
    public Hashtable getTemplateConfigurationProps() {
        return (Hashtable) templateDiscProps.clone();
    }
    
    /**
     * The first three branches compare the category name looked up for deviceType, while Host and
     * VolumeController are matched against deviceType itself; any other type yields an empty
     * table. The matching static vendor table must already be set, because it is cloned directly.
     */
    public static Hashtable getVendors(String deviceType) throws Exception{
        Hashtable vendorList = new Hashtable();
        if(OIDDataUtil.getInstance().getCategoryName(deviceType).equalsIgnoreCase("RAID")) {
            vendorList=(Hashtable) raidVendors.clone();
        }
        else if(OIDDataUtil.getInstance().getCategoryName(deviceType).equalsIgnoreCase("FCSwitch")){
            vendorList=(Hashtable)fcSwitchVendors.clone();
        }
        else if(OIDDataUtil.getInstance().getCategoryName(deviceType).equalsIgnoreCase("TapeLibrary")){
            vendorList=(Hashtable) tapeLibraryVendors.clone();
        }
        else if(deviceType.equalsIgnoreCase("Host")){
            vendorList=(Hashtable) hostVendors.clone();
        }
        else if(deviceType.equalsIgnoreCase("VolumeController")){
            vendorList=(Hashtable) volumeControllerVendors.clone();
        }
        return vendorList;
    }
    
    /**
     * Each property getter returns an empty Properties when its table was never set, but returns
     * null when the table exists and has no entry for modelId, so callers must handle both cases.
     */
    public static Properties getBackupServerProperty(String modelId) throws Exception {
        Properties p = new Properties();
        if(backupServerProps!=null){
            p = (Properties) ((Hashtable) backupServerProps.clone()).get(modelId);            
        }
        return p;
    }
    
    public static Properties getRAIDProperty(String modelId) throws Exception {
        Properties p = new Properties();
        if(raidProps != null){
        	p = (Properties) ((Hashtable) raidProps.clone()).get(modelId);
        }
        return p;
    }
    
    public static Properties getFCSwitchProperty(String modelId) throws Exception {
        Properties p = new Properties();
        if(fcSwitchProps!=null){
            p = (Properties) ((Hashtable) fcSwitchProps.clone()).get(modelId);
        }       
        return p;
    }
    
    public static Properties getTapeLibraryProperty(String modelId) throws Exception {
        Properties p = new Properties();
        if(tapeLibraryProps!=null){
            p = (Properties) ((Hashtable) tapeLibraryProps.clone()).get(modelId);
        } 
        return p;
    }
    
    public static Properties getHostProperty(String modelId) throws Exception {
        Properties p = new Properties();
        if(hostProps!=null){
            p = (Properties) ((Hashtable) hostProps.clone()).get(modelId);
        } 
        return p;
    }
    
    public static Properties getDiscoveryProperty(String modelId) throws Exception {
        Properties p = new Properties();
        if(discoveryProps!=null){
            p = (Properties) ((Hashtable) discoveryProps.clone()).get(modelId);
        }        
        return p;
    }
    
    /**
     * The model info table maps an id to a modeller name; the result wraps that name under the
     * modelId and dataModeller keys, or is empty when the id is unknown.
     */
    public static Properties getModelInfo(String modelId) throws Exception {
        Properties props = new Properties();
        Hashtable ht = (Hashtable) modelInfoProps.clone();
        if (ht.containsKey(modelId)) {
            props.put("modelId", modelId);
            props.put("dataModeller", (String) ht.get(modelId));
        }    	
        return props;
    }

    /**
     * Returns null for an unknown id; the status poll table must have been set before this is
     * called.
     */
    public static Properties getStatusPollInfo(String modelId) throws Exception {
        Hashtable ht = (Hashtable) statuspollProps.clone();
        return (Properties) ht.get(modelId);
    }
    
    /**
     * Tables are searched in a fixed order (RAID, FC switch, tape library, volume controller,
     * backup server), so an id present in several tables resolves to the first match, and an id
     * found in none gives an empty string. Host vendors are not consulted here.
     */
    public static String getVendor(String modelId) throws Exception{
        String vendor ="";
        if(raidVendors.containsKey(modelId)) {
            vendor=(String) ((Hashtable) raidVendors.clone()).get(modelId);
        }
        else if(fcSwitchVendors.containsKey(modelId)){
            vendor=(String) ((Hashtable) fcSwitchVendors.clone()).get(modelId);
        }
        else if(tapeLibraryVendors.containsKey(modelId)){
            vendor=(String) ((Hashtable) tapeLibraryVendors.clone()).get(modelId);
        }
        else if(volumeControllerVendors.containsKey(modelId)){
            vendor=(String) ((Hashtable) volumeControllerVendors.clone()).get(modelId);
        }
        else if(backupServerVendors.containsKey(modelId)){
            vendor=(String) ((Hashtable) backupServerVendors.clone()).get(modelId);
        }
        return vendor;
    }
    
    /**
     * Splits on commas with StringTokenizer, which drops empty tokens: "a,,b" gives {"a","b"} and
     * "" gives an empty array, while spaces around items are kept.
     */
    public static String[] getAsArray(String arg){
        StringTokenizer stok = new StringTokenizer(arg,",");
        ArrayList list = new ArrayList();
        while(stok.hasMoreElements()){
            list.add(stok.nextElement());
        }
        return (String[]) list.toArray(new String[0]);
    }


}
