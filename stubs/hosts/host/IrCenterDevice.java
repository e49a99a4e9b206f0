// Stand-in for a Wi-Fi device on the IR topics: an IR remote-control centre (type "") or a Wi-Fi
// socket (type "wifi_socket"). The real devices are hardware and are not rebuilt here: this is an MQTT
// client on the broker that keeps the device's state and answers the app's commands on
// 2017/ir/<uuid>/todev (and the socket's status query on 2017/rf/<uuid>/todev) on
// 2017/ir/<uuid>/toapp, in the fields MqttManager's IR handlers read. Every IR code the centre is
// told to send is kept in sent. The socket's timers are reported to the Cloud hook.
package host;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IrCenterDevice implements MqttCallback {

    /** What the socket reports to its cloud about its timers. */
    public interface Cloud {
        void timerAdded(String uuid, long time, int status);

        void timerRemoved(String uuid, long time);
    }

    public final String uuid, mac, type;
    public String fwVer = "1.0";
    /** The socket's relay: 1 on, 0 off. */
    public int status;
    /** Codes the centre was told to send, in order. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    /** The socket's timers: execute_time → status to switch to. */
    public final Map<Long, Integer> timers = new LinkedHashMap<>();
    /** How the centre's firmware reports a captured code: 1013, 1014 or 1015. */
    public int learnCmd = 1014;
    public int learnSeconds = 30;
    public Cloud cloud;

    private final String broker;
    private MqttAsyncClient client;
    // learning ("2") or matching ("1") for the user learnSeq, or "" when idle
    private volatile String learning = "";
    private String learnSeq;
    private final Timer timer = new Timer(true);
    private TimerTask timeout;

    /** type "" for an IR centre, "wifi_socket" for a socket (status 0 or 1). */
    public IrCenterDevice(String broker, String uuid, String mac, String type, int status) {
        this.broker = broker;
        this.uuid = uuid;
        this.mac = mac;
        this.type = type;
        this.status = status;
    }

    /** Connects and tells the app it is online (1001). */
    public void start() throws MqttException {
        client = new MqttAsyncClient(broker, "ir-" + uuid, new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        client.connect(options).waitForCompletion(5000);
        client.subscribe("2017/ir/" + uuid + "/todev", 2).waitForCompletion(5000);
        if (type.equals("wifi_socket"))
            client.subscribe("2017/rf/" + uuid + "/todev", 2).waitForCompletion(5000);
        online(true);
    }

    /** Goes offline: the app is told 1003 first. */
    public void stop() throws Exception {
        online(false);
        timer.cancel();
        try {
            client.disconnect(0).waitForCompletion(5000);
        } catch (MqttException e) {
            // the broker did not answer in time: drop the connection anyway
            client.disconnectForcibly(0, 0);
        }
        client.close();
    }

    public synchronized void online(boolean online) {
        try {
            send(message(online ? 1001 : 1003, "0").put("type", type).put("fw_ver", fwVer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A remote's key is pressed in front of the centre, once its light shows it learning (the app's
     * command may take a few seconds to come): while learning or matching, its code is reported.
     */
    public void receive(String code) throws JSONException, InterruptedException {
        for (int i = 0; i < 250 && learning.isEmpty(); i++)
            Thread.sleep(20);
        synchronized (this) {
            if (learning.isEmpty())
                return;
            idle();
            send(message(learnCmd, learnSeq).put("record_data", new JSONObject().put("record", code)));
        }
    }

    @Override
    public synchronized void messageArrived(String topic, MqttMessage mqttMessage) {
        // a handler that throws would make Paho drop the connection, so a bad command is only logged
        try {
            handle(new JSONObject(new String(mqttMessage.getPayload(), "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handle(JSONObject m) throws JSONException {
        String seq = m.optString("seq", "0");
        switch (m.getInt("cmd")) {
            case 1004:
                status = m.getInt("status");
                send(message(1008, seq).put("status", status));
                break;
            case 1008:
                send(message(1008, seq).put("status", status));
                break;
            case 1005:
                timers.put(m.getLong("execute_time"), m.getInt("status"));
                if (cloud != null)
                    cloud.timerAdded(uuid, m.getLong("execute_time"), m.getInt("status"));
                send(message(1005, seq).put("res", 1));
                break;
            case 1007:
                boolean found = timers.remove(m.getLong("execute_time")) != null;
                if (found && cloud != null)
                    cloud.timerRemoved(uuid, m.getLong("execute_time"));
                send(message(1007, seq).put("res", found ? 1 : 0));
                break;
            case 1012:
                String record = m.getJSONObject("record_data").getString("record");
                if (record.equals("IRSTART")) {
                    learn(m.getJSONObject("record_data").optString("type", "2"), seq);
                } else if (record.equals("IRSTOP")) {
                    idle();
                } else {
                    sent.add(record);
                    send(message(1012, seq).put("record_data", new JSONObject().put("record", "IR_SEND_SUCESS")));
                }
                break;
            case 3002:
                // the new firmware is installed and the device comes back with it
                send(message(3002, seq).put("res", 0));
                fwVer = m.getString("fw_ver");
                online(true);
                break;
            default:
                break;
        }
    }

    private void learn(String mode, final String seq) throws JSONException {
        idle();
        learning = mode;
        learnSeq = seq;
        send(message(1012, seq).put("record_data", new JSONObject().put("record", "IR_LEARN_START")));
        timeout = new TimerTask() {
            @Override
            public void run() {
                synchronized (IrCenterDevice.this) {
                    if (timeout != this)
                        return;
                    idle();
                    try {
                        send(message(1012, seq).put("record_data", new JSONObject().put("record", "IR_LEARN_TIMEOUT")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        timer.schedule(timeout, learnSeconds * 1000L);
    }

    private void idle() {
        learning = "";
        if (timeout != null)
            timeout.cancel();
        timeout = null;
    }

    private JSONObject message(int cmd, String seq) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("model", "IR_Control").put("uuid", uuid).put("seq", seq)
                .put("time", System.currentTimeMillis());
    }

    private void send(JSONObject message) {
        try {
            client.publish("2017/ir/" + uuid + "/toapp", message.toString().getBytes("UTF-8"), 2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
