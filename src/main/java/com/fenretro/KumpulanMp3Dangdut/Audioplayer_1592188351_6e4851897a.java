/*
 * Sets up the Audioplayer_1592188351_6e4851897a variant of AudioplayerActivity. It passes its id,
 * title, four track arrays, playlist JSON filename and manager details to the superclass. Playlist
 * work is delegated to static methods of Audioplayer_1592188351_6e4851897a_PlaylistManager, so no
 * playlist state is kept on this instance. Each factory call creates a fresh object holding this
 * activity, plus the given item for the load, info and no-info objects.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188351_6e4851897a extends AudioplayerActivity {
    public Audioplayer_1592188351_6e4851897a() {
        // getActionPrefix is evaluated while the constructor runs, before the superclass stores
        // anything.
        super("1592188351_6e4851897a", R.string.title_1592188351_6e4851897a, R.array.files_1592188351_6e4851897a,
                R.array.titles_1592188351_6e4851897a, R.array.descriptions_1592188351_6e4851897a,
                R.array.track_types_1592188351_6e4851897a, "playlist_1592188351_6e4851897a.json",
                Audioplayer_1592188351_6e4851897a_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188351_6e4851897a_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188351_6e4851897a_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188351_6e4851897a_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188351_6e4851897a_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188351_6e4851897a_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188351_6e4851897a_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188351_6e4851897a_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188351_6e4851897a_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188351_6e4851897a_ErrorRunnable(this);
    }
}
