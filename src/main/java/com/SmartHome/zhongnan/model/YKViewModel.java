/*
 * Supplies parallel arrays for a device-type picker: display names, icons and type codes that line
 * up by index. With match true, names and codes have 8 entries using NEW_TID_* codes plus a
 * one-click MATCH entry; with false they have 7 entries using TID_* codes and no match entry.
 */
package com.SmartHome.zhongnan.model;

import com.SmartHome.zhongnan.R;

public class YKViewModel {
    private String[] names;
    private int[] tids;

    public String[] getNames(boolean match) {
        if (match) {
            return new String[]{"电视机顶盒", "电视", "空调", "投影仪", "风扇", "自定义电器", "一键匹配", "敬请期待"};
        } else {

            return new String[]{"电视机顶盒", "电视", "空调", "投影仪", "风扇", "自定义电器", "敬请期待"};
        }
    }

    public String[] getMatchNames() {
        return new String[]{"电视机顶盒", "电视", "空调", "投影仪", "风扇"};
    }

    public void setNames(String[] names) {
        this.names = names;
    }


    /**
     * Always returns 8 icons, the length of the match lists.
     */
    public int[] getImgs() {

        return new int[]{R.drawable.selector_btn_top_box, R.drawable.selector_btn_tv, R.drawable.selector_btn_airconditioner,
                R.drawable.selector_btn_projector, R.drawable.selector_btn_fan, R.drawable.selector_btn_menus
                , R.drawable.selector_btn_dvd,
                R.drawable.selector_btn_dvd};

    }


    /**
     * Example: index 0, the TV box, maps to NEW_TID_TV_BOX (3) when match is true and to
     * TID_TV_BOX (1) otherwise.
     */
    public int[] getTids(boolean match) {
        if (match) {
            return new int[]{YKModel.NEW_TID_TV_BOX, YKModel.NEW_TID_TV, YKModel.NEW_TID_AIR, YKModel.NEW_TID_PROJECTOR, YKModel.NEW_TID_FAN, YKModel.CUSTOM, YKModel.MATCH,
                    YKModel.TID_NEXT_TYPE};
        } else {

            return new int[]{YKModel.TID_TV_BOX, YKModel.TID_TV, YKModel.TID_AIR, YKModel.TID_PROJECTOR, YKModel.TID_FAN, YKModel.CUSTOM,
                    YKModel.TID_NEXT_TYPE};
        }
    }


    public void setTids(int[] tids) {
        this.tids = tids;
    }


}
