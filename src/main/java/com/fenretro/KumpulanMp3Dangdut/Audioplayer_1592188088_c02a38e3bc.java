/*
 * Concrete AudioplayerActivity for the key "1592188088_c02a38e3bc". It passes that key, its title,
 * files, titles, descriptions and track_types arrays, a JSON playlist name and the
 * PlaylistManager's prefix and class up to the base constructor. Playlist loading and state are
 * delegated to static methods of Audioplayer_1592188088_c02a38e3bc_PlaylistManager. The factory
 * methods create helper objects that hold this activity and report back into its fields and
 * dialogs.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188088_c02a38e3bc extends AudioplayerActivity {
    public Audioplayer_1592188088_c02a38e3bc() {
        super("1592188088_c02a38e3bc", R.string.title_1592188088_c02a38e3bc, R.array.files_1592188088_c02a38e3bc,
                R.array.titles_1592188088_c02a38e3bc, R.array.descriptions_1592188088_c02a38e3bc,
                R.array.track_types_1592188088_c02a38e3bc, "playlist_1592188088_c02a38e3bc.json",
                Audioplayer_1592188088_c02a38e3bc_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188088_c02a38e3bc_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188088_c02a38e3bc_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // This takes no activity argument, so the returned playlist cannot vary between instances
        // of this class.
        return Audioplayer_1592188088_c02a38e3bc_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188088_c02a38e3bc_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        // Unlike the playlist getter and setter, this check receives the activity itself.
        return Audioplayer_1592188088_c02a38e3bc_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188088_c02a38e3bc_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        // Each callback keeps its own item, so the title and url shown in dialog 2 come from the
        // item passed here.
        return new Audioplayer_1592188088_c02a38e3bc_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188088_c02a38e3bc_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188088_c02a38e3bc_ErrorRunnable(this);
    }
}
