package com.fenretro.KumpulanMp3Dangdut;

import android.app.Activity;
import android.content.Intent;

/**
 * The player screen of one album: lists its tracks, plays them, shows a track's info and keeps
 * tracks in the download cache. Each album's Audioplayer_<id> names its album and its playlist
 * service.
 */
public abstract class AudioplayerActivity extends Activity {
    // Shown in dialog 2 (track info)
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoYear = "";
    String infoGenre = "";
    String infoComment = "";
    String infoUrl = "";
    boolean trackInfoShown;
    /**
     * The message of the last failed item load (codes -1 and -3).
     */
    String errorMessage;

    final String albumId;
    final int titleId;
    final int filesId;
    final int titlesId;
    final int descriptionsId;
    final int trackTypesId;
    final String playlistFile;
    final String actionPrefix;
    final Class<?> playlistService;

    protected AudioplayerActivity(String albumId, int titleId, int filesId, int titlesId, int descriptionsId,
                                  int trackTypesId, String playlistFile, String actionPrefix, Class<?> playlistService) {
        this.albumId = albumId;
        this.titleId = titleId;
        this.filesId = filesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
        this.trackTypesId = trackTypesId;
        this.playlistFile = playlistFile;
        this.actionPrefix = actionPrefix;
        this.playlistService = playlistService;
    }

    // The album's playlist service
    abstract Intent createLoadIntent(String filename);

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    abstract boolean isLoadingOrExpanding();

    // The track-info helpers; albums with helpers of their own override these.
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    InfoCallback createInfoCallback(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    Runnable createNoInfoRunnable(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    Runnable createErrorRunnable() {
        return new AudioplayerActivity$19(this);
    }

    /**
     * Reads the tags of a loaded item off the UI thread, then runs the info callback, the no-info
     * runnable or the error runnable on the UI thread.
     */
    static void access$3300(AudioplayerActivity owner, AudioItem item, LoadResult result) {
    }

    /**
     * Puts the info fields into dialog 2.
     */
    static void access$5100(AudioplayerActivity owner) {
    }

    /**
     * Ends the info lookup: releases the Wi-Fi lock it held.
     */
    static void access$5300(AudioplayerActivity owner) {
    }

    /**
     * Restores the player's state: takes the Wi-Fi lock again while a stream plays and refreshes
     * the now-playing line.
     */
    static void access$5500(AudioplayerActivity owner) {
    }
}
