// Stand-in for the OTT TV box. The real box is hardware and is not rebuilt here: this is an MQTT client
// on the broker that keeps the box's music list and what it is playing, and answers the app's commands
// on 2018/ariari/<mac>/toott on 2018/ariari/<mac>/toapp (8001 music list, 8002 playback). The last
// QR login result (8000) the app sent is kept in login.
package host;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OttBox implements MqttCallback {

    public final String mac;
    /** The box's songs: {music_id, music_title, music_artist}. */
    public final JSONArray music;
    /** The song in hand (index into music) and what the player does: play, pause or stop. */
    public int current;
    public String state = "stop";
    public JSONObject login;

    private final String broker;
    private MqttAsyncClient client;

    public OttBox(String broker, String mac, JSONObject... songs) {
        this.broker = broker;
        this.mac = mac;
        this.music = new JSONArray();
        for (JSONObject song : songs)
            music.put(song);
    }

    public void start() throws MqttException {
        client = new MqttAsyncClient(broker, "ott-" + mac, new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options).waitForCompletion(5000);
        client.subscribe("2018/ariari/" + mac + "/toott", 2).waitForCompletion(5000);
    }

    public void stop() throws MqttException {
        client.disconnect().waitForCompletion(5000);
        client.close();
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
        switch (m.getInt("cmd")) {
            case 8000:
                login = m;
                break;
            case 8001:
                // no uuid key: the app drops messages whose uuid is not one of its gateways
                send(new JSONObject().put("cmd", 8001).put("mac", mac).put("all_music", music));
                break;
            case 8002:
                if (music.length() == 0)
                    return;
                String operate = m.getString("operate");
                if (operate.equals("play")) {
                    for (int i = 0; i < music.length(); i++)
                        if (music.getJSONObject(i).getInt("music_id") == m.optInt("music_id", -1))
                            current = i;
                } else if (operate.equals("previous")) {
                    current = (current + music.length() - 1) % music.length();
                } else if (operate.equals("next")) {
                    current = (current + 1) % music.length();
                }
                state = operate.equals("pause") || operate.equals("stop") ? operate : "play";
                JSONObject song = music.getJSONObject(current);
                send(new JSONObject().put("cmd", 8002).put("mac", mac).put("operate", operate)
                        .put("music_id", song.getInt("music_id")).put("music_title", song.getString("music_title"))
                        .put("music_artist", song.getString("music_artist")));
                break;
            default:
                break;
        }
    }

    private void send(JSONObject message) {
        try {
            client.publish("2018/ariari/" + mac + "/toapp", message.toString().getBytes("UTF-8"), 2, false);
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
