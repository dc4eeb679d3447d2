/*
 * Fits AudioplayerActivity to one playlist set. It gives the base class this set's resource ids,
 * its playlist JSON name, the manager's action prefix and the manager class. Playlist state and
 * the loading check are read from static methods of the matching PlaylistManager. The factory
 * overrides build callbacks bound to this activity, each holding the item it serves.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188684_0959c49dbb extends AudioplayerActivity {
    public Audioplayer_1592188684_0959c49dbb() {
        // The first argument's suffix is shared by every resource id and the playlist file name
        // passed here.
        super("1592188684_0959c49dbb", R.string.title_1592188684_0959c49dbb, R.array.files_1592188684_0959c49dbb,
                R.array.titles_1592188684_0959c49dbb, R.array.descriptions_1592188684_0959c49dbb,
                R.array.track_types_1592188684_0959c49dbb, "playlist_1592188684_0959c49dbb.json",
                Audioplayer_1592188684_0959c49dbb_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188684_0959c49dbb_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188684_0959c49dbb_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188684_0959c49dbb_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188684_0959c49dbb_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        // This call passes the activity to the manager, unlike the playlist getter and setter.
        return Audioplayer_1592188684_0959c49dbb_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // Each load gets its own listener and captured item.
        return new Audioplayer_1592188684_0959c49dbb_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188684_0959c49dbb_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188684_0959c49dbb_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188684_0959c49dbb_ErrorRunnable(this);
    }
}
