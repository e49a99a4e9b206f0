// Stand-in for the P2P camera SDK's P2PHandler: an in-memory camera set answering through the app's listeners; not the vendor's code.
package com.p2p.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.P2PInterface.ISetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request is checked against the camera it names and answered later on the main thread,
 * as a device answers over the network. ACK codes: 9997 accepted, 9998 camera not reachable
 * (unknown, offline, or no p2pConnect), 9999 wrong password.
 */
public class P2PHandler {
    static final int ACK_OK = 9997, ACK_NET_ERROR = 9998, ACK_PWD_ERROR = 9999;
    private static final int MAIN_TYPE = 7;
    private static final int SD_CARD_ID = 16, SD_TOTAL_MB = 8192, MB_PER_MINUTE = 8;
    private static final int MAX_ALARM_IDS = 5;
    private static final int ALARM_MOTION = 2;
    private static P2PHandler instance;

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private IP2P p2p;
    private ISetting setting;
    /** Account signed in with p2pConnect. */
    private String userId;
    private int seq;
    // The current call or playback.
    private Device callDev;
    private Record playRecord;
    private int playPos, videoMode = 7;
    private boolean streaming;
    private String shotDir, shotName;

    static class Device {
        String password, version = "1.0.0", upgrade;
        boolean online;
        int subType, defence, motion = 1, motionSens = 3, buzzer, record, reverse, lamp;
        long timeOffset;
        /** Network: 0 wired, 1 Wi-Fi; the joined network and the networks in range. */
        int netType = 1;
        String ssid;
        final List<String> networks = new ArrayList<>();
        final List<String> alarmIds = new ArrayList<>();
        final List<Record> records = new ArrayList<>();
        final Map<String, byte[]> alarmImages = new HashMap<>();
        Runnable update;

        long now() {
            return System.currentTimeMillis() + timeOffset;
        }
    }

    static class Record {
        String name;
        /** start: camera time of the first frame; begin, end: elapsed-realtime clock (end 0 while recording). */
        long start, begin, end;

        int seconds() {
            return (int) (((end > 0 ? end : SystemClock.elapsedRealtime()) - begin) / 1000);
        }
    }

    private abstract class Reply implements Runnable {
        final int req = ++seq;

        public void run() {
            if (setting != null) answer(setting);
        }

        abstract void answer(ISetting s);
    }

    private abstract class Event implements Runnable {
        public void run() {
            if (p2p != null) answer(p2p);
        }

        abstract void answer(IP2P p);
    }

    public static synchronized P2PHandler getInstance() {
        if (instance == null) instance = new P2PHandler();
        return instance;
    }

    /** Forgets every camera and the running session (tests start from an empty set). */
    public static void reset() {
        P2PHandler h = getInstance();
        synchronized (h) {
            h.endSession();
            h.devices.clear();
        }
    }

    /** Adds an online camera (start command and tests). */
    public static void addDevice(String id, String password) {
        addDevice(id, password, 0, true);
    }

    /**
     * Adds a camera. subType 2 is a 360° panorama camera (MyUtils.is360Pano). An offline camera
     * waits for Wi-Fi setup by sound wave or through its hotspot.
     */
    public static void addDevice(String id, String password, int subType, boolean online) {
        P2PHandler h = getInstance();
        synchronized (h) {
            Device d = new Device();
            d.password = password;
            d.subType = subType;
            d.online = online;
            h.devices.put(id, d);
        }
    }

    /** Firmware the update server offers to the camera. */
    public static void offerUpdate(String id, String version) {
        P2PHandler h = getInstance();
        synchronized (h) {
            h.devices.get(id).upgrade = version;
        }
    }

    /**
     * Wi-Fi setup: an offline camera (the one named, or any when id is null) joins the network
     * and, when devicePassword is given, takes it. Returns the id of the camera that joined.
     */
    public static String joinWifi(String id, String ssid, String devicePassword) {
        P2PHandler h = getInstance();
        synchronized (h) {
            if (ssid == null || ssid.isEmpty()) return null;
            for (Map.Entry<String, Device> e : h.devices.entrySet()) {
                Device d = e.getValue();
                if (d.online || (id != null && !id.equals(e.getKey()))) continue;
                d.online = true;
                d.ssid = ssid;
                if (!d.networks.contains(ssid)) d.networks.add(ssid);
                if (devicePassword != null) d.password = devicePassword;
                return e.getKey();
            }
            return null;
        }
    }

    /** The camera is armed with motion detection and sends its alarms to the account signed in now (as the app's security screen sets it up). */
    public static void arm(String id) {
        P2PHandler h = getInstance();
        synchronized (h) {
            if (h.userId == null) throw new IllegalStateException("no account signed in");
            Device d = h.devices.get(id);
            d.defence = 1;
            d.motion = 1;
            if (!d.alarmIds.contains(h.userId)) d.alarmIds.add(h.userId);
        }
    }

    /**
     * What the camera holds now (tests): password, online, lamp, reverse, record, ssid, version, time,
     * records, defence, motion, motionSens, buzzer, alarmIds.
     */
    public static Map<String, String> state(String id) {
        P2PHandler h = getInstance();
        synchronized (h) {
            Device d = h.devices.get(id);
            Map<String, String> s = new HashMap<>();
            s.put("password", d.password);
            s.put("online", String.valueOf(d.online));
            s.put("lamp", String.valueOf(d.lamp));
            s.put("reverse", String.valueOf(d.reverse));
            s.put("record", String.valueOf(d.record));
            s.put("ssid", d.ssid);
            s.put("version", d.version);
            s.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(d.now())));
            s.put("records", String.valueOf(d.records.size()));
            s.put("defence", String.valueOf(d.defence));
            s.put("motion", String.valueOf(d.motion));
            s.put("motionSens", String.valueOf(d.motionSens));
            s.put("buzzer", String.valueOf(d.buzzer));
            s.put("alarmIds", d.alarmIds.toString());
            return s;
        }
    }

    /** The camera's motion sensor fires: an armed camera keeps a snapshot and alarms its bound accounts. */
    public static void motionDetected(final String id, byte[] jpeg) {
        final P2PHandler h = getInstance();
        synchronized (h) {
            Device d = h.devices.get(id);
            if (d == null || !d.online || d.defence != 1 || d.motion != 1) return;
            final String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(d.now()));
            final String base = "/alarm/" + stamp + "/";
            d.alarmImages.put(base + "01.jpg", jpeg);
            if (!d.alarmIds.contains(h.userId)) return;
            h.main.post(h.new Event() {
                void answer(IP2P p) {
                    p.vAllarmingWitghTime(id, ALARM_MOTION, 0, 0, 0, 1, id + "_" + stamp, base, "", id, 0);
                }
            });
        }
    }

    public synchronized void p2pInit(Context context, IP2P p2p, ISetting setting) {
        this.p2p = p2p;
        this.setting = setting;
    }

    public synchronized int p2pConnect(String user, int session1, int session2, int code1, int code2, int flag) {
        userId = P2PSpecial.HttpSend.getInstance().verify(user, session1, session2, code1, code2) ? user : null;
        return userId == null ? 0 : 1;
    }

    public synchronized void p2pDisconnect() {
        endSession();
        userId = null;
    }

    /** Encodes a password as the device compares it: short digit strings as they are, others hashed. */
    public String EntryPassword(String password) {
        if (password.matches("\\d{1,9}")) return password;
        long h = 0;
        for (int i = 0; i < password.length(); i++) {
            h = (h * 31 + password.charAt(i)) % Integer.MAX_VALUE;
        }
        return String.valueOf(h);
    }

    private int check(Device d, String pwd) {
        if (userId == null || d == null || !d.online) return ACK_NET_ERROR;
        return EntryPassword(d.password).equals(pwd) ? ACK_OK : ACK_PWD_ERROR;
    }

    /** Reject reason for a call: 0 password, 3 unknown camera, 4 not signed in, 6 offline; -1 none. */
    private int rejectReason(Device d, String pwd) {
        if (userId == null) return 4;
        if (d == null) return 3;
        if (!d.online) return 6;
        return EntryPassword(d.password).equals(pwd) ? -1 : 0;
    }

    // ---------------- live view and playback ----------------

    public synchronized void call(String user, String pwd, boolean isOutgoing, final int type, final String callId,
                                  String ipFlag, String pushMessage, int videoType, String contactId) {
        endSession();
        Device d = devices.get(callId);
        int reason = user.equals(userId) ? rejectReason(d, pwd) : 4;
        if (reason >= 0) {
            postReject(callId, reason);
            return;
        }
        callDev = d;
        final int mode = videoMode;
        main.post(new Event() {
            void answer(IP2P p) {
                p.vAccept(type, 0);
                p.vRetPlayNumber(1, new int[0]);
                p.vRetPlaySize(width(mode), height(mode));
                p.vConnectReady();
            }
        });
    }

    public synchronized void playbackConnect(String id, String pwd, String file, int position, int i1, int subType,
                                             int width, int height, int i2) {
        endSession();
        Device d = devices.get(id);
        int reason = rejectReason(d, pwd);
        Record r = null;
        if (reason < 0) {
            for (Record each : d.records) {
                if (each.name.equals(file)) r = each;
            }
            if (r == null) reason = 2;
        }
        if (reason >= 0) {
            postReject(id, reason);
            return;
        }
        callDev = d;
        playRecord = r;
        playPos = 0;
        final int length = r.seconds();
        main.post(new Event() {
            void answer(IP2P p) {
                p.vAccept(2, 0);
                p.vConnectReady();
                p.vRetPlayBackPos(length, 0);
            }
        });
    }

    private void postReject(final String id, final int reason) {
        main.post(new Event() {
            void answer(IP2P p) {
                p.vReject(id, reason, 0, 0);
            }
        });
    }

    private void endSession() {
        callDev = null;
        playRecord = null;
        streaming = false;
        main.removeCallbacks(tick);
    }

    public synchronized void reject() {
        endSession();
    }

    public synchronized void finish() {
        endSession();
    }

    public void openAudioAndStartPlaying(int mode) {
        MediaPlayer.getInstance().setMute(false);
    }

    public void openAudioAndStartPlaying(int mode, int flag) {
        openAudioAndStartPlaying(mode);
    }

    /** Starts (or resumes) the stream of the current session. */
    synchronized void play() {
        if (callDev == null || streaming) return;
        streaming = true;
        if (playRecord != null) main.postDelayed(tick, 1000);
    }

    synchronized void pause() {
        streaming = false;
        main.removeCallbacks(tick);
    }

    synchronized void seek(String file, int pos) {
        if (playRecord == null || !playRecord.name.equals(file)) return;
        final int length = playRecord.seconds();
        playPos = Math.max(0, Math.min(pos, length));
        final int at = playPos;
        main.post(new Event() {
            void answer(IP2P p) {
                p.vRetPlayBackPos(length, at);
            }
        });
    }

    /** Playback advances one second per second and reports its position. */
    private final Runnable tick = new Runnable() {
        public void run() {
            synchronized (P2PHandler.this) {
                if (playRecord == null || !streaming) return;
                int length = playRecord.seconds();
                playPos = Math.min(playPos + 1, length);
                if (p2p != null) p2p.vRetPlayBackPos(length, playPos);
                if (playPos < length) {
                    main.postDelayed(this, 1000);
                } else {
                    streaming = false;
                    if (p2p != null) p2p.vRetPlayBackStatus(0);
                }
            }
        }
    };

    public synchronized void setVideoMode(final int mode) {
        videoMode = mode;
        if (callDev == null || playRecord != null) return;
        main.post(new Event() {
            void answer(IP2P p) {
                p.vRetPlaySize(width(mode), height(mode));
            }
        });
    }

    private static int width(int mode) {
        return mode == 7 ? 1280 : mode == 5 ? 640 : 320;
    }

    private static int height(int mode) {
        return mode == 7 ? 720 : mode == 5 ? 360 : 240;
    }

    /** Bytes per second of the running stream: HD 7, SD 5, LD 6. */
    public synchronized int getAvBytesPerSec() {
        if (callDev == null || !streaming) return 0;
        return width(videoMode) * height(videoMode) / 8;
    }

    public synchronized int setScreenShotpath(String dir, String name) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) return -1;
        shotDir = dir;
        shotName = name;
        return 0;
    }

    /** Where a capture of the running stream goes, or null when nothing is streaming. */
    synchronized String shotPath() {
        return streaming && shotDir != null ? new File(shotDir, shotName).getPath() : null;
    }

    // ---------------- status and settings ----------------

    public synchronized void getFriendStatus(final String[] ids, int type) {
        final int n = ids.length;
        final int[] types = new int[n], online = new int[n];
        for (int i = 0; i < n; i++) {
            Device d = devices.get(ids[i]);
            types[i] = MAIN_TYPE;
            online[i] = userId != null && d != null && d.online ? 1 : 0;
        }
        main.post(new Reply() {
            void answer(ISetting s) {
                s.vRetGetIndexFriendStatus(n, ids, types, online, new int[n], new int[n], new int[n], (byte) 0, new long[n]);
            }
        });
    }

    /** The Wi-Fi networks in the camera's range (start command and tests). */
    public static void seeNetworks(String id, String... ssids) {
        P2PHandler h = getInstance();
        synchronized (h) {
            for (String ssid : ssids)
                if (!h.devices.get(id).networks.contains(ssid)) h.devices.get(id).networks.add(ssid);
        }
    }

    /** Answers vRetWifiResult(1, index of the joined network, count, types, strengths, names). */
    public synchronized void getWifiList(final String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final String[] names = code == ACK_OK ? d.networks.toArray(new String[0]) : new String[0];
        final int current = code == ACK_OK ? d.networks.indexOf(d.ssid) : -1;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetGetWifiList(req, code);
                if (code != ACK_OK) return;
                int[] types = new int[names.length], strengths = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    types[i] = 2;
                    strengths[i] = 4 - i % 4;
                }
                s.vRetWifiResult(1, current, names.length, types, strengths, names);
            }
        });
    }

    /** Joins a network in range: answers vRetWifiResult(0) when joined, (-1) when it is not in range. */
    public synchronized void setWifi(final String id, String pwd, int type, String name, String wifiPassword) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final boolean joined = code == ACK_OK && d.networks.contains(name);
        if (joined) {
            d.ssid = name;
            d.netType = 1;
        }
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetWifi(req, code);
                if (code == ACK_OK) s.vRetWifiResult(joined ? 0 : -1, 0, 0, null, null, null);
            }
        });
    }

    public synchronized void getNpcSettings(final String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final int[] v = code != ACK_OK ? null
                : new int[]{d.subType, d.defence, d.motion, d.motionSens, d.buzzer, d.record, d.reverse, d.netType};
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetGetNpcSettings(id, req, code);
                if (code != ACK_OK) return;
                s.vRetDeviceType(id, MAIN_TYPE, v[0]);
                s.vRetGetRemoteDefenceResult(id, v[1]);
                s.vRetGetMotionResult(v[2]);
                s.vRetGetMotionSensResult(v[3]);
                s.vRetGetBuzzerResult(v[4]);
                s.vRetGetRemoteRecordResult(v[5]);
                s.vRetGetImageReverseResult(v[6]);
                s.vRetGetNetTypeResult(v[7]);
            }
        });
    }

    public synchronized void getDefenceStates(final String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final int defence = code == ACK_OK ? d.defence : 0;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetGetDefenceStates(id, req, code);
                if (code == ACK_OK) s.vRetGetRemoteDefenceResult(id, defence);
            }
        });
    }

    public synchronized void setRemoteDefence(final String id, String pwd, int value) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK) d.defence = value;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetRemoteDefence(id, req, code);
                if (code == ACK_OK) s.vRetSetRemoteDefenceResult(id, 0);
            }
        });
    }

    public synchronized void setMotion(String id, String pwd, int value) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK) d.motion = value;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetNpcSettingsMotion(req, code);
                if (code == ACK_OK) s.vRetSetMotionResult(0);
            }
        });
    }

    public synchronized void setMotionSens(String id, String pwd, int value) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK) d.motionSens = value;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetNpcSettingsMotionSens(req, code);
                if (code == ACK_OK) s.vRetSetMotionSensResult(0);
            }
        });
    }

    public synchronized void setBuzzer(String id, String pwd, int value) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK) d.buzzer = value;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetNpcSettingsBuzzer(req, code);
                if (code == ACK_OK) s.vRetSetBuzzerResult(0);
            }
        });
    }

    public synchronized void setImageReverse(String id, String pwd, int value) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK) d.reverse = value;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetImageReverse(req, code);
                if (code == ACK_OK) s.vRetSetImageReverse(0);
            }
        });
    }

    public synchronized void vgetLampStatus(final String id, String pwd) {
        Device d = devices.get(id);
        if (check(d, pwd) != ACK_OK) return;
        final int lamp = d.lamp;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.vRetGetWhiteLightState(id, lamp);
            }
        });
    }

    public synchronized void setWhiteLight(final String id, String pwd, int value) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK) d.lamp = value;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.vACK_RecvSetLAMPStatus(req, code);
                if (code == ACK_OK) s.vRetSetWhiteLight(id, 0);
            }
        });
    }

    public synchronized void setDevicePassword(String id, String oldPwd, String newPwd, String newPlain, String visitorPlain) {
        Device d = devices.get(id);
        final int code = check(d, oldPwd);
        final boolean match = EntryPassword(newPlain).equals(newPwd);
        if (code == ACK_OK && match) d.password = newPlain;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetDevicePassword(req, code);
                if (code == ACK_OK) s.vRetSetDevicePasswordResult(match ? 0 : -1);
            }
        });
    }

    // ---------------- alarm accounts and pictures ----------------

    public synchronized void getBindAlarmId(final String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final String[] ids = code == ACK_OK ? d.alarmIds.toArray(new String[0]) : null;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetGetAlarmBindId(req, code);
                if (code == ACK_OK) s.vRetBindAlarmIdResult(Integer.parseInt(id), 1, MAX_ALARM_IDS, ids);
            }
        });
    }

    public synchronized void setBindAlarmId(final String id, String pwd, int count, String[] ids) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK) {
            d.alarmIds.clear();
            for (int i = 0; i < Math.min(Math.min(count, ids.length), MAX_ALARM_IDS); i++) {
                d.alarmIds.add(ids[i]);
            }
        }
        final String[] bound = code == ACK_OK ? d.alarmIds.toArray(new String[0]) : null;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetAlarmBindId(req, code);
                if (code == ACK_OK) s.vRetBindAlarmIdResult(Integer.parseInt(id), 0, MAX_ALARM_IDS, bound);
            }
        });
    }

    /** Unbinds the signed-in account from the camera's alarms. */
    public synchronized void DeleteDeviceAlarmId(final String id) {
        Device d = devices.get(id);
        final boolean reached = userId != null && d != null && d.online;
        if (reached) d.alarmIds.remove(userId);
        main.post(new Reply() {
            void answer(ISetting s) {
                s.vRetDeleteDeviceAlarmID(id, 0, reached ? 0 : -1);
            }
        });
    }

    /** Copies the camera's picture at path to localPath. Errors: 1 password, 5 no such picture, 8 unreachable. */
    public synchronized void GetAllarmImage(final String id, String pwd, String path, final String localPath) {
        Device d = devices.get(id);
        int code = check(d, pwd);
        byte[] image = code == ACK_OK ? d.alarmImages.get(path) : null;
        int error = code == ACK_PWD_ERROR ? 1 : code == ACK_NET_ERROR ? 8 : image == null ? 5 : 0;
        if (image != null) {
            try {
                FileOutputStream out = new FileOutputStream(localPath);
                out.write(image);
                out.close();
            } catch (IOException e) {
                error = 5;
            }
        }
        final int result = error;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.vRetGetAllarmImage(Integer.parseInt(id), localPath, result);
            }
        });
    }

    // ---------------- time and firmware ----------------

    public synchronized void getDeviceTime(String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final String time = code == ACK_OK ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(d.now())) : null;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetGetDeviceTime(req, code);
                if (code == ACK_OK) s.vRetGetDeviceTimeResult(time);
            }
        });
    }

    public synchronized void setDeviceTime(String id, String pwd, String time) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        int result = -1;
        if (code == ACK_OK) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                format.setLenient(false);
                d.timeOffset = format.parse(time).getTime() - System.currentTimeMillis();
                result = 0;
            } catch (ParseException e) {
                result = -1;
            }
        }
        final int status = result;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetDeviceTime(req, code);
                if (code == ACK_OK) s.vRetSetDeviceTimeResult(status);
            }
        });
    }

    /** Result 1: an update is offered; 54: already the latest; 58: an update is running. */
    public synchronized void checkDeviceUpdate(final String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final int result = code != ACK_OK ? 0 : d.update != null ? 58 : d.upgrade != null ? 1 : 54;
        final String current = code == ACK_OK ? d.version : null;
        final String latest = code == ACK_OK && d.upgrade != null ? d.upgrade : current;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetCheckDeviceUpdate(req, code);
                if (code == ACK_OK) s.vRetCheckDeviceUpdate(id, result, current, latest);
            }
        });
    }

    /** Downloads in four steps of a second (result 1 with the percent), then installs (result 65). */
    public synchronized void doDeviceUpdate(final String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final int refusal = code != ACK_OK ? 0 : d.update != null ? 58 : d.upgrade == null ? 54 : 0;
        if (code == ACK_OK && refusal == 0) updateStep(id, d, 25);
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetDoDeviceUpdate(req, code);
                if (code == ACK_OK && refusal != 0) s.vRetDoDeviceUpdate(id, refusal, 0);
            }
        });
    }

    private void updateStep(final String id, final Device d, final int percent) {
        d.update = new Runnable() {
            public void run() {
                synchronized (P2PHandler.this) {
                    if (percent <= 100) {
                        updateStep(id, d, percent + 25);
                        if (setting != null) setting.vRetDoDeviceUpdate(id, 1, percent);
                    } else {
                        d.version = d.upgrade;
                        d.upgrade = null;
                        d.update = null;
                        if (setting != null) setting.vRetDoDeviceUpdate(id, 65, 100);
                    }
                }
            }
        };
        main.postDelayed(d.update, 1000);
    }

    public synchronized void cancelDeviceUpdate(String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final boolean running = code == ACK_OK && d.update != null;
        if (running) {
            main.removeCallbacks(d.update);
            d.update = null;
        }
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetCancelDeviceUpdate(req, code);
                if (code == ACK_OK) s.vRetCancelDeviceUpdate(running ? 0 : -1);
            }
        });
    }

    // ---------------- SD card and recordings ----------------

    private int remainMb(Device d) {
        int seconds = 0;
        for (Record r : d.records) seconds += r.seconds();
        return Math.max(0, SD_TOTAL_MB - seconds * MB_PER_MINUTE / 60);
    }

    public synchronized void getSdCardCapacity(String id, String pwd) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final int remain = code == ACK_OK ? remainMb(d) : 0;
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetGetSDCard(req, code);
                if (code == ACK_OK) s.vRetGetSdCard(SD_TOTAL_MB, remain, SD_CARD_ID, 1);
            }
        });
    }

    /** Result 0x50 formatted, 0x51 failed (wrong card, or recording is on). */
    public synchronized void setSdFormat(String id, String pwd, int sdCardId) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final boolean ok = code == ACK_OK && sdCardId == SD_CARD_ID && d.record == 0;
        if (ok) d.records.clear();
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSdFormat(req, code);
                if (code == ACK_OK) s.vRetSdFormat(ok ? 0x50 : 0x51);
            }
        });
    }

    /** Switching recording on starts a recording file named by the camera's time; off closes it. */
    public synchronized void setRemoteRecord(String id, String pwd, int value) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        if (code == ACK_OK && value != d.record) {
            if (value == 1) {
                Record r = new Record();
                r.start = d.now() / 1000 * 1000;
                r.begin = SystemClock.elapsedRealtime();
                r.name = "disc1/" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date(r.start))
                        + "_S" + (d.records.size() + 1);
                d.records.add(r);
            } else if (!d.records.isEmpty()) {
                d.records.get(d.records.size() - 1).end = SystemClock.elapsedRealtime();
            }
            d.record = value;
        }
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetSetRemoteRecord(req, code);
                if (code == ACK_OK) s.vRetSetRemoteRecordResult(0);
            }
        });
    }

    /** Lists the recordings started between the two dates, newest first. */
    public synchronized void getRecordFiles(String id, String pwd, Date start, Date end) {
        Device d = devices.get(id);
        final int code = check(d, pwd);
        final List<String> names = new ArrayList<>();
        if (code == ACK_OK) {
            for (Record r : d.records) {
                if (r.start >= start.getTime() && r.start <= end.getTime()) names.add(r.name);
            }
            Collections.reverse(names);
        }
        main.post(new Reply() {
            void answer(ISetting s) {
                s.ACK_vRetGetRecordFileList(req, code);
                if (code == ACK_OK) s.vRetGetRecordFiles(names.toArray(new String[0]), (byte) 0, (byte) 0);
            }
        });
    }
}
