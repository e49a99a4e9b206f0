// Stand-in for the cloud's push notices to a user's phone: the cloud publishes them on
// 2017/user/<uid> of the MQTT broker, in the fields MqttManager's 9003/9004/9006/9999 handlers read.
// The notices carry no uuid key (the app drops messages whose uuid is not one of its gateways).
package host;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UserPush {

    private final MqttAsyncClient client;

    public UserPush(String broker) throws MqttException {
        client = new MqttAsyncClient(broker, "cloud-" + UUID.randomUUID(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        client.connect(options).waitForCompletion(5000);
    }

    /** 9003: the user is invited (invite id) into a family by its owner. */
    public void invite(int uid, int inviteId, String ownerPhone, String ownerName, String familyName) throws JSONException {
        send(uid, notice(9003).put("id", inviteId).put("parent_phone", ownerPhone).put("parent_name", ownerName)
                .put("family_name", familyName));
    }

    /** 9004: the user was removed from a family. */
    public void removed(int uid, int familyId, String familyName) throws JSONException {
        send(uid, notice(9004).put("family_id", familyId).put("family_name", familyName));
    }

    /** 9006: the account logged in on another phone (its session cookie, unique id and address). */
    public void loggedInElsewhere(int uid, String cookie, String unique, String ip) throws JSONException {
        send(uid, notice(9006).put("cookie", cookie).put("unique", unique).put("app_type", "15").put("ip", ip));
    }

    /**
     * 9999: a family's data changed; type "1" rooms, "2" gateways, "3" IR, "4" cameras. family is the
     * family row {id, room_version, gateway_version, remote_version, camera_version, wifi_dev_version}.
     */
    public void versions(int uid, JSONObject family, int type) throws JSONException {
        JSONObject notice = notice(9999).put("family_id", String.valueOf(family.getInt("id"))).put("type", String.valueOf(type));
        for (String key : new String[]{"room_version", "gateway_version", "remote_version", "camera_version", "wifi_dev_version"})
            notice.put(key, String.valueOf(family.optInt(key)));
        send(uid, notice);
    }

    public void close() throws MqttException {
        client.disconnect().waitForCompletion(5000);
        client.close();
    }

    private static JSONObject notice(int cmd) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("time", System.currentTimeMillis() / 1000);
    }

    private void send(int uid, JSONObject notice) {
        try {
            client.publish("2017/user/" + uid, notice.toString().getBytes("UTF-8"), 2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
