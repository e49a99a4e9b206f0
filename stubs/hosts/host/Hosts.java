// The outside parties of the app, all on 127.0.0.1: the cloud stand-in, a real MQTT broker and the
// IR-code library stand-in. start() points the app's settings (system properties) at them, and makes
// the cloud stand-in the JVM's HTTP proxy (http.proxyHost, http.proxyPort), so any other web request
// the app makes (pictures from the cloud's fixed address, the update server) reaches it and nothing
// leaves this machine; addresses on 127.0.0.1 stay direct (http.nonProxyHosts).
package host;

import org.json.JSONObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class Hosts {
    public final CloudServer cloud = new CloudServer();
    public final Broker broker = new Broker();
    public final YkanServer ykan = new YkanServer();
    private final Map<String, String> system = new HashMap<>();

    public Hosts start() throws Exception {
        final String base = cloud.start();
        System.setProperty("zhongnan.cloud", base);
        broker.start();
        System.setProperty("zhongnan.mqtt", broker.url());
        cloud.pushTo(broker.url());
        System.setProperty("zhongnan.ykan", ykan.start());
        // the library's models for new-style centres, which the app asks the cloud for
        for (int i = 0; i < ykan.getModels().length(); i++) {
            JSONObject m = ykan.getModels().getJSONObject(i);
            cloud.addIrModel(m.getString("tid"), m.getString("bid"), m.getString("brand"), m.getString("id"),
                    m.getString("bn"), m.getString("key_squency"), m.getJSONObject("key"));
        }
        proxy("http.proxyHost", "127.0.0.1");
        proxy("http.proxyPort", String.valueOf(URI.create(base).getPort()));
        proxy("http.nonProxyHosts", "localhost|127.*");
        return this;
    }

    /** Sets a proxy property, keeping its earlier value for stop(). */
    private void proxy(String key, String value) {
        system.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    public void stop() {
        for (Map.Entry<String, String> entry : system.entrySet())
            if (entry.getValue() == null)
                System.clearProperty(entry.getKey());
            else
                System.setProperty(entry.getKey(), entry.getValue());
        ykan.stop();
        cloud.stop();
        broker.stop();
    }
}
