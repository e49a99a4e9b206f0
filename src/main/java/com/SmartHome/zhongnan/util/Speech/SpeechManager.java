/*
 * Turns one spoken smart-home command into device operations for a family. handleSpeechWord clears
 * the shared working lists and scans the text once per room. Each scan finds room names and
 * open/close phrases by exact text, and device and remote-control names by pinyin and then by
 * initial letters. resovelData then pairs each found name with a verb whose left or right region
 * covers it. When nothing is paired, matchingAll expands "所有"/"都" phrases into whole device types;
 * otherwise Matching applies "除了" exclusions and "的" qualifiers. Each match is kept as an
 * inclusive [start, end] character span, and matched text is replaced by the same number of stars,
 * so positions stay aligned and the same text is not matched twice in one pass.
 */
package com.SmartHome.zhongnan.util.Speech;

import com.SmartHome.zhongnan.model.DeviceModel;
import com.SmartHome.zhongnan.model.FamilyModel;
import com.SmartHome.zhongnan.model.RoomModel;
import com.SmartHome.zhongnan.model.YKModel;
import com.SmartHome.zhongnan.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One shared instance is handed out by getSpeechManager. Every working list below is an instance
 * field that handleSpeechWord clears and refills, so one call must finish before the next begins,
 * and lists from a previous call do not keep their contents.
 */
public class SpeechManager {
    /**
     * Keys passed to sort to choose whether actions, found devices or found remote controls are
     * put in text order.
     */
    private static final String DEV_PO = "dev";
    private static final String YK_PO = "yk";
    private static final String ACT_PO = "act";
    /**
     * Holds the lazily created instance; volatile so the double-checked creation in
     * getSpeechManager publishes a fully built object to other threads.
     */
    private static volatile SpeechManager speechManager = null;
    /**
     * Devices of the room being scanned; handleSpeechWord reloads it for each room, and getDevice
     * searches only this list.
     */
    List<DeviceModel> devices = new ArrayList<>();//当前房间的设备
    /**
     * Devices of every room in the family, used by matchingAll to expand a device type into
     * concrete devices.
     */
    List<DeviceModel> allDevices = new ArrayList<DeviceModel>();//所有房间所有设备ALL
    /**
     * Remote controls of the room being scanned, reloaded per room just like devices.
     */
    List<YKModel> ykModels = new ArrayList<>();
    /**
     * Remote controls of all rooms, filtered by type in matchingAll.
     */
    List<YKModel> allYkModels = new ArrayList<YKModel>();
    /**
     * Open phrases, each giving an action with oprate 1. They are searched interleaved with
     * closeVerb (close[0], open[0], close[1], open[1], ...), so the two arrays must stay the same
     * length. Negated forms sit early: the open phrase "不要关闭" is tried at step 1 and starred
     * before the close phrase "关闭" is tried at step 6.
     */
    String[] openVerb = {"不要关闭", "工作模式", "别关闭", "打开", "开启","别关","通电","亮","turn on","open"};
    /**
     * Close phrases, each giving an action with oprate 0; "不要打开" at index 0 is tried first of all,
     * well before "打开" (openVerb[3], step 7).
     */
    String[] closeVerb = {"不要打开","休息模式", "别打开", "关闭", "关掉", "关了", "断电","停","turn off","close"};
    /**
     * Pairs of action and single device built by resovelData. Matching may return this very list,
     * so the next handleSpeechWord call clears what a caller received.
     */
    List<OperateDevice> operateDeviceList = new ArrayList<>();//返回结果
    /**
     * Verb occurrences with their spans and, after resovelData, their left and right regions.
     * getDevice rebuilds this list for each room from the same text, so every room produces the
     * same entries.
     */
    List<Action> actions = new ArrayList<>();
    /**
     * Span-carrying copies of devices whose names were found. The list grows across all rooms of
     * one call, so matches from different rooms can overlap until sort resolves them.
     */
    List<DeviceModel> findDevices = new ArrayList<DeviceModel>();
    /**
     * Same as findDevices, for remote controls.
     */
    List<YKModel> findykModels = new ArrayList<YKModel>();
    /**
     * All rooms of the family, ordered longest name first by sortRoom.
     */
    List<RoomModel> roomModels = new ArrayList<RoomModel>();//总共的房间
    /**
     * Device type table; each entry has several name strings and a list of type strings.
     */
    List<DeviceAllType> deviceAllTypes = new ArrayList<DeviceAllType>();//所有拥有类型的集合
    List<YkAllType> ykAllTypes = new ArrayList<YkAllType>();//所有拥有类型的遥控集合
    /**
     * Rooms named in the command, each a new RoomModel holding only the name and the span of its
     * first occurrence.
     */
    List<RoomModel> findRooms = new ArrayList<>();//找到的房间集合
    /**
     * Length of the command after "的" is starred; it bounds the right region of the last action.
     * Replacing one character with one star keeps it equal to content.length().
     */
    private int contentLenth;//语音中的指令长度
    /**
     * Supplies the pinyin and initial-letter strings that getDevice searches.
     */
    private Tools tools = new Tools();//获取语音拼音

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static SpeechManager getSpeechManager() {
        if (speechManager == null) {
            synchronized (SpeechManager.class) {
                if (speechManager == null) {
                    speechManager = new SpeechManager();
                }
            }
        }
        return speechManager;
    }

    /**
     * Loads the device and remote-control type tables once; matchingAll reads them on every call.
     */
    public SpeechManager() {
        deviceAllTypes = DeviceAllTypeManager.getDeviceAllTypeManager().getDeviceAllType();
        ykAllTypes = YkAllTypeManager.getykAllTypeManager().getykAllType();
    }

    /**
     * Returns an empty list when nothing is paired and the text has neither "所有" nor "都". content
     * and familyModel.rooms are read without checks, so neither may be null.
     */
    public List<OperateDevice> handleSpeechWord(String content, FamilyModel familyModel) {
        allDevices.clear();
        allYkModels.clear();
        operateDeviceList.clear();
        findDevices.clear();
        findykModels.clear();
        actions.clear();
        findRooms.clear();
        contentLenth = content.length();
        roomModels.clear();
        // Rooms are put longest name first before any scan, so a long room name is starred before
        // a shorter room name inside it could match.
        roomModels.addAll(familyModel.rooms);//将该家庭所有房间放入
        sortRoom();
        // Each room is scanned separately against the unchanged content, and findDevices and
        // findykModels collect the results of all rooms. The scans do not see each other's stars,
        // so overlaps between rooms are left for sort to settle.
        for (RoomModel roomModel : familyModel.rooms) {
            // devices and ykModels are replaced, not appended, for each room.
            devices.clear();
            devices.addAll(roomModel.devices);
            ykModels.clear();
            ykModels.addAll(roomModel.yk);
            allDevices.addAll(roomModel.devices);//将所有设备加进来
            allYkModels.addAll(roomModel.yk);
            // Longest names first within the room: a long name is starred before a shorter name it
            // contains can match. Lengths 2, 4, 3 are scanned as 4, 3, 2.
            sortDevice();//设备排序 设备的名字多的放到前面
            sortYK();//设备排序 设备的名字多的放到前面
            getDevice(content);
        }
        // Runs once after all rooms, pairing the collected matches with verbs.
        resovelData(content);
        // If no single device was paired, whole-type phrases are tried; otherwise Matching refines
        // the pairs.
        if (operateDeviceList.size() == 0) {
            return matchingAll(actions, content);
        } else {
            return Matching(operateDeviceList);
        }

    }

    /**
     * 设备排序，设备的名字长度长的放到前面，放入微集合中
     */
    private void sortDevice() {
        // Stable descending sort by name length. The lengths are sorted high to low, and for each
        // length the first remaining device with that length is moved out. Names of lengths 2, 4,
        // 2 come out as the 4, then the first 2, then the second 2.
        List<Integer> deticeLength = new ArrayList<>();
        List<DeviceModel> tempList = new ArrayList<>();
        List<DeviceModel> deviceTempList = new ArrayList<>();
        for (DeviceModel deviceModel : devices) {
            deticeLength.add(deviceModel.getName().length());
        }
        Collections.sort(deticeLength);
        Collections.reverse(deticeLength);
        tempList.addAll(devices);
        for (int j = 0; j < deticeLength.size(); j++) {
            Iterator<DeviceModel> iterator = tempList.iterator();
            while (iterator.hasNext()) {
                DeviceModel item = iterator.next();
                if (item.getName().length() == deticeLength.get(j)) {
                    deviceTempList.add(item);
                    // Removing the picked item stops it from being picked again when several names
                    // share a length.
                    iterator.remove();
                    break;//跳出内循环,继续外循环
                }
            }
        }
        devices.clear();
        devices.addAll(deviceTempList);
    }

    /**
     * 遥控设备排序，设备的名字长度长的放到前面，放入微集合中
     */
    private void sortYK() {
        // Same length-descending selection as sortDevice, applied to the current room's remote
        // controls.
        List<Integer> ykLength = new ArrayList<>();
        List<YKModel> tempList = new ArrayList<>();
        List<YKModel> ykTempList = new ArrayList<>();
        for (YKModel ykModel : ykModels) {
            ykLength.add(ykModel.getName().length());
        }
        Collections.sort(ykLength);
        Collections.reverse(ykLength);
        tempList.addAll(ykModels);
        for (int j = 0; j < ykLength.size(); j++) {
            Iterator<YKModel> iterator = tempList.iterator();
            while (iterator.hasNext()) {
                YKModel item = iterator.next();
                if (item.getName().length() == ykLength.get(j)) {
                    ykTempList.add(item);
                    iterator.remove();
                    break;//跳出内循环,继续外循环
                }
            }
        }
        ykModels.clear();
        ykModels.addAll(ykTempList);
    }

    /**
     * 房间排序，房间的名字长度长的放到前面，放入微集合中
     */
    private void sortRoom() {
        // Same selection as sortDevice, but the result is written straight back into roomModels.
        List<Integer> roomLength = new ArrayList<>();
        List<RoomModel> tempList = new ArrayList<>();
        for (RoomModel roomModel : roomModels) {
            roomLength.add(roomModel.getName().length());
        }
        Collections.sort(roomLength);
        Collections.reverse(roomLength);
        tempList.addAll(roomModels);
        // roomModels is emptied before the loop, so tempList holds the only copy of the rooms
        // while they are picked back in.
        roomModels.clear();
        for (int j = 0; j < roomLength.size(); j++) {
            Iterator<RoomModel> iterator = tempList.iterator();
            while (iterator.hasNext()) {
                RoomModel item = iterator.next();
                if (item.getName().length() == roomLength.get(j)) {
                    roomModels.add(item);
                    iterator.remove();
                    break;//跳出内循环,继续外循环
                }
            }
        }
    }

    /**
     * 已查到的设备排序
     * 设备的名字长度长的放到前面，放入微集合中
     */
    private void sortFindDevice() {
        // Re-sorts the accumulated device matches longest first, so the pairwise pass in sort
        // meets them in that order.
        List<Integer> deticeLength = new ArrayList<>();
        List<DeviceModel> tempList = new ArrayList<>();
        List<DeviceModel> deviceTempList = new ArrayList<>();
        for (DeviceModel deviceModel : findDevices) {
            deticeLength.add(deviceModel.getName().length());
        }
        Collections.sort(deticeLength);
        Collections.reverse(deticeLength);
        tempList.addAll(findDevices);
        for (int j = 0; j < deticeLength.size(); j++) {
            Iterator<DeviceModel> iterator = tempList.iterator();
            while (iterator.hasNext()) {
                DeviceModel item = iterator.next();
                if (item.getName().length() == deticeLength.get(j)) {
                    deviceTempList.add(item);
                    iterator.remove();
                    break;//跳出内循环,继续外循环
                }
            }
        }
        findDevices.clear();
        findDevices.addAll(deviceTempList);
    }

    /**
     * 已查到的遥控设备排序
     * 设备的名字长度长的放到前面，放入微集合中
     */
    private void sortFindYK() {
        // Same as sortFindDevice, for found remote controls.
        List<Integer> ykLength = new ArrayList<>();
        List<YKModel> tempList = new ArrayList<>();
        List<YKModel> ykTempList = new ArrayList<>();
        for (YKModel ykModel : findykModels) {
            ykLength.add(ykModel.getName().length());
        }
        Collections.sort(ykLength);
        Collections.reverse(ykLength);
        tempList.addAll(findykModels);
        for (int j = 0; j < ykLength.size(); j++) {
            Iterator<YKModel> iterator = tempList.iterator();
            while (iterator.hasNext()) {
                YKModel item = iterator.next();
                if (item.getName().length() == ykLength.get(j)) {
                    ykTempList.add(item);
                    iterator.remove();
                    break;//跳出内循环,继续外循环
                }
            }
        }
        findykModels.clear();
        findykModels.addAll(ykTempList);
    }

    /**
     * True when command contains any open or close phrase. With 10 phrases in each array, i runs
     * from 0 to 19 and covers all 20.
     */
    public boolean isOpenOrClose(String command) {
        // Even i picks closeVerb[i / 2] and odd i picks openVerb[(i - 1) / 2], so i = 7 gives
        // openVerb[3].
        for (int i = 0; i < openVerb.length + closeVerb.length; i++) {
            if (i % 2 == 0) {
                if (command.contains(closeVerb[i / 2])) {
                    return true;
                }
            } else {
                if (command.contains(openVerb[(i - 1) / 2])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从语音指令中找到操作的设备
     *
     * @param content 语音内容
     */
    private void getDevice(String content) {
        int index = 0;
        // Each "的" becomes one star, so indexes in command still equal indexes in content, and "的"
        // cannot be part of a name or verb match. Matching later reads "的" from the original
        // content.
        String command = content.replace("的", "*");//先将”的“字去掉
        contentLenth = command.length();
        // Actions and rooms are rebuilt on every call. content and roomModels do not change
        // between rooms, so each room's call rebuilds the same entries.
        actions.clear();
        findRooms.clear();
        for (RoomModel room : roomModels) {
            String stars = "*";
            // Only the span of the first occurrence is recorded, but replace stars every
            // occurrence, so a room named twice is listed once.
            if (command.contains(room.getName())) {
                RoomModel roomModel = new RoomModel();
                index = command.indexOf(room.getName());
                roomModel.setName(room.getName());
                List<Integer> indexs = new ArrayList<>();
                indexs.add(index);
                indexs.add(index + room.getName().length() - 1);
                roomModel.setIndex(indexs);
                findRooms.add(roomModel);
                // The stars have the same length as the name, e.g. "**" for a two-character name,
                // so later spans still line up with content.
                for (int j = 0; j < room.getName().length() - 1; j++) {
                    stars += "*";
                }
                command = command.replace(room.getName(), stars);

            }
        }
        // Each phrase is recorded at every occurrence. indexOf finds the first one, replaceFirst
        // stars that same first one, and the search repeats until none is left. In "打开灯打开", "打开"
        // gives the spans [0,1] and [3,4].
        for (int i = 0; i < openVerb.length + closeVerb.length; i++) {
            if (i % 2 == 0) {
                if (command.contains(closeVerb[i / 2])) {
                    index = command.indexOf(closeVerb[i / 2]);
                    while (index != -1) {
                        Action action = new Action();
                        action.setName(closeVerb[i / 2]);
                        action.setOprate(0);
                        List<Integer> indexs = new ArrayList<>();
                        indexs.add(index);
                        indexs.add(index + closeVerb[i / 2].length() - 1);
                        action.setIndex(indexs);
                        actions.add(action);
                        String stars = "*";
                        for (int j = 0; j < closeVerb[i / 2].length() - 1; j++) {
                            stars += "*";
                        }
                        // replaceFirst takes a regular expression; these phrases contain only
                        // letters, Chinese characters and spaces, so they match literally.
                        command = command.replaceFirst(closeVerb[i / 2], stars);
                        index = command.indexOf(closeVerb[i / 2]);
                    }
                }
            } else {
                if (command.contains(openVerb[(i - 1) / 2])) {
                    index = command.indexOf(openVerb[(i - 1) / 2]);
                    while (index != -1) {
                        Action action = new Action();
                        action.setName(openVerb[(i - 1) / 2]);
                        action.setOprate(1);
                        List<Integer> indexs = new ArrayList<>();
                        indexs.add(index);
                        indexs.add(index + openVerb[(i - 1) / 2].length() - 1);
                        action.setIndex(indexs);
                        actions.add(action);
                        String stars = "*";
                        for (int j = 0; j < openVerb[(i - 1) / 2].length() - 1; j++) {
                            stars += "*";
                        }
                        command = command.replaceFirst(openVerb[(i - 1) / 2], stars);
                        index = command.indexOf(openVerb[(i - 1) / 2]);
                    }
                }
            }
        }
        // Device names are compared by their pinyin form from Tools, not by characters. Characters
        // that differ but share that form still match.
        String pinyin = tools.getSpeechPinYin(command);//语音转为拼音
        for (DeviceModel device : devices) {
            if (pinyin.contains(tools.getPinYin(device.getName()))) {
                index = pinyin.indexOf(tools.getPinYin(device.getName()));
                // The loop ends when the name's pinyin no longer occurs, or occurs only at
                // positions that are not character starts.
                while (index != -1) {
                    // A pinyin hit can begin in the middle of a character's syllable.
                    // getIndexFromPingYing then returns -1, and the search moves on to the next
                    // hit after index.
                    int charIndex = getIndexFromPingYing(index, command);
                    if (charIndex == -1) {
                        index = pinyin.indexOf(tools.getPinYin(device.getName()), index + 1);
                        continue;
                    }
                    // A copy is stored, so the span is set on it without touching the room's own
                    // DeviceModel.
                    DeviceModel deviceModel = new DeviceModel(device);
                    List<Integer> indexs = new ArrayList<>();
                    indexs.add(charIndex);//拼音对应到汉字的位置
                    // The end assumes the name covers as many characters of command as it has
                    // itself: a four-character name found at 2 spans [2,5].
                    indexs.add(charIndex + device.getName().length() - 1);
                    deviceModel.setIndex(indexs);
                    findDevices.add(deviceModel);
                    String stars = "*";
                    for (int j = 0; j < device.getName().length() - 1; j++) {
                        stars += "*";
                    }
                    // The matched characters are starred by position, not by text, because they
                    // may differ from the name. The pinyin is then recomputed and the search
                    // restarts from the beginning, and starred text cannot give the same hit
                    // again.
                    StringBuilder temp = new StringBuilder(command);
                    temp.replace(deviceModel.getIndex().get(0), deviceModel.getIndex().get(1) + 1, stars);
                    //已匹配的名字用星号遮住,避免重复匹配
                    command = temp.toString();
                    pinyin = tools.getSpeechPinYin(command);
                    index = pinyin.indexOf(tools.getPinYin(device.getName()));
                }

            }
        }
        pinyin = tools.getSpeechPinYin(command);//语音转为拼音
        // Remote controls are matched the same way, after devices and on the command where device
        // names are already starred. A device name therefore wins over a remote-control name on
        // the same characters.
        for (YKModel ykModel : ykModels) {
            if (pinyin.contains(tools.getPinYin(ykModel.getName()))) {
                index = pinyin.indexOf(tools.getPinYin(ykModel.getName()));
                while (index != -1) {
                    int charIndex = getIndexFromPingYing(index, command);
                    if (charIndex == -1) {
                        index = pinyin.indexOf(tools.getPinYin(ykModel.getName()), index + 1);
                        continue;
                    }
                    YKModel ykModel1 = new YKModel(ykModel);
                    List<Integer> indexs = new ArrayList<>();
                    indexs.add(charIndex);//拼音对应到汉字的位置
                    indexs.add(charIndex + ykModel.getName().length() - 1);
                    ykModel1.setIndex(indexs);
                    findykModels.add(ykModel1);
                    String stars = "*";
                    for (int j = 0; j < ykModel.getName().length() - 1; j++) {
                        stars += "*";
                    }
                    StringBuilder temp = new StringBuilder(command);
                    temp.replace(ykModel1.getIndex().get(0), ykModel1.getIndex().get(1) + 1, stars);
                    //已匹配的名字用星号遮住,避免重复匹配
                    command = temp.toString();
                    pinyin = tools.getSpeechPinYin(command);
                    index = pinyin.indexOf(tools.getPinYin(ykModel.getName()));
                }
            }
        }
        // Last pass, by initial letters, on text where full-pinyin matches are already starred.
        // The index in the spelling string is used directly as a character position, which relies
        // on getSpelling giving one letter per character of command.
        String Joinspelling = tools.getSpelling(command);//语音转为拼音首字母
        for (DeviceModel device : devices) {
            if (Joinspelling.contains(tools.getDeviceSpelling(device.getName()))) {
                index = Joinspelling.indexOf(tools.getDeviceSpelling(device.getName()));
                while (index != -1) {
                    DeviceModel deviceModel = new DeviceModel(device);
                    List<Integer> indexs = new ArrayList<>();
                    indexs.add(index);//拼音对应到汉字的位置
                    indexs.add(index + device.getName().length() - 1);
                    deviceModel.setIndex(indexs);
                    findDevices.add(deviceModel);
                    String stars = "*";
                    for (int j = 0; j < device.getName().length() - 1; j++) {
                        stars += "*";
                    }
                    StringBuilder temp = new StringBuilder(command);
                    temp.replace(deviceModel.getIndex().get(0), deviceModel.getIndex().get(1) + 1, stars);
                    //已匹配的名字用星号遮住,避免重复匹配
                    command = temp.toString();
                    Joinspelling = tools.getSpelling(command);
                    index = Joinspelling.indexOf(tools.getDeviceSpelling(device.getName()));
                }

            }
        }
        Joinspelling = tools.getSpelling(command);//语音转为拼音首字母
        // Same initial-letter pass for remote controls, on text with device initials already
        // starred.
        for (YKModel ykModel : ykModels) {
            if (Joinspelling.contains(tools.getDeviceSpelling(ykModel.getName()))) {
                index = Joinspelling.indexOf(tools.getDeviceSpelling(ykModel.getName()));
                while (index != -1) {
                    YKModel ykModel1 = new YKModel(ykModel);
                    List<Integer> indexs = new ArrayList<>();
                    indexs.add(index);//拼音对应到汉字的位置
                    indexs.add(index + ykModel.getName().length() - 1);
                    ykModel1.setIndex(indexs);
                    findykModels.add(ykModel1);
                    String stars = "*";
                    for (int j = 0; j < ykModel.getName().length() - 1; j++) {
                        stars += "*";
                    }
                    StringBuilder temp = new StringBuilder(command);
                    temp.replace(ykModel1.getIndex().get(0), ykModel1.getIndex().get(1) + 1, stars);
                    //已匹配的名字用星号遮住,避免重复匹配
                    command = temp.toString();
                    Joinspelling = tools.getSpelling(command);
                    index = Joinspelling.indexOf(tools.getDeviceSpelling(ykModel.getName()));
                }
            }
        }
    }

    /**
     * 检索出操作的房间和设备进行匹配
     *
     * @param content 语音内容
     */
    private void resovelData(String content) {
        // Any found device whose span shares a position with a verb span is dropped, so a name
        // overlapping a verb is not paired.
        for (Action action : actions) {
            Iterator<DeviceModel> iterator = findDevices.iterator();
            while (iterator.hasNext()) {
                DeviceModel deviceModel = iterator.next();
                if (isIntersection(action.getIndex(), deviceModel.getIndex())) {
                    iterator.remove();
                }
            }
        }
        // Actions must be in text order before regions are built, because each right region stops
        // at the next action's start.
        sort(ACT_PO);
        // Left region: every position from 0 to start - 1, not just back to the previous action.
        // Right region: end + 1 up to the next action's start - 1, or to contentLenth - 1 for the
        // last action. For "打开灯关闭风扇" (length 7) with actions [0,1] and [3,4], the first gets left
        // {} and right {2}, and the second gets left {0,1,2} and right {5,6}.
        for (int i = 0; i < actions.size(); i++) {
            List<Integer> intersection = actions.get(i).getIndex();
            List<Integer> left_index = new ArrayList<>();
            for (int j = 0; j < intersection.get(0); j++) {
                left_index.add(j);
            }
            actions.get(i).setLeft_index(left_index);
            List<Integer> right_index = new ArrayList<>();
            if (i == actions.size() - 1) {
                for (int m = intersection.get(1) + 1; m < contentLenth; m++) {
                    right_index.add(m);
                }
            } else {
                List<Integer> indexs = actions.get(i + 1).getIndex();
                for (int k = intersection.get(1) + 1; k < indexs.get(0); k++) {
                    right_index.add(k);

                }
            }
            actions.get(i).setRight_index(right_index);
        }

        // Found devices and remote controls are reduced to non-overlapping matches and put in text
        // order before pairing.
        sort(DEV_PO);
        sort(YK_PO);
        // When a room is named, only matches belonging to a named room are paired, and the named
        // room is attached. Otherwise each match keeps the room it carries.
        if (findRooms.size() > 0) {
            for (DeviceModel deviceModel : findDevices) {
                for (RoomModel roomModel : findRooms) {
                    // Rooms are compared by name, because findRooms holds new RoomModel objects
                    // rather than the family's own.
                    if (roomModel.name.equals(deviceModel.getRoom().getName())) {
                        for (Action action : actions) {
                            // Actions are tried in text order, and the first whose left or right
                            // region covers the device wins. In the example above, 灯 at [2,2] lies
                            // in the first action's right region {2} and is opened; 风扇 at [5,6]
                            // lies only in the second action's right region and is closed.
                            if (isIntersection(action.getLeft_index(), deviceModel.getIndex())) {
                                OperateDevice operateDevice = new OperateDevice();
                                operateDevice.setContent(content);
                                // Each pair gets its own Action copy, so Matching can set one
                                // pair's operation to -1 without changing other pairs that share
                                // the verb.
                                operateDevice.setAction(new Action(action));
                                operateDevice.setDevice(deviceModel);
                                operateDevice.setRoom(roomModel);
                                operateDeviceList.add(operateDevice);
                                break;
                            } else if (isIntersection(action.getRight_index(), deviceModel.getIndex())) {
                                OperateDevice operateDevice = new OperateDevice();
                                operateDevice.setContent(content);
                                operateDevice.setAction(new Action(action));
                                operateDevice.setDevice(deviceModel);
                                operateDevice.setRoom(roomModel);
                                operateDeviceList.add(operateDevice);
                                break;
                            }
                        }
                    }
                }
            }
            // Same pairing for remote controls in named rooms.
            for (YKModel ykModel : findykModels) {
                for (RoomModel roomModel : findRooms) {
                    if (roomModel.name.equals(ykModel.getRoom().getName())) {
                        for (Action action : actions) {
                            if (isIntersection(action.getLeft_index(), ykModel.getIndex())) {
                                OperateDevice operateDevice = new OperateDevice();
                                operateDevice.setContent(content);
                                operateDevice.setAction(new Action(action));
                                operateDevice.setYkModel(ykModel);
                                operateDevice.setRoom(roomModel);
                                operateDeviceList.add(operateDevice);
                                break;
                            } else if (isIntersection(action.getRight_index(), ykModel.getIndex())) {
                                OperateDevice operateDevice = new OperateDevice();
                                operateDevice.setContent(content);
                                operateDevice.setAction(new Action(action));
                                operateDevice.setYkModel(ykModel);
                                operateDevice.setRoom(roomModel);
                                operateDeviceList.add(operateDevice);
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // No room named: every found match is paired, using the room carried by the match
            // itself.
            for (DeviceModel deviceModel : findDevices) {
                for (Action action : actions) {
                    if (isIntersection(action.getLeft_index(), deviceModel.getIndex())) {
                        OperateDevice operateDevice = new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setDevice(deviceModel);
                        operateDevice.setRoom(deviceModel.getRoom());
                        operateDeviceList.add(operateDevice);
                        break;
                    } else if (isIntersection(action.getRight_index(), deviceModel.getIndex())) {
                        OperateDevice operateDevice = new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setDevice(deviceModel);
                        operateDevice.setRoom(deviceModel.getRoom());
                        operateDeviceList.add(operateDevice);
                        break;
                    }
                }
            }
            // Same room-free pairing for remote controls.
            for (YKModel ykModel : findykModels) {
                for (Action action : actions) {
                    if (isIntersection(action.getLeft_index(), ykModel.getIndex())) {
                        OperateDevice operateDevice = new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setYkModel(ykModel);
                        operateDevice.setRoom(ykModel.getRoom());
                        operateDeviceList.add(operateDevice);
                        break;
                    } else if (isIntersection(action.getRight_index(), ykModel.getIndex())) {
                        OperateDevice operateDevice = new OperateDevice();
                        operateDevice.setContent(content);
                        operateDevice.setAction(new Action(action));
                        operateDevice.setYkModel(ykModel);
                        operateDevice.setRoom(ykModel.getRoom());
                        operateDeviceList.add(operateDevice);
                        break;
                    }
                }
            }
        }


    }

    /**
     * 处理含有“所有”或“都”的指令，按房间和设备类型找出要操作的设备
     *
     * @param actionList 语音中的开关动作
     * @param content    语音内容
     * @return 要操作的设备
     */
    private List<OperateDevice> matchingAll(List<Action> actionList, String content) {
        // Without "所有" or "都" there is no whole-type phrase, so nothing is returned.
        if (!content.contains("所有") && !content.contains("都")) {
            return new ArrayList<>();
        }
        List<Special> specials = new ArrayList<Special>();//包含有“所有”，“都”字的指令
        String mString4 = null;//已处理的房间部分,处理完后从指令中遮住
        String temp = content;//存储下个拼接的内容
        // Each pass consumes one keyword by starring it in temp, and other phrases may also be
        // starred, so there are at most as many passes as keywords. A keyword covered by no action
        // region is skipped.
        while (temp.contains("所有") || temp.contains("都")) {
            String mString;
            String mString2;
            int num = 2;
            int index = temp.indexOf("所有");
            // index is first taken for "所有"; only when none is left does the pass switch to "都",
            // so all "所有" phrases are handled before any "都".
            if (!temp.contains("所有")) {
                index = temp.indexOf("都");
                temp = temp.replaceFirst("都", "*");
                num = 1;
            } else {
                temp = temp.replaceFirst("所有", "**");
            }
            List<Integer> list = new ArrayList<>();
            // list holds the keyword's positions, 2 for "所有" and 1 for "都"; "所有" at 2 gives {2,3}.
            for (int j = index; j < index + num; j++) {
                list.add(j);
            }
            for (Action action : actionList) {
                // Keyword in the text before a verb.
                if (isIntersection(action.getLeft_index(), list)) {
                    if (num == 1) {
                        // For "都" the phrase is the text from position 0 up to the keyword, and
                        // both room names and type names are searched in it.
                        mString2 = temp.substring(action.getLeft_index().get(0), index);
                        mString = mString2;
                    } else {
                        // For "所有", type words are read from after the keyword up to the character
                        // before the verb. Rooms are searched from position 0 to one character
                        // short of the verb, and that room text is kept in mString4 to be starred
                        // in temp.
                        mString2 = temp.substring(index + num, action.getLeft_index().get(action.getLeft_index().size() - 1) + 1);
                        mString = temp.substring(action.getLeft_index().get(0), action.getLeft_index().get(action.getLeft_index().size() - 1));
                        mString4 = mString;
                    }
                    Special special = new Special();
                    special.setAction(action);
                    List<RoomModel> roomModels1 = new ArrayList<>();
                    List<DeviceAllType> deviceTypeList = new ArrayList<>();
                    List<YkAllType> ykTypeList = new ArrayList<>();
                    // Rooms are tried longest name first and starred after use, so a shorter room
                    // name inside a longer one is not also picked.
                    for (RoomModel roomModel : roomModels) {
                        if (mString.contains(roomModel.getName())) {
                            roomModels1.add(roomModel);
                            special.setRoomModel(roomModels1);
                            String stars = "*";
                            for (int i = 0; i < roomModel.getName().length() - 1; i++) {
                                stars += "*";
                            }
                            mString = mString.replace(roomModel.getName(), stars);
                        }

                    }
                    // Each type name found is recorded as its own entry holding only that name
                    // plus the type's type list. The name is then starred so later names cannot
                    // match the same characters; "设备" is the exception and stays visible.
                    for (DeviceAllType deviceType : deviceAllTypes) {
                        String[] strings = deviceType.getName();
                        for (String name : strings) {
                            if (mString2.contains(name)) {
                                DeviceAllType deviceAllType = new DeviceAllType();
                                String[] strings1 = {name};
                                deviceAllType.setName(strings1);
                                deviceAllType.setType(deviceType.getType());
                                deviceTypeList.add(deviceAllType);
                                special.setDeviceAllType(deviceTypeList);
                                if ("设备".equals(name)) {
                                    continue;
                                }
                                String stars = "*";
                                for (int j = 0; j < name.length() - 1; j++) {
                                    stars += "*";
                                }
                                mString2 = mString2.replace(name, stars);
                            }
                        }
                    }
                    // Remote-control type names are read from the same text after the device
                    // types, so characters already claimed by a device type name cannot also give
                    // a remote-control type.
                    for (YkAllType deviceType : ykAllTypes) {
                        String[] strings = deviceType.getName();
                        for (String name : strings) {
                            if (mString2.contains(name)) {
                                YkAllType type = new YkAllType();
                                String[] strings1 = {name};
                                type.setName(strings1);
                                type.setType(deviceType.getType());
                                ykTypeList.add(type);
                                special.setYkAllType(ykTypeList);
                                String stars = "*";
                                for (int j = 0; j < name.length() - 1; j++) {
                                    stars += "*";
                                }
                                mString2 = mString2.replace(name, stars);
                            }
                        }
                    }
                    // mString4 is set only by a "所有" phrase before a verb and keeps its last value
                    // across passes. When set, that text is starred in temp so later keywords do
                    // not reuse it.
                    if (mString4 != null) {
                        String stars = "*";
                        for (int j = 0; j < mString4.length() - 1; j++) {
                            stars += "*";
                        }
                        temp = temp.replace(mString4, stars);
                    }
                    specials.add(special);
                    // Only the first action whose region covers the keyword is used.
                    break;
                } else if (isIntersection(action.getRight_index(), list)) {
                    // Keyword after a verb: type words come from just after the keyword to the end
                    // of that verb's right region, room names from the whole right region. For
                    // "打开所有灯" (length 5), 打开 has right region 2..4 and "所有" is at 2, so types are
                    // read from "灯" and rooms from "**灯".
                    mString = temp.substring(index + num, action.getRight_index().get(action.getRight_index().size() - 1) + 1);
                    mString2 = temp.substring(action.getRight_index().get(0), action.getRight_index().get(action.getRight_index().size() - 1) + 1);
                    Special special = new Special();
                    special.setAction(action);
                    List<RoomModel> roomModels1 = new ArrayList<>();
                    List<DeviceAllType> deviceTypeList = new ArrayList<>();
                    List<YkAllType> ykTypeList = new ArrayList<>();
                    String temp1 = mString2;
                    for (RoomModel roomModel : roomModels) {
                        if (temp1.contains(roomModel.getName())) {
                            roomModels1.add(roomModel);
                            special.setRoomModel(roomModels1);
                            String stars = "*";
                            for (int i = 0; i < roomModel.getName().length() - 1; i++) {
                                stars += "*";
                            }
                            temp1 = temp1.replace(roomModel.getName(), stars);
                        }

                    }
                    for (DeviceAllType deviceType : deviceAllTypes) {
                        String[] strings = deviceType.getName();
                        for (String name : strings) {
                            if (mString.contains(name)) {
                                DeviceAllType deviceAllType = new DeviceAllType();
                                String[] strings1 = {name};
                                deviceAllType.setName(strings1);
                                deviceAllType.setType(deviceType.getType());
                                deviceTypeList.add(deviceAllType);
                                special.setDeviceAllType(deviceTypeList);
                                if ("设备".equals(name)) {
                                    continue;
                                }
                                String stars = "*";
                                for (int j = 0; j < name.length() - 1; j++) {
                                    stars += "*";
                                }
                                mString = mString.replace(name, stars);
                            }
                        }
                    }
                    for (YkAllType deviceType : ykAllTypes) {
                        String[] strings = deviceType.getName();
                        for (String name : strings) {
                            if (mString.contains(name)) {
                                YkAllType type = new YkAllType();
                                String[] strings1 = {name};
                                type.setName(strings1);
                                type.setType(deviceType.getType());
                                ykTypeList.add(type);
                                special.setYkAllType(ykTypeList);
                                String stars = "*";
                                for (int j = 0; j < name.length() - 1; j++) {
                                    stars += "*";
                                }
                                mString = mString.replace(name, stars);
                            }
                        }
                    }
                    // The whole right region is starred in temp so a later keyword does not read
                    // it again.
                    if (mString2 != null) {
                        String stars = "*";
                        for (int j = 0; j < mString2.length() - 1; j++) {
                            stars += "*";
                        }
                        temp = temp.replace(mString2, stars);
                    }
                    specials.add(special);
                    break;
                }
            }
        }
        // Each Special becomes one OperateDevice per type, and per room when rooms were named,
        // listing the matching devices of the family. An entry is kept even when no device has
        // that type.
        List<OperateDevice> list = new ArrayList<>();
        for (Special special : specials) {
            List<RoomModel> roomModelList = special.getRoomModel();
            List<DeviceAllType> deviceAllTypes = special.getDeviceAllType();
            List<YkAllType> ykAllTypeList = special.getYkAllType();
            if (deviceAllTypes == null) {
                deviceAllTypes = new ArrayList<>();
            }
            if (ykAllTypeList == null) {
                ykAllTypeList = new ArrayList<>();
            }
            // No room named: the type is matched across every room of the family.
            if (roomModelList == null) {
                for (DeviceAllType deviceType : deviceAllTypes) {
                    List<DeviceModel> list2 = new ArrayList<>();
                    OperateDevice operateDevice = new OperateDevice();
                    operateDevice.setAction(special.getAction());
                    String[] strings = deviceType.getType();
                    for (String type : strings) {
                        for (DeviceModel deviceModel : allDevices) {
                            if (deviceModel.getType().equals(type)) {
                                list2.add(deviceModel);
                            }
                        }
                    }
                    operateDevice.setDevices(list2);
                    list.add(operateDevice);
                }
                for (YkAllType deviceType : ykAllTypeList) {
                    List<YKModel> list2 = new ArrayList<>();
                    OperateDevice operateDevice = new OperateDevice();
                    operateDevice.setAction(special.getAction());
                    String[] strings = deviceType.getType();
                    for (String type : strings) {
                        for (YKModel ykModel : allYkModels) {
                            // Remote-control types are numbers, so each type string is parsed; a
                            // non-numeric type string throws NumberFormatException.
                            if (ykModel.getType() == Integer.parseInt(type)) {
                                list2.add(ykModel);
                            }
                        }
                    }
                    operateDevice.setYkModels(list2);
                    list.add(operateDevice);
                }
            } else {
                // Rooms named: a device must belong to the room, compared by name, and also have
                // the type.
                for (RoomModel roomModel : roomModelList) {
                    for (DeviceAllType deviceType : deviceAllTypes) {
                        List<DeviceModel> list2 = new ArrayList<>();
                        OperateDevice operateDevice = new OperateDevice();
                        operateDevice.setAction(special.getAction());
                        operateDevice.setRoom(roomModel);
                        String[] strings = deviceType.getType();
                        for (String type : strings) {
                            for (DeviceModel deviceModel : allDevices) {
                                if (roomModel.getName().equals(deviceModel.getRoom().getName()) && deviceModel.getType().equals(type)) {
                                    list2.add(deviceModel);
                                }
                            }
                        }
                        operateDevice.setDevices(list2);
                        list.add(operateDevice);
                    }
                }
                // Remote controls per named room follow the same rule.
                for (RoomModel roomModel : roomModelList) {
                    for (YkAllType deviceType : ykAllTypeList) {
                        List<YKModel> list2 = new ArrayList<>();
                        OperateDevice operateDevice = new OperateDevice();
                        operateDevice.setAction(special.getAction());
                        String[] strings = deviceType.getType();
                        for (String type : strings) {
                            for (YKModel ykModel : allYkModels) {
                                if (roomModel.getName().equals(ykModel.getRoom().getName()) && ykModel.getType() == Integer.parseInt(type)) {
                                    list2.add(ykModel);
                                }
                            }
                        }
                        operateDevice.setYkModels(list2);
                        list.add(operateDevice);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 匹配有“除了”或者“中的”字的结果
     *
     * @param operateDeviceList 已匹配到的操作
     * @return 要操作的设备
     */
    private List<OperateDevice> Matching(List<OperateDevice> operateDeviceList) {
        // operateDeviceList must not be empty. The original text is read from its first entry,
        // since resovelData gives every entry the same content.
        List<OperateDevice> list = new ArrayList<>();
        String content = operateDeviceList.get(0).getContent();
        List<DeviceModel> rDeviceModels = new ArrayList<>();
        List<YKModel> ykModels = new ArrayList<>();
        // With "所有" or "都": if "除了" is present, the names after it are starred and the type
        // expansion is rerun. If neither "除了" nor "中的" is present, the type expansion alone is
        // returned and the paired devices are not.
        if (content.contains("所有") || content.contains("都")) {
            if (content.contains("除了")) {
                int index2 = content.indexOf("除了");
                String temp = content;
                String exceptTemp = content;//只用来查找“除了”的位置
                // For each "除了", every paired device or remote control starting after it is
                // starred in temp by its recorded span, so matchingAll cannot read its name as a
                // type word. exceptTemp stars each "除了" in turn only to locate the next one.
                while (index2 != -1) {
                    for (OperateDevice operateDevice : operateDeviceList) {
                        if (operateDevice.getDevice() == null && operateDevice.getYkModel() != null) {
                            if (operateDevice.getYkModel().getIndex().get(0) > index2) {
                                String stars = "*";
                                for (int j = 0; j < operateDevice.getYkModel().getName().length() - 1; j++) {
                                    stars += "*";
                                }
                                StringBuilder temp1 = new StringBuilder(temp);
                                temp1.replace(operateDevice.getYkModel().getIndex().get(0), operateDevice.getYkModel().getIndex().get(1) + 1, stars);
                                temp = temp1.toString();
                            }
                        }
                        if (operateDevice.getDevice() != null && operateDevice.getYkModel() == null) {
                            if (operateDevice.getDevice().getIndex().get(0) > index2) {
                                String stars = "*";
                                for (int j = 0; j < operateDevice.getDevice().getName().length() - 1; j++) {
                                    stars += "*";
                                }
                                StringBuilder temp1 = new StringBuilder(temp);
                                temp1.replace(operateDevice.getDevice().getIndex().get(0), operateDevice.getDevice().getIndex().get(1) + 1, stars);
                                temp = temp1.toString();
                            }
                        }
                    }
                    exceptTemp = exceptTemp.replaceFirst("除了", "**");
                    index2 = exceptTemp.indexOf("除了");
                }
                // list now holds the type expansion of the text without the excepted names; the
                // exclusion itself is applied further down.
                list = matchingAll(actions, temp);
            } else if (!content.contains("中的")) {
                return matchingAll(actions, content);
            }
        }
        // Collects the excepted items, those starting after some "除了". An item after two "除了" is
        // added twice, and removeAll below removes every equal entry anyway.
        if (content.contains("除了") && (content.contains("所有") || content.contains("都"))) {
            int index2 = content.indexOf("除了");
            String temp = content;
            while (index2 != -1) {
                for (OperateDevice operateDevice : operateDeviceList) {
                    if (operateDevice.getDevice() == null && operateDevice.getYkModel() != null) {
                        if (operateDevice.getYkModel().getIndex().get(0) > index2) {
                            ykModels.add(operateDevice.getYkModel());
                        }
                    }
                    if (operateDevice.getDevice() != null && operateDevice.getYkModel() == null) {
                        if (operateDevice.getDevice().getIndex().get(0) > index2) {
                            rDeviceModels.add(operateDevice.getDevice());
                        }
                    }
                }
                temp = temp.replaceFirst("除了", "**");
                index2 = temp.indexOf("除了");
            }
        }

        // Each "的" in turn qualifies the pairs. A pair whose verb region contains that "的" keeps
        // its operation only if its item lies after the "的" inside that region; otherwise its
        // operation is set to -1.
        if (content.contains("的")) {
            for (OperateDevice operateDevice : operateDeviceList) {
                int index1 = content.indexOf("的");
                if (index1 != -1) {
                    // Uses the device span, or the remote-control span when no device is set.
                    List<Integer> targetIndex = operateDevice.getDevice() != null
                            ? operateDevice.getDevice().getIndex() : operateDevice.getYkModel().getIndex();
                    List<Integer> list1 = new ArrayList<>();
                    list1.add(index1);
                    // Left case: positions from after "的" up to, but not including, the last left
                    // position. With left region 0..5 and "的" at 2, the item must touch 3 or 4.
                    if (isIntersection(operateDevice.getAction().getLeft_index(), list1)) {
                        List<Integer> list2 = new ArrayList<>();
                        for (int j = index1 + 1; j < operateDevice.getAction().getLeft_index().get(operateDevice.getAction().getLeft_index().size() - 1); j++) {
                            list2.add(j);
                        }
                        if (isIntersection(list2, targetIndex)) {
                        } else {
                            operateDevice.getAction().setOprate(-1);
                            // continue skips the starring below, so the same "的" is checked again
                            // for the next pair.
                            continue;
                        }
                    } else if (isIntersection(operateDevice.getAction().getRight_index(), list1)) {
                        List<Integer> list2 = new ArrayList<>();
                        for (int j = index1 + 1; j <= operateDevice.getAction().getRight_index().get(operateDevice.getAction().getRight_index().size() - 1); j++) {
                            list2.add(j);
                        }
                        if (isIntersection(list2, targetIndex)) {
                        } else {
                            operateDevice.getAction().setOprate(-1);
                            continue;
                        }
                    }
                    // The checked "的" is starred, so the next pair is tested against the next "的".
                    content = content.replaceFirst("的", "*");
                }
            }
        }
        // An exclusion needs "所有" or "都"; without either the result is empty.
        if (content.contains("除了")) {
            if (!(content.contains("所有") || content.contains("都"))) {
                return new ArrayList<>();
            }
            List<DeviceModel> rDeviceModels1 = new ArrayList<>();
            List<YKModel> ykModels1 = new ArrayList<>();
            // Within each type expansion, items whose name equals an excepted name are removed.
            // Names are compared, not objects, because the excepted devices are span-carrying
            // copies.
            for (OperateDevice operateDevice : list) {
                if (operateDevice.getDevices() != null) {
                    for (DeviceModel deviceModel : operateDevice.getDevices()) {
                        for (DeviceModel deviceModel1 : rDeviceModels) {
                            if (deviceModel.getName().equals(deviceModel1.getName())) {
                                rDeviceModels1.add(deviceModel);
                            }
                        }
                    }
                } else if (operateDevice.getYkModels() != null) {
                    for (YKModel ykModel : operateDevice.getYkModels()) {
                        for (YKModel yk : ykModels) {
                            if (yk.getName().equals(ykModel.getName())) {
                                ykModels1.add(yk);
                            }
                        }
                    }
                }
                // Each entry holds either devices or remote controls, and only that list is
                // filtered.
                if (operateDevice.getDevices() != null && rDeviceModels.size() > 0) {
                    operateDevice.getDevices().removeAll(rDeviceModels1);
                } else if (operateDevice.getYkModels() != null && ykModels.size() > 0) {
                    operateDevice.getYkModels().removeAll(ykModels1);
                }
            }
            return list;
        }
        // Without "除了", the pairs are returned with any "的" qualification applied to their
        // actions.
        return operateDeviceList;
    }

    /**
     * 按在语音中的位置对动作、设备或遥控设备排序
     *
     * @param key 排序对象
     */
    private void sort(String key) {
        // Orders by the start of each span. Action starts are distinct, because each recorded verb
        // is starred before the next search, so picking the first action with each start keeps all
        // of them.
        List<Integer> tempList = new ArrayList<>();
        List<Action> list = new ArrayList<>();
        switch (key) {
            case ACT_PO:
                for (Action action : actions) {
                    tempList.add(action.getIndex().get(0));
                }
                Collections.sort(tempList);
                for (int i = 0; i < tempList.size(); i++) {
                    for (int j = 0; j < actions.size(); j++) {
                        if (actions.get(j).getIndex().get(0).equals(tempList.get(i))) {
                            list.add(actions.get(j));
                            break;
                        }
                    }
                }
                actions.clear();
                actions.addAll(list);
                break;
            // Found devices: matches that share a start or an end are first reduced to the longer
            // one, then the rest are put in start order.
            case DEV_PO:
                sortFindDevice();
                List<DeviceModel> rDeviceModels = new ArrayList<>();
                List<DeviceModel> temp = new ArrayList<>();
                // For each pair with the same start, the one ending earlier is marked; with the
                // same end, the one starting later is marked. "台灯" at [2,3] and "灯" at [3,3] share
                // end 3, so "灯" is marked. Pairs with identical spans are left alone.
                for (int i = 0; i < findDevices.size() - 1; i++) {
                    for (int j = findDevices.size() - 1; j > i; j--) {//从后往前遍历
                        if (findDevices.get(i).getIndex().get(0).equals(findDevices.get(j).getIndex().get(0))) {
                            if (findDevices.get(i).getIndex().get(1) > findDevices.get(j).getIndex().get(1)) {
                                temp.add(findDevices.get(j));
                            }
                            if (findDevices.get(i).getIndex().get(1) < findDevices.get(j).getIndex().get(1)) {
                                temp.add(findDevices.get(i));
                            }
                        }
                        if (findDevices.get(i).getIndex().get(1).equals(findDevices.get(j).getIndex().get(1))) {
                            if (findDevices.get(i).getIndex().get(0) > findDevices.get(j).getIndex().get(0)) {
                                temp.add(findDevices.get(i));
                            }
                            if (findDevices.get(i).getIndex().get(0) < findDevices.get(j).getIndex().get(0)) {
                                temp.add(findDevices.get(j));
                            }
                        }
                    }
                }
                // removeAll drops every entry equal to a marked one, including an entry marked
                // more than once.
                findDevices.removeAll(temp);// 去除重复
                for (DeviceModel deviceModel : findDevices) {
                    tempList.add(deviceModel.getIndex().get(0));
                }
                Collections.sort(tempList);
                // Rebuilds the list in start order. The contains check lets two matches with the
                // same start both be placed, one for each repeat of that start in tempList.
                for (int i = 0; i < tempList.size(); i++) {
                    for (int j = 0; j < findDevices.size(); j++) {
                        if (findDevices.get(j).getIndex().get(0).equals(tempList.get(i))) {
                            if (!rDeviceModels.contains(findDevices.get(j))) {
                                rDeviceModels.add(findDevices.get(j));
                                break;
                            }
                        }
                    }
                }
                findDevices.clear();
                findDevices.addAll(rDeviceModels);
                break;
            // Same reduction and ordering for found remote controls.
            case YK_PO:
                sortFindYK();
                List<YKModel> ykModels = new ArrayList<>();
                List<YKModel> temp1 = new ArrayList<>();
                for (int i = 0; i < findykModels.size() - 1; i++) {
                    for (int j = findykModels.size() - 1; j > i; j--) {//从后往前遍历
                        if (findykModels.get(i).getIndex().get(0).equals(findykModels.get(j).getIndex().get(0))) {
                            if (findykModels.get(i).getIndex().get(1) > findykModels.get(j).getIndex().get(1)) {
                                temp1.add(findykModels.get(j));
                            }
                            if (findykModels.get(i).getIndex().get(1) < findykModels.get(j).getIndex().get(1)) {
                                temp1.add(findykModels.get(i));
                            }
                        }
                        if (findykModels.get(i).getIndex().get(1).equals(findykModels.get(j).getIndex().get(1))) {
                            if (findykModels.get(i).getIndex().get(0) > findykModels.get(j).getIndex().get(0)) {
                                temp1.add(findykModels.get(i));
                            }
                            if (findykModels.get(i).getIndex().get(0) < findykModels.get(j).getIndex().get(0)) {
                                temp1.add(findykModels.get(j));
                            }
                        }
                    }
                }
                findykModels.removeAll(temp1);// 去除重复
                for (YKModel ykModel : findykModels) {
                    tempList.add(ykModel.getIndex().get(0));
                }
                Collections.sort(tempList);
                for (int i = 0; i < tempList.size(); i++) {
                    for (int j = 0; j < findykModels.size(); j++) {
                        if (findykModels.get(j).getIndex().get(0).equals(tempList.get(i))) {
                            if (!ykModels.contains(findykModels.get(j))) {
                                ykModels.add(findykModels.get(j));
                                break;
                            }
                        }
                    }
                }
                findykModels.clear();
                findykModels.addAll(ykModels);
                break;
        }
    }

    /**
     * 判断两个集合是否有交集
     *
     * @param list1 集合一
     * @param list2 集合二
     * @return 有交集返回true
     */
    private boolean isIntersection(List<Integer> list1, List<Integer> list2) {
        // Copies both lists and keeps the common elements, so an empty list on either side gives
        // false; the Integer positions are compared with equals by retainAll.
        List<Integer> intersection = new ArrayList<Integer>();
        List<Integer> temp1 = new ArrayList<>();
        List<Integer> temp2 = new ArrayList<>();
        temp1.addAll(list1);
        temp2.addAll(list2);
        intersection.addAll(temp1);
        intersection.retainAll(temp2);
        if (intersection.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 拼音转换汉字坐标
     *
     * @param index   拼音中的位置
     * @param command 语音指令
     * @return 汉字中的位置，找不到返回-1
     */
    private int getIndexFromPingYing(int index, String command) {
        // Maps a position in the pinyin string back to a character of command. lastIndex is the
        // pinyin offset where character i begins: the previous character adds 1 if it is a star,
        // otherwise the length of its own pinyin. If "开" has pinyin of length 3, the offsets in
        // "开*灯" are 0, 3, 4, so index 4 gives character 2. This holds only when
        // getSpeechPinYin(command) is those per-character pieces joined, with each star kept as
        // one character.
        int lastIndex = 0;
        Tools tools = new Tools();
        tools.getSpeechPinYin(command);
        for (int i = 0; i < command.length(); i++) {
            // Both branches add the same amount; which branch runs depends only on whether the
            // current character is a star.
            if ("*".equals("" + command.charAt(i))) {
                if (i != 0) {
                    if (!"*".equals("" + command.charAt(i - 1))) {
                        lastIndex += tools.getPinYin("" + command.charAt(i - 1)).length();
                    } else {
                        lastIndex++;
                    }
                } else {
                    lastIndex = 0;
                }
            } else {
                if (i != 0) {
                    if ("*".equals("" + command.charAt(i - 1))) {
                        lastIndex++;
                    } else {
                        lastIndex += tools.getPinYin("" + command.charAt(i - 1)).length();
                    }
                } else {
                    lastIndex = 0;
                }
            }
            // Only an offset at a character boundary matches; an index inside a syllable, or past
            // the last character's start, ends in -1.
            if (lastIndex == index) {
                return i;
            }
        }
        return -1;
    }
}
