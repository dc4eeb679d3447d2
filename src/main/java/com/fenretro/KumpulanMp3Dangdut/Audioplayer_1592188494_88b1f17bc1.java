/*
 * Configures AudioplayerActivity for the 1592188494_88b1f17bc1 playlist and routes playlist access
 * to Audioplayer_1592188494_88b1f17bc1_PlaylistManager. The loads it requests use that manager's
 * createLoadIntent, which sets a max age of 0 and so accepts a saved playlist of any age.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188494_88b1f17bc1 extends AudioplayerActivity {
    public Audioplayer_1592188494_88b1f17bc1() {
        super("1592188494_88b1f17bc1", R.string.title_1592188494_88b1f17bc1, R.array.files_1592188494_88b1f17bc1,
                R.array.titles_1592188494_88b1f17bc1, R.array.descriptions_1592188494_88b1f17bc1,
                R.array.track_types_1592188494_88b1f17bc1, "playlist_1592188494_88b1f17bc1.json",
                Audioplayer_1592188494_88b1f17bc1_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188494_88b1f17bc1_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188494_88b1f17bc1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188494_88b1f17bc1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188494_88b1f17bc1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        // True while the manager's stored status is LOADING or EXPANDING, even if no service
        // instance is alive.
        return Audioplayer_1592188494_88b1f17bc1_PlaylistManager.isLoadingOrExpanding(this);
    }
}
