package com.me.opstor.constants;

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

    public StorageInstanceBuilder(Properties deviceProps) {
        this.deviceProps = deviceProps;
        this.ipAddress = deviceProps.getProperty("ipAddress");
        this.modelId = deviceProps.getProperty("modelId");
        this.moName = deviceProps.getProperty("name");
        this.moDisplayName = deviceProps.getProperty("displayName");
        this.timeout = Integer.parseInt(deviceProps.getProperty("timeout", "10"));
        String port = deviceProps.getProperty("port");
        this.url = deviceProps.getProperty("protocol", "https") + "://" + ipAddress + (port != null ? ":" + port : "");
    }
}
