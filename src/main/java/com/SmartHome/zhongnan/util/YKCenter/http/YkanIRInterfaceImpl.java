package com.SmartHome.zhongnan.util.YKCenter.http;

import android.content.Context;

import com.SmartHome.zhongnan.util.YKCenter.model.Brand;
import com.SmartHome.zhongnan.util.YKCenter.model.BrandResult;
import com.SmartHome.zhongnan.util.YKCenter.model.MatchRemoteControl;
import com.SmartHome.zhongnan.util.YKCenter.model.MatchRemoteControlResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the IR-code library service. The base URL is BASE_URL, or the system property
 * zhongnan.ykan when set. Every request is a form-encoded POST to base + path carrying
 * device_id = YkanSDKManager's device id; every reply is one JSON object (HTTP 200):
 *
 *   /registe   (device_id)                  → {"result":1}   (the reply is not read)
 *   /brands    (device_id, type)            → {"rs":[{"bid":int, "name":str, "common":int (1 = 常用)}]}
 *   /match     (device_id, bid, type, v)    → {"rs":[{"rid":str, "name":str, "be_rmodel":str,
 *                                               "rc_command":{"<key>":{"src":str, ...}, ...}}]}
 *                                             keys are the remote's key names ("power", "on", "ok", ...)
 *                                             and src the code sent to the IR centre
 *   /details   (device_id, rid)             → {"rid":str, "name":str, "version":str,
 *                                               "rc_command":{"<key>":{"kn":str, "src":str, "short":str}}}
 *                                             rc_command is read as text and stored as the remote's code
 */
public class YkanIRInterfaceImpl implements YkanIRInterface {
    private static final String BASE_URL = "http://irlib.example";

    /** The context is not needed for the requests; callers pass their activity. */
    public YkanIRInterfaceImpl(Context context) {
    }

    @Override
    public void registeDeviceID() {
        post("/registe");
    }

    @Override
    public BrandResult getBrandsByType(int tid) {
        JSONObject reply = post("/brands", "type", tid);
        if (reply == null)
            return null;
        List<Brand> brands = new ArrayList<>();
        JSONArray rs = reply.optJSONArray("rs");
        for (int i = 0; rs != null && i < rs.length(); i++)
            brands.add(new Brand(rs.optJSONObject(i)));
        return new BrandResult(brands);
    }

    @Override
    public MatchRemoteControlResult getRemoteMatched(int bid, int tid, int version) {
        JSONObject reply = post("/match", "bid", bid, "type", tid, "v", version);
        if (reply == null)
            return new MatchRemoteControlResult(null);
        List<MatchRemoteControl> remotes = new ArrayList<>();
        JSONArray rs = reply.optJSONArray("rs");
        for (int i = 0; rs != null && i < rs.length(); i++)
            remotes.add(new MatchRemoteControl(rs.optJSONObject(i)));
        return new MatchRemoteControlResult(remotes);
    }

    @Override
    public JSONObject getRemoteDetails(String rid) {
        return post("/details", "rid", rid);
    }

    /** Posts device_id and the name/value pairs; the reply object, or null on any failure. */
    private JSONObject post(String path, Object... params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder("device_id=")
                    .append(URLEncoder.encode(YkanSDKManager.getInstance().getDeviceId(), "UTF-8"));
            for (int i = 0; i + 1 < params.length; i += 2)
                form.append('&').append(params[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            String base = System.getProperty("zhongnan.ykan", BASE_URL);
            conn = (HttpURLConnection) new URL(base + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1)
                buf.write(b, 0, n);
            in.close();
            return new JSONObject(buf.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
