/*
 * Concrete AudioplayerActivity for the key "1592188109_cdabf554d9". The constructor supplies the
 * base class with that key, a title resource, four array resources, a JSON playlist file name and
 * the matching PlaylistManager's prefix and class. The playlist overrides are thin forwards to
 * that manager's static methods. The four factories wrap this activity, and an item where needed,
 * into helper objects that update its fields and dialogs later.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188109_cdabf554d9 extends AudioplayerActivity {
    public Audioplayer_1592188109_cdabf554d9() {
        super("1592188109_cdabf554d9", R.string.title_1592188109_cdabf554d9, R.array.files_1592188109_cdabf554d9,
                R.array.titles_1592188109_cdabf554d9, R.array.descriptions_1592188109_cdabf554d9,
                R.array.track_types_1592188109_cdabf554d9, "playlist_1592188109_cdabf554d9.json",
                Audioplayer_1592188109_cdabf554d9_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188109_cdabf554d9_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188109_cdabf554d9_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // This is a static call with no activity argument, so the playlist it returns is the same
        // for every instance.
        return Audioplayer_1592188109_cdabf554d9_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188109_cdabf554d9_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188109_cdabf554d9_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        // A fresh listener is made for every item, so results are never paired with another
        // request's item.
        return new Audioplayer_1592188109_cdabf554d9_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188109_cdabf554d9_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188109_cdabf554d9_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        // The error runnable gets no item; it only removes dialog 3 and shows a toast.
        return new Audioplayer_1592188109_cdabf554d9_ErrorRunnable(this);
    }
}
