/*
 * Turns remote-control requests into infrared codes and sends them through MqttManager to the
 * device that YKManager finds. Codes come from one of two places: a per-device code string, in
 * JSON or key=KeyCode text form, or local tables, where a learned key takes precedence over the
 * downloaded library. When the library is absent and its download flag reads -1, GetYKIRTask
 * fetches it and moves the flag to 0, then to 1 or back to -1. Air conditioner keys are
 * underscore-separated fields; when a key has no code, OperateAir and operateAirOpen walk the
 * speed and swing combinations built by descartes, sharing the cmds list between calls.
 * getCMDByContent turns a spoken phrase into a device name prefix and a command, and getAirIndex
 * maps an AirIndexModel state to the airindex passed to OperateNewAir.
 */
package com.SmartHome.zhongnan.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.greendao.DaoHelper;
import com.SmartHome.zhongnan.greendao.model.NewAirDataInfo;
import com.SmartHome.zhongnan.greendao.model.NewIRLearnInfo;
import com.SmartHome.zhongnan.greendao.model.NewIrDataInfo;
import com.SmartHome.zhongnan.model.AirIndexModel;
import com.SmartHome.zhongnan.model.YKCenterModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.model.manager.FamilyManager;
import com.SmartHome.zhongnan.model.manager.YKManager;
import com.SmartHome.zhongnan.util.Manager.MqttManager;
import com.SmartHome.zhongnan.util.Manager.NetManager;
import com.SmartHome.zhongnan.util.Manager.SPManager;
import com.facebook.stetho.common.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YKOperator {
    private Tools tools;
    private volatile static YKOperator ykOperator;

    /**
     * Remaining air key combinations for the current OperateAir or operateAirOpen chain. It is
     * rebuilt only when a chain starts with isFirst true, so two chains on the same instance must
     * not interleave.
     */
    private List<String> cmds;

    /**
     * Double-checked locking on the volatile field creates the shared instance once, even when
     * several threads ask for it at the same time.
     */
    public static YKOperator getYkOperator() {
        if (ykOperator == null) {
            synchronized (YKOperator.class) {
                if (ykOperator == null) {
                    ykOperator = new YKOperator();
                }
            }
        }
        return ykOperator;
    }

    /**
     * Creates the Tools that getCodeByCMD and getCodeByLearncode use to tell JSON code data from
     * the text form.
     */
    public YKOperator() {
        if (tools == null) {
            tools = new Tools();
        }
    }

    public final int RESULT_SUCCESS = 1;
    public final int RESULT_NO_SUCH_CMD = 2;
    public final int RESULT_EXCEPTION = 3;
    public final int RESULT_OFFLINE = 4;
    /**
     * Here cmd carries the device's whole code data and key carries the button name; they are
     * handed to getCodeByCMD in that order. Returns null for a null cmd, an unknown device, a key
     * with no code or an exception from the send. Returns OperateResult(8) when YKManager has no
     * online entry for did, and otherwise whatever MqttManager.operate returns.
     */
    public OperateResult OperateYK(String did, String cmd, String key) {
        Log.d("messageArrived", "OperateYK: " + key);
        if (cmd == null) {
            return null;
        } else if (YKManager.getykManager().getDeviceOnline(did) == null){
            return new OperateResult(8);
        }

        YKCenterModel yk = YKManager.getykManager().getDevicebyID(did);
        if (yk != null) {
            String code = getCodeByCMD(cmd,key);
            if (code != null) {
                try {
                    return  MqttManager.getMqttManager().operate(yk,code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public String UP = "up";
    public String POWER = "power";
    public String POWEROFF = "poweroff";

    public String DOWN = "down";
    public String LEFT = "left";
    public String RIGHT = "right";
    public String OK = "ok";
    public String SIGNAL = "signal";

    public String MUTE = "mute";
    public String MENU = "menu";
    /**
     * VOL_UP is a prefix of VOL_DOWN (as CH_UP and PIC_UP are of their downs), so the text lookups
     * in getCodeByCMD and getCodeByLearncode match a key only together with its "=KeyCode".
     */
    public String VOL_UP = "vol";

    public String VOL_DOWN = "vol-";
    public String CH_UP = "ch";

    public String CH_DOWN = "ch-";
    public String BOOT = "boot";
    public String BACK = "back";
    public String RECALL = "recall";
    public String EXIT = "exit";

    public String NEW_UP = "上";
    public String NEW_POWER = "电源";
    public String NEW_DOWN = "下";
    public String NEW_LEFT = "左";
    public String NEW_RIGHT = "右";
    public String NEW_OK = "OK";
    public String NEW_SIGNAL = "信号源";
    public String NEW_MUTE = "静音";
    public String NEW_MENU = "菜单";
    public String NEW_VOL_UP = "音量+";
    public String NEW_VOL_DOWN = "音量-";
    public String NEW_CH_UP = "频道+";
    public String NEW_CH_DOWN = "频道-";
    public String NEW_BACK = "返回";

    /**
     * Sends the code for key if the code data has one. An air key such as r_s0_20_u0_l0_p0 splits
     * into mode, speed, temperature, up-down swing, left-right swing and one more field. When the
     * key has no code, fields 1, 3 and 4 are replaced by the next combination from cmds and the
     * method calls itself. isFirst must be true on the first call of a chain so that cmds is
     * rebuilt: from dry for mode d, else from auto. A key without "_" and no code returns false.
     */
    public boolean OperateAir(String did, String cmd, String key, boolean isFirst) {
        YKCenterModel yk = YKManager.getykManager().getDevicebyID(did);
        if (yk != null) {
            String code = getCodeByCMD(cmd,key);
            if (code != null) {
                MqttManager.getMqttManager().operate(yk,code);
                return true;
            } else if (key.contains("_")) {
                String[] keys = key.split("_");
                if (isFirst) {
                    if (!"d".equals(keys[0])) {
                        cmds = new ArrayList<>(descartes(auto));
                    } else {
                        cmds = new ArrayList<>(descartes(dry));
                    }
                }

                // try the next speed / swing combination
                String keyy = key.replace(keys[1], cmds.get(0).split(",")[0]);
                keyy = keyy.replace(keys[3], cmds.get(0).split(",")[1]);
                keyy = keyy.replace(keys[4], cmds.get(0).split(",")[2]);

                // Each call consumes one combination, and the chain stops early on a key with a
                // direct code. Otherwise it ends after at most 16 further calls for auto or 4 for
                // dry, returning false when the last combination has no code either.
                cmds.remove(0);
                if (cmds.size() > 0) {
                    return OperateAir(did, cmd, keyy, false);
                } else {
                    return getCodeByCMD(cmd, keyy) != null && OperateAir(did, cmd, keyy, false);
                }
            }
        }
        return false;
    }

    /**
     * Looks up the code stored for airindex, usually a value from getAirIndex, and sends it to the
     * device Iid. A learned entry with an empty value returns false without trying the library. If
     * the device has no stored library and its download flag is -1, a download starts and false is
     * returned at once, so the caller has to try again after it finishes. A flag of 0 or 1 goes
     * straight to the local table.
     */
    public boolean OperateNewAir(Context context, String Iid,String Mid,String airindex) {
        // A key learned under this air index is sent in place of the library code.
        NewIRLearnInfo irLearnInfo = DaoHelper.getHelper().queryNewIrLearn(context, Iid, Mid, airindex);
        if (irLearnInfo != null) {
            String code = irLearnInfo.getKeyvalue();
            if (!"".equals(code) && code != null) {
                MqttManager.getMqttManager().operate(YKManager.getykManager().getDevicebyID(Iid), code);
                return true;
            } else return false;
        }
        if (!DaoHelper.getHelper().queryNewIrinfofromIid(context,Iid).getHascode() && SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid) == -1) {//下载离线码库
            new GetYKIRTask(Mid,context,Iid).execute();
            return false;
        } else {
            YKCenterModel yk = YKManager.getykManager().getDevicebyID(Iid);
            NewAirDataInfo airDataInfo = DaoHelper.getHelper().queryNewAir(context, Iid,Mid,airindex);
            if (airDataInfo!=null) {
                String code = airDataInfo.getCode();
                if (!"".equals(code) && code != null) {
                    Log.d("JSHouse", "OperateNewAir: index  "+airindex+"   OperateNewAir: code  "+code);
                    MqttManager.getMqttManager().operate(yk, code);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Follows the same order as OperateNewAir, but for a named key: learned code, then the
     * download check, then the library table. An exception anywhere in the lookup or send is
     * printed and turns into false.
     */
    public boolean OperateNewIr(Context context, String Iid, String Mid, String key) {
        YKCenterModel yk = YKManager.getykManager().getDevicebyID(Iid);
        Log.d("JSHouse", "OperateNewIr: key  "+key+"   OperateNewIr: Iid  "+Iid+"   OperateNewIr: Mid  "+Mid);
        try {
            NewIRLearnInfo irLearnInfo = DaoHelper.getHelper().queryNewIrLearn(context, Iid, Mid, key);
            if (irLearnInfo!=null) {
                String code = irLearnInfo.getKeyvalue();
                if (!"".equals(code) && code != null) {
                    Log.d("JSHouse", "OperateNewIrLearn: key  "+key+"   OperateNewIrLearn: code  "+code);
                    MqttManager.getMqttManager().operate(yk, code);
                    return true;
                }else return false;
            }else {
                if (!DaoHelper.getHelper().queryNewIrinfofromIid(context,Iid).getHascode() && SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid) == -1) {//下载离线码库
                    new GetYKIRTask(Mid,context,Iid).execute();
                    return false;
                } else {
                    NewIrDataInfo irDataInfo = DaoHelper.getHelper().queryNewIr(context, Iid,Mid,key);
                    if (irDataInfo!=null) {
                        String code = irDataInfo.getKeyvalue();
                        if (!"".equals(code) && code != null) {
                            Log.d("JSHouse", "OperateNewIr: key  "+key+"   OperateNewIr: code  "+code);
                            MqttManager.getMqttManager().operate(yk, code);
                            return true;
                        }else return false;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the library code for airindex without sending it, or null. A download started here
     * runs asynchronously, so this same call reads the table as it stands and does not wait for
     * the download.
     */
    public String getAirCode(Context context, String Iid,String Mid,String airindex){
        if (!DaoHelper.getHelper().queryNewIrinfofromIid(context,Iid).getHascode() && SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid) == -1) {//下载离线码库
            new GetYKIRTask(Mid,context,Iid).execute();
        }
        NewAirDataInfo airDataInfo = DaoHelper.getHelper().queryNewAir(context, Iid,Mid,airindex);
        if (airDataInfo!=null) {
            String code = airDataInfo.getCode();
            if (!"".equals(code) && code != null) {
                Log.d("JSHouse", "OperateNewAir: index  "+airindex+"   OperateNewAir: code  "+code);
                return code;
            }
        }

        return null;

    }

    /**
     * Works like OperateNewIr but returns the code instead of sending it: the learned value first,
     * else the library value, else null. A learned entry with an empty value gives null without
     * consulting the library, and a download started here is not awaited.
     */
    public String getNewIrCode(Context context,String Iid,String Mid, String key) {
        YKManager.getykManager().getDevicebyID(Iid);
        try {
            NewIRLearnInfo irLearnInfo = DaoHelper.getHelper().queryNewIrLearn(context, Iid, Mid, key);
            if (irLearnInfo!=null) {
                String code = irLearnInfo.getKeyvalue();
                if (!"".equals(code) && code != null) {
                    return code;
                }else return null;
            }else {
                if (!DaoHelper.getHelper().queryNewIrinfofromIid(context,Iid).getHascode() && SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid) == -1) {//下载离线码库
                    new GetYKIRTask(Mid,context,Iid).execute();
                }
                NewIrDataInfo irDataInfo = DaoHelper.getHelper().queryNewIr(context, Iid,Mid,key);
                if (irDataInfo!=null) {
                    String code = irDataInfo.getKeyvalue();
                    if (!"".equals(code) && code != null) {
                        return code;
                    }else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Downloads one device's code library in the background and records progress in the per-family
     * download flag: 0 when it starts, 1 on success, -1 on failure. The Mid argument is not kept.
     */
    private class GetYKIRTask extends AsyncTask {
        private Context context;
        private String Iid;

        public GetYKIRTask(String Mid, Context context,String Iid) {
            this.context = context;
            this.Iid = Iid;
        }

        @Override
        protected void onPreExecute() {
            // A Toast needs a thread with a Looper, so when called off the main thread it is
            // posted to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) {//在主线程中
                Toast.makeText(context, context.getString(R.string.ir_code_download), Toast.LENGTH_SHORT).show();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.ir_code_download), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Setting the flag to 0 before the background work starts means callers that check for
            // -1 will not start a second download for the same device while this one runs.
            SPManager.getSPManager().setYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid, 0);
            LogUtil.d("JSHouse", "onPreExecute: " + Iid);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The reply must be a JSON object whose success field is true. Each field copied below
            // must exist, otherwise getString throws and the store step is skipped.
            String jsonObj = NetManager.getNetManager().getOneYKIR(Iid);
            LogUtil.d("JSHouse", "doInBackground: "+jsonObj);

            JSONObject jsonObject = new JSONObject();

            try {
                JSONObject jsonObj1 = new JSONObject(jsonObj);
                if (jsonObj1.getBoolean("success")) {
                    // success is copied as a string; onPostExecute can still read it with
                    // getBoolean because org.json accepts the strings true and false there.
                    jsonObject.put("success", jsonObj1.getString("success"));
                    jsonObject.put("info", jsonObj1.getString("info"));
                    jsonObject.put("id", jsonObj1.getString("id"));
                    jsonObject.put("name", jsonObj1.getString("name"));
                    jsonObject.put("modelid", jsonObj1.getString("modelid"));
                    jsonObject.put("type", jsonObj1.getString("type"));
                    jsonObject.put("version", jsonObj1.getString("version"));
                    jsonObject.put("key_squency", jsonObj1.getString("key_squency"));
                    jsonObject.put("uuid", jsonObj1.getString("uuid"));

                    // Runs only after all nine fields were read, and receives the full reply, not
                    // the reduced copy built above.
                    DaoHelper.getHelper().insertOneNewYKIRData(context, jsonObj1, jsonObj1.getString("uuid"));

                } else {
                    // onPostExecute cannot parse this marker as JSON, so the JSONException there
                    // is caught, no completion toast follows and the flag goes back to -1. An
                    // exception below returns the same marker, which ends the same way.
                    return "SERVER_EXCEPTION";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "SERVER_EXCEPTION";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            // aVoid is either the reduced JSON text or the SERVER_EXCEPTION marker from
            // doInBackground.
            String jsonObj = aVoid.toString();
            LogUtil.d("JSHouse", "onPostExecute: "+jsonObj);
            try {
                JSONObject jsonObject = new JSONObject(jsonObj);
                if (jsonObject.getBoolean("success")) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {//在主线程中

                        Toast.makeText(context, context.getString(R.string.ir_code_download_over), Toast.LENGTH_SHORT).show();

                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.ir_code_download_over), Toast.LENGTH_SHORT).show();
                            }
                        }).start();
                    }
                    // Only a response whose success field reads true sets the flag to 1; otherwise
                    // the catch below sets it back to -1 so a later call downloads again.
                    SPManager.getSPManager().setYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                SPManager.getSPManager().setYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, Iid, -1);
            }
        }
    }

    /**
     * Walks the same combinations as OperateAir but sends nothing, returning true when the given
     * key or one of those combinations has a direct code. The key is split even without "_", so a
     * key with fewer than five fields throws ArrayIndexOutOfBoundsException.
     */
    public boolean operateAirOpen(String did, String cmd, String key, boolean isFirst) {
        YKCenterModel yk = YKManager.getykManager().getDevicebyID(did);
        if (yk != null) {
            String code = getCodeByCMD(cmd,key);
            if (code != null) {
                return true;
            }
            String[] keys = key.split("_");
            if (isFirst) {
                if (!"d".equals(keys[0])) {
                    cmds = new ArrayList<>(descartes(auto));
                } else {
                    cmds = new ArrayList<>(descartes(dry));
                }
            }

            String keyy = key.replace(keys[1], cmds.get(0).split(",")[0]);
            keyy = keyy.replace(keys[3], cmds.get(0).split(",")[1]);
            keyy = keyy.replace(keys[4], cmds.get(0).split(",")[2]);

            cmds.remove(0);
            if (cmds.size() > 0) {
                return operateAirOpen(did, cmd, keyy, false);
            } else {
                // Unlike OperateAir, the last combination is only checked, never sent.
                return getCodeByCMD(cmd, keyy) != null;
            }
        }
        return false;
    }

    public String PIC_UP = "pic";
    public String PIC_DOWN = "pic-";
    public String FAN_ANION = "anion";
    public String FAN_WAVE = "oscillation";
    public String FAN_SPEED = "fanspeed";
    public String FAN_LAMP = "lamp";


    /**
     * CodeData is the device's code data and cmd is the key name. In JSON form the key maps to an
     * object whose src field is the code. A missing key or src throws JSONException, which is
     * printed and gives null.
     */
    public String getCodeByCMD(String CodeData,String cmd) {
        if (tools.isJson(CodeData)) {
            try {
                JSONObject jsonCode = new JSONObject(CodeData);
                return jsonCode.getJSONObject(cmd).getString("src");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The text lookup matches the key followed by "=KeyCode", so a key that is a prefix
            // of another (vol and vol-, ch and ch-, pic and pic-) resolves to its own entry. The
            // code runs from after "srcCode=" to the next comma, which must
            // exist. Example: "up=KeyCode [kn=, srcCode=ABC, shortCode=..." with key "up" gives
            // "ABC".
            if (CodeData.contains(cmd + "=KeyCode")) {
                String start = "srcCode";
                int begin = CodeData.indexOf(cmd + "=KeyCode");
                int idx = CodeData.indexOf(start, begin);
                begin = idx + start.length() + 1;
                int into = CodeData.indexOf(",", begin);
                String strcode = CodeData.substring(begin, into);

                return strcode;
            }
        }

        return null;
    }

    /**
     * Returns oldCodeData with learnCode stored as the code for cmd, in the same form it came in,
     * or null when the JSON form throws.
     */
    public String getCodeByLearncode(String oldCodeData,String cmd, String learnCode) {
        /*key=KeyCode [kn=, srcCode=DwAAAFIlRSUhOCA3OjctREY4AAA8R0ImLwAFEAAwoBFPOS5KJQAFPxc1CQZPEB8vNQUuCQY2LgUJCS8AA0VOBSIpEx9EPi8ALQ== , shortCode=C2fH, order=]*/

        if (tools.isJson(oldCodeData)) {
            try {
                JSONObject jsonCode = new JSONObject(oldCodeData);
                if (jsonCode.has(cmd)) {
                    JSONObject code = jsonCode.getJSONObject(cmd);
                    JSONObject object = new JSONObject();
                    // An existing entry keeps its kn and short values, with a null or absent value
                    // written as an empty string; a new entry gets empty ones.
                    object.put("kn", !code.isNull("kn") ? code.getString("kn") : "");
                    object.put("short", !code.isNull("short") ? code.getString("short") : "");
                    object.put("src", learnCode);

                    jsonCode.remove(cmd);
                    jsonCode.put(cmd, object);

                    return jsonCode.toString();
                } else {
                    JSONObject object = new JSONObject();
                    object.put("kn", "");
                    object.put("short", "");
                    object.put("src", learnCode);

                    jsonCode.put(cmd, object);
                    return jsonCode.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String cmdBefore = cmd + "=";
            String strCode = cmdBefore + "KeyCode [kn=, srcCode=" + learnCode + ", shortCode=, order=]";
            // Uses the same search as getCodeByCMD: the key followed by "=KeyCode", then the text
            // from after "srcCode=" up to the next comma.
            if (oldCodeData.contains(cmdBefore + "KeyCode")) {
                String start = "srcCode";
                int begin = oldCodeData.indexOf(cmdBefore + "KeyCode");
                int idx = oldCodeData.indexOf(start, begin);
                begin = idx + start.length() + 1;
                int into = oldCodeData.indexOf(",", begin);
                String strcode = oldCodeData.substring(begin, into);

                // Only the code text inside this key's entry, between begin and into, is swapped.
                oldCodeData = oldCodeData.substring(0, begin) + learnCode + oldCodeData.substring(into);

                return oldCodeData;
            } else {
                // A key not yet present becomes a new entry in the same text layout, inserted
                // before every closing brace; with a single closing brace it lands at the end of
                // the data.
                oldCodeData = oldCodeData.replace("}", ",  " + strCode + "}");
                return oldCodeData;
            }
        }

        return null;
    }

    /**
     * Combinations tried by OperateAir and operateAirOpen. Groups are separated by = and values by
     * commas, listing speed, up-down swing and left-right swing. auto gives 4 x 2 x 2 = 16 keys;
     * dry fixes speed at s1 and gives 4.
     */
    private String auto = "s0,s1,s2,s3=u0,u1=l0,l1";

    private String dry = "s1=u0,u1=l0,l1";

    /**
     * Builds the Cartesian product of the =-separated groups. Each result is a comma-joined string
     * in group order, with the last group varying fastest. For each group, innerLoop is how many
     * consecutive results share one value and outerLoop is how often the group's cycle of values
     * repeats. Example with dry: innerLoop is 4, then 2, then 1, giving s1,u0,l0, s1,u0,l1,
     * s1,u1,l0 and s1,u1,l1.
     */
    public List<String> descartes(String ss) {
        String[] strs = ss.split("=");
        List<List<String>> dimvalue = new ArrayList<List<String>>();
        for (int i = 0; i < strs.length; i++) {
            String[] item = strs[i].split(",");
            dimvalue.add(Arrays.asList(item));
        }

        System.out.println(dimvalue);
        //结果数
        int sumCount = 1;
        for (int i = 0; i < dimvalue.size(); i++) {
            //乘法法则计算结果数
            sumCount = sumCount * dimvalue.get(i).size();
        }
        //结果集
        String[] result = new String[sumCount];
        //单循环次数
        int loopNum = 1;
        //外循环次数
        int outerLoop = 0;
        //内循环次数
        int innerLoop = 0;
        for (int i = 0; i < dimvalue.size(); i++) {
            List<String> items = dimvalue.get(i);
            //计算loopNum
            loopNum = loopNum * items.size();
            int itemSize = items.size();
            //计算内循环
            innerLoop = sumCount / loopNum;
            //计算外循环
            outerLoop = sumCount / (itemSize * innerLoop);

            int m = 0;
            int n = 0;
            for (int j = 0; j < items.size(); j++) {
                for (int o = 0; o < outerLoop; o++) {
                    // m indexes the group's values and wraps back to 0 after the last one, so the
                    // whole group cycles outerLoop times across the results.
                    if (m == items.size()) {
                        m = 0;
                    }
                    for (int k = 0; k < innerLoop; k++) {
                        // Entries in result start as null, so the first group writes its value
                        // alone and later groups append after a comma.
                        result[n] = (result[n] == null ? "" : result[n] + ",") + items.get(m);
                        n++;
                    }
                    m++;
                }
            }
        }
        return Arrays.asList(result);

    }


    /**
     * Sends the air command for the model's current state. Returns OperateResult(1) on success.
     * Returns OperateResult(13) when the send failed while the device has no stored library and
     * its download flag is 0, meaning a download is under way. Returns OperateResult(-1)
     * otherwise.
     */
    public OperateResult OperateNewAirWithSpeak(Context context,AirIndexModel airIndexModel,YKModel ykModel){
        boolean result=OperateNewAir(context,""+ykModel.id,""+ykModel.modelid,""+getAirIndex(airIndexModel,ykModel));
        if (result)
            return new OperateResult(1);
        else{
            if (!DaoHelper.getHelper().queryNewIrinfofromIid(context,""+ykModel.id).getHascode()
                    && SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, ""+ykModel.id) == 0)//离线码库正在下载
                return new OperateResult(13);
        }
        return new OperateResult(-1);
    }

    /**
     * Uses the same result mapping as OperateNewAirWithSpeak, for a named key sent through
     * OperateNewIr.
     */
    public OperateResult OperateNewIRWithSpeak(Context context,YKModel ykModel,String irkey){
        boolean result=OperateNewIr(context,""+ykModel.id,""+ykModel.modelid,irkey);
        if (result)
            return new OperateResult(1);
        else{
            if (!DaoHelper.getHelper().queryNewIrinfofromIid(context,""+ykModel.id).getHascode()
                    && SPManager.getSPManager().getYKIRIsDownload(context, FamilyManager.getFamilyManager().getCurrentFamily().id, ""+ykModel.id) == 0)//离线码库正在下载
               return new OperateResult(13);
        }
        return new OperateResult(-1);

    }

    public String NEW_PIC_UP = "放大";
    public String NEW_PIC_DOWN = "缩小";
    public String NEW_FAN_TIME = "定时";
    public String NEW_FAN_WAVE = "摆风";
    public String NEW_FAN_SPEED = "风速";
    public String NEW_FAN_Wind = "风类";


    /**
     * Field values of the underscore-separated air key that getCMDByContent builds and OperateAir
     * splits: a mode letter first, then speed, temperature, up-down swing, left-right swing and
     * p0.
     */
    public String AIR_COLD = "r";
    public String AIR_HOT = "h";
    public String AIR_AUTO = "a";
    public String AIR_WIND = "w";
    public String AIR_DRY = "d";

    public String SPEED_AUTO = "s0";
    public String SPEED_1 = "s1";
    public String SPEED_2 = "s2";
    public String SPEED_3 = "s3";
    public String UP_DOWN_OFF = "u1";
    public String UP_DOWN_ON = "u0";
    public String LEFT_RIGHT_OFF = "l1";
    public String LEFT_RIGHT_ON = "l0";
    public String AIR_ON = "on";
    public String AIR_OFF = "off";

    /**
     * Maps the state in airIndex to the airindex used by the air code table. The layout comes from
     * the number in the model's key_squency, which must parse as an int. Any other layout number,
     * or layout 14 with a c_key outside 0 to 4, returns 1.
     */
    public int getAirIndex(AirIndexModel airIndex,YKModel ykModel){
        int airindex=1;
        int RType=Integer.parseInt(ykModel.key_squency);
        Log.d("JSHouse","YKOperator   RType: "+RType+"  c_onoff: "+airIndex.getC_onoff()+"  c_mode: "+airIndex.getC_mode()+"  c_temp: "+airIndex.getC_temp()+"  c_wind: "+airIndex.getC_wind()+"  c_winddir: "+airIndex.getC_winddir()+"  c_key: "+airIndex.getC_key() );
        switch (RType){
            // Layout 14 sends one key at a time, and c_key picks which field sets the index.
            // Example: c_key 3 with c_wind 2 gives 9 + 2 = 11, and c_key 2 gives 7 for temp_f 0,
            // else 8.
            case 14: {
                switch (airIndex.getC_key()){
                    case 0:
                        airindex=airIndex.getC_onoff();//开关
                        break;
                    case 1:
                        airindex=3+airIndex.getC_mode();//模式
                        break;
                    case 2:
                        airindex=7+(airIndex.getTemp_f()==0?0:1)  ;//温度范围
                        break;
                    case 3:
                        airindex=9+airIndex.getC_wind();//风速
                        break;
                    case 4:
                        airindex=13+airIndex.getC_winddir();//风向
                        break;

                }
                break;
            }
            case 3000: {
                // The index is a mixed-radix number plus 1. With onoff 0 to 1, mode 0 to 4, temp 0
                // to 14, wind 0 to 3 and winddir 0 to 4, the indices fill 1 to 3000 without
                // overlap. Example: onoff 1, mode 2, temp 10, wind 1, winddir 3 gives 1 + 1500 +
                // 600 + 200 + 5 + 3 = 2309.
                airindex+=airIndex.getC_onoff()*1500+airIndex.getC_mode()*300+airIndex.getC_temp()*20+airIndex.getC_wind()*5+airIndex.getC_winddir();
                break;
            }
            case 15000: {
                // Uses the same scheme with c_key as a last digit from 0 to 4 and every other
                // weight five times larger, so the indices fill 1 to 15000.
                airindex+=airIndex.getC_onoff()*7500+airIndex.getC_mode()*1500+airIndex.getC_temp()*100+airIndex.getC_wind()*25+airIndex.getC_winddir()*5
                        +airIndex.getC_key();
                break;
            }
        }
        return airindex;
    }

    /**
     * Returns {device name prefix, command} or null. The name is the text before the first match,
     * so test order decides the result: channel numbers, mute, temperatures, modes, fan speeds,
     * then swing.
     */
    public String[] getCMDByContent(String content) {
        // Digits just before the matched digit join the channel number, so "12频道" gives 12 and
        // the name ends before the "1".
        for (int i = 0; i <= 9; i++) {
            String ch_str1 = i + "台";
            String ch_str2 = i + "频道";
            if (content.contains(ch_str1)) {
                return splitChannel(content, content.indexOf(ch_str1), i);
            } else if (content.contains(ch_str2)) {
                return splitChannel(content, content.indexOf(ch_str2), i);
            }
        }


        // Mute is tested before any temperature or mode, so a phrase containing both gives mute.
        if (content.contains("静音")) {
            return new String[]{content.substring(0, content.indexOf("静音")), MUTE};
        }


        // Temperatures 16 to 30 are tried in ascending order. For each one, the heat phrase is
        // tested before the bare degree phrase, which would also match it, so a heat request gives
        // mode h and anything else mode r. Both use speed s0 with swing fields u0 and l0.
        for (int i = 16; i <= 30; i++) {
            String temp_str0 = "制热" + i + "度";
            String temp_str1 = "" + i + "度";
            if (content.contains(temp_str0)) {
                return new String[]{content.substring(0, content.indexOf(temp_str0)), AIR_HOT + "_s0_" + i + "_u0_l0_p0"};
            } else if (content.contains(temp_str1)) {
                return new String[]{content.substring(0, content.indexOf(temp_str1)), AIR_COLD + "_s0_" + i + "_u0_l0_p0"};
            }
        }
        // Mode phrases leave the temperature field empty for dry and auto and fix it at 26 or 20
        // for the others. OperateAir varies only speed and swing, so an empty temperature stays
        // empty through its retries.
        if (content.contains("抽湿")) {
            return new String[]{content.substring(0, content.indexOf("抽湿")), AIR_DRY + "_s0__u0_l0_p0"};
        } else if (content.contains("自动")) {
            return new String[]{content.substring(0, content.indexOf("自动")), AIR_AUTO + "_s0__u0_l0_p0"};
        } else if (content.contains("送风")) {
            return new String[]{content.substring(0, content.indexOf("送风")), AIR_WIND + "_s0_26_u0_l0_p0"};
        } else if (content.contains("制冷")) {
            return new String[]{content.substring(0, content.indexOf("制冷")), AIR_COLD + "_s0_20_u0_l0_p0"};
        } else if (content.contains("制热")) {
            return new String[]{content.substring(0, content.indexOf("制热")), AIR_HOT + "_s0_26_u0_l0_p0"};
        } else if (content.contains("小风")) {
            return new String[]{content.substring(0, content.indexOf("小风")), AIR_COLD + "_s1_20_u0_l0_p0"};
        } else if (content.contains("中风")) {
            return new String[]{content.substring(0, content.indexOf("中风")), AIR_COLD + "_s2_20_u0_l0_p0"};
        } else if (content.contains("大风")) {
            return new String[]{content.substring(0, content.indexOf("大风")), AIR_COLD + "_s3_20_u0_l0_p0"};
        }
        // The two directional swing phrases both contain the plain one, so they are tested first;
        // the first yields u0 with l1, the second u1 with l0.
        if (content.contains("上下扫风")) {
            return new String[]{content.substring(0, content.indexOf("上下扫风")), AIR_COLD + "_s0_20_u0_l1_p0"};
        } else if (content.contains("左右扫风")) {
            return new String[]{content.substring(0, content.indexOf("左右扫风")), AIR_COLD + "_s0_20_u1_l0_p0"};
        } else if (content.contains("扫风")) {
            return new String[]{content.substring(0, content.indexOf("扫风")), AIR_COLD + "_s0_20_u0_l0_p0"};
        }
        if (content.contains("摇头")) {
            return new String[]{content.substring(0, content.indexOf("摇头")),FAN_WAVE};
        }
        if (content.contains("风速")) {
            return new String[]{content.substring(0, content.indexOf("风速")),FAN_SPEED};
        }
        return null;
    }

    /**
     * end is the index of digit i in content, and the loop extends the number leftward over any
     * preceding digits. The name is everything before the number, and the command is the digits
     * found plus i.
     */
    private String[] splitChannel(String content, int end, int i) {
        int start = end;
        while (start > 0 && content.charAt(start - 1) >= '0' && content.charAt(start - 1) <= '9') {
            start--;
        }
        return new String[]{content.substring(0, start), content.substring(start, end) + i};
    }


}
