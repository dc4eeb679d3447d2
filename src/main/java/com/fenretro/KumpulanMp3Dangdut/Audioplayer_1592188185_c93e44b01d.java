/*
 * Concrete AudioplayerActivity for the key "1592188185_c93e44b01d". The constructor gives the base
 * class that key, a title, four resource arrays, a JSON playlist file name and the matching
 * PlaylistManager's action prefix and class. Playlist operations are forwarded to that manager's
 * static methods. The factory overrides wrap this activity, and an item where one applies, into
 * helper objects that later update its fields and dialogs.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188185_c93e44b01d extends AudioplayerActivity {
    public Audioplayer_1592188185_c93e44b01d() {
        super("1592188185_c93e44b01d", R.string.title_1592188185_c93e44b01d, R.array.files_1592188185_c93e44b01d,
                R.array.titles_1592188185_c93e44b01d, R.array.descriptions_1592188185_c93e44b01d,
                R.array.track_types_1592188185_c93e44b01d, "playlist_1592188185_c93e44b01d.json",
                Audioplayer_1592188185_c93e44b01d_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188185_c93e44b01d_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188185_c93e44b01d_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // A static call with no activity argument, so every instance of this class gets the same
        // playlist.
        return Audioplayer_1592188185_c93e44b01d_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188185_c93e44b01d_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188185_c93e44b01d_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // Each load gets its own listener holding this item, so results are forwarded with the
        // right item.
        return new Audioplayer_1592188185_c93e44b01d_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188185_c93e44b01d_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188185_c93e44b01d_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        // No item is passed because the error runnable only removes dialog 3 and shows a toast.
        return new Audioplayer_1592188185_c93e44b01d_ErrorRunnable(this);
    }
}
