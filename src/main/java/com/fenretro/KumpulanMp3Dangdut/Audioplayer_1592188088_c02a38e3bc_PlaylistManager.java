/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Callers build intents (createLoadIntent for
 * loads), and onHandleIntent dispatches on the action. loadPlaylist and savePlaylist hand the file
 * work to Playlist.PlaylistLoader, while expansion builds a new playlist from string-array
 * resources with Playlist.PlaylistExpander. The static currentPlaylist passes playlists between
 * requests: a load or expand stores its result there before broadcasting, and expand and save read
 * their input from it. Each status change is written to private SharedPreferences so static
 * helpers can query progress from any context, and a cancel intent handled in onStartCommand flags
 * the running loader or expander from the main thread.
 */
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1592188088_c02a38e3bc_PlaylistManager extends IntentService {

    /**
     * Handled only in onStartCommand, on the main thread, so it can reach work already running on
     * the worker thread instead of waiting in the queue behind it.
     */
    private static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.action.CANCEL";

    /**
     * Action names share the prefix returned by getActionPrefix; the extra keys below use a
     * shorter prefix without the class segment, so that method does not cover them.
     */
    private static final String ACTION_LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.action.SAVE";

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process see them;
     * each carries CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Used for failures and cancellations alike; receivers tell them apart by the EXTRA_STATUS
     * value, for example ERROR_SAVING versus CANCELLED_EXPANDING.
     */
    private static final String BROADCAST_ERROR = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
    /**
     * A value of 0 or less turns off the staleness check in loadPlaylist; when the extra is absent
     * onHandleIntent uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Each must name a string array resource; the four arrays are passed together to addTracks
     * during expansion.
     */
    private static final String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";

    /**
     * Shared by every instance and by static callers; a successful load or expand replaces it
     * before its broadcast goes out, and expand and save take their input from it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * In-memory copy of the last status; setStatus also persists it, and the error broadcasts read
     * it, so it must be set before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread;
     * it is kept across intents while this instance lives, as is playlistExpander.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel intent and never cleared, so it stays true for the rest of this
     * instance's life.
     */
    private volatile boolean cancelled;

    public Audioplayer_1592188088_c02a38e3bc_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1592188088_c02a38e3bc_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an intent to load a playlist from a file.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit component intent, so only this service receives it.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188088_c02a38e3bc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 means loads started through this intent accept the file however old it
        // is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the read playlist, or null when the load is cancelled, fails, finds no file, hits an
     * I/O error or judges the file stale. Leaves playlistLoader set so onHandleIntent and
     * onStartCommand can inspect or cancel it.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Instantiate a playlist loader
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null)
            return playlist;

        // The FileNotFoundException catch must stay before the IOException one because it is a
        // subclass; reversed, a missing file would be reported as ERROR_LOADING.
        try {
            // Taken before the load, so the age is measured against the moment the load started.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (playlistLoader.isCancelled() || playlistLoader.isFailed()) {
                // Cancelled or error
            } else {
                // We have and read the file

                // Check if it is 'stale'.
                long age = now - playlistLoader.timestamp;
                // Example with the default one-day max age of 86,400,000 ms: a file stamped
                // 172,800,000 ms earlier is stale, and so is one stamped in the future, giving a
                // negative age. With maxAge 0 neither test runs.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    // Stale
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Create playlist from items
                    playlist = playlistLoader.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // The audio service is told before onHandleIntent sends the manager's own
                    // broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // File not found
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the status saveStatus wrote to the same file and key, or UNKNOWN if none was written.
     * Values are stored with name(), so valueOf finds them while the enum constant names stay
     * unchanged; an unknown name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This file name must match the one in saveStatus.
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    public static String getActionPrefix() {
        return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager.";
    }

    /**
     * Lets callers choose the playlist the next expand or save request will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1592188088_c02a38e3bc_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes through a new PlaylistLoader wrapping the playlist. Success is reported with
     * PLAYLIST_SAVED; a null playlist, a null or empty filename, or an I/O error gives an ERROR
     * broadcast carrying ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        } else {
            setStatus(PlaylistStatus.SAVING);
        }

        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            // Error
            return;
        }

        try {
            playlistLoader.save(this, filename);

            // Reached only when save returns without throwing.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates both the field and the preferences, so static helpers in other contexts see the
     * change.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Save playlist status
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188088_c02a38e3bc.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is readable through readStatus by
                // the time setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries whatever status was set last, which is why every caller calls setStatus first.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Null until a load or expand succeeds, or after setCurrentPlaylist(null).
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers check the persisted status rather than a live service, so they work from any
     * context and report the last written status whatever became of the service that wrote it.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Get local broadcast manager instance
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is left alone so the file write can finish; a pending or
        // running load is marked cancelled.
        if (status != PlaylistStatus.SAVING
            && playlistLoader != null
            && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Handles the load, expand and save actions. Results are reported
     * via local broadcasts.
     *
     * @param intent the action to perform
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing to do for a null intent.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        // Intents are handled one at a time in arrival order, so a load, expand and save queued in
        // that order each see the playlist left in currentPlaylist by the request before.
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Intents not built by createLoadIntent fall back to a one-day staleness limit.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            Playlist playlist = null;

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            } else {
                // Load playlist
                playlist = loadPlaylist(filename, maxAge);
            }

            // Cancellation takes precedence over a result: even if loadPlaylist returned a
            // playlist, currentPlaylist is not replaced and no PLAYLIST_LOADED broadcast is sent.
            if (cancelled
                || playlistLoader != null && playlistLoader.isCancelled()
                || playlistExpander != null && playlistExpander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            } else if (playlist != null) {
                // Broadcast intent
                if (playlist != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Set before broadcastManager.sendBroadcast is called.
                    Audioplayer_1592188088_c02a38e3bc_PlaylistManager.currentPlaylist = playlist;

                    // playlist = current Playlist
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                    broadcastManager.sendBroadcast(localIntent);
                }
            } else {
                // Error
                Intent localIntent = new Intent();
                localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // Tells receivers why: NOT_FOUND, STALE or ERROR_LOADING, or still LOADING when
                // the loader reported cancellation or failure without throwing.
                localIntent.putExtra(EXTRA_STATUS, status.name());
                localIntent.putExtra(EXTRA_FILENAME, filename);

                broadcastManager.sendBroadcast(localIntent);
            }

        } else if (ACTION_EXPAND.equals(action)) {

            // Read required parameters
            setStatus(PlaylistStatus.EXPANDING);

            // Expansion always starts from the playlist most recently stored in currentPlaylist.
            Playlist src = Audioplayer_1592188088_c02a38e3bc_PlaylistManager.currentPlaylist;
            if (src == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String parentId = src.id;
            // Missing resource IDs default to 0, and getStringArray throws
            // Resources.NotFoundException for an ID with no resource behind it.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: with no filename extra, filename is null and the empty-string test passes,
            // so if SAVE_AFTER_EXPANDING is true, savePlaylist receives null and reports
            // ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist dst = null;

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, src.id);
                return;
            } else if (src != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Instantiate a Playlist expander
                    playlistExpander = new Playlist.PlaylistExpander(src.id, src.title);

                    if (playlistExpander != null) {
                        // read required resources
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);

                        playlistExpander.description = src.description;
                        playlistExpander.image = src.image;
                        playlistExpander.author = src.author;
                        playlistExpander.link = src.link;

                        // Create playlist from items
                        dst = playlistExpander
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // A cancel that arrives while the playlist is being built takes precedence over a
            // built dst.
            if (playlistExpander != null && playlistExpander.isCancelled()) {
                // Cancelled
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, parentId);
            } else if (dst != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives dst, the expanded playlist.
                AudioService.onPlaylistExpanded(dst);

                // Broadcast intent
                if (dst != null) {
                    Intent localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Replaced before the broadcast so receivers that call getCurrentPlaylist get
                    // the expanded playlist.
                    Audioplayer_1592188088_c02a38e3bc_PlaylistManager.currentPlaylist = dst;

                    // playlist = current Playlist
                    localIntent.putExtra(EXTRA_PLAYLIST_ID, dst.id);

                    broadcastManager.sendBroadcast(localIntent);
                }

                // Save playlist before returning
                if (saveAfterExpanding)
                    savePlaylist(dst, filename);

            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, parentId);
            }

        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // Saves whatever currentPlaylist holds; a null here ends in ERROR_SAVING.
            final Playlist playlist = Audioplayer_1592188088_c02a38e3bc_PlaylistManager.currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, filename);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread while the worker may be busy, which is why the fields it
            // touches are volatile. stopSelf then ends the service, so intents still queued behind
            // the current one are not handled.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null)
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                stopSelf();
            }
        }

        // The cancel intent is still handed to the superclass, which queues it for onHandleIntent,
        // where no branch matches it.
        return super.onStartCommand(intent, flags, startId);
    }
}
