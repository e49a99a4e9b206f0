// Stand-in for the Judian music-cast SDK's player manager (the speakers on the LAN, the song lists of
// its content sources, and casting songs to a speaker).
package com.judian.support.jdplay.api;

import com.judian.support.jdplay.api.data.resource.EglSong;
import com.judian.support.jdplay.api.data.resource.SongSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No network is used: the speakers found and the lists the sources give are what the test hooks
 * put here (addDevice, setSongList; reset clears them). A speaker plays what play() cast to it.
 */
public class JdPlayManager {
    private static final JdPlayManager instance = new JdPlayManager();

    private final List<JdDevice> devices = new ArrayList<>();
    private final Map<SongSource, String> songLists = new HashMap<>();

    /** A speaker and the songs cast to it. */
    public static class JdDevice {
        public final String uuid;
        public final String name;
        private List<EglSong> queue = new ArrayList<>();
        private int index = -1;

        JdDevice(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        /** The song playing, null when nothing was cast. */
        public synchronized EglSong getPlaying() {
            return index < 0 ? null : queue.get(index);
        }

        public synchronized List<EglSong> getQueue() {
            return new ArrayList<>(queue);
        }
    }

    public static JdPlayManager getInstance() {
        return instance;
    }

    /** The speakers found on the LAN. */
    public synchronized List<JdDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    /**
     * The source's song list as its server gives it (Migu: {"list":[…]}; Lrts: {"index", "bookInfo",
     * "list"}), null when the source cannot be reached.
     */
    public synchronized String getSongList(SongSource source) {
        return songLists.get(source);
    }

    /** Casts the songs to the speaker, which plays them from index on. */
    public void play(JdDevice device, List<EglSong> songs, int index) {
        if (songs == null || index < 0 || index >= songs.size())
            throw new IllegalArgumentException("no song at " + index);
        synchronized (device) {
            device.queue = new ArrayList<>(songs);
            device.index = index;
        }
    }

    // ---------------- test hooks ----------------

    public synchronized JdDevice addDevice(String uuid, String name) {
        JdDevice device = new JdDevice(uuid, name);
        devices.add(device);
        return device;
    }

    public synchronized void setSongList(SongSource source, String json) {
        songLists.put(source, json);
    }

    public synchronized void reset() {
        devices.clear();
        songLists.clear();
    }
}
