/*
 * Sets up the Audioplayer_1592188311_132e869200 variant of AudioplayerActivity with its own id,
 * resources and playlist JSON filename. Its manager is AudioplayerPlaylistManager rather than a
 * class named after the id. Load intents, the current playlist and the loading check are static
 * calls on that class. Each factory returns a new object bound to this activity and, apart from
 * the error runnable, to the given item.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188311_132e869200 extends AudioplayerActivity {
    public Audioplayer_1592188311_132e869200() {
        super("1592188311_132e869200", R.string.title_1592188311_132e869200, R.array.files_1592188311_132e869200,
                R.array.titles_1592188311_132e869200, R.array.descriptions_1592188311_132e869200,
                R.array.track_types_1592188311_132e869200, "playlist_1592188311_132e869200.json",
                AudioplayerPlaylistManager.getActionPrefix(),
                AudioplayerPlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return AudioplayerPlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Because these playlist calls are static and take no activity, every caller of
        // AudioplayerPlaylistManager reads and writes the same current playlist.
        return AudioplayerPlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return AudioplayerPlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188311_132e869200_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188311_132e869200_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188311_132e869200_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188311_132e869200_ErrorRunnable(this);
    }
}
