/*
 * Configures one variant of AudioplayerActivity. It hands the superclass its id, title string,
 * four track resource arrays, playlist JSON filename, and the action prefix and class of its
 * playlist manager. Load intents, the current playlist and the loading check are all static calls
 * on Audioplayer_1592188199_5cb22cb86b_PlaylistManager, so no playlist state is kept on this
 * instance. Each factory method builds a fresh listener, callback or runnable per call. Each is
 * bound to this activity and, apart from the error runnable, to the given item.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188199_5cb22cb86b extends AudioplayerActivity {
    public Audioplayer_1592188199_5cb22cb86b() {
        // The action prefix is read from the manager while the constructor runs, and the manager
        // class is passed alongside it.
        super("1592188199_5cb22cb86b", R.string.title_1592188199_5cb22cb86b, R.array.files_1592188199_5cb22cb86b,
                R.array.titles_1592188199_5cb22cb86b, R.array.descriptions_1592188199_5cb22cb86b,
                R.array.track_types_1592188199_5cb22cb86b, "playlist_1592188199_5cb22cb86b.json",
                Audioplayer_1592188199_5cb22cb86b_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188199_5cb22cb86b_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188199_5cb22cb86b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188199_5cb22cb86b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188199_5cb22cb86b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188199_5cb22cb86b_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188199_5cb22cb86b_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188199_5cb22cb86b_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188199_5cb22cb86b_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188199_5cb22cb86b_ErrorRunnable(this);
    }
}
