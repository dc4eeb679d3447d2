/*
 * Adapts AudioplayerActivity to one playlist set. The constructor supplies the resource ids, the
 * playlist JSON name, the action prefix and the manager class. Playlist access and the loading
 * check forward to the matching PlaylistManager. The factories return TrackInfoLoadListener,
 * TrackInfoReceiver, ShowTrackInfoTask and TrackInfoErrorTask instances, each built with this
 * activity and, except for the error task, the item.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188703_48c01ca954 extends AudioplayerActivity {
    public Audioplayer_1592188703_48c01ca954() {
        // The suffix in the first argument recurs in every resource name and in the file name.
        super("1592188703_48c01ca954", R.string.title_1592188703_48c01ca954, R.array.files_1592188703_48c01ca954,
                R.array.titles_1592188703_48c01ca954, R.array.descriptions_1592188703_48c01ca954,
                R.array.track_types_1592188703_48c01ca954, "playlist_1592188703_48c01ca954.json",
                Audioplayer_1592188703_48c01ca954_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188703_48c01ca954_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188703_48c01ca954_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188703_48c01ca954_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188703_48c01ca954_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        // Only this forwarded call passes the activity to the manager.
        return Audioplayer_1592188703_48c01ca954_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // A new listener per call keeps each load tied to its own item.
        return new TrackInfoLoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new TrackInfoReceiver(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new ShowTrackInfoTask(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new TrackInfoErrorTask(this);
    }
}
