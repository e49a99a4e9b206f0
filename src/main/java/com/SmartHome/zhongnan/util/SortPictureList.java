/*
 * Orders picture paths newest first by comparing each file's last-modified time, so a larger
 * timestamp sorts earlier. Missing files report a time of zero and therefore sort last.
 */
package com.SmartHome.zhongnan.util;

import java.io.File;
import java.util.Comparator;

/**
 * 对本地图片按照日期进行排序
 */
public class SortPictureList implements Comparator {

    @Override
    public int compare(Object lhs,Object rhs) {
        String lhsPath = lhs.toString();
        String rhsPath = rhs.toString();
        File file1 = new File(lhsPath);
        File file2 = new File(rhsPath);
        if(file1.lastModified()<file2.lastModified()){
            return 1;
        }
        else if(file1.lastModified()>file2.lastModified()){
            return -1;
        }
        else {
            return 0;
        }
    }
}
