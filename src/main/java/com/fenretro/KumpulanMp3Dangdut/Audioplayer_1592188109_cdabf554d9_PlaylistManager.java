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

/**
 *
 * The intent service responsible for loading/expanding/saving playlists.
 *
 */
public class Audioplayer_1592188109_cdabf554d9_PlaylistManager extends IntentService {

    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread. Callers outside read the persisted copy through readStatus, not this field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on each load or save. onStartCommand and onDestroy mark it cancelled from the main
     * thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader store;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set by a CANCEL intent and never cleared in this class. From then on, every LOAD this
     * instance handles reports CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
    /**
     * Static so it outlives this service instance. SAVE and EXPAND work on it rather than on
     * anything carried in their intents.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1592188109_cdabf554d9_PlaylistManager() {
        super("Audioplayer_1592188109_cdabf554d9_PlaylistManager");
    }

    /**
     * Creates an Intent that asks this service to load the playlist stored in
     * the given file, regardless of its age.
     *
     * @param context the Context that starts the service
     * @param filename the name of the file to load
     * @return the load Intent
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context,
                Audioplayer_1592188109_cdabf554d9_PlaylistManager.class);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 accepts any age. Without this extra, onHandleIntent falls back to
        // 86400000 ms (24 hours).
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Gets the prefix used for actions in PlaylistManager's Intents and
     * broadcast Intents.
     *
     * @return action prefix common to all action names
     */
    public static String getActionPrefix() {
        return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188109_cdabf554d9.PlaylistManager.";
    }

    /**
     * Returns true if a playlist is being loaded or expanded.
     *
     * @param context the Context in which to read the status
     * @return true if loading (or expanding) a playlist, false otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if a playlist is being saved or expanded.
     *
     * @param context the Context in which to read the status
     * @return true if saving (or expanding) a playlist, false otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if a playlist is being expanded.
     *
     * @param context the Context in which to read the status
     * @return true if expanding a playlist, false otherwise
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Gets the current status of the PlaylistManager, e.g. LOADING, SAVED,
     * etc.
     *
     * @param context the Context in which to read the status
     * @return the current status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The file name must match the one in saveStatusPref, or this always returns UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188109_cdabf554d9.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored string is not the name of
                // a current PlaylistStatus constant.
                result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Broadcasts an Intent with an action of
     * "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188109_cdabf554d9.PlaylistManager.broadcast.ERROR"
     * with a status extra and optional filename and playlist id extras. The
     * broadcast gets sent with the LocalBroadcastManager so that it stays
     * within this app.
     *
     * @param filename optional filename to send with the error broadcast
     * @param playlistId optional playlist id to send with the error broadcast
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever setStatus stored last, so callers set the error status before calling
        // this.
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Loads the playlist that is stored in a local file and returns it.
     *
     * @param filename the name of the file to load
     * @param maxAgeMillis the maximum age to reuse the playlist; 0 or less
     * accepts any age
     * @return the Playlist loaded, if any, otherwise null
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        store = new Playlist.PlaylistLoader();
        if (store != null) {

            try {
                // Sampled before load, so time spent reading the file does not add to the age.
                long currentTimeMillis = System.currentTimeMillis();
                store.load(this, filename);
                // If the load was cancelled or failed, no status is set here and null is returned.
                // The status stays LOADING.
                if (!store.isCancelled() && !store.isFailed()) {

                    long age = currentTimeMillis - store.timestamp;
                    // A negative age (timestamp in the future) also counts as stale. Example: with
                    // maxAgeMillis 86400000 and age 90000000, the status is STALE and the result is
                    // null.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told only about fresh loads, never about stale ones.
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

    /**
     * Saves the playlist to the given file and broadcasts the result.
     *
     * @param playlist the Playlist to save
     * @param filename the name of the file to save to
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean saved = false;
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            store = new Playlist.PlaylistLoader(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Covers both rejected arguments and an IOException from save.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Broadcasts an Intent to report that a given playlist got saved to storage.
     *
     * @param filename the filename of the playlist saved
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // While the status is SAVING, the store is not marked cancelled.
        if (status != PlaylistStatus.SAVING && store != null
                && (store.isPending() || store.isRunning())) {
            store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {

                // Get the filename to load and any other relevant details from the intent
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
                // Defaults to 24 hours when the extra is absent. createLoadIntent always sends 0.
                long maxAgeMillis = intent.getLongExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename)) {

                    // Attempts to load the requested playlist based on the filename.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // If the user hit cancel, report it.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {

                        // Cancellation is checked before the result, so a playlist loaded despite
                        // a cancel is dropped and not broadcast.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (playlist != null) {

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers calling getCurrentPlaylist
                            // get this playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
                            broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
                        // when the store was cancelled or failed.
                        broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist. If it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist,
                        intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME"));
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand.
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;

                // All four ids default to 0, and getStringArray(0) throws
                // Resources.NotFoundException, so the sender must supply every id.
                int filesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty check. saveAfter can then be true, and
                // savePlaylist reports ERROR_SAVING.
                final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                Playlist expanded = null;
                // If the user hit cancel, report it and stop.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    Resources res = getResources();
                    if (res != null) {

                        // Copies the current playlist's metadata so the expanded playlist keeps
                        // its source, artwork, author and genre.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            Playlist.PlaylistExpander playlistExpander = expander;
                            playlistExpander.description = playlist.description;
                            playlistExpander.image = playlist.image;
                            playlistExpander.author = playlist.author;
                            playlistExpander.link = playlist.link;

                            expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // If the user hit cancel, just return.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService receives the expanded playlist, which becomes current just below.
                    AudioService.onPlaylistExpanded(expanded);

                    if (expanded != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting, for the same reason as on load.
                        currentPlaylist = expanded;
                        broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }

                    // Runs after the EXPANDED broadcast, so the status then moves on to SAVED or
                    // ERROR_SAVING.
                    if (saveAfter) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {

                // This runs on the main thread as soon as CANCEL arrives. A request already
                // running in onHandleIntent sees the flag without waiting in the queue.
                cancelled = true;
                if (store != null) {
                    store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // onDestroy follows and repeats the cancellation on the store and the expander.
                stopSelf();
            }
        }
        // super still queues the CANCEL intent. onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sets the current status and stores it in the shared preferences.
     *
     * @param status the current status
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persisted so other components can read the status with readStatus without holding this
        // service.
        saveStatusPref("STATUS", status);
    }

    /**
     * Gets the current playlist.
     *
     * @return the most current Playlist in memory
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist the current Playlist in memory
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Stores the status in the shared preferences so that it can be read with
     * readStatus.
     *
     * @param key the name to index the flag saved in a SharedPreference object
     * @param value the current status
     */
    private void saveStatusPref(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(
                "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188109_cdabf554d9.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, value.name());
                // commit writes synchronously on the worker thread, so a readStatus call after
                // setStatus returns sees the new value.
                edit.commit();
            }
        }
    }
}
