/*
 * Reads a storage array's inventory and performance data over its JSON REST API and turns it into
 * StorageObject and StorageDataCollectionObject results. getConnection logs in by posting
 * credentials. It keeps the returned session key in the request headers and the cookie context
 * held on the builder, and every later GET and the final DELETE in closeConnection reuse that
 * builder state. getStorageObject reads the system record first, then volumes, pools, virtual
 * LUNs, hosts, ports and drives; each step converts MiB figures to bytes and maps raw codes
 * through constants tables. getPerformanceMonitors maps each polled monitor name either to a port,
 * disk or LUN statistics feed cached on the instance, or to a fresh status read.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.me.opstor.common.SANLogger;
import com.me.opstor.constants.StorageInstanceBuilder;
import com.me.opstor.status.StorageComponentStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONObject;

public class HPEPRIMERAUtil {

	private APIUtil apiUtil = APIUtil.getInstance();

	/**
	 * Set by getArrayDetails. Its id is the key every later detail method uses to find the raid
	 * entry and record a component count there, so getArrayDetails has to run before any of them.
	 */
	private StorageObject.RaidInfoObject raidinfoobj;

	private StorageAPIUtil storageApiUtil = StorageAPIUtil.getInstance();
	/**
	 * Statistics rows cached on the instance. Each getXStatDetails method fills its list once from
	 * a non-empty members array, and nothing in this class clears the lists, so repeated monitor
	 * reads reuse the first successful fetch.
	 */
	private List lunStat = new ArrayList();
	private List portStat = new ArrayList();
	private List diskStat = new ArrayList();

	private StorageInstanceBuilder builder;

	private final SANLogger out = new SANLogger(HPEPRIMERAUtil.class.getName());

	/**
	 * Tallies each component under its reported state in a status summary; it is built from the
	 * builder's model id.
	 */
	private StorageComponentStatus scs;

	/**
	 * Blocks construction without a builder, so the public constructor is the only way to get an
	 * instance.
	 */
	private HPEPRIMERAUtil() {
	}

	public HPEPRIMERAUtil(StorageInstanceBuilder instbuilder) {
		// A null builder leaves both builder and scs null. A modelId that isn't an integer logs
		// the exception and leaves scs null, so later setComponentStatus calls fail inside their
		// own catch blocks.
		try {
			if (instbuilder != null) {
				this.builder = instbuilder;
				this.scs = new StorageComponentStatus(Integer.parseInt(this.builder.modelId));
			}
		} catch (Exception e) {
			out.throwing(e);
		}
	}

	/**
	 * Logs in and returns the session key, or null if the request or parsing fails. It must run
	 * before any other request, because it sets the URL prefix, the JSON headers, the
	 * cookie-holding context and the session key that all later calls read from the builder.
	 */
	public String getConnection() {
		try {

			// The response-print toggle is flipped before the credential POST and flipped back
			// either after it or in the catch. Each path therefore flips it exactly twice and
			// leaves it as it was.
			storageApiUtil.toggleResponsePrint();
			String username = builder.deviceProps.getProperty("username");
			String password = builder.deviceProps.getProperty("password");

			Properties requestHeader = new Properties();
			requestHeader.setProperty("Content-Type", "application/json");
			requestHeader.setProperty("accept", "application/json");

			// The same Properties instance is shared with the builder, so the session key added
			// later in getWASPToken lands in the headers that every later request sends.
			builder.requestHeader = requestHeader;

			HashMap<Object, Object> credentialMap = new HashMap<>();
			credentialMap.put("user", username);
			credentialMap.put("password", password);
			// apiUtil.mapToJSON turns these three entries into the JSON login body, with
			// sessionType as the number 1.
			credentialMap.put("sessionType", 1);
			// The prefix has to be set before the credentials URL below is built from it.
			setUrlPrefix();
			StringEntity entity = new StringEntity(apiUtil.mapToJSON(credentialMap));

			// Each login gets a fresh context and cookie store. The store is registered under the
			// standard HttpClient cookie-store attribute, so cookies set by the login response
			// travel with every later request that passes builder.localContext.
			builder.localContext = new BasicHttpContext();
			builder.cookieStore = new BasicCookieStore();
			builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
			String response = storageApiUtil.sendPOST(builder.url + builder.urlPrefix + "credentials", requestHeader,
					builder.timeout, entity, builder.localContext, true);
			storageApiUtil.toggleResponsePrint();

			return getWASPToken(response);
		} catch (Exception e) {
			out.throwing(e);
			storageApiUtil.toggleResponsePrint();
			return null;
		}

	}

	/**
	 * Pulls the "key" field from the login response. A null response, an empty map or a parse
	 * error all give null, and the builder is only changed when a key is found.
	 */
	private String getWASPToken(String response) {
		String token = null;
		try {
			if (response == null) {
				return token;
			}
			JSONObject jsonObject = new JSONObject(response);
			Map dataMap = apiUtil.JSONObjectToMap(jsonObject);
			if (dataMap == null || dataMap.isEmpty()) {
				return token;
			}
			token = storageApiUtil.getStringFromMap(dataMap, "key");

			if (token != null) {
				// The key goes out as a header on all later calls and is kept in sessionToken for
				// the DELETE in closeConnection.
				builder.requestHeader.setProperty("X-HP3PAR-WSAPI-SessionKey", token);
				builder.sessionToken = token;
			}
		} catch (Exception e) {
			out.throwing(e);
		}
		return token;

	}

	/**
	 * The returned object can hold partial data: if the system read fails, none of the components
	 * are read.
	 */
	public StorageObject getStorageObject() {

		StorageObject obj = new StorageObject();

		// getArrayDetails returns null on failure, and on success it registers the raid entry that
		// the later methods look up by raidinfoobj.id, so it has to come first.
		if (getArrayDetails(obj) != null) {
			this.getVolumeDetails(obj);
			this.getStoragePoolDetails(obj);
			this.getVirtualLunDetails(obj);
			this.getHostDetails(obj);
			this.getPortDetails(obj);
			this.getHostDetails(obj);
			this.getDriveDetails(obj);
		}

		return obj;
	}

	 /**
	  * Reads the system record, fills the raid info object and registers it under its id. The raw
	  * JSON is returned only as a success flag.
	  */
	 private String getArrayDetails(StorageObject obj) {
		 try {			 			 
			 
			String arrayDetails = storageApiUtil.sendGET(builder.url+builder.urlPrefix+"system",builder.requestHeader,builder.timeout, builder.localContext,true);	
			out.fine(arrayDetails);
			raidinfoobj = obj.getRaidInfoObject();
			if(arrayDetails != null)
			{
				 Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(arrayDetails));
				 raidinfoobj.id = storageApiUtil.getStringFromMap(dataContainerMap,"id");
				 raidinfoobj.model = storageApiUtil.getStringFromMap(dataContainerMap,"model");
				 raidinfoobj.serialNumber =storageApiUtil.getStringFromMap(dataContainerMap,"serialNumber");
				 raidinfoobj.manufacturer = "HPE";
				 raidinfoobj.vendor = "HPE";
				 raidinfoobj.version = storageApiUtil.getStringFromMap(dataContainerMap,"systemVersion");
				 raidinfoobj.name = storageApiUtil.getStringFromMap(dataContainerMap,"name");
				 
				 // Bytes per MiB, 1024 * 1024.
				 double mp = 1048576.0;
				 // A missing or non-numeric capacity throws here, and the outer catch then returns
				 // null without registering the raid entry. Worked case: a freeCapacityMiB of 1024
				 // gives 1073741824.0, which Double's string form writes as 1.073741824E9.
				 double freecapacity = Double.parseDouble(storageApiUtil.getStringFromMap(dataContainerMap,"freeCapacityMiB"))*mp;
				 double rawCapacity = Double.parseDouble(storageApiUtil.getStringFromMap(dataContainerMap,"totalCapacityMiB"))*mp;
				 double allocated = Double.parseDouble(storageApiUtil.getStringFromMap(dataContainerMap,"allocatedCapacityMiB"))*mp;
				 raidinfoobj.freeCapacity = freecapacity+"";
				 raidinfoobj.rawCapacity = rawCapacity+"";
				 // Used capacity is raw minus free, not the allocated figure; the allocated value
				 // is kept separately in additionalData below.
				 raidinfoobj.usedCapacity =(rawCapacity - freecapacity)+"";
				 raidinfoobj.configuredCapacity = raidinfoobj.rawCapacity;
				 raidinfoobj.additionalData = new HashMap();
				 raidinfoobj.additionalData.put("totalNodes",storageApiUtil.getStringFromMap(dataContainerMap,"totalNodes"));
				 raidinfoobj.additionalData.put("masterNode",storageApiUtil.getStringFromMap(dataContainerMap,"masterNode"));
				 raidinfoobj.additionalData.put("allocatedCapacity",allocated+"");
				// The node lists are counted in their own try blocks, so a missing list drops only
				// that one entry and the array record still succeeds.
				try {
					 raidinfoobj.additionalData.put("OnlineNode",storageApiUtil.getListFromMap(dataContainerMap,"onlineNodes").size());
				} catch (Exception e) {
					out.throwing(e);
				}
				 try {
					 raidinfoobj.additionalData.put("clusterNodes",storageApiUtil.getListFromMap(dataContainerMap,"clusterNodes").size());
				} catch (Exception e) {
					out.throwing(e);
				}
			}
			// This also runs when the response was null, registering an entry whose fields were
			// not filled from the array.
			obj.addRaidInfoObject(raidinfoobj.id,raidinfoobj);
                      return arrayDetails;
		 }catch(Exception e) {
			 out.throwing(e);
		 }
		return null;
	}
	 
	/**
	 * Lists hosts and stores each one's id, name, descriptor fields and comma-joined path names.
	 * It returns how many were added and also writes that count to the raid entry as NOofHosts.
	 */
	private int getHostDetails(StorageObject obj) {
		int toreturn = 0;
		 try {								
			String hostDetails = storageApiUtil.sendGET(builder.url+builder.urlPrefix+"hosts",builder.requestHeader,builder.timeout, builder.localContext,true);	
			out.fine(hostDetails);
			if(hostDetails != null)
			{
				 Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(hostDetails));
				 List members = storageApiUtil.getListFromMap(dataContainerMap,"members");
				 if (members != null) 
				 {

                    for (int i = 0; i < members.size(); i++) 
					{
						Map map = storageApiUtil.getMapFromList(members, i);		
						StorageObject.HostObject host = obj.getHostDetailsobj();

						host.id = storageApiUtil.getStringFromMap(map,"id");
						host.name = storageApiUtil.getStringFromMap(map,"name");
						host.additionalData = new HashMap<String, Object>();
						
						// The descriptor block and the two path blocks each have their own try, so
						// a bad section drops only its own fields and the host is still added.
						Map descriptors = storageApiUtil.getMapFromMap(map,"descriptors");
						try {
							if(descriptors != null)
							{
								 host.additionalData.put("location",storageApiUtil.getStringFromMap(descriptors,"location"));
								 host.additionalData.put("IPAddr",storageApiUtil.getStringFromMap(descriptors,"IPAddr"));
								 host.additionalData.put("os",storageApiUtil.getStringFromMap(descriptors,"os"));
								
							}
						} catch (Exception e) 
						{
							out.throwing(e);
						}

						List path = storageApiUtil.getListFromMap(map,"FCPaths");
						try {
							if(path != null)
							{
								// The prefix is empty for the first item and a comma after that,
								// so wwns A and B join as A,B with no leading or trailing comma.
								String prefix = "";
								StringBuilder sb = new StringBuilder();
								 for (int x = 0; x < path.size(); x++) 
								 {
									Map pathmap = storageApiUtil.getMapFromList(path, x);
									sb.append(prefix);
									sb.append(storageApiUtil.getStringFromMap(pathmap,"wwn"));
									prefix = ",";
									
								 }
								// An empty path list leaves the key out rather than storing an
								// empty string.
								if(!sb.toString().equals(""))
								{
									host.additionalData.put("FCPaths",sb.toString());
								}
							}
						} catch (Exception e) 
						{
							out.throwing(e);
						}
						
						// iSCSI paths are joined the same way, using each entry's name instead of
						// a wwn.
						List iscipath = storageApiUtil.getListFromMap(map,"iSCSIPaths");
						try {
							if(iscipath != null)
							{
								String prefix = "";
								StringBuilder sb = new StringBuilder();
								 for (int y = 0; y < iscipath.size(); y++) 
								 {
									Map pathmap = storageApiUtil.getMapFromList(iscipath, y);
									sb.append(prefix);
									sb.append(storageApiUtil.getStringFromMap(pathmap,"name"));
									prefix = ",";
									
								 }
								if(!sb.toString().equals(""))
								{
									host.additionalData.put("ISCSIPaths",sb.toString());
								}
							}
						} catch (Exception e) 
						{
							out.throwing(e);
						}	
							
					obj.addHostDetails(host.id, host);
					// Counted even when a descriptor or path block failed, since those failures
					// are caught above.
					toreturn +=1;
					 }
				 }
			}
		 }catch(Exception e) {
			 out.throwing(e);
		 }
		 // This runs after the catch, so a failure partway through the list still records the
		 // hosts counted so far. It relies on getArrayDetails having registered raidinfoobj.id.
		 obj.raidInfoObject.get(raidinfoobj.id).additionalData.put("NOofHosts",toreturn);
		return toreturn ;
	}
	 
	 /**
	  * Lists volumes into the object keyed by name and tallies each state in status summary 9. The
	  * count is returned and also recorded on the raid entry as NOofvolumes.
	  */
	 private int getVolumeDetails(StorageObject obj) {
		 int toreturn = 0;
		 try {
			 String volumeDetails = storageApiUtil.sendGET(builder.url+builder.urlPrefix+"volumes",builder.requestHeader,builder.timeout, builder.localContext,true);	
			 out.fine(volumeDetails);
				if(volumeDetails != null)
				 {
					 Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(volumeDetails));
					 List members = storageApiUtil.getListFromMap(dataContainerMap,"members");
					if (members != null) {
                        // The summary is fetched once before the loop, so every volume's state
                        // adds to the same tally.
                        StorageObject.StorageStatusSummary volumeSummary = obj.getStorageStatusSummaryObject(9);
						for(int i=0; i<members.size();i++)
						{
							Map map = storageApiUtil.getMapFromList(members, i);		
							StorageObject.VolumeObject volumeobj = obj.getVolumeObject();

							volumeobj.id = storageApiUtil.getStringFromMap(map,"id");
							volumeobj.name = storageApiUtil.getStringFromMap(map,"name");
							
							try 
							{
								 // sizeMiB times 1048576 in long arithmetic; for example 2048 MiB
								 // gives 2147483648 bytes. A missing or bad value only leaves
								 // totalCapacity unset.
								 volumeobj.totalCapacity = ""+(Long.parseLong(storageApiUtil.getStringFromMap(map,"sizeMiB"))*1048576);
							} catch (Exception e) 
							{
								out.throwing(e);
							}
							
							try 
							{
								 volumeobj.usedCapacity =(""+(Long.parseLong(storageApiUtil.getStringFromMap(map,"totalUsedMiB"))*1048576));	
							} catch (Exception e) 
							{
								out.throwing(e);
							}
							
							String creationTime = storageApiUtil.getStringFromMap(map,"creationTimeSec");
							try 
							{
								  if(creationTime !=null)
								  {
								      // creationTimeSec is in seconds and is scaled to
								      // milliseconds, so 1000 becomes 1000000.
								      volumeobj.creationTime =""+(Long.parseLong(creationTime)*1000);
								  }
								  
								  // The raw state code is tallied first, then translated through
								  // CPG_STATE, the same table the pool code uses.
								  scs.setComponentStatus(volumeSummary,storageApiUtil.getStringFromMap(map,"state")); // setting volume count per status
								  volumeobj.status = HPEPrimeraConstants.CPG_STATE.get(storageApiUtil.getStringFromMap(map,"state"));
							}catch (Exception e) 
							{
								out.throwing(e);
							} 
							
							volumeobj.additionalData = new HashMap();
							volumeobj.additionalData.put("wwn",storageApiUtil.getStringFromMap(map,"wwn"));
							volumeobj.additionalData.put("CPG",storageApiUtil.getStringFromMap(map,"userCPG"));
							volumeobj.additionalData.put("CopyCPG",storageApiUtil.getStringFromMap(map,"snapCPG"));
							volumeobj.additionalData.put("uuid",storageApiUtil.getStringFromMap(map,"uuid"));
							
							// Compaction is read only when the capacityEfficiency block is
							// present.
							Map capacityEfficeiny = storageApiUtil.getMapFromMap(map,"capacityEfficiency");
							try 
							{
							   if(capacityEfficeiny !=null)
							   {
								   volumeobj.additionalData.put("compaction",storageApiUtil.getStringFromMap(capacityEfficeiny,"compaction"));
							   }
							}catch (Exception e) 
							{
								out.throwing(e);
							} 
							
							try 
							{
								String hostwrite = storageApiUtil.getStringFromMap(map,"hostWriteMiB");
								String totalReservedMiB = storageApiUtil.getStringFromMap(map,"totalReservedMiB");
								// Reserved and host-write sizes are stored in bytes, and only when
								// the source field exists.
								if(totalReservedMiB != null)
								{
									volumeobj.additionalData.put("ReservedCapacity",""+(Long.parseLong(storageApiUtil.getStringFromMap(map,"totalReservedMiB"))*1048576) );
								}
								if(hostwrite != null)
								{
								  volumeobj.additionalData.put("Hostwrite",""+(Long.parseLong(storageApiUtil.getStringFromMap(map,"hostWriteMiB"))*1048576));
								}
								// The copy, compression, deduplication and provisioning codes are
								// translated through their own constants tables inside one try, so
								// a failure drops the remaining translations for this volume.
								volumeobj.additionalData.put("Type",HPEPrimeraConstants.VOLUME_TYPE.get(storageApiUtil.getStringFromMap(map,"copyType")));
								volumeobj.additionalData.put("compressionState",HPEPrimeraConstants.VOLUME_COMPRESSION_STATE.get(storageApiUtil.getStringFromMap(map,"compressionState")));
								volumeobj.additionalData.put("deduplicationState",HPEPrimeraConstants.VOLUME_DEDUPLICATION_STATE.get(storageApiUtil.getStringFromMap(map,"deduplicationState")));
								volumeobj.additionalData.put("provisioningType",HPEPrimeraConstants.VOLUME_PROVISIONING_TYPE.get(storageApiUtil.getStringFromMap(map,"provisioningType")));								
								
							}catch (Exception e) 
							{ 
								out.throwing(e);
							} 
	
							obj.addVolumeObject(volumeobj.name, volumeobj);

						// Counted even when inner parses failed, since those failures are caught
						// above.
						toreturn +=1;

						}
					 
					}		
				 }
			 }catch(Exception e) {
				 out.throwing(e);
			 }
		 	// Recorded after the catch, so a failure stops the count at the volumes reached so
		 	// far.
		 	obj.raidInfoObject.get(raidinfoobj.id).additionalData.put("NOofvolumes",toreturn);
		    return toreturn;
	}

	 /**
	  * Lists virtual LUN exports, one object per member, and records the count on the raid entry
	  * as NOofLuns.
	  */
	 private int getVirtualLunDetails(StorageObject obj){
		int toreturn = 0;
		try {
			String lunDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "vluns", builder.requestHeader,
					builder.timeout, builder.localContext, true);
			out.fine(lunDetails);
			if (lunDetails != null) {
				Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(lunDetails));
				List members = storageApiUtil.getListFromMap(dataContainerMap, "members");
				if (members != null) {
                    for (int i = 0; i < members.size(); i++) 
					{
						Map map = storageApiUtil.getMapFromList(members, i);		
						StorageObject.LunObject lunobj = obj.getLunObject();

						// The LUN number serves as both id and name, and the name is the key used
						// when adding the object.
						lunobj.id = storageApiUtil.getStringFromMap(map,"lun");
						lunobj.name = storageApiUtil.getStringFromMap(map,"lun");
						lunobj.serialNumber = storageApiUtil.getStringFromMap(map,"serial");
						lunobj.additionalData = new HashMap();
						lunobj.additionalData.put("volumeName",storageApiUtil.getStringFromMap(map,"volumeName"));
						lunobj.additionalData.put("hostname",storageApiUtil.getStringFromMap(map,"hostname"));
						lunobj.additionalData.put("remoteName",storageApiUtil.getStringFromMap(map,"remoteName"));
						lunobj.additionalData.put("volumeWWN",storageApiUtil.getStringFromMap(map,"volumeWWN"));
						lunobj.additionalData.put("hostDeviceName",storageApiUtil.getStringFromMap(map,"hostDeviceName"));

						try 
						{
							// The type code is translated through VLUN_TYPE inside its own try, so
							// a failure only leaves VLUNTYPE unset.
							lunobj.additionalData.put("VLUNTYPE",HPEPrimeraConstants.VLUN_TYPE.get(storageApiUtil.getStringFromMap(map,"type")));
							
						} catch (Exception e) 
						{
							out.throwing(e);
						}
								obj.addLunObject(lunobj.name, lunobj);
								toreturn +=1;
							 }				 
					}		
				}
				 }catch(Exception e) {
					 out.throwing(e);
				 }
				obj.raidInfoObject.get(raidinfoobj.id).additionalData.put("NOofLuns",toreturn);
				return toreturn;
	 }
	 	                   
	/**
	 * Reads the cpgs list with Gson rather than the org.json path used elsewhere. Each field is
	 * checked with has(), so absent fields become null or zero instead of failing. It returns the
	 * number of pools now held in the object.
	 */
	private int getStoragePoolDetails(StorageObject obj) {

		try {
			String cgpsDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "cpgs", builder.requestHeader,
					builder.timeout, builder.localContext, true);
			out.fine(cgpsDetails);
			if (cgpsDetails != null) {

                // Status summary 8 is fetched once, and every pool's state is tallied into it.
                StorageObject.StorageStatusSummary poolStatus = obj.getStorageStatusSummaryObject(8);
                JsonParser parser = new JsonParser();
                JsonElement tree = parser.parse(cgpsDetails);
                JsonObject root = tree.getAsJsonObject(); // converting JsonElement to JsonObject
                // getAsJsonArray returns null when members is absent; the forEach below then
                // throws and the outer catch ends the read.
                JsonArray member = root.getAsJsonArray("members"); // getting member as array
                member.forEach(data -> {
                    // Entries that are not JSON objects, such as nulls or strings, are ignored.
                    if (data.isJsonObject()) { // skip members that are not JSON objects
                        JsonObject memberObj = data.getAsJsonObject();
                        StorageObject.StoragePool poolobj = obj.getStoragePoolobj();
                        poolobj.id = memberObj.has("id") ? memberObj.get("id").getAsString() : null;
                        poolobj.name = memberObj.has("name") ? memberObj.get("name").getAsString() : null;
                        poolobj.additionalData = new HashMap<String, Object>();

                        try
                        {
                            // Absent sizes count as 0. For example, a total of 100 MiB and free of
                            // 40 MiB give 104857600 and 41943040 bytes, and used becomes 62914560.
                            long total = (memberObj.has("totalSpaceMiB")
                                    ? Long.parseLong(memberObj.get("totalSpaceMiB").getAsString())
                                    : 0) * 1048576L;
                            long free = (memberObj.has("freeSpaceMiB")
                                    ? Long.parseLong(memberObj.get("freeSpaceMiB").getAsString())
                                    : 0) * 1048576L;
                            long shared = (memberObj.has("sharedSpaceMiB")
                                    ? Long.parseLong(memberObj.get("sharedSpaceMiB").getAsString())
                                    : 0) * 1048576L;
                            poolobj.totalCapacity = total + ""; // MiB values stored as bytes
                            poolobj.freeCapacity = free + "";
                            poolobj.usedCapacity = (total - free) + ""; // used capacity derived as total minus free
                            poolobj.additionalData.put("SharedSpace",shared+"");
                        } catch (Exception e) {
                            out.throwing(e);
                        }
                        try {
                            scs.setComponentStatus(poolStatus,memberObj.has("state") ? memberObj.get("state").getAsString() : null); // counting the pool under its status in the summary
                              poolobj.additionalData.put("State",HPEPrimeraConstants.CPG_STATE.get(memberObj.has("state") ? memberObj.get("state").getAsString() : null));
                        } catch (Exception e) {
                            out.throwing(e);
                        }

                        // privateSpaceMiB is a nested object whose base and snapshot figures are
                        // stored as returned, without converting to bytes.
                        JsonObject privatecap = memberObj.has("privateSpaceMiB")
                                ? memberObj.get("privateSpaceMiB").getAsJsonObject()
                                : null;
                        if (privatecap != null) {
                            try {
                                poolobj.additionalData.put("PrivateBase",privatecap.has("base") ? privatecap.get("base").getAsString() : null);
                                poolobj.additionalData.put("Privatesnapshot",privatecap.has("snapshot") ? privatecap.get("snapshot").getAsString() : null);
                            } catch (Exception e) {
                                out.throwing(e);
                            }
                        }
                        poolobj.additionalData.put("uuid",memberObj.has("uuid") ? memberObj.get("uuid").getAsString() : null);
                        poolobj.additionalData.put("FPVVs",memberObj.has("numFPVVs") ? memberObj.get("numFPVVs").getAsString() : null);
                        poolobj.additionalData.put("TPVVs",memberObj.has("numTPVVs") ? memberObj.get("numTPVVs").getAsString() : null);
                        poolobj.additionalData.put("TDVVs",memberObj.has("numTDVVs") ? memberObj.get("numTDVVs").getAsString() : null);
                        // Pools without a name are skipped, so the returned count can be lower
                        // than the number of members.
                        if (poolobj.name != null) {
                            obj.addStoragePool(poolobj.name, poolobj);
                        }
                    }

			});
		}
		} catch (Exception e) {
			out.throwing(e);
		}

		// The count is taken from the object's pool collection rather than a loop counter, so it
		// reflects what was actually added.
		obj.raidInfoObject.get(raidinfoobj.id).additionalData.put("NOofPools",obj.storagePoolObject.size());
		return obj.storagePoolObject.size();
	}

	 /**
	  * Lists ports whose protocol code appears in PORT_PROTOCOL and builds a node:slot:cardPort id
	  * for each. It tallies link states in status summary 2 and adds each port keyed by id plus
	  * type.
	  */
	 private void getPortDetails(StorageObject obj) {

		try {			
			String portdetails = storageApiUtil.sendGET(builder.url+builder.urlPrefix+"ports",builder.requestHeader,builder.timeout, builder.localContext,true);	
			out.fine(portdetails);
		if(portdetails != null)
		{				  
			Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portdetails));
			List members = storageApiUtil.getListFromMap(dataContainerMap,"members");

			if (members != null) {
                StorageObject.StorageStatusSummary portStatus = obj.getStorageStatusSummaryObject(2);
		       for(int i=0; i<members.size();i++)
		       {
					Map map = storageApiUtil.getMapFromList(members, i);		
					StorageObject.PortObject portobj = obj.getPortObject();
					// Ports whose protocol has no entry in the table are left out entirely.
					Long type = HPEPrimeraConstants.PORT_PROTOCOL.get(storageApiUtil.getStringFromMap(map,"protocol"));
					if(type !=null)
					{
						portobj.name = storageApiUtil.getStringFromMap(map,"name");
						try
						{
							portobj.speed = storageApiUtil.getStringFromMap(map,"maxRate");
						} catch (Exception e) 
						{
							out.throwing(e);
						}
						Map portposition = storageApiUtil.getMapFromMap(map,"portPos");
						try
						{
							if(portposition != null)
							{
								// For node 0, slot 2 and cardPort 1, the id and name both become
								// 0:2:1, replacing the name read above. getInstanceName builds the
								// same form for port statistics and status rows.
								String node =storageApiUtil.getStringFromMap(portposition,"node");
								String slot = storageApiUtil.getStringFromMap(portposition,"slot");
								String cardPort = storageApiUtil.getStringFromMap(portposition,"cardPort");
                                portobj.id = node + ":" + slot + ":" + cardPort;
								portobj.name = portobj.id;
							}
						} catch (Exception e) 
						{
							out.throwing(e);
						}
						portobj.type = type;
						// When both fields are present, the HWAddr value replaces portWWN because
						// it is assigned second.
						String wwn = storageApiUtil.getStringFromMap(map,"portWWN");
						if(wwn != null)
						{
							portobj.wwn = wwn;								
						}
						String mac = storageApiUtil.getStringFromMap(map,"HWAddr");
						if(mac != null)
						{
							portobj.wwn = mac;								
						}
						portobj.additionalData = new HashMap<String, Object>();
                        // Starts empty, so if the try below fails before label is read, moName
                        // still takes the underscored form.
                        String label = "";
				try
				{
					String mode = storageApiUtil.getStringFromMap(map,"mode");
					String linkState = storageApiUtil.getStringFromMap(map,"linkState");
					
						if(mode != null)
						{
							portobj.additionalData.put("mode",HPEPrimeraConstants.PORT_MODE.get(storageApiUtil.getStringFromMap(map,"mode")));
						}
						if(linkState != null)
						{
                            // Link state is tallied and mapped only when it is present.
                            scs.setComponentStatus(portStatus, storageApiUtil.getStringFromMap(map, "linkState"));
							portobj.status = HPEPrimeraConstants.PORT_LINKSTATE
									.get(storageApiUtil.getStringFromMap(map, "linkState"));

						}
						portobj.additionalData.put("nodeWWN",storageApiUtil.getStringFromMap(map,"nodeWWN"));
						label = storageApiUtil.getStringFromMap(map,"label");
						portobj.additionalData.put("type",HPEPrimeraConstants.PORT_CONNECTIONTYPE.get(storageApiUtil.getStringFromMap(map,"type")));
						portobj.additionalData.put("configurableRate",storageApiUtil.getStringFromMap(map,"configurableRate"));
				} catch (Exception e) 
				{
					out.throwing(e);
				}		
				try
				{
					List device = storageApiUtil.getListFromMap(map,"device");
					if(device != null)
					{
						 // String.join needs the list elements to be strings; anything else throws
						 // and is caught, leaving device unset.
						 portobj.additionalData.put("device",String.join(",",device));								
					}
				} catch (Exception e) 
				{
					out.throwing(e);
				}	
				
				if(label !=null)
				{
					// With name 0:2:1, label L and type 3 this gives 0:2:1_L_3. A null label gives
					// 0:2:13, with no separators.
					portobj.moName = portobj.name + "_"+label +"_"+ portobj.type;
				}else
				{
					portobj.moName = portobj.name + portobj.type;
				}							
				// The key concatenates id and type, so 0:2:1 and 3 give 0:2:13.
				obj.addPortObject(portobj.id + portobj.type, portobj);
				}				
		}
		}
		}
	 }catch(Exception e) 
	 {
		 out.throwing(e);
	 }
	}
 
	/**
	 * Lists physical disks into the object keyed by id and stores how many were added as the raid
	 * entry's noOfDrives.
	 */
	private void getDriveDetails(StorageObject obj) {
		int toreturn = 0;
	try{
		String driveDetails = storageApiUtil.sendGET(builder.url+builder.urlPrefix+"disks",builder.requestHeader,builder.timeout, builder.localContext,true);	
		out.fine(driveDetails);
		if(driveDetails != null) 
		{ 
			Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
			List members = storageApiUtil.getListFromMap(dataContainerMap,"members");
			if (members != null)
			{
                StorageObject.StorageStatusSummary diskStatus = obj.getStorageStatusSummaryObject(7);
				for(int i=0; i<members.size();i++)
		       	{
					Map map = storageApiUtil.getMapFromList(members, i);		
					StorageObject.DiskObject disk = obj.getDiskObject();
					disk.id = storageApiUtil.getStringFromMap(map,"id");
					disk.name = disk.id;
					// These size parses are outside any inner try. A missing or bad value on one
					// disk ends the method in the outer catch, which skips the remaining disks and
					// the noOfDrives update.
					long total = Long.parseLong(storageApiUtil.getStringFromMap(map,"totalSizeMiB"))*1048576;					
					long free = Long.parseLong(storageApiUtil.getStringFromMap(map,"freeSizeMiB"))*1048576;					
					disk.rawCapacity = total+"";
					disk.freeCapacity =  free+"";
					// Used is total minus free; for example, 1000 MiB total and 200 MiB free give
					// 838860800 bytes used.
					disk.usedCapacity = (total-free)+"";
					disk.manufacturer = storageApiUtil.getStringFromMap(map,"manufacturer");
					 disk.model = storageApiUtil.getStringFromMap(map,"model");
					 disk.serialNumber=storageApiUtil.getStringFromMap(map,"serialNumber");		
					 disk.wwn = storageApiUtil.getStringFromMap(map,"WWN");
					 disk.speed = storageApiUtil.getStringFromMap(map,"RPM");
					
					disk.additionalData = new HashMap<String, Object>();
					try
					{
						String location = storageApiUtil.getStringFromMap(map,"position");
						if(location != null)
						{
							 disk.additionalData.put("location",location); 
							 disk.location = location; 
						}
					} catch (Exception e) 
					{
						out.throwing(e);
					}	
					
					try
					{
						disk.healthStatus=HPEPrimeraConstants.DISK_STATE.get(storageApiUtil.getStringFromMap(map,"state"));
						
						// setComponentStatus both tallies the state and returns an int that
						// indexes diskOnlineStatus. An index outside the array throws and is
						// caught, leaving onlineStatus unset.
						disk.onlineStatus =disk.diskOnlineStatus[scs.setComponentStatus(diskStatus, storageApiUtil
										.getStringFromMap(map, "state"))]; //setting disk online status Object
                        
					}catch(Exception e) 
					{
						out.throwing(e);
					}
					 
                    try {
                        String mediaType = storageApiUtil.getStringFromMap(map, "mediaType");
						disk.additionalData.put("mediaType",HPEPrimeraConstants.DISK_MEDIATYPE.get(mediaType));
                    } catch (Exception e) {
                        out.throwing(e);
                    }

					try
					{
                        String type = storageApiUtil.getStringFromMap(map, "type");
                        disk.diskType = HPEPrimeraConstants.DISK_TYPE.get(type);
					}catch(Exception e) 
					{
						out.throwing(e);
					}
                    try {
                        disk.additionalData.put("protocol",
                                HPEPrimeraConstants.DISK_CONNECTIONTYPE.get(
                                        storageApiUtil.getStringFromMap(map, "protocol")));
                    } catch (Exception e) {
                        out.throwing(e);
                    }
					obj.addDiskObject(disk.id, disk);
					toreturn +=1;
					}
				}
		}
			
		// Reached only when the whole list parsed; the count is stored as a string.
		obj.raidInfoObject.get(raidinfoobj.id).noOfDrives = ""+toreturn;
	 }
	catch(Exception e)
	 {
		 out.throwing(e);
	 }
	}

	/**
	 * Fetches high-resolution VLUN statistics once. An empty or failed response leaves lunStat
	 * empty, so the next LUN monitor retries the request.
	 */
	private void getLunStatDetails() {
		try {
			if (lunStat.isEmpty()) {
				String volStat = storageApiUtil.sendGET(builder.url + builder.urlPrefix
						+ "systemreporter/attime/vlunstatistics/hires", builder.requestHeader, builder.timeout, builder.localContext, true);
				out.fine(volStat);
				if (volStat != null) {
					Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(volStat));
					List members = storageApiUtil.getListFromMap(dataContainerMap, "members");

					if (members != null && members.size() > 0) {
						lunStat = members;
					}
				}
			}
		} catch (Exception e) {
			out.throwing(e);
		}

	}
	
	/**
	 * Same caching rule for port statistics: fetched only while portStat is empty, and replaced
	 * only by a non-empty members list.
	 */
	private void getPortStatDetails() {
		try {
			if (portStat.isEmpty()) {
				String portsStat = storageApiUtil.sendGET(builder.url + builder.urlPrefix
						+ "systemreporter/attime/portstatistics/hires", builder.requestHeader, builder.timeout, builder.localContext, true);
				out.fine(portsStat);
				if (portsStat != null) {
					Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portsStat));
					List members = storageApiUtil.getListFromMap(dataContainerMap, "members");

					if (members != null && members.size() > 0) {
						portStat = members;
					}
				}
			}
		} catch (Exception e) {
			out.throwing(e);
		}

	}
	
	/**
	 * Same caching rule for physical disk statistics, kept in diskStat.
	 */
	private void getDiskStatDetails() {
		try {
			if (diskStat.isEmpty()) {
				String disksStat = storageApiUtil.sendGET(builder.url + builder.urlPrefix
						+ "systemreporter/attime/physicaldiskstatistics/hires", builder.requestHeader, builder.timeout, builder.localContext, true);
				out.fine(disksStat);
				if (disksStat != null) {
					Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(disksStat));
					List members = storageApiUtil.getListFromMap(dataContainerMap, "members");

					if (members != null && members.size() > 0) {
						diskStat = members;
					}
				}
			}
		} catch (Exception e) {
			out.throwing(e);
		}

	}
	
	/**
	 * Builds one result per polled monitor, chosen by its name. Port, disk and LUN figures come
	 * from the cached statistics lists, so several monitors of one family share a single request.
	 * Status monitors request fresh data each time and are added only when they hold data.
	 * Unrecognised names are ignored, and each item has its own try so one failure does not stop
	 * the others.
	 */
	public List<StorageDataCollectionObject> getPerformanceMonitors(Vector pd) {
        Iterator iter = pd.iterator();
        List<StorageDataCollectionObject> storageDataCollectionObject = new ArrayList<>();
		while (iter.hasNext()) {
			try {
				PolledData key = (PolledData) iter.next();
				String monitor = key.getName();
				switch (monitor) {
					case "READ_PORT_IO":
					case "WRITE_PORT_IO":
					case "TOTAL_PORT_IO":
					case "READ_PORT_KBYTES":
					case "WRITE_PORT_KBYTES":
					case "TOTAL_PORT_KBYTES":
					case "TOTAL_PORT_SERVICETIME":
					case "TOTAL_PORT_IOSIZE":
					case "PORT_queueLength":
						getPortStatDetails();
						// getMonitorDetails adds a result even when the statistics list is empty.
						getMonitorDetails(portStat, storageDataCollectionObject,monitor, "port");
						break;
					case "StorageAPI_Disk Reads/sec":
					case "StorageAPI_Disk Writes/sec":
					case "TOTAL_DISK_IO":
					case "READ_DISK_Kbytes":
					case "WRITE_DISK_Kbytes":
					case "TOTAL_DISK_Kbytes":
					case "TOTAL_DISK_ResponseTime":
					case "TOTAL_DISK_IOSIZE":
					case "Disk_QUEUELENGTH":
						getDiskStatDetails();
						getMonitorDetails(diskStat, storageDataCollectionObject,monitor, "disk");
						break;
					case "Lun_IOResponseTime":
					case "Lun_QUEUELENGTH":
					case "Lun_ReadIO":
					case "Lun_WriteIO":
					case "Lun_Reads":
					case "Lun_Writes":
					case "TOTAL_LUN_IOSIZE":
					case "TOTAL_LUN_Kbytes":
					case "TOTAL_LUN_IO":
						getLunStatDetails();
						getMonitorDetails(lunStat, storageDataCollectionObject,monitor, "lun");
						break;
					case "Storage_DISK_Status":
						StorageDataCollectionObject sdco = getDiskStatus();
						if(!sdco.isDataEmpty()) {
							storageDataCollectionObject.add(sdco);
						}
						break;
					case "Storage_Volume_Status":
						sdco = getVolumeStatus();
						if(!sdco.isDataEmpty()) {
							storageDataCollectionObject.add(sdco);
						}
						break;
					case "Storage_Port_Status":
					    sdco = getPortStatus();
					    if(!sdco.isDataEmpty()) {
					        storageDataCollectionObject.add(sdco);
                        }
						break;
					case "Storage_StoragePool_Status":
						sdco = getStoragePoolStatus();
						if(!sdco.isDataEmpty()) {
							storageDataCollectionObject.add(sdco);
						}
						break;
				}
			} catch (Exception e) {
				out.throwing(e);
			}
		}
		return storageDataCollectionObject;
	}

	/**
	 * Maps each pool name to its translated state for the pool status monitor, skipping members
	 * that are not objects; each member has its own try.
	 */
	private StorageDataCollectionObject getStoragePoolStatus() {
		StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_StoragePool_Status",false);
		try {
			String cgpsDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "cpgs", builder.requestHeader,
					builder.timeout, builder.localContext, true);
			out.fine(cgpsDetails);
			if (cgpsDetails != null) {

                JsonParser parser = new JsonParser();
                JsonElement tree = parser.parse(cgpsDetails);
                JsonObject root = tree.getAsJsonObject(); // converting JsonElement to JsonObject
                JsonArray member = root.getAsJsonArray("members"); // getting member as array
                member.forEach(data -> {
                    try {
                        if (data.isJsonObject()) { // skip members that are not JSON objects
                            JsonObject memberObj = data.getAsJsonObject();
                            String name = memberObj.has("name") ? memberObj.get("name").getAsString() : null;
                            String status = HPEPrimeraConstants.CPG_STATE.get(memberObj.has("state") ? memberObj.get("state").getAsString() : null);
                            sdco.addMapToList(name, status);
                        }
                    } catch (Exception ex) {
                        out.throwing(ex);
                    }
                });
            }
        } catch (Exception e) {
            out.throwing(e);

        }
        return sdco;
    }

	/**
	 * Volume states go through CPG_STATE, as in getVolumeDetails, and each row has its own try, so
	 * one bad member is skipped.
	 */
	private StorageDataCollectionObject getVolumeStatus() {
		StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_Volume_Status",false);
		try {
			String volumeDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "volumes",
					builder.requestHeader, builder.timeout, builder.localContext, true);
			out.fine(volumeDetails);
			if (volumeDetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(volumeDetails));
                List members = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (members != null)
                {
                    for (int i = 0; i < members.size(); i++) {
                        try 
                        {
                            Map map = storageApiUtil.getMapFromList(members, i);
							String name = storageApiUtil.getStringFromMap(map, "name");
							String status = HPEPrimeraConstants.CPG_STATE.get(
									storageApiUtil.getStringFromMap(map, "state"));
							sdco.addMapToList(name, status);
                        } 
                        catch (Exception ex) 
                        {
                            out.throwing(ex);
                        }
                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return sdco;
    }

	/**
	 * Maps disk id to translated state. Unlike the other status readers, a row that throws ends
	 * the loop through the outer catch.
	 */
	private StorageDataCollectionObject getDiskStatus() {
		StorageDataCollectionObject sdco = new StorageDataCollectionObject(
				"Storage_DISK_Status",false);
		try {
			String driveDetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "disks",
					builder.requestHeader, builder.timeout, builder.localContext, true);
			out.fine(driveDetails);
			if (driveDetails != null) {
				Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(driveDetails));
				List members = storageApiUtil.getListFromMap(dataContainerMap, "members");
				if (members != null) {
                    for (int i = 0; i < members.size(); i++) {
						Map map = storageApiUtil.getMapFromList(members, i);
						String id = storageApiUtil.getStringFromMap(map, "id");
						String healthStatus = HPEPrimeraConstants.DISK_STATE
								.get(storageApiUtil.getStringFromMap(map, "state"));
                        sdco.addMapToList(id, healthStatus);
                    }
                }

            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return sdco;
    }

    /**
     * Port names come from getInstanceName on the nested portPos map, which gives the same
     * node:slot:cardPort key as getPortDetails.
     */
    private StorageDataCollectionObject getPortStatus() {
        StorageDataCollectionObject sdco = new StorageDataCollectionObject("Storage_Port_Status", false);
        try {
            String portdetails = storageApiUtil.sendGET(builder.url + builder.urlPrefix + "ports", builder.requestHeader, builder.timeout, builder.localContext, true);
            out.fine(portdetails);
            if (portdetails != null) {
                Map dataContainerMap = apiUtil.JSONObjectToMap(new JSONObject(portdetails));
                List members = storageApiUtil.getListFromMap(dataContainerMap, "members");
                if (members != null) {
                    for (int i = 0; i < members.size(); i++) {
						try {
							Map map = storageApiUtil.getMapFromList(members, i);
							String name = getInstanceName(storageApiUtil.getMapFromMap(map, "portPos"), "port");
							String linkState = storageApiUtil.getStringFromMap(map, "linkState");
							String status = HPEPrimeraConstants.PORT_LINKSTATE.get(linkState);
							sdco.addMapToList(name, status);
                        } catch (Exception e) {
                            out.throwing(e);
                        }

                    }
                }
            }
        } catch (Exception e) {
            out.throwing(e);
        }
        return sdco;
    }

	/**
	 * Turns one statistics list into a single result named after the monitor, holding one value
	 * per component instance.
	 */
	private void getMonitorDetails(List dataList, List<StorageDataCollectionObject> storageDataCollectionObject,String monitor, String type) {
		try {
		     StorageDataCollectionObject sdco = new StorageDataCollectionObject(monitor);
		     for(int i=0; i<dataList.size(); i++) {
				Map finaldata = storageApiUtil.getMapFromList(dataList, i);
				// The collector is the key of DATACOLLECTOR_TYPE whose name list contains this
				// monitor, and monitorType is the matching key of DATAMONITOR_TYPE. Both depend
				// only on the monitor, so they come out the same for every row.
				String collector = HPEPrimeraConstants.DATACOLLECTOR_TYPE.entrySet().stream()
						.filter(monitortype -> monitortype.getValue().stream().anyMatch(monitor::equals))
						.map(Map.Entry::getKey).findFirst().orElse(null);
				String monitorType = HPEPrimeraConstants.DATAMONITOR_TYPE.entrySet().stream()
						.filter(monitortype -> monitortype.getValue().stream().anyMatch(monitor::equals))
						.map(Map.Entry::getKey).findFirst().orElse(null);
				String instanceName = getInstanceName(finaldata, type);
				if (collector != null && instanceName != null) {
					// For grouped collectors the value sits in a nested map under the collector's
					// name and is read by monitorType. queueLength is a plain field on the row
					// itself. Other collectors add nothing.
					switch (collector) {
						case "IO":
						case "KBytes":
						case "serviceTimeMS":
						case "IOSizeKB":
							if (monitorType != null) {
                                Map map = storageApiUtil.getMapFromMap(finaldata, collector);
								sdco.addMapToList(instanceName, storageApiUtil.getStringFromMap(map, monitorType));
								}
							break;
						case "queueLength":
							String queue = storageApiUtil.getStringFromMap(finaldata, collector);
							sdco.addMapToList(instanceName, queue);
					}
				}
            }
            // Added even if no row matched, unlike the status results.
            storageDataCollectionObject.add(sdco);
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Builds the key that ties a statistics or status row to its component: node:slot:cardPort for
     * ports, lun_hostname:volumeName for LUNs (lun 5, host h1 and volume v1 give 5_h1:v1), the id
     * for disks, and an empty string for any other type.
     */
    private String getInstanceName(Map data,String type) {
        String instanceName = "";
        switch (type) {
            case "port":
				String node = storageApiUtil.getStringFromMap(data, "node");
				String slot = storageApiUtil.getStringFromMap(data, "slot");
				String cardPort = storageApiUtil.getStringFromMap(data, "cardPort");
				instanceName = node + ":" + slot + ":" + cardPort;
				break;
			case "lun":
				String lun = storageApiUtil.getStringFromMap(data, "lun");
				String hostname = storageApiUtil.getStringFromMap(data, "hostname");
				String volumeName = storageApiUtil.getStringFromMap(data, "volumeName");
				instanceName = lun + "_" + hostname + ":" + volumeName;
				break;
			case "disk":
				instanceName = storageApiUtil.getStringFromMap(data, "id");
				break;
		}
		return instanceName;
	}

	private void setUrlPrefix() {
		// Every request path is built as url plus this prefix plus the resource, such as
		// /api/v1/volumes.
		builder.urlPrefix = "/api/v1/";
	}

	/**
	 * Ends the session by deleting the credentials resource named by the stored session key. It
	 * depends on getConnection having run, and failures are only logged.
	 */
	void closeConnection() {
		try {
            storageApiUtil.sendDelete(builder.url + builder.urlPrefix + "credentials" + "/" + builder.sessionToken, builder.requestHeader, null,
					builder.timeout, builder.localContext, true, null, null, null);
        } catch (Exception ex) {
            out.throwing(ex);
        }
    }

}
