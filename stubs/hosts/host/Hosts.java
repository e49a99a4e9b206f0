// The outside parties of the app, all on 127.0.0.1: the cloud stand-in, a real MQTT broker and the
// IR-code library stand-in. start() points the app's settings (system properties) at them.
package host;

public class Hosts {
    public final CloudServer cloud = new CloudServer();
    public final Broker broker = new Broker();
    public final YkanServer ykan = new YkanServer();

    public Hosts start() throws Exception {
        System.setProperty("zhongnan.cloud", cloud.start());
        broker.start();
        System.setProperty("zhongnan.mqtt", broker.url());
        System.setProperty("zhongnan.ykan", ykan.start());
        return this;
    }

    public void stop() {
        ykan.stop();
        broker.stop();
        cloud.stop();
    }
}
