/*
 * Binds the shared AudioplayerActivity to one playlist set. The constructor hands the base class
 * its resource ids, the playlist file name, the action prefix and the manager class. Each override
 * either forwards to a static method of the matching PlaylistManager or builds a callback bound to
 * this activity and one item. The base class holds the playlist flow and decides when each hook
 * runs.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188591_c3f46c4a07 extends AudioplayerActivity {
    public Audioplayer_1592188591_c3f46c4a07() {
        // Every resource id and the JSON file name carry the same suffix as the first argument.
        // getActionPrefix() is evaluated as an argument, before the base constructor runs.
        super("1592188591_c3f46c4a07", R.string.title_1592188591_c3f46c4a07, R.array.files_1592188591_c3f46c4a07,
                R.array.titles_1592188591_c3f46c4a07, R.array.descriptions_1592188591_c3f46c4a07,
                R.array.track_types_1592188591_c3f46c4a07, "playlist_1592188591_c3f46c4a07.json",
                Audioplayer_1592188591_c3f46c4a07_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188591_c3f46c4a07_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188591_c3f46c4a07_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188591_c3f46c4a07_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188591_c3f46c4a07_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        // Unlike the playlist getter and setter, this query passes the activity itself to the
        // manager.
        return Audioplayer_1592188591_c3f46c4a07_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // Each call returns a new listener that holds this activity and the given item, so each
        // load result is reported against the item it was requested for.
        return new Audioplayer_1592188591_c3f46c4a07_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188591_c3f46c4a07_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188591_c3f46c4a07_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188591_c3f46c4a07_ErrorRunnable(this);
    }
}
