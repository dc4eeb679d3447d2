/*
 * Concrete AudioplayerActivity for the key "1592188071_52f3c7f1a8". The constructor gives the base
 * class that key, a title, four resource arrays, a JSON file name and the matching
 * PlaylistManager's action prefix and class. The playlist overrides delegate to static methods of
 * that manager. Four factory overrides bind this activity, and an item where one applies, into
 * listener and runnable objects that later write back into its fields and dialogs.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188071_52f3c7f1a8 extends AudioplayerActivity {
    public Audioplayer_1592188071_52f3c7f1a8() {
        super("1592188071_52f3c7f1a8", R.string.title_1592188071_52f3c7f1a8, R.array.files_1592188071_52f3c7f1a8,
                R.array.titles_1592188071_52f3c7f1a8, R.array.descriptions_1592188071_52f3c7f1a8,
                R.array.track_types_1592188071_52f3c7f1a8, "playlist_1592188071_52f3c7f1a8.json",
                Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // This is a static call with no activity argument, so every instance sees the same result.
        return Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // A new listener is made per item, so each load result is forwarded with the item given
        // here.
        return new Audioplayer_1592188071_52f3c7f1a8_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188071_52f3c7f1a8_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188071_52f3c7f1a8_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        // Takes no item because the error runnable only removes dialog 3 and shows a toast.
        return new Audioplayer_1592188071_52f3c7f1a8_ErrorRunnable(this);
    }
}
