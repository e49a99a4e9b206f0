// Stand-in for the IR-code library service that YkanIRInterfaceImpl asks for appliance brands, the
// remotes to try for a brand and a remote's key codes. The real service is an outside server; this
// small working replacement answers from its own data file, src/test/resources/ykan-data.json
// (invented brands, remotes and codes), read at start. Point the app at start()'s URL with the
// system property zhongnan.ykan. The file's models (new-style centres' library models by model id)
// are not served here: Hosts hands them to the cloud stand-in, which the app asks for them.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YkanServer implements HttpHandler {

    // brands: [{bid, name, common, types:[tid...]}]; remotes: [{rid, bid, type, name, be_rmodel, version, rc_command}];
    // models: [{id, tid, bid, brand, bn, key_squency, key:{keylist, keyvalue}}]
    private JSONArray brands;
    private JSONArray remotes;
    private JSONArray models;
    private final List<String> deviceIds = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Reads the data file, starts on 127.0.0.1 and a free port; returns the base URL for zhongnan.ykan. */
    public String start() throws IOException {
        InputStream in = YkanServer.class.getResourceAsStream("/ykan-data.json");
        if (in == null)
            throw new IOException("ykan-data.json is not on the class path");
        try {
            JSONObject data = new JSONObject(read(in));
            brands = data.getJSONArray("brands");
            remotes = data.getJSONArray("remotes");
            models = data.getJSONArray("models");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
    }

    /** The data file's library models of the new-style centres (read at start). */
    public JSONArray getModels() {
        return models;
    }

    /** The device ids registered with /registe, in order. */
    public synchronized List<String> getDeviceIds() {
        return new ArrayList<>(deviceIds);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject reply = answer(exchange.getRequestURI().getPath(), form(read(exchange.getRequestBody())));
            if (reply == null) {
                status = 404;
                body = "{}";
            } else {
                body = reply.toString();
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = "{}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The reply for one request, or null for an unknown path or remote. */
    private synchronized JSONObject answer(String path, Map<String, String> p) throws JSONException {
        JSONArray rs = new JSONArray();
        switch (path) {
            case "/registe":
                if (!deviceIds.contains(p.get("device_id")))
                    deviceIds.add(p.get("device_id"));
                return new JSONObject().put("result", 1);
            case "/brands": {
                int type = Integer.parseInt(p.get("type"));
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject brand = brands.getJSONObject(i);
                    JSONArray types = brand.getJSONArray("types");
                    for (int j = 0; j < types.length(); j++)
                        if (types.getInt(j) == type)
                            rs.put(new JSONObject().put("bid", brand.getInt("bid")).put("name", brand.getString("name"))
                                    .put("common", brand.getInt("common")));
                }
                return new JSONObject().put("rs", rs);
            }
            case "/match": {
                int bid = Integer.parseInt(p.get("bid"));
                int type = Integer.parseInt(p.get("type"));
                for (int i = 0; i < remotes.length(); i++) {
                    JSONObject remote = remotes.getJSONObject(i);
                    if (remote.getInt("bid") == bid && remote.getInt("type") == type)
                        rs.put(new JSONObject().put("rid", remote.getString("rid")).put("name", remote.getString("name"))
                                .put("be_rmodel", remote.getString("be_rmodel"))
                                .put("rc_command", remote.getJSONObject("rc_command")));
                }
                return new JSONObject().put("rs", rs);
            }
            case "/details":
                for (int i = 0; i < remotes.length(); i++) {
                    JSONObject remote = remotes.getJSONObject(i);
                    if (remote.getString("rid").equals(p.get("rid")))
                        return new JSONObject().put("rid", remote.getString("rid")).put("name", remote.getString("name"))
                                .put("version", remote.getString("version"))
                                .put("rc_command", remote.getJSONObject("rc_command"));
                }
                return null;
            default:
                return null;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1)
            buf.write(b, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
