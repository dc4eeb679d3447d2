/*
 * Sets up the Audioplayer_1592188239_a2fe9cc06f variant of AudioplayerActivity. Its constructor
 * passes the id, title string, four track arrays, playlist JSON filename, and its playlist
 * manager's action prefix and class to the superclass. Load intents, the current playlist and the
 * loading check are static calls on Audioplayer_1592188239_a2fe9cc06f_PlaylistManager. The
 * callback factories return TrackLoadListener, TrackInfoHandler, ShowDialogRunnable and
 * ErrorToastRunnable objects built from this activity, and all but the last also from the item.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188239_a2fe9cc06f extends AudioplayerActivity {
    public Audioplayer_1592188239_a2fe9cc06f() {
        super("1592188239_a2fe9cc06f", R.string.title_1592188239_a2fe9cc06f, R.array.files_1592188239_a2fe9cc06f,
                R.array.titles_1592188239_a2fe9cc06f, R.array.descriptions_1592188239_a2fe9cc06f,
                R.array.track_types_1592188239_a2fe9cc06f, "playlist_1592188239_a2fe9cc06f.json",
                Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new TrackLoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new TrackInfoHandler(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new ShowDialogRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new ErrorToastRunnable(this);
    }
}
