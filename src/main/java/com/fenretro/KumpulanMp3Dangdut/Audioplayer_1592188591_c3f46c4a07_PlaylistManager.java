/*
 * Loads, expands and saves a playlist on the IntentService worker thread, reports each outcome as
 * a local broadcast, and persists a status enum to shared preferences so other components can poll
 * progress through the static helpers. onHandleIntent takes one request at a time and dispatches
 * on its action. ACTION_CANCEL is acted on in onStartCommand on the main thread, so it reaches a
 * job that is already running. A static field holds the last loaded or expanded playlist; expand
 * and save read it, so they need a prior load, expand or setCurrentPlaylist. Load and expand also
 * notify AudioService directly.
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

public class Audioplayer_1592188591_c3f46c4a07_PlaylistManager extends IntentService
{
    /**
     * Also the name of the shared preferences file used by readStatus and putStatus. Renaming it
     * loses any stored status. getActionPrefix returns this value with a trailing dot, which is
     * a different string.
     */
    static final String BASE_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager";

    /**
     * Actions dispatched by onHandleIntent. CANCEL takes effect in onStartCommand, because a
     * queued intent would wait behind the running job.
     */
    static final String ACTION_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.action.EXPAND";
    static final String ACTION_LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.action.CANCEL";

    /**
     * Extra keys use a different prefix from the actions, without the Audioplayer segment, so
     * senders must use these constants rather than build keys from getActionPrefix.
     */
    static final String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Sent through LocalBroadcastManager with CATEGORY_DEFAULT, so only receivers registered with
     * that manager in this process get them.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188591_c3f46c4a07.PlaylistManager.broadcast.ERROR";

    /**
     * Put on outgoing broadcasts. EXTRA_STATUS carries PlaylistStatus.name(), so receivers can
     * turn it back with valueOf.
     */
    static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";

    static final String PREF_STATUS = "STATUS";

    /**
     * Volatile because onStartCommand and onDestroy write these fields on the main thread while
     * onHandleIntent reads them on the worker thread. status must be set before broadcastError or
     * the NOT_LOADED broadcast, since both read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader fileStore = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Set only by ACTION_CANCEL and not cleared anywhere in this class.
     */
    private volatile boolean cancelled = false;
    /**
     * Static, so it outlives a single service instance within the process. It is read by
     * ACTION_EXPAND, ACTION_SAVE and getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Assigned in onCreate, which runs before any intent is delivered, so every broadcast helper
     * can rely on it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1592188591_c3f46c4a07_PlaylistManager()
    {
        // The name is given to the IntentService worker thread.
        super("Audioplayer_1592188591_c3f46c4a07_PlaylistManager");
    }

    /**
     * Builds a load request with max age 0, so a saved playlist of any age is accepted. Without
     * that extra, onHandleIntent would fall back to a one-day limit.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188591_c3f46c4a07_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);

        // A max age of 0 disables the age check when loading
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }
    
    /**
     * Returns null until a load or expand succeeds, or until setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException if
     * the stored text is not a constant name. putStatus writes name(), so stored values stay valid
     * as long as no constant is renamed.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PREF_STATUS)) {
                status = PlaylistStatus.valueOf(
                    sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Reads the persisted value rather than a live instance, so the answer reflects the last
     * status any instance stored, even after that instance has ended.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSavingOrExpanding, since an expand can end with
        // a save.
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }
    
    public static String getActionPrefix() {
        return BASE_NAME + ".";
    }

    /**
     * Lets a caller supply the source for ACTION_EXPAND or ACTION_SAVE without running a load
     * first.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued. The cancel flag, loader state and
        // expander are checked by onHandleIntent after a load and after an expand. The CANCEL
        // intent is still passed to super and queued, and onHandleIntent ignores it there.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf with no start id stops the service regardless of other pending starts,
                // which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                 DateUtils.DAY_IN_MILLIS);

                // Validate mandatory parameters
                if (filename == null || "".equals(filename)) {
                    // Rejects a null or empty name. broadcastError omits the filename extra when
                    // it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load playlist
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Check if cancelled by user (result of playlist ignored if so)
                    if (cancelled ||
                            (fileStore != null &&
                             fileStore.isCancelled()) ||
                            (expander != null &&
                             expander.isCancelled())) {
                        // Also reached when an expander left by an earlier expand in this instance
                        // reports cancelled. The loaded result is dropped and currentPlaylist is
                        // unchanged, although loadPlaylist may already have passed it to
                        // AudioService.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Notify UI of loaded playlist
                            if (playlist != null) {
                                // currentPlaylist is assigned before sendBroadcast, so receivers
                                // that call getCurrentPlaylist see the new playlist.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Maintain current playlist as local member
                                currentPlaylist = playlist;

                                // Include deserialized playlist filename
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                                // Include deserialized playlist id
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                                broadcastManager.sendBroadcast(broadcastIntent);
                            }

                        } else {
                            // Notify user that playlist needs to be retrieved
                            Intent broadcastIntent = new Intent();
                            // EXTRA_STATUS here may be STALE, NOT_FOUND or ERROR_LOADING. It is
                            // LOADING when the loader reports failure without throwing, and FRESH
                            // when readPlaylist returned null.
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Indicate cause of failure to load
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());

                            // Pass through filename
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Use current playlist
                final Playlist sourcePlaylist = currentPlaylist;
                // With no current playlist, the error broadcast carries neither a filename nor a
                // playlist id.
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String oldPlaylistId = sourcePlaylist.id;

                    // Expand tracks into playlist
                    final int fileRefsResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename with the flag true
                    // yields true, and savePlaylist then ends in ERROR_SAVING. For example, ""
                    // gives false, while null with the flag set gives true.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                                                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = null;

                    // Check if cancelled while deserializing
                    if (cancelled) {
                        // The cancel flag is checked before any resources are read, so a cancel
                        // that arrives before this point skips the expansion entirely.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;

                    } else if (sourcePlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Expand tracks into playlist
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (this.expander != null) {
                                // The four arrays are read separately and passed in this order to
                                // addTracks.
                                final String[] fileRefs = res.getStringArray(fileRefsResourceId);
                                final String[] titles = res.getStringArray(titlesResourceId);
                                final String[] descriptions = res.getStringArray(descriptionsResourceId);
                                final String[] trackTypes = res.getStringArray(trackTypesResourceId);

                                // Carry over the metadata of the current playlist
                                this.expander.description = sourcePlaylist.description;
                                this.expander.author = sourcePlaylist.author;
                                this.expander.image = sourcePlaylist.image;
                                this.expander.link = sourcePlaylist.link;

                                playlist = this.expander.addTracks(fileRefs, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Notify of completion or cancellations
                    if (this.expander != null &&
                        this.expander.isCancelled()) {
                        // Cancellation is checked before the result, so a playlist built by a
                        // cancelled expander is discarded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    } else if (playlist != null) {
                        // EXPANDED is stored before AudioService and the UI are told. If
                        // saveAfterExpanding is set, savePlaylist then moves the status to SAVING
                        // and then to SAVED or ERROR_SAVING, so the final stored status is not
                        // EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        // Notify local clients
                        AudioService.onPlaylistExpanded(playlist);

                        // Notify UI of expanded playlist
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Maintain current playlist as local member
                            currentPlaylist = playlist;

                            // Include expanded playlist id
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when no playlist was built without a cancel, for example when
                        // getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null currentPlaylist, or a null or empty filename, ends in ERROR_SAVING with
                // an error broadcast.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()
            }
        }
    }

    /**
     * Returns null unless the stored playlist is read and passes the age check. The status becomes
     * STALE, NOT_FOUND, ERROR_LOADING or FRESH, or stays LOADING when the loader reports cancelled
     * or failed without throwing. The new loader replaces fileStore, so cancel and onDestroy act
     * on this load.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Load playlist
        fileStore = new Playlist.PlaylistLoader();
        if (fileStore != null) {
            try {
                // now is taken before the load, so age is measured from the start of the request.
                final long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                boolean refetch = (fileStore.isCancelled() || fileStore.isFailed());
                if (!refetch) {
                    // Check age of last save:
                    // - May be negative if the clock was set back.
                    long age = now - fileStore.timestamp;
                    // Example: with a max age of 86400000 ms and a timestamp two days before now,
                    // age is 172800000, which exceeds the limit, so the result is STALE and null.
                    // A negative age, caused by a clock set back, also counts as stale. A max age
                    // of 0 skips the check.
                    if (maxAgeMillisecs > 0 &&
                        (age < 0 ||
                         age > maxAgeMillisecs)) {
                        refetch = true;
                        setStatus(PlaylistStatus.STALE);
                    }
                    if (!refetch) {
                        // Deserialize into playlist object
                        playlist = fileStore.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Notify local clients of restored playlist
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Replaces fileStore with a loader built from the playlist, so cancel in onStartCommand then
     * targets the save. On success it broadcasts PLAYLIST_SAVED; on invalid input or an
     * IOException it stores ERROR_SAVING and broadcasts an error.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;

        if (playlist == null ||
            filename == null ||
            "".equals(filename)) {
            error = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Save expanded playlist to file
            fileStore = new Playlist.PlaylistLoader(playlist);
            if (fileStore == null) {
                return;
            } else {
                try {
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Notify listeners that playlist is now also available in saved format
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    error = true;
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated first for broadcasts from this instance. commit then writes the
     * preferences synchronously on the calling thread, so readStatus elsewhere sees the value once
     * this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences sharedPreferences = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Include saved playlist filename
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * EXTRA_STATUS is read from the field, so callers set the failure status first. Null filename
     * or playlist id extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Indicate cause of failure
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            // Pass through name of file provided
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            // Pass through id of offending playlist
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(broadcastIntent);
    }


    @Override
    public void onDestroy() {
        // A loader that is pending or running is cancelled unless a save is in progress, which
        // lets an in-flight save go on. The expander is cancelled whatever the status.
        if (this.status != PlaylistStatus.SAVING &&
            this.fileStore != null &&
            (fileStore.isPending() ||
             fileStore.isRunning())) {
            this.fileStore.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        
        if (this.expander != null &&
            (expander.isPending() ||
             expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
}
