/*
 * Shared helpers for the storage API code, reached through one static instance. GET, POST and
 * DELETE requests all go through one private send, next to XML parsing, Basic authentication
 * headers, size conversion and loose map and list access. getMODetailsForSMI gathers what is known
 * about the device behind a polled data item, and processCollectedData writes the values pollers
 * return into StoragePolledData. printResponse is state shared by every caller of the single
 * instance, so toggleResponsePrint calls must come in pairs to restore logging.
 */
package com.me.opstor.utils.storageapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;
import com.me.opstor.common.SANSeedAPI;
import com.me.opstor.constants.StorageInstanceBuilder;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class StorageAPIUtil {

    private static SANLogger out = new SANLogger(StorageAPIUtil.class.getName());

    /**
     * Created when the class loads; every caller of getInstance shares it and its printResponse
     * flag.
     */
    private static StorageAPIUtil storageAPIUtil = new StorageAPIUtil();

    /**
     * Starts on, so response bodies are logged until toggleResponsePrint is first called.
     */
    private boolean printResponse = true;

    public StorageInstanceBuilder builder;

    public static StorageAPIUtil getInstance() {
        return storageAPIUtil;
    }

    // Switches the logging of responses off (and on again) around requests that carry secrets
    public void toggleResponsePrint() {
        // A flip, not a set: two calls restore the earlier state, and an unpaired call leaves
        // logging reversed for every later request.
        printResponse = !printResponse;
    }

    public String sendGET(String url, Properties header, int timeout, BasicHttpContext localContext) throws Exception {
        return send(new HttpGet(url), header, timeout, localContext, false);
    }

    public String sendGET(String url, Properties header, int timeout, BasicHttpContext localContext, boolean ignoreHostNameVerifier) throws Exception {
        return send(new HttpGet(url), header, timeout, localContext, ignoreHostNameVerifier);
    }

    /**
     * Passes a null context, so no state from an earlier request carries over.
     */
    public String sendGET(String url, Properties header, int timeout, boolean ignoreHostNameVerifier) throws Exception {
        return send(new HttpGet(url), header, timeout, null, ignoreHostNameVerifier);
    }

    /**
     * The entity is sent as the body as given, with whatever content type the caller built into
     * it.
     */
    public String sendPOST(String url, Properties header, int timeout, StringEntity entity, BasicHttpContext localContext, boolean ignoreHostNameVerifier) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return send(post, header, timeout, localContext, ignoreHostNameVerifier);
    }

    // The same, keeping the response header named responseHeader in builder.header
    public String sendPOST(String url, Properties header, int timeout, StringEntity entity, BasicHttpContext localContext, boolean ignoreHostNameVerifier, StorageInstanceBuilder builder, String responseHeader) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return send(post, header, timeout, localContext, ignoreHostNameVerifier, builder, responseHeader);
    }

    /**
     * Sends a DELETE without a body through the same send path as GET.
     */
    public String sendDelete(String url, Properties header, Object entity, int timeout, BasicHttpContext localContext, boolean ignoreHostNameVerifier, Object builder, Object responseHeader, Object params) throws Exception {
        return send(new HttpDelete(url), header, timeout, localContext, ignoreHostNameVerifier);
    }

    /**
     * Passes null for builder and responseHeader, so no response header is kept.
     */
    private String send(HttpRequestBase request, Properties header, int timeout, BasicHttpContext localContext, boolean ignoreHostNameVerifier) throws Exception {
        return send(request, header, timeout, localContext, ignoreHostNameVerifier, null, null);
    }

    // Sends the request (timeout in seconds) and returns the body of a successful answer, else null;
    // a builder given gets the response header named responseHeader
    private String send(HttpRequestBase request, Properties header, int timeout, BasicHttpContext localContext, boolean ignoreHostNameVerifier, StorageInstanceBuilder builder, String responseHeader) throws Exception {
        // Each property becomes a request header; setHeader replaces rather than adds, so one
        // value per name.
        if (header != null) {
            for (String name : header.stringPropertyNames()) {
                request.setHeader(name, header.getProperty(name));
            }
        }
        // timeout is in seconds and is used for both connect and socket timeouts: 30 gives 30000
        // ms each, and 0 means no timeout in HttpClient.
        request.setConfig(RequestConfig.custom().setConnectTimeout(timeout * 1000).setSocketTimeout(timeout * 1000).build());
        // A new client is built for each request and closed with it, so state carries over between
        // calls only through a localContext the caller passes.
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        // Only the hostname check is switched off; certificate checking stays with the client's
        // default SSL setup.
        if (ignoreHostNameVerifier) {
            clientBuilder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
        }
        // try-with-resources closes the response, then the client, even when reading the body
        // throws.
        try (CloseableHttpClient client = clientBuilder.build();
             CloseableHttpResponse response = client.execute(request, localContext)) {
            int status = response.getStatusLine().getStatusCode();
            if (builder != null) {
                // Runs whatever the status; getFirstHeader gives null when the answer lacks that
                // header, so builder.header is then overwritten with null.
                builder.header = response.getFirstHeader(responseHeader);
            }
            HttpEntity entity = response.getEntity();
            // The body is read before the status check so that it can be logged either way.
            String body = entity != null ? EntityUtils.toString(entity) : null;
            out.fine(request.getMethod() + " " + request.getURI() + " : " + status + (printResponse ? " " + body : ""));
            // Only 2xx counts as success: a 404 and a 204 without an entity both give null, so
            // callers cannot tell an empty success from a failure.
            return status >= 200 && status < 300 ? body : null;
        }
    }

    /**
     * Changes and returns the header passed in, which must not be null, replacing any
     * Authorization property; user u and password p give Basic dTpw.
     */
    public Properties processHTTPBasicAuthentication(String username, String password, Properties header) {
        header.setProperty("Authorization", "Basic " + base64Encoder(username + ":" + password));
        return header;
    }

    /**
     * Encodes the UTF-8 bytes with the standard alphabet and = padding.
     */
    public String base64Encoder(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With the disallow-doctype-decl feature, any input that contains a DOCTYPE declaration fails
     * with a parse exception; the factory is not namespace aware.
     */
    public Document parseXMLString(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    // The text of a node, whether plain or in a CDATA section
    public String getCDATAFromNode(Node node) {
        // getTextContent also joins the text of all descendants, so an element with child elements
        // gives their text run together.
        return node.getTextContent();
    }

    // "60022480896", "512 MB" or "1.5 TB" (binary units) as a count of bytes
    public String convertReadableSizeToBytes(String size) {
        // A number fused with its unit, such as 2.00GB, stays one part and makes parseDouble throw
        // NumberFormatException.
        String[] parts = size.trim().toUpperCase().split("\\s+");
        double value = Double.parseDouble(parts[0]);
        if (parts.length > 1) {
            // The unit's first letter picks the power of 1024 by its place in BKMGTP: "1.5 TB"
            // finds T at 4, so 1.5 × 1099511627776 = 1649267441664; an unknown letter gives -1 and
            // divides by 1024.
            value *= Math.pow(1024, "BKMGTP".indexOf(parts[1].charAt(0)));
        }
        // The cast drops any fraction: "1.7 B" gives 1.
        return String.valueOf((long) value);
    }

    /**
     * null for a missing key or a null value; any other value comes back as its toString, so
     * numbers come back as decimal text.
     */
    public String getStringFromMap(Map map, String key) {
        Object value = map.get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * Unchecked casts in these getters: a value of another type throws ClassCastException, while a
     * missing key gives null.
     */
    public List getListFromMap(Map map, String key) {
        return (List) map.get(key);
    }

    public Map getMapFromMap(Map map, String key) {
        return (Map) map.get(key);
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public Map getMapFromList(List list, int index) {
        return (Map) list.get(index);
    }

    // The device's managed object, credentials (its SNMP one too) and additional properties, and the poller of its model
    public Properties getMODetailsForSMI(Vector pdatas) throws Exception {
        // Only the first item finds the device, so an empty Vector throws
        // ArrayIndexOutOfBoundsException and the other items are not consulted.
        PolledData pdata = (PolledData) pdatas.elementAt(0);
        ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(pdata.getParentObj());
        // An unknown parent object name gives null rather than partial details.
        if (mo == null) {
            return null;
        }
        Properties moDetails = mo.getProperties();
        // Credentials go in first, so the additional properties, the SNMP credential and
        // PollerName added later overwrite any key they share.
        moDetails.putAll(new FillCredentialDetails().getCredential(moDetails.getProperty("credentialName")));
        SelectQuery query = new SelectQueryImpl(new Table("StorageAdditionalProps"));
        query.addSelectColumn(new Column("StorageAdditionalProps", "*"));
        query.setCriteria(new Criteria(new Column("StorageAdditionalProps", "MOID"), mo.getMoID(), 0));
        Iterator<Row> rows = DataAccess.get(query).getRows("StorageAdditionalProps");
        while (rows.hasNext()) {
            Row row = rows.next();
            // A PROPNAME already present is overwritten, and a null PROPVAL makes setProperty
            // throw NullPointerException.
            moDetails.setProperty((String) row.get("PROPNAME"), (String) row.get("PROPVAL"));
        }
        Properties secondary = DiscoveryUtil.getInstance().getStorageSecondaryCredential(mo.getMoID());
        // Nested as one value rather than merged, so its keys cannot clash with the primary ones;
        // getProperty does not return it because it is not a String.
        if (!secondary.isEmpty()) {
            moDetails.put("secondaryCredentialProps", secondary);
        }
        moDetails.putAll(DiscoveryUtil.getInstance().getStorageSNMPCredential(mo.getMoID()));
        // The poller class name comes from the discovery properties of the device's model; if
        // these or their PollerName are missing, PollerName stays as it was.
        Properties discoveryProps = SANSeedAPI.getDiscoveryProperty(moDetails.getProperty("modelId"));
        if (discoveryProps != null && discoveryProps.getProperty("PollerName") != null) {
            moDetails.setProperty("PollerName", discoveryProps.getProperty("PollerName"));
        }
        return moDetails;
    }

    // Stores each value of each monitor of the device, with the poll time
    public void processCollectedData(List<StorageDataCollectionObject> dataList, long timeVal, String moName) {
        // A null list, which the pollers return on failure, stores nothing.
        if (dataList == null) {
            return;
        }
        // All rows go into one DataObject and a single DataAccess.add call.
        DataObject dataObject = new DataObject();
        for (StorageDataCollectionObject sdco : dataList) {
            for (Map.Entry<String, Object> data : sdco.getDataList()) {
                Row row = new Row("StoragePolledData");
                row.set("MONAME", moName);
                row.set("MONITOR", sdco.monitorName);
                // Each entry of getDataList is one instance of the monitor: its key becomes
                // INSTANCE and its value, as text, POLLEDVALUE.
                row.set("INSTANCE", data.getKey());
                row.set("POLLEDVALUE", data.getValue() != null ? data.getValue().toString() : null);
                row.set("ISNUMERIC", sdco.isNumeric);
                // Every row written by one call shares the same timeVal.
                row.set("POLLTIME", timeVal);
                dataObject.addRow(row);
            }
        }
        try {
            // A failed insert is logged and swallowed, so callers cannot tell whether values were
            // stored.
            DataAccess.add(dataObject);
        } catch (Exception e) {
            out.throwing(e);
        }
    }
}
