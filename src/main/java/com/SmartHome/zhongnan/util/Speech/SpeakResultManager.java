/*
 * Turns a list of per-command outcomes into the text replies for a spoken request. handleResult
 * first sorts device outcomes and remote outcomes into groups keyed by OperateResult code, keeping
 * first-seen order. It then renders each group as its names plus the result description. In
 * substitute mode every group becomes its own line. Otherwise the groups collapse into one reply,
 * and resolveStr shortens long name lists and adds a prompt to view details.
 */
package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.YKModel;

import java.util.ArrayList;
import java.util.Iterator;

public class SpeakResultManager {
    private static volatile SpeakResultManager speakResultManager;

    //Singleton模式
    public static SpeakResultManager getSpeakResultManager() {
        if (speakResultManager == null) {
            // The lock is the SpeechManager class object, not this class, so creation here
            // contends with any other code that synchronizes on SpeechManager.class. The volatile
            // field and the second null check still keep a single instance.
            synchronized (SpeechManager.class) {
                if (speakResultManager == null)
                    speakResultManager = new SpeakResultManager();
            }
        }
        return speakResultManager;
    }

    /**
     * Device groups always come before remote groups in the output, whatever the input order. An
     * empty results list yields an empty list in both modes.
     */
    public ArrayList<String> handleResult(ArrayList<SpeakOperateResult> results,boolean isSubstitute){
        ArrayList<String> resList=new ArrayList<>();
        ArrayList<DeviceResult> deviceResults=new ArrayList<>();
        ArrayList<YKResult> ykResults=new ArrayList<>();
        for (SpeakOperateResult speakOperateResult:results){
            if(speakOperateResult.getOperateDeviceResult()!=null){
                OperateDeviceResult operateDeviceResult=speakOperateResult.getOperateDeviceResult();
                DeviceResult deviceResult=null;
                boolean isFind=false;
                // With no groups yet there is nothing to match, so a new group is started; isFind
                // stays false, so the group is appended below.
                if(deviceResults.size()==0){
                    deviceResult=new DeviceResult();
                    deviceResult.getDeviceModels().add(operateDeviceResult.getDeviceModel());
                    deviceResult.setOperateResult(operateDeviceResult.getOperateResult());
                }else {
                    // The scan does not stop at a match, but codes are unique across groups
                    // because a group is only created when no code matched. At most one group is
                    // therefore found.
                    for (DeviceResult deviceResult1:deviceResults){
                        if(deviceResult1.getOperateResult().getCode()==operateDeviceResult.getOperateResult().getCode()){
                            isFind=true;
                            deviceResult=deviceResult1;
                        }
                    }
                    if(isFind){
                        deviceResult.getDeviceModels().add(operateDeviceResult.getDeviceModel());
                    }else {
                        deviceResult=new DeviceResult();
                        deviceResult.getDeviceModels().add(operateDeviceResult.getDeviceModel());
                        deviceResult.setOperateResult(operateDeviceResult.getOperateResult());
                    }
                }
                // Only a newly created group is appended; a matched group was already updated in
                // place.
                if(!isFind){
                    deviceResults.add(deviceResult);
                }
            }
            // Applies the same grouping to the remote-control outcome of the same entry,
            // independently of its device outcome.
            if(speakOperateResult.getOperateYKResult()!=null){
                OperateYKResult operateYKResult=speakOperateResult.getOperateYKResult();
                YKResult ykResult=null;
                boolean isFind=false;
                if(ykResults.size()==0){
                    ykResult=new YKResult();
                    ykResult.getYkModels().add(operateYKResult.getYkModel());
                    ykResult.setOperateResult(operateYKResult.getOperateResult());
                }else {
                    for (YKResult ykResult1:ykResults){
                        if(ykResult1.getOperateResult().getCode()==operateYKResult.getOperateResult().getCode()){
                            isFind=true;
                            ykResult=ykResult1;
                        }
                    }
                    if(isFind){
                        ykResult.getYkModels().add(operateYKResult.getYkModel());
                    }else {
                        ykResult=new YKResult();
                        ykResult.getYkModels().add(operateYKResult.getYkModel());
                        ykResult.setOperateResult(operateYKResult.getOperateResult());
                    }
                }
                if(!isFind){
                    ykResults.add(ykResult);
                }
            }
        }
        // Substitute mode joins names with the full-width comma and appends the description
        // directly, so names A and B with description D give "A，BD"; the code is left out.
        if(isSubstitute){
            for (DeviceResult deviceResult:deviceResults){
                String str="";
                for (int i=0;i<deviceResult.getDeviceModels().size();i++){
                    if(i==deviceResult.getDeviceModels().size()-1){
                        str+=deviceResult.getDeviceModels().get(i).getName();
                    }else {
                        str+=deviceResult.getDeviceModels().get(i).getName()+"，";
                    }
                }
                str+=deviceResult.getOperateResult().getDescription();
                resList.add(str);
            }
            for (YKResult ykResult:ykResults){
                String str="";
                for (int i=0;i<ykResult.getYkModels().size();i++){
                    if(i==ykResult.getYkModels().size()-1){
                        str+=ykResult.getYkModels().get(i).getName();
                    }else {
                        str+=ykResult.getYkModels().get(i).getName()+"，";
                    }
                }
                str+=ykResult.getOperateResult().getDescription();
                resList.add(str);
            }
        }else {
            // Otherwise each group becomes ASCII-comma tokens (names, then description, then
            // code), for example "A,B,D,3". The code is put last so it can be parsed back out
            // below, and resolveStr relies on this layout.
            for (DeviceResult deviceResult:deviceResults){
                String str="";
                for (int i=0;i<deviceResult.getDeviceModels().size();i++){
                    str+=deviceResult.getDeviceModels().get(i).getName()+",";
                }
                str+=deviceResult.getOperateResult().getDescription()+","+deviceResult.getOperateResult().getCode();
                resList.add(str);
            }
            for (YKResult ykResult:ykResults){
                String str="";
                for (int i=0;i<ykResult.getYkModels().size();i++){
                    str+=ykResult.getYkModels().get(i).getName()+",";
                }
                str+=ykResult.getOperateResult().getDescription()+","+ykResult.getOperateResult().getCode();
                resList.add(str);
            }
            // A single group is rendered in full by resolveStr, without the details prompt.
            if(resList.size()==1){
                String string=resList.get(0);
                resList.set(0,resolveStr(string,false));
                return resList;
            }

            int size=resList.size();
            boolean isFind=false;
            // The code is always the last split token. The first string, in device-then-remote
            // order, whose code is in the listed set replaces the whole reply with a summary that
            // asks whether to view details; any groups after it are dropped.
            for (int i=0;i < size;i++){
                String string=resList.get(i);
                String[] strings=string.split(",");
                int resultCode=Integer.parseInt(strings[strings.length-1]);
                if(resultCode==-1||resultCode==0||resultCode==4||resultCode==5||resultCode==6||resultCode==7||resultCode==8||resultCode==11||resultCode==12){
                    String resStr= resolveStr(resList.get(i),true);
                    resList.clear();
                    resList.add(resStr);
                    isFind=true;
                    break;
                }
            }
            // No group had a listed code, so all groups collapse into one fixed success message.
            // The size>0 check keeps an empty input returning an empty list.
            if(size>0&&!isFind){
                resList.clear();
                resList.add("设备执行成功");
            }
        }
        return resList;
    }

    /**
     * Expects the layout built by handleResult (names, then description, then code) and never
     * copies the code into its output.
     */
    private String resolveStr(String string,boolean isSimpleRes){
        String[] str=string.split(",");
        // More than five tokens means at least four names. Only the first three names are kept,
        // followed by 等 and a summary; in simple mode that summary is fixed failure text, whatever
        // the description.
        if(str.length>5){
            if(isSimpleRes){
                return str[0]+","+str[1]+","+str[2]+"等设备操作失败"+","+"是否查看详情?";
            }
            // The description already starts with 设备, so its first two characters are dropped to
            // avoid repeating that prefix. For example, names A,B,C,D with description 设备X give
            // "A,B,C等设备X,是否查看详情?".
            if(str[str.length-2].startsWith("设备")){
                return str[0]+","+str[1]+","+str[2]+"等"+"设备"+str[str.length-2].substring(2)+","+"是否查看详情?";
            }else {
                return str[0]+","+str[1]+","+str[2]+"等"+"设备"+str[str.length-2]+","+"是否查看详情?";
            }
        }
        String res="";
        // Covers up to three names. Tokens before the last name keep their commas, and the last
        // name is joined straight to the description. For example, "A,B,D,3" gives "A,BD", or
        // "A,BD,是否查看详情?" in simple mode; "A,D,3" gives "AD".
        for (int i=0;i<str.length;i++){
            if(i==str.length-3){
                if(isSimpleRes){
                    res+=str[i]+str[i+1]+","+"是否查看详情?";
                }else {
                    res+=str[i]+str[i+1];
                }
                break;
            }else {
                res+=str[i]+",";
            }
        }
        return res;
    }
}
