/*
 * Groups a book with its chapter list and a chapter index; nothing ties index to the list, so it
 * can fall outside the list's range.
 */
package com.SmartHome.zhongnan.shengbike.entity;

import java.util.List;

/** 懒人听书: the book, its chapters and the chapter index. */
public class LrtsEntityInfo {
    /**
     * index has only a setter and starts at 0.
     */
    private int index;
    private LrtsBookInfor lrtsBookInfor;
    private List<LrtsInfo> lrtsInfos;

    public void setIndex(int index) {
        this.index = index;
    }

    public LrtsBookInfor getLrtsBookInfor() {
        return lrtsBookInfor;
    }

    public void setLrtsBookInfor(LrtsBookInfor lrtsBookInfor) {
        this.lrtsBookInfor = lrtsBookInfor;
    }

    public List<LrtsInfo> getLrtsInfos() {
        return lrtsInfos;
    }

    public void setLrtsInfos(List<LrtsInfo> lrtsInfos) {
        this.lrtsInfos = lrtsInfos;
    }
}
