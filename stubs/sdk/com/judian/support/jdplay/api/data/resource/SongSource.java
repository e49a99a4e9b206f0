// Stand-in for the Judian music-cast SDK's SongSource (content providers of songs).
package com.judian.support.jdplay.api.data.resource;

public enum SongSource {
    Migu(1),
    LrtsMusic(2);

    private final int id;

    SongSource(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
