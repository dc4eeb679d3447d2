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
 * Loads, expands and saves playlists in the background.
 */
public class Audioplayer_1592188555_21d880747c_PlaylistManager extends IntentService {
    /**
     * An intent action used to request that the playlist manager load a playlist
     * from a specific file.
     */
    public static final String ACTION_LOAD_PLAYLIST =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.action.LOAD";

    /**
     * An intent action used to request that the playlist manager expand the
     * current playlist with tracks from string-array resources.
     */
    public static final String ACTION_EXPAND_PLAYLIST =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.action.EXPAND";

    /**
     * An intent action used to request that the playlist manager save the
     * playlist to a specific file.
     */
    public static final String ACTION_SAVE_PLAYLIST =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.action.SAVE";

    /**
     * An intent action used to request that the playlist manager cancel the
     * current operation.
     */
    public static final String ACTION_CANCEL =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.action.CANCEL";

    /**
     * Extra used with {@link #ACTION_LOAD_PLAYLIST}, {@link #ACTION_EXPAND_PLAYLIST} and
     * {@link #ACTION_SAVE_PLAYLIST} to specify the playlist filename.
     */
    static final String EXTRA_FILENAME =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";

    /**
     * Extra used with {@link #ACTION_LOAD_PLAYLIST} to specify the maximum age, in
     * milliseconds, of a playlist that is still accepted.
     */
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Extra used with {@link #ACTION_EXPAND_PLAYLIST} to specify a string-array resource ID for the
     * filenames to use when expanding the current Playlist.
     */
    static final String EXTRA_FILES_RES_ID =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Extra used with {@link #ACTION_EXPAND_PLAYLIST} to specify a string-array resource ID for the
     * titles to use when expanding the current Playlist.
     */
    static final String EXTRA_TITLES_RES_ID =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Extra used with {@link #ACTION_EXPAND_PLAYLIST} to specify a string-array resource ID for the
     * descriptions to use when expanding the current Playlist.
     */
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Extra used with {@link #ACTION_EXPAND_PLAYLIST} to specify a string-array resource ID for the
     * track types to use when expanding the current Playlist.
     */
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Extra used with {@link #ACTION_EXPAND_PLAYLIST} to indicate whether to save the expanded
     * playlist.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Broadcast sent when the playlist manager has loaded a playlist
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast sent when loading did not produce a playlist
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when the playlist manager has expanded a playlist
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast sent when the playlist manager has saved a playlist
     */
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast sent when a playlist error occurs
     */
    public static final String BROADCAST_PLAYLIST_ERROR =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager.broadcast.ERROR";

    /**
     * Extra used with {@link #BROADCAST_PLAYLIST_ERROR} and
     * {@link #BROADCAST_PLAYLIST_NOT_LOADED} to indicate the status of the playlist manager.
     */
    public static final String EXTRA_STATUS =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";

    /**
     * Extra used with {@link #BROADCAST_PLAYLIST_ERROR}, {@link #BROADCAST_PLAYLIST_LOADED} and
     * {@link #BROADCAST_PLAYLIST_EXPANDED} to indicate the ID of the playlist.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences name for the status of the playlist manager.
     */
    private static final String PREFERENCES_NAME =
            "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188555_21d880747c.PlaylistManager";

    /**
     * The playlist manager status when last used
     */
    private static final String STATUS_PREFERENCE_STATUS_VALUE = "STATUS";

    /**
     * loaded playlist
     */
    private static Playlist currentPlaylist;

    /**
     * Object to load playlists.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Object to expand playlists.
     */
    private volatile Playlist.PlaylistExpander builder;

    /**
     * True if a load, save, or expand is cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Broadcaster.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Current status of playlist manager (last operation).
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Construct an intent service.
     */
    public Audioplayer_1592188555_21d880747c_PlaylistManager() {
        // The simple class name becomes the name of the worker thread. IntentService handles the
        // queued intents one at a time, in the order they arrived.
        super(Audioplayer_1592188555_21d880747c_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds a load request for the given file. The max age is set to 0, which turns off the
     * staleness check, so a saved playlist is accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST,
                null, context, Audioplayer_1592188555_21d880747c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Load a {@link Playlist} from the file specified.
     *
     * @param filename playlist filename to load.
     * @param maxAge   maximum age for the playlist (in milliseconds), 0 for no limit
     * @return the loaded playlist, or null
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // A new loader is made for every load so that a cancel from onStartCommand reaches the one
        // now running. The field is volatile because the cancel writes its state from the main
        // thread.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return null;

        try {
            // The time is taken before loading, so the age is measured from the start of the load,
            // not its end.
            long now = System.currentTimeMillis();

            loader.load(this, filename);
            // Cancelled or failed loads return null without setting a status here, so the LOADING
            // status set by the caller stays.
            if (loader.isCancelled() || loader.isFailed()) {
                return playlist;
            }
            // Example: with now 10000 and timestamp 4000, age is 6000. A maxAge of 5000 then marks
            // the playlist STALE. A negative age, from a timestamp later than now, is also treated
            // as stale.
            long age = (now - loader.timestamp);
            if (maxAge > 0
                    && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told about the playlist before the caller makes it current and
            // broadcasts it.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException fnfe) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * @return the preferences name prefix of the playlist manager.
     */
    public static String getActionPrefix() {
        return PREFERENCES_NAME + ".";
    }

    /**
     * @return the playlist manager's last operation
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        // The status is read from shared preferences, not from the volatile field. That way it
        // outlives the service instance, and it can be read without one.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = wrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // valueOf throws IllegalArgumentException if the stored text is not the name of a
        // PlaylistStatus constant.
        if (sharedPreferences != null && sharedPreferences.contains(STATUS_PREFERENCE_STATUS_VALUE))
            result = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_PREFERENCE_STATUS_VALUE, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    /**
     * set loaded playlist
     *
     * @param playlist playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so it is shared across the process and outlives each service instance. Access is
        // not synchronized.
        currentPlaylist = playlist;
    }

    /**
     * get loaded playlist
     *
     * @return loaded playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * @return if playlist manager is expanding a playlist
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * @return if playlist manager is loading a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // EXPANDING counts as loading, and also as saving in isSavingOrExpanding, because an expand can end
        // with a save.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @return if playlist manager is saving a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Otherwise, or on an IOException, the
     * status becomes ERROR_SAVING and an error broadcast is sent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // saving
            setStatus(PlaylistStatus.SAVING);

            // The loader field is replaced so that a cancel during the save reaches this loader.
            loader = playlist == null ? null : new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;

            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Only reached after a successful save, so the error status below is skipped.
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * @see IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because it needs the service context. These broadcasts stay inside the app
        // process.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancel a running load or expand operation before the service goes away.
     */
    @Override
    public void onDestroy() {
        // a loader that is saving is left alone
        if (status != PlaylistStatus.SAVING) {
            // A loader that is still loading is marked CANCELLED directly, the same way
            // onStartCommand does it.
            if (loader != null) {
                if (loader.isPending() || loader.isRunning())
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (builder != null) {
            if (builder.isPending()
                    || builder.isRunning()) {
                builder.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * @see IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread. Each action first sets an in-progress status, so readers of
        // readStatus can see it while the work runs.
        Playlist playlist = null;
        String filename = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // loading
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, maxAge defaults to 86400000 ms, which is 24 hours.
                // createLoadIntent always supplies 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A missing or empty filename gives ERROR_LOADING and falls through to the error
                // broadcast at the end.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    playlist = loadPlaylist(filename, maxAge);

                    // if load was cancelled, or the loader or expander were cancelled
                    if (cancelled
                            || (loader != null && loader.isCancelled())
                            || (builder != null && builder.isCancelled())) {
                        // This is checked before the null test, so a cancel is sent as an error
                        // with CANCELLED_LOADING, not as PLAYLIST_NOT_LOADED.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    // The status carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING. No
                    // error broadcast is sent in this case.
                    if (playlist == null) {
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(playlistNotLoadedIntent);
                        return;
                    }
                    if (playlist != null) {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is made current before the broadcast, so receivers that
                        // call getCurrentPlaylist see the new one.
                        setCurrentPlaylist(playlist);
                        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(playlistLoadedIntent);
                        return;
                    }
                }
                // Only reached when the filename was missing or empty.
                broadcastError(filename, null);
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                // expanding
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding needs a loaded playlist. Without one, the error broadcast carries
                // neither a filename nor an ID.
                Playlist current = getCurrentPlaylist();
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    String playlistId = current.id;
                    // Missing resource IDs default to 0. getStringArray throws
                    // Resources.NotFoundException for an ID that does not exist.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String[] files = null;
                    String[] titles = null, descriptions = null, trackTypes = null;
                    Resources res = null;
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save after expanding also needs the extra to be true. savePlaylist checks
                    // the filename again.
                    boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // if expand was cancelled
                    if (cancelled) {
                        // A cancel that arrived before the resources were read.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        playlist = null;
                        return;
                    } else {
                        res = getResources();
                        if (res != null) {
                            // The builder takes the current ID and title. The lines after it copy
                            // the author, description, link and image.
                            builder = new Playlist.PlaylistExpander(current.id, current.title);
                            if (builder != null) {
                                files = res.getStringArray(filesResId);
                                titles = res.getStringArray(titlesResId);
                                descriptions = res.getStringArray(descriptionsResId);
                                trackTypes = res.getStringArray(trackTypesResId);
                                builder.author = current.author;
                                builder.description = current.description;
                                builder.link = current.link;
                                builder.image = current.image;
                                playlist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // if the expander was cancelled
                    if (builder != null && builder.isCancelled()) {
                        // onStartCommand can cancel the builder while addTracks runs on this
                        // thread.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, which becomes current just below.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(playlistExpandedIntent);
                        }
                        // The save runs after the EXPANDED broadcast. Its result goes out as a
                        // separate saved or error broadcast, and the status moves on through
                        // SAVING.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                        return;
                    }
                    // Reached when no expanded playlist was built.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // saving
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static current playlist. A null playlist or an empty filename ends in
                // ERROR_SAVING.
                playlist = getCurrentPlaylist();
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do, cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * @see IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued. A cancel therefore takes
        // effect even while onHandleIntent is busy with an earlier intent, which is why these
        // fields are volatile.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // cancel any loading, expanding, or saving operation
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (builder != null)
                    builder.cancel();
                // stopSelf leads to onDestroy, which also cancels a loader or builder that is
                // still running.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued through the superclass. onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Save playlist status.
     */
    private void saveStatusPreference(String name, PlaylistStatus status) {
        // commit writes synchronously, so the status is stored before the caller goes on.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Set <code>status</code>.
     */
    private void setStatus(PlaylistStatus status) {
        // Keeps the field and the stored preference in step. broadcastError reads the field.
        this.status = status;
        saveStatusPreference(STATUS_PREFERENCE_STATUS_VALUE, status);
    }

    /**
     * Broadcast a playlist saved intent.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    /**
     * Broadcast a playlist error intent.
     */
    private void broadcastError(String filename, String playlistId) {
        // The filename and ID are added only when they are non-null, so receivers must handle
        // either one being absent.
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(errorIntent);
    }
}
