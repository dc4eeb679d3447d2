/*
 * A started service that owns one MediaPlayer. Each start command first releases the current
 * player, then plays the given source or stops the service. The current playlist and playing track
 * live in static fields, so screens read them through the getters without binding. Every change is
 * announced by a local broadcast that carries no extras, and receivers re-read the getters.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * The playback service. The playlist services hand it the playlist they loaded or expanded; a
 * screen names the track to play (ACTION_PLAY) or stops it (ACTION_STOP).
 */
public class AudioService extends Service {
    static final String ACTION_PLAY = "com.fenretro.KumpulanMp3Dangdut.AudioService.action.PLAY";
    static final String ACTION_STOP = "com.fenretro.KumpulanMp3Dangdut.AudioService.action.STOP";
    /**
     * Sent whenever the playing track changes or stops.
     */
    static final String BROADCAST_STATE = "com.fenretro.KumpulanMp3Dangdut.AudioService.broadcast.STATE";
    // The track's URL (names it), its title, and what to play: its cached file or the URL
    static final String EXTRA_URL = "com.fenretro.KumpulanMp3Dangdut.AudioService.extra.URL";
    static final String EXTRA_TITLE = "com.fenretro.KumpulanMp3Dangdut.AudioService.extra.TITLE";
    static final String EXTRA_SOURCE = "com.fenretro.KumpulanMp3Dangdut.AudioService.extra.SOURCE";

    /**
     * Static so screens and playlist services reach them without binding; volatile so a write on
     * one thread is seen by readers on others.
     */
    private static volatile Playlist playlist;
    private static volatile String playingUrl;
    private static volatile String playingTitle;
    private static volatile String playingSource;

    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    /**
     * @param expanded the playlist that the expansion built
     */
    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * @return the URL of the track playing, or null
     */
    static String getPlayingUrl() {
        return playingUrl;
    }

    static String getPlayingTitle() {
        return playingTitle;
    }

    /**
     * @return the cached file or URL being played, or null
     */
    static String getPlayingSource() {
        return playingSource;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first means a new PLAY replaces the previous track. A null intent, or any
        // action other than PLAY, ends in stop.
        release();
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync does not block; playback begins only once preparation completes.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> stop());
            player.setOnErrorListener((mp, what, extra) -> {
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            try {
                player.setDataSource(intent.getStringExtra(EXTRA_SOURCE));
                player.prepareAsync();
                // Set only after setDataSource succeeds; a failed source goes to stop with the
                // fields still null.
                playingUrl = intent.getStringExtra(EXTRA_URL);
                playingTitle = intent.getStringExtra(EXTRA_TITLE);
                playingSource = intent.getStringExtra(EXTRA_SOURCE);
                // Announced as soon as preparation starts, before audio is heard.
                broadcastState();
            } catch (IOException e) {
                stop();
            }
        } else {
            stop();
        }
        // The service is not restarted with a null intent if its process is killed.
        return START_NOT_STICKY;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even when no player existed, so the getters read null once nothing plays.
        playingUrl = null;
        playingTitle = null;
        playingSource = null;
    }

    private void stop() {
        release();
        broadcastState();
        // Ends this instance; the next ACTION_PLAY starts the service again.
        stopSelf();
    }

    private void broadcastState() {
        // Receivers learn what changed only by calling the static getters.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_STATE));
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
