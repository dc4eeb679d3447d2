/*
 * Runs playlist jobs in the background as an IntentService: loading a playlist from a file,
 * expanding it with tracks named by string-array resources, and saving it to a file.
 * onHandleIntent picks the job from the intent action, keeps the result in the static
 * currentPlaylist, notifies AudioService and reports the outcome through local broadcasts. Each
 * status change is written to private SharedPreferences, so static helpers such as isExpanding()
 * can read it from any ContextWrapper. A CANCEL intent is caught in onStartCommand, which marks
 * the running loader or expander as cancelled and stops the service; onHandleIntent then reports a
 * CANCELLED status.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service which does the work of managing playlists: loading, saving and expanding.
 */
public class Audioplayer_1592188023_804e9f656b_PlaylistManager extends IntentService {
    /**
     * Prefix of the actions and broadcasts of this service.
     */
    public static String getActionPrefix() {
        // All the ACTION_ and BROADCAST_ strings below begin with this value; the EXTRA_ keys do
        // not.
        return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.";
    }

    /**
     * Handled one at a time by onHandleIntent; CANCEL is also acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.action.CANCEL";

    /**
     * Sent for every failure or cancellation, with EXTRA_STATUS holding the failing status name
     * and, where known, the filename or playlist id.
     */
    private static final String BROADCAST_ERROR = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent when a load ends without a playlist and was not cancelled; EXTRA_STATUS tells receivers
     * why.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * The filename of the playlist to load or save.
     */
    public static final String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
    /**
     * The playlist id to identify a playlist.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The status of playlist
     */
    private static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
    /**
     * The maximum age a fresh playlist can be in milliseconds; older playlists will be reported as
     * PlaylistStatus.STALE.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day; this fits in an int, so the int arithmetic does
     * not overflow. It applies only to LOAD intents that carry no max-age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 3600 * 1000;

    /**
     * String-array resource ids read by the EXPAND action; any that are missing default to 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file whose PREFS_STATUS key holds the name of a PlaylistStatus constant.
     */
    private static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Static, so it is shared by every instance of the service and by callers of
     * getCurrentPlaylist().
     */
    private static Playlist currentPlaylist; // The current playlist; set when it is loaded or expanded.

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because it is written on the worker thread and read by onDestroy on the main
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by onStartCommand on the main thread while onHandleIntent may still be running on the
     * worker thread.
     */
    private volatile boolean cancelled;

    /**
     * The loader or expander of the job in progress, kept so that a cancel or onDestroy can reach
     * it mid-job.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;


    public Audioplayer_1592188023_804e9f656b_PlaylistManager() {
        super("Audioplayer_1592188023_804e9f656b_PlaylistManager");
    }

    /**
     * Retrieves the currently loaded/expanded playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Overwrites any earlier playlist; it is called after a successful load or expand.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; otherwise it maps the stored name back
     * with valueOf, which throws IllegalArgumentException if the name is not a constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            String status = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(status);
        }

        return result;
    }

    /**
     * Keeps the in-memory copy, which the broadcasts read, in step with the persisted copy, which
     * the static helpers read.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // commit() writes synchronously, so a readStatus() call made right after this returns the
        // new value.
        saveStatus(PREFS_STATUS, status);
    }

    /**
     * The key parameter is only ever given PREFS_STATUS here.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the persisted status rather than the field, so it works from other components without
     * a service instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 turns off the staleness check, because loadPlaylist only tests age when
     * maxAgeMillis > 0.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188023_804e9f656b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * @param maxAgeMillis if > 0, then an existing, saved playlist can be deemed too old to load, in which case
     *                     PlaylistStatus.STALE will be the status and null is returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stored in the field before loading starts, so onStartCommand or onDestroy can mark it
        // CANCELLED while load() runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The clock is read before load(), so the time spent loading does not add to the
                // computed age.
                long timestamp = System.currentTimeMillis();
                playlistLoader.load(this, filename);

                // A cancelled or failed load falls through to return null without setting a
                // status, so the status stays LOADING, as set by onHandleIntent.
                if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                    long ageMillis = timestamp - playlistLoader.timestamp;
                    // Example: with now = 1,000,000,000 and a saved timestamp of 900,000,000, age
                    // = 100,000,000 > 86,400,000, so the playlist is STALE. A negative age (a
                    // timestamp ahead of the clock) is also treated as STALE.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        Playlist playlist = playlistLoader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told here, before onHandleIntent stores the playlist as
                        // current.
                        AudioService.onPlaylistLoaded(playlist);

                        return playlist;
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of IOException, its superclass, or NOT_FOUND would
                // never be reported.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return null;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a missing filename fails at once, without creating a loader.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so onDestroy finds status SAVING and leaves this loader running.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);

                broadcastError(filename, null);
            }
        }
    }

    /**
     * The status comes from the field, so every caller sets the failing status before calling
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Only a pending or running load is marked cancelled; a save in progress is left alone.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            // A playlist that is being saved is not interrupted.
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        // The loader and expander are cancelled first, while the worker thread may still be using
        // them.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first, so isLoadingOrExpanding() reports true for the whole job,
                // including the filename check.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // createLoadIntent always supplies 0 here; the one-day default is used only when
                // the extra is absent.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the null result, because a cancelled load
                    // also returns null and would otherwise be reported as NOT_LOADED.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
                        // when the loader failed without an exception.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else if (playlist != null) {
                        // Stored before broadcasting, so a receiver that calls
                        // getCurrentPlaylist() sees the new playlist.
                        setCurrentPlaylist(playlist);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the current playlist; if there is none, the job ends with
                // ERROR_EXPANDING and no playlist id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a null filename with the flag set gives true, and savePlaylist then
                    // reports ERROR_SAVING; an empty filename gives false, so nothing is saved.
                    boolean saveAfterExpanded = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Covers a cancel that arrived before expansion began.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander is given only the id and title; the other metadata
                                // is copied over just below.
                                playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (playlistExpander != null) {
                                    String[] files = resources.getStringArray(resIdFiles);
                                    String[] titles = resources.getStringArray(resIdTitles);
                                    String[] descriptions = resources.getStringArray(resIdDescriptions);
                                    String[] trackTypes = resources.getStringArray(resIdTrackTypes);

                                    playlistExpander.description = playlist.description;
                                    playlistExpander.image = playlist.image;
                                    playlistExpander.author = playlist.author;
                                    playlistExpander.link = playlist.link;
                                    // expandedPlaylist stays null if resources is null, which
                                    // leads to ERROR_EXPANDING below.
                                    expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // A cancel during addTracks() takes priority over a built result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // The status is set before AudioService and the broadcast run, so
                        // isExpanding() is already false when they react.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast is sent, for the same reason as after a
                            // load.
                            setCurrentPlaylist(expandedPlaylist);

                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // The save runs on the same worker thread after the broadcast, so the
                        // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanded) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist or a missing filename makes savePlaylist report
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // If they're not doing anything, onStartCommand() will detect and stop the service.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so it can reach a job that
        // onHandleIntent is still working on.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            // If they're not doing anything, onHandleIntent() will set the status and send out the broadcast.

            if (playlistLoader != null) {
                playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }

            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // Stopping the service leads to onDestroy, which cancels any loader or expander that
            // is still pending or running.
            stopSelf();
        }

        // The CANCEL intent is still queued here; onHandleIntent takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
