// Stand-in for the cloud's MQTT brokers (the main one on port 61613 and the IR one on 1883). The app's
// main client and IR client must share one broker: the Wi-Fi socket's status query goes out on the
// main client (2017/rf/<uuid>/todev) and its answer comes back on the IR client (2017/ir/<uuid>/toapp).
// So one embedded Moquette broker on 127.0.0.1 serves both; point the app at url() with the system
// property zhongnan.mqtt. It accepts any login (the app logs in as admin) and keeps nothing on disk.
package host;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.AcceptAllAuthenticator;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.InterceptHandler;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

public class Broker {

    private Server server;
    // The app's MQTT clients are singletons that outlive a test and reconnect to the address they
    // were made with, so every broker of one run takes the port the first one got.
    private static int runPort;

    /** Starts on 127.0.0.1 and a free port; returns url(). */
    public String start() throws IOException {
        Logger.getLogger("io.moquette").setLevel(Level.ERROR);
        Logger.getLogger("io.netty").setLevel(Level.ERROR);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(runPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        p.setProperty("buffer_flush_millis", "immediate");
        if (!bind(p)) {
            // a broker of a test that ended early, or another process, holds that port: any free one then
            try {
                server.stopServer();
            } catch (RuntimeException notStarted) {
                // nothing to stop
            }
            p.setProperty("port", "0");
            if (!bind(p))
                throw new IOException("broker did not bind");
        }
        runPort = port();
        return url();
    }

    /** Starts a server with the properties; true once it has bound its port (within five seconds). */
    private boolean bind(Properties p) throws IOException {
        server = new Server();
        try {
            server.startServer(new MemoryConfig(p), Collections.<InterceptHandler>emptyList(),
                    null, new AcceptAllAuthenticator(), new PermitAllAuthorizatorPolicy());
        } catch (RuntimeException taken) {
            return false;
        }
        // the bound port is recorded by a listener after startServer returns
        for (int i = 0; i < 100 && port() <= 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return port() > 0;
    }

    /** The bound port, or 0 while the acceptor is still binding (its port map may change meanwhile). */
    private int port() {
        try {
            return server.getPort();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The broker's address for Paho clients and zhongnan.mqtt, e.g. tcp://127.0.0.1:40123. */
    public String url() {
        return "tcp://127.0.0.1:" + server.getPort();
    }

    public void stop() {
        if (server != null)
            server.stopServer();
        server = null;
    }
}
