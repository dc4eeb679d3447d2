/*
 * Runs playlist loading, expanding and saving one request at a time on the worker thread of an
 * IntentService, and reports each outcome as a local broadcast. A LOAD reads a saved playlist file
 * and accepts it only if its timestamp is within an allowed age. An EXPAND builds a larger
 * playlist from the current one plus string arrays taken from app resources, and a SAVE writes the
 * current playlist to a file. The loaded or expanded playlist is kept in a static field that later
 * EXPAND and SAVE requests read. Each change of progress is stored both in a field and in shared
 * preferences, so other components can query it through the static status helpers. CANCEL is
 * handled in onStartCommand on the main thread, ahead of the queue, by setting flags that the
 * worker checks.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592188665_b1b56fb506_PlaylistManager extends IntentService {
    /**
     * Private prefix that the five broadcast action names below are built from; the extra keys use
     * their own separate namespace.
     */
    private static final String broadcastPrefix = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager.broadcast.";
    public static final String actionPrefix = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager.";
    public static final String broadcast_PLAYLIST_LOADED = (Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcastPrefix + "PLAYLIST_LOADED");
    public static final String broadcast_PLAYLIST_SAVED = (Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcastPrefix + "PLAYLIST_SAVED");
    public static final String broadcast_PLAYLIST_EXPANDED = (Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcastPrefix + "PLAYLIST_EXPANDED");
    public static final String broadcast_PLAYLIST_NOT_LOADED = (Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcastPrefix + "PLAYLIST_NOT_LOADED");
    public static final String broadcast_ERROR = (Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcastPrefix + "ERROR");
    public static final String extra_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
    public static final String extra_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String extra_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
    public static final String extra_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
    public static final String extra_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String extra_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String extra_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String extra_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
    public static final String extra_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
    public static final String action_LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager.action.LOAD";
    public static final String action_SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager.action.SAVE";
    public static final String action_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager.action.EXPAND";
    public static final String action_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager.action.CANCEL";
    /**
     * Static, so it is shared by every instance of this service in the process; a successful LOAD
     * or EXPAND replaces it, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These four fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * The name given to super names the IntentService worker thread; the initial UNKNOWN status is
     * set only in memory and is not written to preferences.
     */
    public Audioplayer_1592188665_b1b56fb506_PlaylistManager() {
        super("Audioplayer_1592188665_b1b56fb506_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    public static String getActionPrefix() {
        return actionPrefix;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the last status persisted by writeStatus, giving UNKNOWN when the preference file has
     * no STATUS key; a stored name that matches no enum constant makes valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        String statusName = null;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        }
        if (statusName != null) {
            result = PlaylistStatus.valueOf(statusName);
        }
        return result;
    }

    /**
     * Reads the persisted status rather than a live field, so callers outside this service can ask
     * about progress without holding an instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1592188665_b1b56fb506_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audioplayer_1592188665_b1b56fb506_PlaylistManager.readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audioplayer_1592188665_b1b56fb506_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Builds a LOAD request for the given file with a maximum age of 0, which turns the staleness
     * check in loadPlaylist off.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(action_LOAD, null, context, Audioplayer_1592188665_b1b56fb506_PlaylistManager.class);
        intent.putExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME, filename);
        intent.putExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * The broadcast manager is fetched here because onCreate runs before any onStartCommand or
     * onHandleIntent call that sends broadcasts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
     * earlier request is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1592188665_b1b56fb506_PlaylistManager.action_CANCEL.equals(action)) {
                // The flag is checked by the LOAD and EXPAND branches; marking the loader and
                // cancelling the expander lets the work already in progress see the cancellation.
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still handed to super, which queues it for
        // onHandleIntent, where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Audioplayer_1592188665_b1b56fb506_PlaylistManager.action_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME);
                // When the extra is absent, the maximum age defaults to one day; an explicit 0
                // disables the age check.
                long max_age_millisecs = intent.getLongExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename fails at once with ERROR_LOADING; with a null name the
                // error broadcast carries no filename extra.
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, max_age_millisecs);
                    // Cancellation is tested before the result, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist was read.
                    if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Bundle extra = null;
                        if (playlist != null) {
                            Intent result = new Intent();
                            result.setAction(Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcast_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared current playlist is replaced only when a load succeeds.
                            currentPlaylist = playlist;
                            extra = new Bundle();
                            extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME, filename);
                            extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_PLAYLIST_ID, playlist.id);
                            result.putExtras(extra);
                            broadcastManager.sendBroadcast(result);
                        }
                    } else {
                        // A null playlist without cancellation means loadPlaylist ended in STALE,
                        // NOT_FOUND or ERROR_LOADING, or it left LOADING if the loader failed;
                        // that status goes in the broadcast.
                        Intent result = new Intent();
                        result.setAction(Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcast_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        Bundle extra = new Bundle();
                        extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_STATUS, status.name());
                        extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME, filename);
                        result.putExtras(extra);
                        broadcastManager.sendBroadcast(result);
                    }
                }
            } else if (Audioplayer_1592188665_b1b56fb506_PlaylistManager.action_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever playlist is current; with none, it falls through to
                // ERROR_EXPANDING with no ids in the broadcast.
                Playlist playlist = Audioplayer_1592188665_b1b56fb506_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // The four resource ids come from the intent and read as 0 when absent, and 0
                    // names no resource.
                    int filesResId = intent.getIntExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_TITLES_RES_ID, 0);
                    int descriptionResId = intent.getIntExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME);
                    // The save is requested only when the flag is true and the filename is not
                    // empty; a null filename still passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save_after_expanding = (!"".equals(filename)) && (intent.getBooleanExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_SAVE_AFTER_EXPANDING, false));
                    Playlist expanded_playlist = null;
                    Resources resources = null;
                    // An early cancel is checked before any resources are read, so nothing is
                    // built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if ((playlist != null) && ((resources = getResources()) != null)) {
                        // The expander starts from the current playlist's id and title, and the
                        // metadata is copied over before tracks are added from the four arrays.
                        this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            expander.image = playlist.image;
                            expander.link = playlist.link;
                            expanded_playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                    // Cancellation is checked again after building, because a CANCEL can arrive
                    // from the main thread while addTracks is running.
                    if ((this.expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded_playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the new playlist before the broadcast is sent
                        // and before any save starts.
                        AudioService.onPlaylistExpanded(expanded_playlist);
                        Bundle extra = null;
                        if (expanded_playlist != null) {
                            Intent result_intent = new Intent();
                            result_intent.setAction(Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcast_PLAYLIST_EXPANDED);
                            result_intent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded_playlist;
                            extra = new Bundle();
                            extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_PLAYLIST_ID, expanded_playlist.id);
                            result_intent.putExtras(extra);
                            broadcastManager.sendBroadcast(result_intent);
                        }
                        // Saving after expanding reuses savePlaylist, so the status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (save_after_expanding) {
                            savePlaylist(expanded_playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (Audioplayer_1592188665_b1b56fb506_PlaylistManager.action_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes the shared current playlist; if no load or expand has set one,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(Audioplayer_1592188665_b1b56fb506_PlaylistManager.currentPlaylist, intent.getStringExtra(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME));
            } else if (Audioplayer_1592188665_b1b56fb506_PlaylistManager.action_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Cancels work that is still running or pending when the service is torn down; while the
     * status is SAVING, the loader, which is then the one doing the save, is left untouched.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Keeps the in-memory status, which the broadcast STATUS extras read, in step with the
     * persisted one that the static helpers read; each error path calls this before broadcastError
     * so the broadcast carries the new status.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        writeStatus("STATUS", playlistStatus);
    }

    /**
     * Returns a playlist only when the file loads and is fresh, and in that case also notifies
     * AudioService; every other outcome returns null with the status saying why.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The age is measured from the moment just before the file is read.
                long load_time_millisecs = System.currentTimeMillis();
                this.loader.load(this, filename);
                // A cancelled or failed load skips the age check and leaves the playlist null
                // without changing the status.
                if ((!loader.isCancelled()) && (!loader.isFailed())) {
                    // a saved playlist older than the allowed age is reported as stale
                    long current_age_millisecs = load_time_millisecs - loader.timestamp;
                    // For example, with the default maximum of 86,400,000 ms and a file stamped
                    // 90,000,000 ms before the load time, the age 90,000,000 exceeds the maximum,
                    // so the result is STALE; a timestamp in the future gives a negative age and
                    // is also stale.
                    if ((max_age_millisecs > 0) && ((current_age_millisecs < 0) || (current_age_millisecs > max_age_millisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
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
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise it replaces
     * the loader field with one built around the playlist and writes it to the file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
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
     * Sends an ERROR broadcast whose STATUS extra is the current status field; the filename and
     * playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent result = new Intent();
        result.setAction(Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcast_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        Bundle extra = new Bundle();
        extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_STATUS, status.name());
        if (filename != null) {
            extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME, filename);
        }
        if (playlist_id != null) {
            extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_PLAYLIST_ID, playlist_id);
        }
        result.putExtras(extra);
        broadcastManager.sendBroadcast(result);
    }

    /**
     * Announces a completed save, carrying only the filename.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent result = new Intent();
        result.setAction(Audioplayer_1592188665_b1b56fb506_PlaylistManager.broadcast_PLAYLIST_SAVED);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        Bundle extra = new Bundle();
        extra.putString(Audioplayer_1592188665_b1b56fb506_PlaylistManager.extra_FILENAME, filename);
        result.putExtras(extra);
        broadcastManager.sendBroadcast(result);
    }

    /**
     * The preference file name must match the one in readStatus.
     */
    private void writeStatus(String key, PlaylistStatus value) {
        // Uses commit, which writes synchronously before returning; the returned success flag is
        // not checked.
        SharedPreferences preferences = getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188665_b1b56fb506.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }
}
