/*
 * Holds one device's connection settings, which the storage API classes share. The constructor
 * derives the address, model, names, timeout and base URLs from the device properties. The HTTP
 * session fields (request header, context, cookie store, token) stay null until a connector's
 * login fills them, as EMCUnityApiUtil does.
 */
package com.me.opstor.constants;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

import java.util.Properties;

public class StorageInstanceBuilder {

    public Properties deviceProps;

    public String ipAddress;

    public String modelId;

    public String url;

    public String urlPrefix;

    public int timeout;

    public int apitimeout;

    public long moid;

    public String moName;

    public String moDisplayName;

    public boolean isStatusPoll = false;

    public String sessionToken;

    public Properties requestHeader;

    public BasicHttpContext localContext;

    public BasicCookieStore cookieStore;

    public String secondaryProvider;

    public String secondaryIpAddress;

    public String secondaryCredential;

    public Properties secondaryCredentialProps;

    public String secondaryUrl;

    // the response header that StorageAPIUtil.sendPOST was asked to keep
    public Header header;

    public StorageInstanceBuilder(Properties deviceProps) {
        this.deviceProps = deviceProps;
        this.ipAddress = deviceProps.getProperty("ipAddress");
        this.modelId = deviceProps.getProperty("modelId");
        this.moName = deviceProps.getProperty("name");
        this.moDisplayName = deviceProps.getProperty("displayName");
        // timeout falls back to 10 when absent. A non-numeric value makes parseInt throw, so
        // construction fails. apitimeout starts out equal to it.
        this.timeout = Integer.parseInt(deviceProps.getProperty("timeout", "10"));
        this.apitimeout = this.timeout;
        String port = deviceProps.getProperty("port");
        this.url = deviceProps.getProperty("protocol", "https") + "://" + ipAddress + (port != null ? ":" + port : "");
        // a secondary provider of the array (e.g. a performance server) with its own address and credential
        this.secondaryProvider = deviceProps.getProperty("secondaryProvider");
        this.secondaryIpAddress = deviceProps.getProperty("secondaryIP");
        this.secondaryCredential = deviceProps.getProperty("secondaryCredentialName");
        // getOrDefault reads the raw Hashtable entry rather than a string property, so this entry
        // must be stored as a Properties object. When it is absent, an empty one gives protocol
        // https and no port.
        this.secondaryCredentialProps = (Properties) deviceProps.getOrDefault("secondaryCredentialProps", new Properties());
        String secondaryPort = secondaryCredentialProps.getProperty("port");
        this.secondaryUrl = secondaryCredentialProps.getProperty("protocol", "https") + "://" + secondaryIpAddress + (secondaryPort != null ? ":" + secondaryPort : "");
    }
}
