/*
 * Supplies AudioplayerActivity with the resources, JSON file name and service class of the
 * 1592188408_1915e110bf playlist, and sends playlist access and the busy check to static members
 * of Audioplayer_1592188408_1915e110bf_PlaylistManager. Its callbacks are built from
 * AudioItemLoadListener, AudioItemInfoListener, ShowTrackDialogTask and UnableToGetTrackInfoTask,
 * each given this activity and, except the last, the item.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188408_1915e110bf extends AudioplayerActivity {
    public Audioplayer_1592188408_1915e110bf() {
        super("1592188408_1915e110bf", R.string.title_1592188408_1915e110bf, R.array.files_1592188408_1915e110bf,
                R.array.titles_1592188408_1915e110bf, R.array.descriptions_1592188408_1915e110bf,
                R.array.track_types_1592188408_1915e110bf, "playlist_1592188408_1915e110bf.json",
                Audioplayer_1592188408_1915e110bf_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188408_1915e110bf_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188408_1915e110bf_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188408_1915e110bf_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188408_1915e110bf_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188408_1915e110bf_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // Each factory call makes a new object, so every request gets its own listener rather than
        // sharing one across items.
        return new AudioItemLoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new AudioItemInfoListener(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new ShowTrackDialogTask(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new UnableToGetTrackInfoTask(this);
    }
}
