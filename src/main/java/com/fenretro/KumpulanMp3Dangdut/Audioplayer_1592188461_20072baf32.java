/*
 * Configures AudioplayerActivity for the 1592188461_20072baf32 playlist. Its resources and file
 * name carry that id, but the service it names and delegates to is the class PlaylistManager,
 * whose static members supply the action prefix, load intents, the current playlist and the
 * loading check. The factories build this player's own listener, info callback, no-info and error
 * runnables, each bound to this activity.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188461_20072baf32 extends AudioplayerActivity {
    public Audioplayer_1592188461_20072baf32() {
        super("1592188461_20072baf32", R.string.title_1592188461_20072baf32, R.array.files_1592188461_20072baf32,
                R.array.titles_1592188461_20072baf32, R.array.descriptions_1592188461_20072baf32,
                R.array.track_types_1592188461_20072baf32, "playlist_1592188461_20072baf32.json",
                PlaylistManager.getActionPrefix(),
                PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // A new listener per call keeps each item's load result separate.
        return new Audioplayer_1592188461_20072baf32_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188461_20072baf32_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188461_20072baf32_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188461_20072baf32_ErrorRunnable(this);
    }
}
