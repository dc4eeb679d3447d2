/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and keeps the result
 * in a static shared instance that other code reads through getCurrentPlaylist(). Each outcome is
 * announced by a LocalBroadcastManager broadcast whose action is getActionPrefix() followed by a
 * broadcast name. The current status lives in a volatile field and is also committed to
 * SharedPreferences, so other components can query it through readStatus() and its helpers. A LOAD
 * must succeed, or setCurrentPlaylist() must be called, before an EXPAND, because expansion starts
 * from the shared playlist. Cancel requests are handled on the main thread in onStartCommand(),
 * which flags the loader or expander while onHandleIntent() may still be running.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592188333_8dfb6c1916_PlaylistManager extends IntentService {
    private static final String PACKAGE_NAME = Audioplayer_1592188333_8dfb6c1916_PlaylistManager.class.getPackage().getName();
    /**
     * The status is stored under STATUS in this private preferences file, which readStatus() and
     * saveStatus() both open.
     */
    private static final String PREFS_NAME =
                                PACKAGE_NAME + ".Audioplayer_1592188333_8dfb6c1916" + ".PlaylistManager";
    private static final String STATUS = "STATUS";
    private static final String PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";

    // Broadcasts
    private final static String PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private final static String PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private final static String PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private final static String PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private final static String ERROR = "broadcast.ERROR";

    // Extras
    private final static String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
    private final static String EXTRA_MAX_AGE = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Actions
    private static final String ACTION_LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188333_8dfb6c1916.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188333_8dfb6c1916.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188333_8dfb6c1916.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188333_8dfb6c1916.PlaylistManager.action.CANCEL";

    //
    // Members
    //

    private android.support.v4.content.LocalBroadcastManager broadcaster;
    /**
     * Written on the worker thread and read by onDestroy(), on the main thread, to decide whether
     * cancelling the loader is allowed.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds whichever loader ran last, either a reading one from loadPlaylist() or a writing one
     * from savePlaylist(), so cancellation acts on the current operation.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never reset, so once it is set every later LOAD or EXPAND handled
     * by this service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance, and the activity-side code can read it after a
     * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast.
     */
    private static Playlist sharedPlaylist;

    static Playlist getCurrentPlaylist() {
        return sharedPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    public Audioplayer_1592188333_8dfb6c1916_PlaylistManager() {
        super(Audioplayer_1592188333_8dfb6c1916_PlaylistManager.class.getSimpleName());
    }

    /**
     * Passing 0 as the max age turns off the staleness check in loadPlaylist(), because that check
     * only runs when maxAgeMillis > 0. A load intent without this extra falls back to one day
     * instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188333_8dfb6c1916_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // No age limit
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and as saving in isSavingOrExpanding(), because an expand may end
        // with a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet. A stored value is turned back into the
     * enum by name, so it must match a current PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * commit() writes before returning, so the status is visible to readStatus() callers as soon
     * as setStatus() returns. An asynchronous apply() would not guarantee this.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs =
            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Yields the same prefix that the broadcast methods join in front of names such as
     * "broadcast.PLAYLIST_SAVED", so receivers build their filters as getActionPrefix() plus that
     * name.
     */
    public static String getActionPrefix() {
        final StringBuilder builder = new StringBuilder();
        builder.append(PACKAGE_NAME);
        builder.append('.');
        builder.append("Audioplayer_1592188333_8dfb6c1916");
        builder.append('.');
        builder.append("PlaylistManager");
        builder.append('.');
        return builder.toString();
    }

    /**
     * Updates the in-memory copy used for broadcast extras and onDestroy(), and also the persisted
     * copy used by the static status queries.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PACKAGE_NAME + "." + "Audioplayer_1592188333_8dfb6c1916" + "." + "PlaylistManager" + "." +
                PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(PACKAGE_NAME + "." + "Audioplayer_1592188333_8dfb6c1916" + "." + "PlaylistManager" + "." +
                ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status that was current when the error happened, such as ERROR_SAVING or
        // CANCELLED_EXPANDING, so receivers can tell the failures apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and no write.
     * Only an IOException from save() is caught here. Any other exception ends the call with the
     * status still at SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the shared loader with a saving one means onDestroy() and a CANCEL now see
            // this loader, and onDestroy() leaves it alone because the status is SAVING.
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
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns null for a cancelled, failed, stale, missing or unreadable file. For cancelled or
     * failed loads no status is set here, so it stays LOADING for the caller to handle.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load(), so time spent opening is not counted in the
                // playlist's age.
                final long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);

                if (!(loader.isCancelled() || loader.isFailed())) {
                    // Example: maxAgeMillis is one day (86 400 000 ms) and the file's timestamp is
                    // two days old, so the age is 172 800 000, which is more than the limit, and
                    // the result is STALE. A timestamp in the future gives a negative age and is
                    // also treated as stale.
                    final long ageOfPlaylistMillis = currentTimeMillis - loader.timestamp;
                    // Don't load an old playlist
                    if (maxAgeMillis > 0 && (ageOfPlaylistMillis < 0 || ageOfPlaylistMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the new playlist before sharedPlaylist is
                        // updated and before the PLAYLIST_LOADED broadcast goes out in
                        // onHandleIntent().
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is never interrupted here. Only a pending or running load is flagged,
        // by setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                //
                // Note: We will never cancel while saving!
                //
                loader.state =
                     Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Intents arrive one at a time on the IntentService worker thread, so a LOAD, EXPAND and
        // SAVE never overlap within one instance.
        if (workIntent==null) return;

        final String action = workIntent.getAction();

        if (ACTION_LOAD.equals(action)) {

            //
            // Load the playlist from a file into a shared instance
            //
            setStatus(PlaylistStatus.LOADING);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, a one-day limit applies. createLoadIntent() always sets 0, which
            // means no limit.
            final long maxAgeMillis = workIntent.getLongExtra(EXTRA_MAX_AGE, DateUtils.DAY_IN_MILLIS); /* 24 hours */
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // The cancellation checks come before the null check, so a cancelled load reports
                // CANCELLED_LOADING even if a playlist was read.
                if (cancelled ||
                    (loader != null && loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PACKAGE_NAME + "." + "Audioplayer_1592188333_8dfb6c1916" + "." + "PlaylistManager"
                                    + "." + PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared instance is replaced only on success. A failed load
                            // leaves the previous playlist in place.
                            sharedPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcast);
                        }
                    } else {
                        //
                        // Broadcast the error
                        //
                        Intent broadcast = new Intent();
                        broadcast.setAction(PACKAGE_NAME + "." + "Audioplayer_1592188333_8dfb6c1916" + "." + "PlaylistManager" + "."
                                + PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status says why nothing loaded, for example STALE, NOT_FOUND or
                        // ERROR_LOADING, or LOADING if the loader failed without throwing.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(broadcast);
                    }
                }
            }

        } else if (ACTION_EXPAND.equals(action)) {

            //
            // Expand predefined playlist file into a shared instance
            //
            Playlist expanded = null;
            setStatus(PlaylistStatus.EXPANDING);
            // A local snapshot keeps a concurrent setCurrentPlaylist() from swapping the playlist
            // mid-expansion.
            final Playlist playlist = sharedPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = playlist.id;
            // A missing extra defaults to 0, and 0 is not a valid resource id for
            // getStringArray(). Callers therefore need to supply all four array ids.
            final int filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = workIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = workIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            // The save flag is false only when the filename is empty or the extra is absent. A
            // null filename still lets save be true, and savePlaylist() then reports ERROR_SAVING.
            final boolean save =
                !"".equals(filename) &&
                workIntent.getBooleanExtra(EXTRA_SAVE, false);

            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else {
                if (playlist != null) {
                    final Resources resources = this.getResources();
                    if (resources != null) {

                        // The expanded playlist keeps the id and title of the current one, so
                        // receivers can match the PLAYLIST_ID extra against the playlist they
                        // already have.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            final String[] filesArray = resources.getStringArray(filesResId);
                            final String[] titlesArray = resources.getStringArray(titlesResId);
                            final String[] descriptionsArray =
                                resources.getStringArray(descriptionsResId);
                            final String[] trackTypesArray =
                                resources.getStringArray(trackTypesResId);

                            // Metadata from the current playlist carries over into the
                            // expanded one.
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.image = playlist.image;
                            expander.link = playlist.link;
                            expanded =
                                    expander.addTracks(filesArray, titlesArray,
                                                descriptionsArray, trackTypesArray).build();
                        }
                    }
                }
            }

            // This also catches a cancel that arrives from onStartCommand() while addTracks() or
            // build() is running, and in that case the built result is thrown away.
            if (expander != null && expander.isCancelled()) {
                //
                // Was cancelled...we're done
                //
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            } else {
                if (expanded != null) {
                    //
                    // Update the service's playlist
                    //
                    setStatus(PlaylistStatus.EXPANDED);
                    // The same order as for a load applies: AudioService is told first, then
                    // sharedPlaylist is replaced and PLAYLIST_EXPANDED is broadcast.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(PACKAGE_NAME + "." + "Audioplayer_1592188333_8dfb6c1916" + "."
                                    + "PlaylistManager"
                                    + "." + PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        sharedPlaylist = expanded;
                        broadcast.putExtra(PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                    // The save comes after the expanded broadcast, so the status moves on from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING. A second broadcast
                    // follows.
                    if (save) {
                        //
                        // Save the expanded playlist into a file
                        //
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }

        } else if (ACTION_SAVE.equals(action)) {
            //
            // Save shared instance into a file
            //
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever playlist is shared at this moment. If nothing has been loaded or set,
            // this ends as ERROR_SAVING.
            final Playlist playlist = sharedPlaylist;
            final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // Do nothing here: commands are handled in onStartCommand()
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand() runs on the main thread while onHandleIntent() may be busy, which is
        // why a cancel takes effect here instead of waiting in the queue. The intent is still
        // passed to super, so it is also queued and later reaches the empty CANCEL branch.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state =
                     Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() asks the service to stop. onDestroy() then flags any loader or expander
            // that is still active.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
