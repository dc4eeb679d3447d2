/*
 * Sets up the Audioplayer_1592188292_16142153da variant of AudioplayerActivity. It passes its id,
 * title, four track arrays, playlist JSON filename and manager details to the superclass. Playlist
 * work is delegated to static methods of Audioplayer_1592188292_16142153da_PlaylistManager, so no
 * playlist state is kept on this instance. Each factory call creates a new object tied to this
 * activity and, except the error runnable, to the given item. This lets concurrent lookups for
 * different items report separately.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188292_16142153da extends AudioplayerActivity {
    public Audioplayer_1592188292_16142153da() {
        super("1592188292_16142153da", R.string.title_1592188292_16142153da, R.array.files_1592188292_16142153da,
                R.array.titles_1592188292_16142153da, R.array.descriptions_1592188292_16142153da,
                R.array.track_types_1592188292_16142153da, "playlist_1592188292_16142153da.json",
                Audioplayer_1592188292_16142153da_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188292_16142153da_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        // The activity itself is passed with the filename, so the intent is built against this
        // instance.
        return Audioplayer_1592188292_16142153da_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188292_16142153da_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188292_16142153da_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188292_16142153da_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188292_16142153da_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188292_16142153da_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188292_16142153da_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188292_16142153da_ErrorRunnable(this);
    }
}
