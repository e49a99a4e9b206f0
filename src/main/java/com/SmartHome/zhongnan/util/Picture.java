package com.SmartHome.zhongnan.util;

/**
 * 本地图片文件夹
 * One folder of pictures for the picker: its name, how many pictures it holds and the path of the
 * picture shown as its cover.
 */
public class Picture {
    private String folderName;
    private int pictureCount;
    private String topPicturePath;

    public Picture(String folderName, int pictureCount, String topPicturePath) {
        this.folderName = folderName;
        this.pictureCount = pictureCount;
        this.topPicturePath = topPicturePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getPictureCount() {
        return pictureCount;
    }

    public String getTopPicturePath() {
        return topPicturePath;
    }
}
