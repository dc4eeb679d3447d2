/*
 * Sets up another playlist screen: its key, title string, file, title, description and track-type
 * arrays and JSON file name go to AudioplayerActivity. The playlist overrides delegate to static
 * methods of the matching PlaylistManager. The four factory methods each return a new object bound
 * to this activity, one each for the load result, the track info, the no-info case and the error
 * case. Those objects write the activity's info fields and call its static helpers.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188574_9d8c8188f1 extends AudioplayerActivity {
    public Audioplayer_1592188574_9d8c8188f1() {
        super("1592188574_9d8c8188f1", R.string.title_1592188574_9d8c8188f1, R.array.files_1592188574_9d8c8188f1,
                R.array.titles_1592188574_9d8c8188f1, R.array.descriptions_1592188574_9d8c8188f1,
                R.array.track_types_1592188574_9d8c8188f1, "playlist_1592188574_9d8c8188f1.json",
                Audioplayer_1592188574_9d8c8188f1_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188574_9d8c8188f1_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188574_9d8c8188f1_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188574_9d8c8188f1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188574_9d8c8188f1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188574_9d8c8188f1_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188574_9d8c8188f1_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188574_9d8c8188f1_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188574_9d8c8188f1_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        // The error runnable needs no item, since it only removes dialog 3 and shows a toast.
        return new Audioplayer_1592188574_9d8c8188f1_ErrorRunnable(this);
    }
}
