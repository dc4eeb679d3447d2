/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: loading a
 * saved playlist file, expanding the current playlist with tracks read from string-array
 * resources, and saving it back to a file. Results go out as local broadcasts, and the static
 * currentPlaylist holds the playlist from the last successful load or expand, shared with other
 * classes through its getter and setter. Each step records a PlaylistStatus both in a volatile
 * field and in private shared preferences, so static helpers can read the state from any context.
 * Cancel intents are handled on the main thread in onStartCommand, setting flags that the worker
 * checks after loading or expanding.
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

public class Audioplayer_1592188393_e6aa8e8347_PlaylistManager extends IntentService {
  // Intent actions
  private static final String ACTION_PREFIX =
      "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188393_e6aa8e8347.PlaylistManager.";

  /**
   * CANCEL is acted on in onStartCommand before queuing; the other three are handled in order on
   * the worker thread.
   */
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  // Intent extras
  private static final String EXTRA_PREFIX = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.";
  static final String FILENAME_EXTRA = EXTRA_PREFIX + "extra.FILENAME";
  /**
   * Read by the load action; a missing extra defaults to one day, while 0 or a negative value
   * disables the staleness check.
   */
  static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  static final String STATUS_EXTRA = EXTRA_PREFIX + "extra.STATUS";
  static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX +
      "extra.SAVE_AFTER_EXPANDING";

  /**
   * Resource IDs of the string arrays that the expand action hands to addTracks; a missing extra
   * reads as 0.
   */
  static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.FILES_RES_ID";
  static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX +
      "extra.DESCRIPTIONS_RES_ID";
  static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX +
      "extra.TRACK_TYPES_RES_ID";
  // Broadcast Intent actions
  static final String PLAYLIST_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  static final String PLAYLIST_SAVED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  /**
   * Sent for each failure or cancellation; carries STATUS_EXTRA and, when known, the filename or
   * playlist ID.
   */
  static final String ERROR_BROADCAST_ACTION = ACTION_PREFIX + "broadcast.ERROR";
  // Shared preferences holding the current status
  private static final String PREFERENCES_NAME =
      "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188393_e6aa8e8347.PlaylistManager";
  /**
   * Key of the single status entry; readStatus treats its absence as UNKNOWN.
   */
  private static final String STATUS_KEY = "STATUS";

  private LocalBroadcastManager broadcastManager;
  /**
   * These fields are written by onStartCommand on the main thread and read by the worker thread,
   * hence volatile.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * loader is reused for both loading and saving, so onDestroy sees whichever ran last.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  /**
   * Static, so it outlives one service instance and is shared with getCurrentPlaylist and
   * setCurrentPlaylist callers; here only successful loads and expands replace it.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1592188393_e6aa8e8347_PlaylistManager() {
    super(Audioplayer_1592188393_e6aa8e8347_PlaylistManager.class.getSimpleName());
  }

  /* package */ static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188393_e6aa8e8347_PlaylistManager.class);
    intent.putExtra(FILENAME_EXTRA, filename);
    // A maximum age of 0 means the saved playlist never goes stale
    intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
    return intent;
  }

  /**
   * Returns the playlist only when it is fresh, setting FRESH, STALE, NOT_FOUND or ERROR_LOADING
   * on the way; if the loader ends cancelled or failed without throwing, no status is set here and
   * null is returned.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Time is taken before load, so the age is measured from when the request started.
        long currTime = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.isFailed()) {
          boolean fresh;
          // Example: maxAge 86,400,000 and a timestamp two days before currTime give age
          // 172,800,000, so STALE; a timestamp after currTime gives a negative age, also stale.
          long age = currTime - loader.timestamp;
          if (maxAge <= 0) {
            fresh = true;
          } else {
            fresh = age >= 0 && age <= maxAge;
          }
          if (fresh) {
            playlist = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told only about fresh playlists.
            AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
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
   * Runs on the IntentService worker thread, one intent at a time, so loading, expanding and
   * saving never overlap.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(FILENAME_EXTRA);
        long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
            DateUtils.DAY_IN_MILLIS);
        // A null or empty filename skips loading and reports ERROR_LOADING.
        if (filename != null && !"".equals(filename)) {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Checked after loading, through the flag set by onStartCommand or the loader's own
          // state; a cancelled load broadcasts an error even if a playlist was read.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            if (playlist != null) {
              if (playlist != null) {
                android.content.Intent broadcast =
                    new android.content.Intent();
                broadcast.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
                broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                // Replaced before the broadcast is sent, so receivers can fetch it through
                // getCurrentPlaylist.
                currentPlaylist = playlist;
                broadcast.putExtra(FILENAME_EXTRA, filename);
                broadcast.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
                broadcastManager.sendBroadcast(broadcast);
              }
            } else {
              android.content.Intent broadcast =
                  new android.content.Intent();
              broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
              broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
              // Uses the status field, so the reason set by loadPlaylist (STALE, NOT_FOUND,
              // ERROR_LOADING) is reported.
              broadcast.putExtra(STATUS_EXTRA, this.status.name());
              broadcast.putExtra(FILENAME_EXTRA, filename);
              broadcastManager.sendBroadcast(broadcast);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding works on whatever the last load or expand left in currentPlaylist.
        Playlist playlist = currentPlaylist;
        if (playlist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String playlistID = playlist.id;
        Playlist expandedPlaylist = null;
        int filesResID = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
        int titlesResID = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
        int descriptionsResID = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
        int trackTypesResID = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
        String filename = intent.getStringExtra(FILENAME_EXTRA);
        // Saving needs the extra set to true and a filename other than the empty string; a null
        // filename still passes here, and savePlaylist then reports ERROR_SAVING.
        boolean saveAfterExpanding = !"".equals(filename) &&
            intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlist.id);
          return;
        } else if (playlist != null) {
          Resources resources = getResources();
          if (resources != null) {
            // The expander takes the current playlist's id and title, copies its other metadata,
            // then gets the four resource arrays through addTracks before build.
            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (expander != null) {
              String[] files = resources.getStringArray(filesResID);
              String[] titles = resources.getStringArray(titlesResID);
              String[] descriptions = resources.getStringArray(descriptionsResID);
              String[] trackTypes = resources.getStringArray(trackTypesResID);
              expander.description = playlist.description;
              expander.image = playlist.image;
              expander.author = playlist.author;
              expander.link = playlist.link;
              expandedPlaylist =
                  expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // A cancel from onStartCommand during addTracks or build is seen here and takes precedence
        // over a built playlist.
        if (expander != null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistID);
          return;
        }
        if (expandedPlaylist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is notified before the broadcast and before any save.
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null) {
            android.content.Intent broadcast =
                new android.content.Intent();
            broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
            broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            currentPlaylist = expandedPlaylist;
            broadcast.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
            broadcastManager.sendBroadcast(broadcast);
          }
          if (saveAfterExpanding) {
            // Saving runs within the same intent, so its SAVED or ERROR_SAVING status follows
            // EXPANDED.
            savePlaylist(expandedPlaylist, filename);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistID);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if it is null or
        // the filename is null or empty.
        Playlist playlist = currentPlaylist;
        String filename = intent.getStringExtra(FILENAME_EXTRA);
        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  /**
   * Writes through a PlaylistLoader wrapped around the playlist and stored in the loader field,
   * which onDestroy leaves alone while status is SAVING; any IOException or missing input ends in
   * ERROR_SAVING plus an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean saved = false;
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          saved = true;
          sendPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (!saved) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  private void sendPlaylistSaved(String filename) {
    android.content.Intent intent =
        new android.content.Intent();
    intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
    intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    intent.putExtra(FILENAME_EXTRA, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Reads the status field, so callers set the failure status first; filename and ID extras are
   * added only when non-null.
   */
  private void broadcastError(String filename, String playlistID) {
    android.content.Intent intent = new android.content.Intent();
    intent.setAction(ERROR_BROADCAST_ACTION);
    intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    intent.putExtra(STATUS_EXTRA, status.name());
    if (filename != null) {
      intent.putExtra(FILENAME_EXTRA, filename);
    }
    if (playlistID != null) {
      intent.putExtra(PLAYLIST_ID_EXTRA, playlistID);
    }
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Each change is kept in the field for this instance and persisted for readStatus.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    writeStatus(STATUS_KEY, status);
  }

  private void writeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME,
        Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so a readStatus right after sees the new value.
        editor.commit();
      }
    }
  }

  /**
   * Runs on the main thread for each start request before the intent is queued, so a cancel
   * reaches a worker still busy with an earlier intent.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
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
    // The cancel intent is still passed on and queued; onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every broadcast goes through this manager; onHandleIntent only runs for intents delivered
    // after onCreate.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Don't cancel saving a playlist.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    }
    // The expander is cancelled when pending or running, with no exception for saving.
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * These helpers read the persisted status, so they work from any context and report the last
   * status written, even after the service has stopped.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context) {
    return (readStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME,
        Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(STATUS_KEY)) {
      // The stored name must match a PlaylistStatus constant, since valueOf throws
      // IllegalArgumentException otherwise.
      status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /* package */ static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /* package */ static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Public access to the prefix shared by the action and broadcast names.
   */
  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }
}
