/*
 * Sets up one playlist screen of the player, passing its own resources and JSON file name to
 * AudioplayerActivity. Playlist access and the loading check go through static methods of the
 * matching PlaylistManager, which is given this activity where it takes one. The remaining
 * overrides build listener, callback and runnable objects for each item. These hold a reference
 * back to this activity and update its info fields and dialogs.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188555_21d880747c extends AudioplayerActivity {
    public Audioplayer_1592188555_21d880747c() {
        super("1592188555_21d880747c", R.string.title_1592188555_21d880747c, R.array.files_1592188555_21d880747c,
                R.array.titles_1592188555_21d880747c, R.array.descriptions_1592188555_21d880747c,
                R.array.track_types_1592188555_21d880747c, "playlist_1592188555_21d880747c.json",
                Audioplayer_1592188555_21d880747c_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188555_21d880747c_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188555_21d880747c_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188555_21d880747c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188555_21d880747c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188555_21d880747c_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188555_21d880747c_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        // The callback made here takes the title from the track info rather than from the item,
        // and it leaves infoYear unassigned.
        return new Audioplayer_1592188555_21d880747c_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188555_21d880747c_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188555_21d880747c_ErrorRunnable(this);
    }
}
