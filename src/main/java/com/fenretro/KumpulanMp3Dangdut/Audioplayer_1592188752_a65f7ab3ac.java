/*
 * Player screen for one album, set up through the superclass constructor and the hooks the
 * superclass calls. Loading, the current playlist and the busy check go to this album's
 * PlaylistManager. Its playlist is read and written through static calls, so that class holds it,
 * not this instance. Each factory hook returns a new helper bound to this screen and, where given,
 * the item, so every callback reports back for the item it was made for.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188752_a65f7ab3ac extends AudioplayerActivity {
    /**
     * The id string equals the class-name suffix, which MainActivity relies on when it builds
     * "Audioplayer_" plus an album id.
     */
    public Audioplayer_1592188752_a65f7ab3ac() {
        super("1592188752_a65f7ab3ac", R.string.title_1592188752_a65f7ab3ac, R.array.files_1592188752_a65f7ab3ac,
                R.array.titles_1592188752_a65f7ab3ac, R.array.descriptions_1592188752_a65f7ab3ac,
                R.array.track_types_1592188752_a65f7ab3ac, "playlist_1592188752_a65f7ab3ac.json",
                Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188752_a65f7ab3ac_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188752_a65f7ab3ac_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188752_a65f7ab3ac_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188752_a65f7ab3ac_ErrorRunnable(this);
    }
}
