package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles one intent at a time on a worker thread. Status is stored in shared preferences so other
 * components can read it through readStatus without binding to the service.
 */
public class Audioplayer_1592188428_8bda5b42d5_PlaylistManager extends IntentService {
    private static final String PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.";
    private static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188428_8bda5b42d5.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static so the current playlist outlives each service instance. It is replaced only by a
     * successful load or expand, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
     * them on the worker thread. The flag stays set for the rest of this service instance.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1592188428_8bda5b42d5_PlaylistManager() {
        super("Audioplayer_1592188428_8bda5b42d5_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * savePlaylist reuses the loader field for writing, so the loader is left alone while saving.
     */
    @Override
    public void onDestroy() {
        // Don't cancel the loader while the playlist is being saved
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This method is invoked on a worker thread with a request to process.

        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Update the status and save it.
                setStatus(PlaylistStatus.LOADING);
                // Get the filename from which to load the playlist.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Get the maximum age for the cached copy of the playlist in milliseconds.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // If no filename is provided, there is nothing to do, so quit.
                if (filename == null || "".equals(filename)) {
                    // Status must be set before broadcasting, because broadcastError reads the
                    // status field.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Attempt to load the playlist, do not expand.
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Cancellation is checked only after loadPlaylist returns. A cancelled run reports
                // CANCELLED_LOADING even if a playlist was read.
                if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
                    // If the process was cancelled, set the status and broadcast an error.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    // If playlist is null, we can not send the playlist, so send an error message.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                } else if (playlist != null) {
                    // Send a broadcast with an Intent indicating the playlist has loaded
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assign the current playlist
                    currentPlaylist = playlist;
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Update the status and save it.
                setStatus(PlaylistStatus.EXPANDING);

                // Work on a local copy of the current playlist.
                Playlist playlist = currentPlaylist;

                // If there is no loaded playlist, then we have nothing to do, so quit.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Extract the resource IDs and filename from the Intent.
                int resourceFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int resourceTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int resourceDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int resourceTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename disables saving. A null filename still reads the flag, and
                // savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                Playlist expanded;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    expanded = null;
                    return;
                } else {
                    Resources resources = getResources();
                    // Expand the loaded playlist
                    if (playlist != null && resources != null && (expander = new Playlist.PlaylistExpander(playlist.id, playlist.title)) != null) {
                        String[] files = resources.getStringArray(resourceFilesId);
                        String[] titles = resources.getStringArray(resourceTitlesId);
                        String[] descriptions = resources.getStringArray(resourceDescriptionsId);
                        String[] trackTypes = resources.getStringArray(resourceTrackTypesId);
                        expander.description = playlist.description;
                        expander.link = playlist.link;
                        expander.author = playlist.author;
                        expander.image = playlist.image;
                        expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    } else {
                        expanded = null;
                    }
                }

                // A cancelled expansion is never published, even if build() returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                } else if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);

                    // Send a broadcast with an Intent indicating the playlist has expanded
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assign the current playlist
                    currentPlaylist = expanded;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                    broadcastManager.sendBroadcast(broadcast);

                    // If the EXTRA_SAVE_AFTER_EXPANDING flag is set, save the file.
                    if (saveAfterExpanding) {
                        // Runs within the same intent after the EXPANDED broadcast. The status
                        // then moves on to SAVING and SAVED or ERROR_SAVING.
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist.id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Update the status and save it.
                setStatus(PlaylistStatus.SAVING);
                // Save the playlist and get parameters from the Intent
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches work already in
        // progress. The intent is still passed to super and later handled as a no-op.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Set the cancelled flag to true
            cancelled = true;
            // If we are in the process of loading a playlist, set the state to CANCELLED
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            // If we are in the process of expanding a playlist, cancel it
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() without a start id stops the service even with intents still queued, and
            // onDestroy then cancels any loader or expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Attempt to load the playlist from the file
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before loading, so the time spent loading does not count toward the file's
                // age.
                long startMillis = System.currentTimeMillis();
                loader.load(this, filename);
                // If loading was cancelled or failed, there is no playlist to return.
                if (loader.isCancelled() || loader.isFailed()) {
                    // Returns without changing the status, so it stays LOADING.
                    return playlist;
                }
                // Check the maximum age on the cached file
                long ageMillis = startMillis - loader.timestamp;
                // If the maximum age is exceeded, set the status to STALE and exit
                if ((Long.signum(maxAgeMillis) > 0) && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // The file exists and is not stale, so the playlist will be returned.
                playlist = loader.readPlaylist(this);
                // If successful, set the status to FRESH
                setStatus(PlaylistStatus.FRESH);
                // Set the playlist being used with the AudioService
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                // Must stay ahead of the IOException catch, since FileNotFoundException is a
                // subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The field is written first because broadcasts read it. It is persisted so readStatus can
     * report it from other components.
     */
    private void setStatus(final PlaylistStatus status) {
        // Set the status
        this.status = status;
        // Save the status to the shared preferences
        saveStatus(KEY_STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        // Open and edit the shared preferences
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Save the status
                editor.putString(key, status.name());
                // Commit the change
                editor.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        // Broadcast the message saying the playlist has been saved
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS carries the current status field, so callers set the status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Add the status of the playlist to the Intent
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            // Add the filename to the Intent
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            // Add the playlist id to the Intent
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        // Send the broadcast
        broadcastManager.sendBroadcast(intent);
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // Short-circuit if the conditions are already known to fail
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field with a saver. This is why onDestroy skips cancelling it while
        // SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Reads the persisted value, so it reports the last status written even after the service has
     * stopped. valueOf throws IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Get an instance of the shared preferences
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // If the shared preferences is not null
        if (preferences != null) {
            // If the preferences contains the status
            if (preferences.contains(KEY_STATUS)) {
                // Get the status from the shared preferences
                result = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * A maximum age of 0 disables the staleness check, so a cached copy of any age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Create an intent
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188428_8bda5b42d5_PlaylistManager.class);
        // Add the filename
        intent.putExtra(EXTRA_FILENAME, filename);
        // Put the maximum age
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the shared static playlist directly, without a status change or broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188428_8bda5b42d5_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return PREFIX;
    }
}
