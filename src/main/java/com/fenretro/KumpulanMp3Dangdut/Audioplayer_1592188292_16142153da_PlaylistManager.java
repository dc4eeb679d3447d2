package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.fenretro.KumpulanMp3Dangdut.Playlist.PlaylistExpander;
import com.fenretro.KumpulanMp3Dangdut.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

///////////////////////////////////////////////////////////////////////////////
// This IntentService loads, expands, and saves playlists in the background,
// then reports the results through local broadcasts.
///////////////////////////////////////////////////////////////////////////////

public class Audioplayer_1592188292_16142153da_PlaylistManager extends IntentService {
    /**
     * Volatile because onDestroy() reads it on the main thread while onHandleIntent() writes it on
     * the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Written on the worker thread but cancelled from onStartCommand() or onDestroy() on the main
     * thread, hence volatile.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled; // set when a CANCEL action arrives, to stop operations in progress

    /**
     * Static, so it outlives a single service instance and is shared with getCurrentPlaylist() and
     * setCurrentPlaylist(); SAVE and EXPAND both read it.
     */
    private static Playlist currentPlaylist;  // the last loaded or expanded playlist



    private LocalBroadcastManager localBroadcastManager;

    // Intent actions
    private static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188292_16142153da.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Intent broadcast actions
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // Intent extras
    private static final String EXTRA_PREFIX = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    // Keys for preferences
    private static final String KEY_STATUS = "STATUS";

    /**
     * Sole constructor, only for the OS to use.
     */
    public Audioplayer_1592188292_16142153da_PlaylistManager() {
        super("Audioplayer_1592188292_16142153da_PlaylistManager");
    }

    /**
     * Create an Intent that will cause this IntentService to load the playlist with the given filename.
     * To start the load, pass the Intent returned by this method to Context.startService().
     *
     * @param context the context used to address this service.
     * @param filename read the playlist from this file.
     * @return an Intent that will cause this IntentService to load the playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188292_16142153da_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 switches off the staleness check in loadPlaylist(); the one-day
        // default in onHandleIntent() applies only when this extra is absent.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /*
     * Load the playlist from the specified file. If "maxAgeMillis" is positive and the file's
     * time stamp is older than that (or lies in the future), the status becomes STALE and
     * nothing is loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist loadedPlaylist = null;

        try {
            // The time is taken before load(), so time spent opening the file does not count
            // toward its age.
            long currentTimeMillis = System.currentTimeMillis();
            loader.load(this, filename);
            // If the loader was cancelled or failed without throwing, no status is set here and
            // null is returned, so the status stays LOADING.
            if ( ! loader.isCancelled() && ! loader.isFailed()) {
                long age = currentTimeMillis - loader.timestamp;
                // Example: with maxAgeMillis 86,400,000 (one day), a file written 25 hours ago has
                // age 90,000,000 and is STALE; a negative age means a future time stamp.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return loadedPlaylist;
                }

                loadedPlaylist = loader.readPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before onHandleIntent() stores the result in
                // currentPlaylist.
                AudioService.onPlaylistLoaded(loadedPlaylist);
            }

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
    }

    /**
     * Returns the prefix used for the Intent actions meant to be received by this IntentService.
     * @return the prefix used for the Intent actions meant to be received by this IntentService.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Read the current status from persistent storage and return it as a PlaylistStatus.
     *
     * @return the current status read from persistent storage.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences file name is ACTION_PREFIX without its trailing dot; saveStatus() must
        // use the same name or this read always returns UNKNOWN.
        SharedPreferences preferences = contextWrapper.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            // valueOf() throws IllegalArgumentException for a stored name that is no longer a
            // PlaylistStatus constant, so renaming constants affects persisted values.
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /*
     * the playlist can only be saved if it was loaded and the file name is not empty
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        // A null playlist or a null or empty file name falls through to ERROR_SAVING and an error
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused for saving; onDestroy() does not cancel it while the
            // status is SAVING.
            loader = new PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if ( ! saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // filename may be null here; broadcastError() then leaves out the file name extra.
            broadcastError(filename, null);
        }
    }

    /**
     * Send a local broadcast of the ACTION_PLAYLIST_SAVED Intent, which will indicate which Playlist was saved.
     *
     * @param filename the Playlist was saved to this file.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is not cancelled on destroy.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = PlaylistLoader.LoadState.CANCELLED;
        }

        // stop the PlaylistExpander
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handle the given Intent: load, expand, or save a playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // respond to a request to load the existing playlist
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only intents lacking this extra get the default; createLoadIntent() always sets
                // 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // defaults to one day (in milliseconds)

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked after loading and takes precedence over a loaded
                // playlist; any of the three flags counts.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers learn why nothing loaded from this status: STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the loader failed without an exception.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // respond to a request to expand the currently loaded playlist
                setStatus(PlaylistStatus.EXPANDING);
                // Read once so the whole expansion uses the same source even if currentPlaylist is
                // replaced meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String sourcePlaylistId = sourcePlaylist.id;
                // All four resource IDs must be supplied; a missing extra yields 0, which
                // getStringArray() rejects with Resources.NotFoundException.
                int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name turns saving off; a null one does not, and savePlaylist()
                // then reports ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(saveFilename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist resultPlaylist = null;
                // Catches a CANCEL that arrived before expansion started.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                        if (expander != null) {
                            String[] trackFiles = resources.getStringArray(filesArrayId);
                            String[] trackTitles = resources.getStringArray(titlesArrayId);
                            String[] trackDescriptions = resources.getStringArray(descriptionsArrayId);
                            String[] trackTypes = resources.getStringArray(trackTypesArrayId);

                            PlaylistExpander currentExpander = expander;
                            currentExpander.author = sourcePlaylist.author;
                            currentExpander.image = sourcePlaylist.image;
                            currentExpander.description = sourcePlaylist.description;
                            currentExpander.link = sourcePlaylist.link;

                            resultPlaylist = currentExpander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();

                        }
                    }
                }

                // A cancelled expander is reported as cancelled even when it returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                } else if (resultPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(resultPlaylist);

                    if (resultPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // From here on, SAVE and EXPAND operate on the expanded playlist.
                        currentPlaylist = resultPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);

                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                    // Saving runs after the EXPANDED broadcast, so the status then moves on to
                    // SAVING and then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(resultPlaylist, saveFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, sourcePlaylistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // respond to a request to save the currently loaded playlist
                String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // SAVING is set before the input is checked; savePlaylist() replaces it with
                // ERROR_SAVING if the playlist or file name is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, saveFilename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    /*
     * Called when an Intent to start this Service is received.
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL is acted on here, on the main thread, because onHandleIntent() handles
            // intents one at a time and would reach it only after the running operation ends.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // cancel the PlaylistLoader
                if (loader != null) {
                    loader.state = PlaylistLoader.LoadState.CANCELLED;
                }

                // cancel the PlaylistExpander
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued for onHandleIntent(), which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the currently loaded Playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets this Service's current Playlist to the specified playlist.
     *
     * @param playlist sets the current playlist to be the specified playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188292_16142153da_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Set the specified status as this service's current status, and persist it.
     *
     * @param status the service's new current status.
     */
    private void setStatus(PlaylistStatus status) {
        // Kept in memory and in preferences so the static readStatus() helpers can query it from
        // other components.
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    /**
     * Broadcast error Intent with the specified parameters.
     *
     * @param filename the broadcast Intent should have this file name.
     * @param playlistId the broadcast Intent should have this playlist ID.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status current at the call, so callers set the status first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Persist a key/value pair representing the current state of this Service.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit() writes synchronously, so a readStatus() right after setStatus() sees
                // the new value.
                editor.commit();
            }
        }
    }
}
