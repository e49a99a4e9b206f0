// The outside parties of the app, all on 127.0.0.1: the cloud stand-in, a real MQTT broker and the
// IR-code library stand-in. start() points the app's settings (system properties) at them, and sends
// any other web request the app makes (e.g. pictures from the cloud's fixed address) to the cloud
// stand-in as its proxy, so nothing leaves this machine.
package host;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class Hosts {
    public final CloudServer cloud = new CloudServer();
    public final Broker broker = new Broker();
    public final YkanServer ykan = new YkanServer();
    private ProxySelector system;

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
        system = ProxySelector.getDefault();
        final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(base).getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
                boolean local = "127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost());
                return Collections.singletonList(web && !local ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return this;
    }

    public void stop() {
        ProxySelector.setDefault(system);
        ykan.stop();
        cloud.stop();
        broker.stop();
    }
}
