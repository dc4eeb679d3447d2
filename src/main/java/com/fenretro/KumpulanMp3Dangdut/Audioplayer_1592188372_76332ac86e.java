/*
 * Ties the shared AudioplayerActivity base to one playlist: the constructor passes an id string, a
 * title, four array resources, a JSON file name, and the action prefix and class of
 * Audioplayer_1592188372_76332ac86e_PlaylistManager. Playlist reads and writes, load intents and
 * the busy check are forwarded to static members of that manager. The four factories give the base
 * class callbacks bound to this activity and, except for the error runnable, to one item; those
 * callbacks later fill the activity's info fields and remove or show its dialogs.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Intent;

public class Audioplayer_1592188372_76332ac86e extends AudioplayerActivity {
    public Audioplayer_1592188372_76332ac86e() {
        super("1592188372_76332ac86e", R.string.title_1592188372_76332ac86e, R.array.files_1592188372_76332ac86e,
                R.array.titles_1592188372_76332ac86e, R.array.descriptions_1592188372_76332ac86e,
                R.array.track_types_1592188372_76332ac86e, "playlist_1592188372_76332ac86e.json",
                Audioplayer_1592188372_76332ac86e_PlaylistManager.getActionPrefix(),
                Audioplayer_1592188372_76332ac86e_PlaylistManager.class);
    }

    @Override
    Intent createLoadIntent(String filename) {
        return Audioplayer_1592188372_76332ac86e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1592188372_76332ac86e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188372_76332ac86e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    boolean isLoadingOrExpanding() {
        return Audioplayer_1592188372_76332ac86e_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new Audioplayer_1592188372_76332ac86e_LoadListener(this, item);
    }

    @Override
    InfoCallback createInfoCallback(AudioItem item) {
        return new Audioplayer_1592188372_76332ac86e_InfoCallback(this, item);
    }

    @Override
    Runnable createNoInfoRunnable(AudioItem item) {
        return new Audioplayer_1592188372_76332ac86e_NoInfoRunnable(this, item);
    }

    @Override
    Runnable createErrorRunnable() {
        return new Audioplayer_1592188372_76332ac86e_ErrorRunnable(this);
    }
}
