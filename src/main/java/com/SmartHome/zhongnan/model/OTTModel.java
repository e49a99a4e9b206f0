/*
 * Groups an id, name and mac with a music list that starts empty and mutable.
 */
package com.SmartHome.zhongnan.model;

import java.util.ArrayList;
import java.util.List;

public class OTTModel {
    public int id;
    public String name;
    public String mac;
    public List<MusicModel> music = new ArrayList<>();
}
