// Stand-in for the Judian music-cast SDK's EglSong (a song handed to the player).
package com.judian.support.jdplay.api.data.resource;

public class EglSong {
    public String songId;
    public String Name;
    public String imgPath;
    public String singer;
    public String Path;
    public String albumName;
    public String des;
    /** SongSource id of where the song comes from. */
    public int sourceType;
}
