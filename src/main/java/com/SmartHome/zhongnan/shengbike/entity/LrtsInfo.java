package com.SmartHome.zhongnan.shengbike.entity;

/** 懒人听书的一个章节, filled from the JSON list by field name. */
public class LrtsInfo {
    private String id;
    private String path;
    private String name;
    private String bookName;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getBookName() {
        return bookName;
    }
}
