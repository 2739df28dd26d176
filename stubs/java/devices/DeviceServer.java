// Stand-in for the storage arrays' management APIs: a small HTTP server on 127.0.0.1 that
// serves one device from its data file stubs/devices/NAME.json (a login route and canned
// answers per method, path, request headers and body fields), so that the add-on's API
// clients can run against it. A route with a "user" (the login, or any other) refuses other credentials.
// A data file with "snmp" also gets the device's SNMP agent (SnmpAgent) on the same port number, UDP.
package devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceServer {

    private final JSONArray routes;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private SnmpAgent snmpAgent;

    private DeviceServer(JSONObject data, int port) throws IOException {
        this.routes = new JSONArray();
        if (data.has("login")) {
            routes.put(data.getJSONObject("login"));
        }
        routes.putAll(data.optJSONArray("routes", new JSONArray()));
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
        this.server.setExecutor(executor);
    }

    /** Starts a server for the device described by dataFile; port 0 takes a free port. */
    public static DeviceServer start(String dataFile, int port) throws IOException {
        JSONObject data = new JSONObject(Files.readString(Path.of(dataFile), StandardCharsets.UTF_8));
        DeviceServer ds = new DeviceServer(data, port);
        ds.server.start();
        ds.snmpAgent = data.has("snmp") ? new SnmpAgent(data.getJSONObject("snmp"), ds.getPort()) : null;
        return ds;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (snmpAgent != null) {
            snmpAgent.stop();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] request;
            try (InputStream in = ex.getRequestBody()) {
                request = in.readAllBytes();
            }
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String full = query == null ? path : path + "?" + query;
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                if (matches(route, ex, method, path, full, request)) {
                    if (route.has("user")) {
                        String[] given = credentials(route, ex, request, query);
                        if (given == null || !route.optString("user").equals(given[0]) || !route.optString("password").equals(given[1])) {
                            reply(ex, route.optInt("refused", 401), null);
                            return;
                        }
                    }
                    reply(ex, route.optInt("status", 200), route);
                    return;
                }
            }
            reply(ex, 404, null);
        } catch (RuntimeException e) {
            reply(ex, 500, null);
        } finally {
            ex.close();
        }
    }

    /** Method, path, the route's "headers", "query" parameters (decoded) and "request" (fields of a JSON body); a path with '?' is compared with path?query, a trailing '*' matches by prefix. */
    private static boolean matches(JSONObject route, HttpExchange ex, String method, String path, String full, byte[] request) {
        String p = route.optString("path");
        String target = p.indexOf('?') >= 0 ? full : path;
        boolean pathOk = p.endsWith("*") ? target.startsWith(p.substring(0, p.length() - 1)) : target.equals(p);
        JSONObject headers = route.optJSONObject("headers", new JSONObject());
        for (String name : headers.keySet()) {
            pathOk &= headers.getString(name).equals(ex.getRequestHeaders().getFirst(name));
        }
        JSONObject fields = route.optJSONObject("request", new JSONObject());
        for (String name : fields.keySet()) {
            pathOk = pathOk && request.length > 0 && fields.get(name).toString().equals(String.valueOf(new JSONObject(new String(request, StandardCharsets.UTF_8)).opt(name)));
        }
        JSONObject params = route.optJSONObject("query", new JSONObject());
        for (String name : params.keySet()) {
            pathOk &= params.getString(name).equals(param(ex.getRequestURI().getRawQuery(), name));
        }
        return pathOk && route.optString("method", "GET").equalsIgnoreCase(method);
    }

    /** The decoded value of the query parameter, or null. */
    private static String param(String query, String name) {
        for (String param : query == null ? new String[0] : query.split("&")) {
            String[] kv = param.split("=", 2);
            if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** The user name and password given to the route, by its "style" (json body, or its object "within", basic header, query parameters, request headers); null if none. */
    private static String[] credentials(JSONObject route, HttpExchange ex, byte[] request, String query) {
        String userField = route.optString("userField", "user");
        String passwordField = route.optString("passwordField", "password");
        try {
            switch (route.optString("style", "json")) {
                case "json":
                    JSONObject body = new JSONObject(new String(request, StandardCharsets.UTF_8));
                    body = body.optJSONObject(route.optString("within"), body);
                    return new String[] {body.optString(userField, null), body.optString(passwordField, null)};
                case "basic":
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                    return pair.split(":", 2);
                case "query":
                    return new String[] {param(query, userField), param(query, passwordField)};
                case "header":
                    return new String[] {ex.getRequestHeaders().getFirst(userField), ex.getRequestHeaders().getFirst(passwordField)};
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Sends the route's "responseHeaders" and body: JSON as text, a string as is (Content-Type: "contentType" or JSON). */
    private static void reply(HttpExchange ex, int status, JSONObject route) throws IOException {
        JSONObject headers = route == null ? new JSONObject() : route.optJSONObject("responseHeaders", new JSONObject());
        for (String name : headers.keySet()) {
            ex.getResponseHeaders().set(name, headers.getString(name));
        }
        Object body = route == null ? null : route.opt("body");
        byte[] bytes = body == null || body == JSONObject.NULL ? new byte[0]
                : body.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) {
            ex.getResponseHeaders().set("Content-Type", route.optString("contentType", "application/json"));
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: DeviceServer FILE [PORT]");
            System.exit(2);
        }
        DeviceServer ds = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(ds::stop));
        System.out.println(ds.getPort());
        System.out.flush();
    }
}
