/*
 * Sets up one playlist screen of the player by passing its key, title string, file, title,
 * description and track-type arrays, JSON file name, action prefix and manager class to
 * AudioplayerActivity. Every override forwards to a static method of the matching PlaylistManager.
 * The current playlist and the loading state are therefore read and written through that class,
 * not through fields of this activity.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188512_5324a8f319 extends AudioplayerActivity {
    public Audioplayer_1592188512_5324a8f319() {
        super("1592188512_5324a8f319", R.string.title_1592188512_5324a8f319, R.array.files_1592188512_5324a8f319,
                R.array.titles_1592188512_5324a8f319, R.array.descriptions_1592188512_5324a8f319,
                R.array.track_types_1592188512_5324a8f319, "playlist_1592188512_5324a8f319.json",
                Audioplayer_1592188512_5324a8f319_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188512_5324a8f319_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188512_5324a8f319_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188512_5324a8f319_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188512_5324a8f319_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188512_5324a8f319_PlaylistManager.isLoadingOrExpanding(this);
    }
}
