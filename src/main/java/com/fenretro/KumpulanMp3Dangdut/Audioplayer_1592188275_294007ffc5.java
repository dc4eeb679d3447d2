/*
 * Sets up the Audioplayer_1592188275_294007ffc5 variant of AudioplayerActivity from its own id,
 * string and array resources, playlist JSON filename and playlist manager. Load intents,
 * current-playlist reads and writes, and the loading check go to static methods of
 * Audioplayer_1592188275_294007ffc5_PlaylistManager. The factories build AudioItemCallback,
 * AudioItemInfoCallback, AudioItemRunnable and TrackInfoErrorRunnable objects.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188275_294007ffc5 extends AudioplayerActivity {
    public Audioplayer_1592188275_294007ffc5() {
        super("1592188275_294007ffc5", R.string.title_1592188275_294007ffc5, R.array.files_1592188275_294007ffc5,
                R.array.titles_1592188275_294007ffc5, R.array.descriptions_1592188275_294007ffc5,
                R.array.track_types_1592188275_294007ffc5, "playlist_1592188275_294007ffc5.json",
                Audioplayer_1592188275_294007ffc5_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188275_294007ffc5_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188275_294007ffc5_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188275_294007ffc5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188275_294007ffc5_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        // The manager gets this activity as an argument here, while getCurrentPlaylist and
        // setCurrentPlaylist take none.
        return Audioplayer_1592188275_294007ffc5_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new AudioItemCallback(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new AudioItemInfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new AudioItemRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new TrackInfoErrorRunnable(this);
    }
}
