/*
 * Loads the SAN seed XML file and turns its top-level sections into lookup tables keyed by model
 * id or device type. There are two paths. init() parses the file only while SANSeedAPI reports it
 * has not been parsed, hands each recognised section to a private populate method, and each method
 * pushes the Hashtables it builds into SANSeedAPI setters. Separately, readFile() caches the
 * root's children in rootchilds, and the public populate methods then fill caller-supplied tables
 * from that cache, so readFile must run before any of them. uiXMLProps is the only result kept on
 * the instance itself.
 */
package com.me.opstor.common;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances hold only the cached root children and the uiXML mapping. Callers outside the package
 * obtain one through getInstance, since neither constructor is public.
 */
public class SANSeedParser {
	/**
	 * Resolved from PureUtils.rootDir when the object is built, giving the root directory followed
	 * by "conf", the separator and "SANSeed.xml". readFile and parseSANSeedXML both parse this
	 * path, and each call reads the file again.
	 */
	String fileName = PureUtils.rootDir + "conf" + File.separator
			+ "SANSeed.xml";
	/**
	 * Maps each RAID, FC switch and tape library modelId to its uiXML attribute, or to the modelId
	 * itself when that attribute is empty. Only init's parse fills it, so it stays empty on an
	 * instance that only used readFile, or whose init found SANSeedAPI already parsed.
	 */
	public Properties uiXMLProps = new Properties();
	static SANLogger out = new SANLogger(SANSeedParser.class.getName());
	/**
	 * Null until readFile runs. Every public populate method dereferences it, so calling one first
	 * throws NullPointerException.
	 */
	NodeList rootchilds = null;

	/**
	 * Keeps only the root's direct children, including whitespace text nodes, which is why every
	 * loop below filters on ELEMENT_NODE. A parse error from XmlUtil propagates and leaves
	 * rootchilds unchanged.
	 */
	public void readFile() throws Exception {
		Document parsedoc = XmlUtil.parseXML(fileName);
		Element rootElem = parsedoc.getDocumentElement();
		rootchilds = rootElem.getChildNodes();
	}

	/**
	 * Fills modelInfo with one Properties per MODEL_INFO child of the first MODEL_INFO_TABLE,
	 * keyed by modelId and holding modelId and dataModeller. Unlike populateModelInfoTable, it
	 * stores Properties rather than the bare dataModeller string. Element names match
	 * case-insensitively.
	 */
	public void populateModelInfo(Hashtable modelInfo) {
		for (int i = 0; i < rootchilds.getLength(); i++) {
			Node childElm = rootchilds.item(i);
			String nodeName = childElm.getNodeName();
			if (childElm.getNodeType() == Node.ELEMENT_NODE) {

				if (nodeName.equalsIgnoreCase("MODEL_INFO_TABLE")) {
					NodeList childVec = childElm.getChildNodes();

					for (int c = 0; c < childVec.getLength(); c++) {
						Node modelNode = childVec.item(c);
						if (modelNode.getNodeType() == Node.ELEMENT_NODE) {
							if (modelNode.getNodeName().equalsIgnoreCase(
									"MODEL_INFO")) {

								Element emodelNode = (Element) modelNode;
								String modelId = emodelNode
										.getAttribute("modelId");
								String dataModellerAlgo = emodelNode
										.getAttribute("dataModeller");

								Properties prop = new Properties();
								prop.put("modelId", modelId);
								prop.put("dataModeller", dataModellerAlgo);

								// A repeated modelId overwrites the earlier entry, so the last one
								// in document order wins. An element without modelId is stored
								// under the empty string.
								modelInfo.put(modelId, prop);

							}
						}
					}
					// Stops after the first matching table, so any later MODEL_INFO_TABLE is
					// ignored by this method.
					break;
				}
			}
		}
		out.finest("SAN::::SANSeedParser::::modelInfo -->" + modelInfo);
	}

	/**
	 * Copies every attribute of each DISCOVERY_PROP into its own Properties, keyed by the propId
	 * attribute. populateDiscoveryProp reads the same elements but keys them by modelId, so the
	 * two tables differ whenever those attributes differ.
	 */
	public void populateDiscoveryInfo(Hashtable discProp) {
		for (int i = 0; i < rootchilds.getLength(); i++) {
			Node childElm = rootchilds.item(i);
			String nodeName = childElm.getNodeName();
			if (childElm.getNodeType() == Node.ELEMENT_NODE) {

				if (nodeName.equalsIgnoreCase("DISCOVERY_PROP_TABLE")) {
					NodeList childVec = childElm.getChildNodes();

					for (int c = 0; c < childVec.getLength(); c++) {
						Node node = childVec.item(c);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equalsIgnoreCase(
									"DISCOVERY_PROP")) {

								Element enode = (Element) node;
								String propId = enode.getAttribute("propId");

								Properties prop = new Properties();
								// For example, an element with propId="p" and modelId="m" yields
								// key "p" mapped to a Properties holding both propId=p and
								// modelId=m, plus any other attributes under their names as
								// written.
								NamedNodeMap attributes = node.getAttributes();
								int numAttrs = attributes.getLength();
								for (int j = 0; j < numAttrs; j++) {
									Attr attr = (Attr) attributes.item(j);

									String attrName = attr.getNodeName();
									String attrValue = attr.getNodeValue();
									prop.put(attrName, attrValue);
								}
								discProp.put(propId, prop);

							}
						}
					}
					// Only the first DISCOVERY_PROP_TABLE is read, the same as in
					// populateModelInfo.
					break;
				}
			}
		}
		out.finest("SAN::::SANSeedParser::::discProp -->" + discProp);
	}

	/**
	 * Unlike the other public populate methods, this one does not stop at the first match. Every
	 * CONFIGURED_RAID, CONFIGURED_FCSWITCH and CONFIGURED_TAPELIBRARY section is scanned, and each
	 * MODEL's full attribute set lands in templateDiscProp keyed by devicetype. Host, volume
	 * controller and backup server sections are not read here.
	 */
	public void populateTemplateConfigurationProps(Hashtable templateDiscProp,
			ArrayList deprecatedTemplates) {
		for (int i = 0; i < rootchilds.getLength(); i++) {
			Node childElm = rootchilds.item(i);
			String nodeName = childElm.getNodeName();
			if (childElm.getNodeType() == Node.ELEMENT_NODE) {
				if (nodeName.equalsIgnoreCase("CONFIGURED_RAID")) {
					NodeList childVec = childElm.getChildNodes();

					for (int c = 0; c < childVec.getLength(); c++) {
						Node node = childVec.item(c);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equalsIgnoreCase("MODEL")) {

								Element enode = (Element) node;
								String devicetype = enode
										.getAttribute("devicetype");
								String isDeprecated = enode
										.getAttribute("isDeprecated");
								// The comparison is exact and case-sensitive, so "true" marks the
								// template deprecated while "TRUE" or an absent attribute does
								// not. The model is still added to templateDiscProp either way.
								// The list has no duplicate check, so a devicetype deprecated in
								// two sections appears twice.
								if ((isDeprecated != null)
										&& (isDeprecated.equals("true"))) {
									deprecatedTemplates.add(devicetype);
								}

								Properties prop = new Properties();
								NamedNodeMap attributes = node.getAttributes();
								int numAttrs = attributes.getLength();
								for (int j = 0; j < numAttrs; j++) {
									Attr attr = (Attr) attributes.item(j);

									String attrName = attr.getNodeName();
									String attrValue = attr.getNodeValue();
									prop.put(attrName, attrValue);
								}
								// A devicetype repeated within or across sections keeps only the
								// attributes of the last model in document order.
								templateDiscProp.put(devicetype, prop);

							}
						}
					}
				}

				// Repeats the RAID block step for step. A change to one of the three blocks must
				// be copied into the other two, or the device families will be handled
				// differently.
				if (nodeName.equalsIgnoreCase("CONFIGURED_FCSWITCH")) {
					NodeList childVec = childElm.getChildNodes();

					for (int c = 0; c < childVec.getLength(); c++) {
						Node node = childVec.item(c);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equalsIgnoreCase("MODEL")) {

								Element enode = (Element) node;
								String devicetype = enode
										.getAttribute("devicetype");
								String isDeprecated = enode
										.getAttribute("isDeprecated");
								if ((isDeprecated != null)
										&& (isDeprecated.equals("true"))) {
									deprecatedTemplates.add(devicetype);
								}

								Properties prop = new Properties();
								NamedNodeMap attributes = node.getAttributes();
								int numAttrs = attributes.getLength();
								for (int j = 0; j < numAttrs; j++) {
									Attr attr = (Attr) attributes.item(j);

									String attrName = attr.getNodeName();
									String attrValue = attr.getNodeValue();
									prop.put(attrName, attrValue);
								}
								templateDiscProp.put(devicetype, prop);

							}
						}
					}
				}

				// The same steps again, for tape library models.
				if (nodeName.equalsIgnoreCase("CONFIGURED_TAPELIBRARY")) {
					NodeList childVec = childElm.getChildNodes();

					for (int c = 0; c < childVec.getLength(); c++) {
						Node node = childVec.item(c);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equalsIgnoreCase("MODEL")) {

								Element enode = (Element) node;
								String devicetype = enode
										.getAttribute("devicetype");
								String isDeprecated = enode
										.getAttribute("isDeprecated");
								if ((isDeprecated != null)
										&& (isDeprecated.equals("true"))) {
									deprecatedTemplates.add(devicetype);
								}

								Properties prop = new Properties();
								NamedNodeMap attributes = node.getAttributes();
								int numAttrs = attributes.getLength();
								for (int j = 0; j < numAttrs; j++) {
									Attr attr = (Attr) attributes.item(j);

									String attrName = attr.getNodeName();
									String attrValue = attr.getNodeValue();
									prop.put(attrName, attrValue);
								}
								templateDiscProp.put(devicetype, prop);

							}
						}
					}
				}

			}
		}
		out.finest("SAN::::SANSeedParser::::templateDiscProp -->"
				+ templateDiscProp);
	}

	/**
	 * Reads the first STATUSPOLL_PROP_TABLE only. Each STATUSPOLL_PROP becomes a Properties keyed
	 * by modelId with exactly four keys. pollInterval and enabled stay raw attribute strings and
	 * are not parsed as a number or a boolean.
	 */
	public void populateStatusPollInfo(Hashtable statusPollProp) {
		for (int i = 0; i < rootchilds.getLength(); i++) {
			Node childElm = rootchilds.item(i);
			String nodeName = childElm.getNodeName();
			if (childElm.getNodeType() == Node.ELEMENT_NODE) {
				if (nodeName.equalsIgnoreCase("STATUSPOLL_PROP_TABLE")) {
					NodeList childVec = childElm.getChildNodes();

					for (int c = 0; c < childVec.getLength(); c++) {
						Node node = childVec.item(c);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							if (node.getNodeName().equalsIgnoreCase(
									"STATUSPOLL_PROP")) {

								Element enode = (Element) node;
								String modelId = enode.getAttribute("modelId");
								String statuspollerAlgo = enode
										.getAttribute("statusPoller");
								String pollInterval = enode
										.getAttribute("pollInterval");
								String enabledMode = enode
										.getAttribute("enabled");

								Properties prop = new Properties();
								prop.put("modelId", modelId);
								prop.put("statusPoller", statuspollerAlgo);
								prop.put("pollInterval", pollInterval);
								prop.put("enabled", enabledMode);

								statusPollProp.put(modelId, prop);

							}
						}
					}
					break;
				}
			}
		}
		out.finest("SAN::::SANSeedParser::::statusPollProp -->" + statusPollProp);
	}

	SANSeedParser() {

	}

	private SANSeedParser(boolean b) {

	}

	/**
	 * Returns a new parser on every call. Which constructor runs depends on isParsed, but both
	 * bodies are empty and neither reads the file, so the caller must still call init() or
	 * readFile() before using any results.
	 */
	public static SANSeedParser getInstance() throws Exception {
		SANSeedParser parser = null;
		try {
			if (!(SANSeedAPI.isParsed())) {
				parser = new SANSeedParser(true);
			} else {
				parser = new SANSeedParser();
			}
		} catch (Exception e) {
			throw e;
		}
		return parser;
	}

	/**
	 * Sets the flag only after parseSANSeedXML returns, so a parse failure leaves it false and the
	 * next init tries again. Any SANSeedAPI setters that ran before the failure have already
	 * stored their tables.
	 */
	public void init() throws Exception {
		if (!(SANSeedAPI.isParsed())) {
			try {
				parseSANSeedXML();
				SANSeedAPI.setIsParsed(true);
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Reads the file afresh instead of using rootchilds, so it does not depend on readFile. Each
	 * recognised top-level element goes to one populate method; names compare case-insensitively
	 * and unrecognised elements are skipped. If a section name appears twice, its method runs
	 * again and calls the same setters with a table built from that section alone.
	 */
	private void parseSANSeedXML() throws Exception {
		Document parsedoc = XmlUtil.parseXML(fileName);
		Element rootElem = parsedoc.getDocumentElement();
		NodeList rootChilds = rootElem.getChildNodes();

		for (int i = 0; i < rootChilds.getLength(); i++) {
			Node childElm = rootChilds.item(i);
			String nodeName = childElm.getNodeName();
			if (childElm.getNodeType() == Node.ELEMENT_NODE) {
				if (nodeName.equalsIgnoreCase("DEVICE_TYPE")) {
					populateDeviceTypes(childElm);
				} else if (nodeName.equalsIgnoreCase("CONFIGURED_RAID")) {
					populateRAID(childElm);
				} else if (nodeName.equalsIgnoreCase("CONFIGURED_FCSWITCH")) {
					populateFCSwitch(childElm);
				} else if (nodeName.equalsIgnoreCase("CONFIGURED_TAPELIBRARY")) {
					populateTapeLibrary(childElm);
				} else if (nodeName.equalsIgnoreCase("CONFIGURED_HOST")) {
					populateHost(childElm);
				} else if (nodeName
						.equalsIgnoreCase("CONFIGURED_VOLUMECONTROLLER")) {
					populateVolumeController(childElm);
				}
				else if (nodeName.equalsIgnoreCase("CONFIGURED_BACKUPSERVER")) {
					populateBackupServer(childElm);
				} else if (nodeName.equalsIgnoreCase("DISCOVERY_PROP_TABLE")) {
					populateDiscoveryProp(childElm);
				} else if (nodeName.equalsIgnoreCase("MODEL_INFO_TABLE")) {
					populateModelInfoTable(childElm);
				} else if (nodeName.equalsIgnoreCase("STATUSPOLL_PROP_TABLE")) {
					populateStatusPollProp(childElm);
				}
			}
		}

	}

	/**
	 * Collects the typeName of each TYPE child in document order. Duplicates are kept, and a TYPE
	 * without typeName adds an empty string.
	 */
	private void populateDeviceTypes(Node childNode) throws Exception {
		NodeList childVec = childNode.getChildNodes();
		ArrayList deviceTypeList = new ArrayList();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("TYPE")) {
					Element enode = (Element) node;
					String type = enode.getAttribute("typeName");
					deviceTypeList.add(type);
				}
			}
		}
		SANSeedAPI.setDeviceTypes(deviceTypeList);
	}

	/**
	 * Builds two tables keyed by modelId: one mapping to the vendor alone, and one mapping to a
	 * Properties with modelId, vendor, modelName, provider and type. Unlike the other device
	 * sections, type comes from the model's devicetype attribute rather than a fixed string. Each
	 * model also gets a uiXMLProps entry.
	 */
	private void populateRAID(Node childNode) throws Exception {
		Hashtable raidVendors = new Hashtable();
		Hashtable raidProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("MODEL")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");
					String vendor = enode.getAttribute("vendor");
					String modelName = enode.getAttribute("modelName");
					String provider = enode.getAttribute("provider");
					String deviceType = enode.getAttribute("devicetype");
					String uiXML = null;
					try {
						uiXML = enode.getAttribute("uiXML");
					} catch (Exception ex) {

					}
					// a missing attribute comes back as an empty string
					uiXMLProps.setProperty(modelId,
							uiXML == null || uiXML.length() == 0 ? modelId
									: uiXML);

					// A repeated modelId overwrites earlier entries in the vendor table, the props
					// table and uiXMLProps alike.
					raidVendors.put(modelId, vendor);

					Properties prop = new Properties();
					prop.put("modelId", modelId);
					prop.put("vendor", vendor);
					prop.put("modelName", modelName);
					prop.put("provider", provider);
					prop.put("type", deviceType);
					raidProps.put(modelId, prop);
				}
			}
		}
		SANSeedAPI.setRAIDProps(raidProps);
		SANSeedAPI.setRAIDVendors(raidVendors);
	}

	/**
	 * Has the same shape as populateRAID, except that type is always "FCSwitch" and any devicetype
	 * attribute is ignored.
	 */
	private void populateFCSwitch(Node childNode) throws Exception {
		Hashtable fcSwitchVendors = new Hashtable();
		Hashtable fcSwitchProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("MODEL")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");
					String vendor = enode.getAttribute("vendor");
					String modelName = enode.getAttribute("modelName");
					String provider = enode.getAttribute("provider");
					String uiXML = null;
					try {
						uiXML = enode.getAttribute("uiXML");
					} catch (Exception ex) {

					}
					// For example, modelId="S1" with uiXML="" stores S1 -> S1, while
					// uiXML="s1.xml" stores S1 -> s1.xml.
					uiXMLProps.setProperty(modelId,
							uiXML == null || uiXML.length() == 0 ? modelId
									: uiXML);

					fcSwitchVendors.put(modelId, vendor);

					Properties prop = new Properties();
					prop.put("modelId", modelId);
					prop.put("vendor", vendor);
					prop.put("modelName", modelName);
					prop.put("provider", provider);
					prop.put("type", "FCSwitch");
					fcSwitchProps.put(modelId, prop);
				}
			}
		}
		SANSeedAPI.setFCSwitchProps(fcSwitchProps);
		SANSeedAPI.setFCSwitchVendors(fcSwitchVendors);
	}

	/**
	 * Builds the same two tables as populateRAID, with type fixed to "BackupServer". It makes no
	 * uiXML entry, so these models never appear in uiXMLProps.
	 */
	private void populateBackupServer(Node childNode) throws Exception {
		Hashtable backupServerVendors = new Hashtable();
		Hashtable backupServerProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("MODEL")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");
					String vendor = enode.getAttribute("vendor");
					String modelName = enode.getAttribute("modelName");
					String provider = enode.getAttribute("provider");

					backupServerVendors.put(modelId, vendor);

					Properties prop = new Properties();
					prop.put("modelId", modelId);
					prop.put("vendor", vendor);
					prop.put("modelName", modelName);
					prop.put("provider", provider);
					prop.put("type", "BackupServer");
					backupServerProps.put(modelId, prop);
				}
			}
		}
		SANSeedAPI.setBackupServerProps(backupServerProps);
		SANSeedAPI.setBackupServerVendors(backupServerVendors);
	}

	/**
	 * Follows the populateRAID pattern with type fixed to "TapeLibrary" and records uiXML as well.
	 * The results go through setTLProps and setTLVendors.
	 */
	private void populateTapeLibrary(Node childNode) throws Exception {
		Hashtable tapeLibraryVendors = new Hashtable();
		Hashtable tapeLibraryProps = new Hashtable();
		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("MODEL")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");
					String vendor = enode.getAttribute("vendor");
					String modelName = enode.getAttribute("modelName");
					String provider = enode.getAttribute("provider");
					String uiXML = null;
					try {
						uiXML = enode.getAttribute("uiXML");
					} catch (Exception ex) {

					}
					uiXMLProps.setProperty(modelId,
							uiXML == null || uiXML.length() == 0 ? modelId
									: uiXML);

					tapeLibraryVendors.put(modelId, vendor);

					Properties prop = new Properties();
					prop.put("modelId", modelId);
					prop.put("vendor", vendor);
					prop.put("modelName", modelName);
					prop.put("provider", provider);
					prop.put("type", "TapeLibrary");
					tapeLibraryProps.put(modelId, prop);
				}
			}
		}
		SANSeedAPI.setTLProps(tapeLibraryProps);
		SANSeedAPI.setTLVendors(tapeLibraryVendors);
	}

	/**
	 * Same pattern, with type fixed to "Host" and no uiXMLProps entry.
	 */
	private void populateHost(Node childNode) throws Exception {
		Hashtable hostVendors = new Hashtable();
		Hashtable hostProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("MODEL")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");
					String vendor = enode.getAttribute("vendor");
					String modelName = enode.getAttribute("modelName");
					String provider = enode.getAttribute("provider");

					hostVendors.put(modelId, vendor);

					Properties prop = new Properties();

					prop.put("modelId", modelId);
					prop.put("vendor", vendor);
					prop.put("modelName", modelName);
					prop.put("provider", provider);
					prop.put("type", "Host");
					hostProps.put(modelId, prop);

				}
			}
		}
		SANSeedAPI.setHostProps(hostProps);
		SANSeedAPI.setHostVendors(hostVendors);
	}

	/**
	 * Maps modelId straight to the dataModeller string rather than to Properties. It runs for
	 * every MODEL_INFO_TABLE that parseSANSeedXML meets, not only the first.
	 */
	private void populateModelInfoTable(Node childNode) throws Exception {
		Hashtable modelInfoProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();

		for (int c = 0; c < childVec.getLength(); c++) {
			Node modelNode = childVec.item(c);
			if (modelNode.getNodeType() == Node.ELEMENT_NODE) {
				if (modelNode.getNodeName().equalsIgnoreCase("MODEL_INFO")) {

					Element emodelNode = (Element) modelNode;
					String modelId = emodelNode.getAttribute("modelId");
					String dataModellerAlgo = emodelNode
							.getAttribute("dataModeller");

					modelInfoProps.put(modelId, dataModellerAlgo);
				}
			}
		}
		SANSeedAPI.setModelInfo(modelInfoProps);
	}

	/**
	 * Copies every attribute of each DISCOVERY_PROP, but keys the result by the modelId attribute.
	 * An element lacking modelId is stored under the empty string, and a repeated modelId keeps
	 * only the last element.
	 */
	private void populateDiscoveryProp(Node childNode) throws Exception {
		Hashtable discoveryProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("DISCOVERY_PROP")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");

					Properties prop = new Properties();
					NamedNodeMap attributes = node.getAttributes();
					int numAttrs = attributes.getLength();
					for (int i = 0; i < numAttrs; i++) {
						Attr attr = (Attr) attributes.item(i);

						String attrName = attr.getNodeName();
						String attrValue = attr.getNodeValue();
						prop.put(attrName, attrValue);
					}

					discoveryProps.put(modelId, prop);
				}
			}
		}
		SANSeedAPI.setDiscoveryProps(discoveryProps);

	}

	/**
	 * Builds the same four-key Properties as populateStatusPollInfo. The table is handed to
	 * SANSeedAPI instead of a caller-supplied Hashtable.
	 */
	private void populateStatusPollProp(Node childNode) throws Exception {
		Hashtable statuspollProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("STATUSPOLL_PROP")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");
					String statuspollerAlgo = enode
							.getAttribute("statusPoller");
					String pollInterval = enode.getAttribute("pollInterval");
					String enabledMode = enode.getAttribute("enabled");

					Properties prop = new Properties();
					prop.put("modelId", modelId);
					prop.put("statusPoller", statuspollerAlgo);
					prop.put("pollInterval", pollInterval);
					prop.put("enabled", enabledMode);

					statuspollProps.put(modelId, prop);
				}
			}
		}
		SANSeedAPI.setStatusPollProps(statuspollProps);
	}

	/**
	 * Same pattern as populateHost, with type fixed to "VolumeController". It makes no uiXMLProps
	 * entry.
	 */
	private void populateVolumeController(Node childNode) throws Exception {
		Hashtable volumeControllerVendors = new Hashtable();
		Hashtable volumeControllerProps = new Hashtable();

		NodeList childVec = childNode.getChildNodes();
		for (int c = 0; c < childVec.getLength(); c++) {
			Node node = childVec.item(c);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("MODEL")) {
					Element enode = (Element) node;

					String modelId = enode.getAttribute("modelId");
					String vendor = enode.getAttribute("vendor");
					String modelName = enode.getAttribute("modelName");
					String provider = enode.getAttribute("provider");

					volumeControllerVendors.put(modelId, vendor);

					Properties prop = new Properties();

					prop.put("modelId", modelId);
					prop.put("vendor", vendor);
					prop.put("modelName", modelName);
					prop.put("provider", provider);
					prop.put("type", "VolumeController");
					volumeControllerProps.put(modelId, prop);

				}
			}
		}
		SANSeedAPI.setVolumeControllerProps(volumeControllerProps);
		SANSeedAPI.setVolumeControllerVendors(volumeControllerVendors);
	}
}
