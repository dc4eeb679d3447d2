package com.fenretro.KumpulanMp3Dangdut;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service. The playlist services hand it the playlist they loaded or expanded.
 */
public class AudioService extends Service {
    private static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    /**
     * @param source the playlist that was expanded, before it is replaced by the expanded one
     */
    static void onPlaylistExpanded(Playlist source) {
        playlist = source;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
