// Stand-in for the gateway's local web page, the LAN setup API that GatewayInfoActivity reaches at
// the address the user types (NetManager's gateway* calls POST JSON to http://<address>/cookie,
// /login, /wifi/scan and /wifi/connect). The gateway is a device; this plain replacement keeps its
// login password, issues session cookies, lists the Wi-Fi networks it "sees" and records the
// network it is told to join. start() returns the "ip:port" text the user types into the app.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GatewayWebPage implements HttpHandler {

    private final String password;
    private final List<String> ssids;
    private final Set<String> cookies = new HashSet<>();
    private final Set<String> loggedIn = new HashSet<>();
    private JSONObject joined;
    private HttpServer server;
    private ExecutorService executor;

    /** The page's login password and the names of the networks the gateway sees. */
    public GatewayWebPage(String password, String... ssids) {
        this.password = password;
        this.ssids = Arrays.asList(ssids);
    }

    /** Starts on 127.0.0.1 and a free port; returns the address to type, "127.0.0.1:<port>". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
    }

    /** The "wlan" settings of the last network joined (ssid, bssid, encryption, key, channel, ...), or null. */
    public synchronized JSONObject getJoinedNetwork() {
        return joined;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody())),
                    cookie == null ? "" : cookie.trim());
            if (body == null) {
                status = exchange.getRequestURI().getPath().equals("/cookie") ? 403 : 404;
                body = "";
            }
        } catch (JSONException e) {
            status = 400;
            body = "";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The reply body; null for a wrong password at /cookie (403) or an unknown path (404). */
    private synchronized String answer(String path, JSONObject json, String cookie) throws JSONException {
        switch (path) {
            case "/cookie":
                // the whole body is the cookie the app sends back
                if (!password.equals(json.optString("password")))
                    return null;
                String issued = "sysauth=" + UUID.randomUUID().toString().replace("-", "");
                cookies.add(issued);
                return issued;
            case "/login":
                if (!cookies.contains(cookie))
                    return result("2", "未登录");
                if (!password.equals(json.optString("password")))
                    return result("1", "密码错误");
                loggedIn.add(cookie);
                return result("0", "");
            case "/wifi/scan": {
                // this call carries the cookie in its body
                if (!loggedIn.contains(json.optString("cookie")))
                    return result("2", "未登录");
                JSONArray scan = new JSONArray();
                for (int i = 0; i < ssids.size(); i++)
                    scan.put(new JSONObject().put("address", String.format("02:00:00:00:00:%02X", i + 1))
                            .put("channel", String.valueOf(i * 5 % 11 + 1)).put("encryption", "psk2")
                            .put("mode", "Master").put("quality", (70 - i * 10 % 60) + "/70").put("ssid", ssids.get(i)));
                return new JSONObject(result("0", "")).put("scanResult", scan).toString();
            }
            case "/wifi/connect": {
                if (!loggedIn.contains(cookie))
                    return result("2", "未登录");
                JSONObject wlan = json.getJSONObject("wlan");
                if (!ssids.contains(wlan.optString("ssid")))
                    return result("3", "未找到该网络");
                joined = wlan;
                return result("0", "");
            }
            default:
                return null;
        }
    }

    private static String result(String errCode, String errMsg) throws JSONException {
        return new JSONObject().put("errCode", errCode).put("errMsg", errMsg).toString();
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
