/*
 * Sets up the Audioplayer_1592188333_8dfb6c1916 variant of AudioplayerActivity with its own id,
 * resources, playlist JSON filename and playlist manager. Load intents, current-playlist access
 * and the loading check go to static methods of Audioplayer_1592188333_8dfb6c1916_PlaylistManager.
 * None of the callback factories are overridden, so the superclass's versions apply.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188333_8dfb6c1916 extends AudioplayerActivity {
    public Audioplayer_1592188333_8dfb6c1916() {
        super("1592188333_8dfb6c1916", R.string.title_1592188333_8dfb6c1916, R.array.files_1592188333_8dfb6c1916,
                R.array.titles_1592188333_8dfb6c1916, R.array.descriptions_1592188333_8dfb6c1916,
                R.array.track_types_1592188333_8dfb6c1916, "playlist_1592188333_8dfb6c1916.json",
                Audioplayer_1592188333_8dfb6c1916_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188333_8dfb6c1916_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188333_8dfb6c1916_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188333_8dfb6c1916_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188333_8dfb6c1916_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188333_8dfb6c1916_PlaylistManager.isLoadingOrExpanding(this);
    }
}
