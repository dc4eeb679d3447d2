/*
 * Album screen built like the other Audioplayer classes. The constructor passes this album's id,
 * resource arrays, playlist JSON name, action prefix and PlaylistManager class. The playlist hooks
 * forward to that manager's static methods, with this screen given to createLoadIntent and
 * isLoadingOrExpanding.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592190448_2bbd07ca91 extends AudioplayerActivity {
    public Audioplayer_1592190448_2bbd07ca91() {
        super("1592190448_2bbd07ca91", R.string.title_1592190448_2bbd07ca91, R.array.files_1592190448_2bbd07ca91,
                R.array.titles_1592190448_2bbd07ca91, R.array.descriptions_1592190448_2bbd07ca91,
                R.array.track_types_1592190448_2bbd07ca91, "playlist_1592190448_2bbd07ca91.json",
                Audioplayer_1592190448_2bbd07ca91_PlaylistManager.getActionPrefix(),
                Audioplayer_1592190448_2bbd07ca91_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592190448_2bbd07ca91_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592190448_2bbd07ca91_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592190448_2bbd07ca91_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592190448_2bbd07ca91_PlaylistManager.isLoadingOrExpanding(this);
    }

    /**
     * The callback factories here return TrackInfoLookupListener, TrackInfoListener,
     * TrackInfoUpdater and TrackInfoFailureToast rather than album-suffixed classes. Each call
     * builds a new instance holding this screen and, for all but the error helper, the item it was
     * asked for.
     */
    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new TrackInfoLookupListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new TrackInfoUpdater(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new TrackInfoFailureToast(this);
    }
}
