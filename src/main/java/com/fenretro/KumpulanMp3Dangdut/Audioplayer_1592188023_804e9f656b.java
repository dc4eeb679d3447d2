/*
 * Concrete AudioplayerActivity bound to the key "1592188023_804e9f656b". The constructor passes
 * the base class that key, a title, four resource arrays, a JSON playlist file name and the
 * PlaylistManager's action prefix and class. Each override forwards to a static method of
 * Audioplayer_1592188023_804e9f656b_PlaylistManager.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188023_804e9f656b extends AudioplayerActivity {
    public Audioplayer_1592188023_804e9f656b() {
        super("1592188023_804e9f656b", R.string.title_1592188023_804e9f656b, R.array.files_1592188023_804e9f656b,
                R.array.titles_1592188023_804e9f656b, R.array.descriptions_1592188023_804e9f656b,
                R.array.track_types_1592188023_804e9f656b, "playlist_1592188023_804e9f656b.json",
                Audioplayer_1592188023_804e9f656b_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188023_804e9f656b_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188023_804e9f656b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // This is a static call with no activity argument, so the result cannot depend on which
        // instance asks.
        return Audioplayer_1592188023_804e9f656b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188023_804e9f656b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        // Only this call passes the activity along; the playlist getter and setter take none.
        return Audioplayer_1592188023_804e9f656b_PlaylistManager.isLoadingOrExpanding(this);
    }
}
