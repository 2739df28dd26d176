// Stand-in for the SBLIM CIM client: the operations that the add-on calls (enumerate instances,
// associators), asked of the array's SMI-S provider over HTTP with the user name and password
// (basic authentication); the device stand-in answers each with its instances in JSON.
package org.sblim.wbem.client;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.cim.CIMValue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Vector;

public class CIMClient {

    private final CIMNameSpace nameSpace;
    private final String authorization;
    private final HttpClient http = HttpClient.newHttpClient();

    public CIMClient(CIMNameSpace nameSpace, Principal principal, Object credential) {
        this.nameSpace = nameSpace;
        String password = new String(((PasswordCredential) credential).getUserPassword());
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((principal.getName() + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /** The instances of the path's class and, with deep, of its subclasses (the provider decides). */
    public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly, boolean includeQualifiers,
            boolean includeClassOrigin, String[] propertyList) throws CIMException {
        return request("instances", "class", path.getObjectName());
    }

    /** The instances associated with the object through assocClass, of resultClass (role and resultRole are not used here). */
    public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass, String role, String resultRole,
            boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException {
        return request("associators", "object", path.toString(), "assocClass", assocClass, "resultClass", resultClass);
    }

    // each request is a plain HTTP request: nothing stays open
    public void close(boolean keepEnumerations) {
    }

    private Enumeration request(String operation, String... params) throws CIMException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            if (params[i + 1] != null) {
                query.append(query.length() == 0 ? "?" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
            }
        }
        URI uri = URI.create(nameSpace.getHostURL() + "/" + nameSpace.getNameSpace() + "/" + operation + query);
        HttpResponse<String> response;
        try {
            response = http.send(HttpRequest.newBuilder(uri).header("Authorization", authorization).GET().build(), HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            throw new CIMException(CIMException.CIM_ERR_FAILED, uri + ": " + e);
        }
        switch (response.statusCode()) {
            case 200:
                Vector<CIMInstance> instances = new Vector<>();
                JSONArray body = new JSONArray(response.body());
                for (int i = 0; i < body.length(); i++) {
                    instances.add(instance(body.getJSONObject(i)));
                }
                return instances.elements();
            case 401:
            case 403:
                throw new CIMException(CIMException.CIM_ERR_ACCESS_DENIED, uri.toString());
            case 404:
                throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, uri.toString());
            default:
                throw new CIMException(CIMException.CIM_ERR_FAILED, uri + ": HTTP " + response.statusCode());
        }
    }

    // {"class": name, "keys": {key properties}, "properties": {other properties}}; a JSON array is an array property
    private static CIMInstance instance(JSONObject json) {
        CIMObjectPath path = new CIMObjectPath(json.getString("class"));
        Vector<CIMProperty> properties = new Vector<>();
        JSONObject keys = json.optJSONObject("keys", new JSONObject());
        for (String name : keys.keySet()) {
            CIMValue value = new CIMValue(keys.get(name));
            path.addKey(name, value);
            properties.add(new CIMProperty(name, value));
        }
        JSONObject others = json.optJSONObject("properties", new JSONObject());
        for (String name : others.keySet()) {
            Object value = others.get(name);
            if (value instanceof JSONArray) {
                value = new Vector<>(((JSONArray) value).toList());
            }
            properties.add(new CIMProperty(name, new CIMValue(value == JSONObject.NULL ? null : value)));
        }
        return new CIMInstance(path, properties);
    }
}
