/*
 * Runs playlist load, expand, save and cancel requests on the IntentService worker thread and
 * reports each outcome through local broadcasts. Loading reads a named playlist file, keeps it
 * only if its timestamp is within a maximum age, and makes it the static current playlist.
 * Expanding builds a larger playlist from four string-array resources plus the current playlist's
 * metadata, and can save it afterwards. Each stage records a PlaylistStatus both in a volatile
 * field and in shared preferences, so other components can poll readStatus and its helpers. Cancel
 * intents skip the queue: onStartCommand flags the running loader or expander and stops the
 * service.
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

public class Audioplayer_1592188408_1915e110bf_PlaylistManager extends IntentService {

  /**
   * Actions share this prefix and are matched exactly by equals in onHandleIntent and
   * onStartCommand.
   */
  private static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188408_1915e110bf.PlaylistManager.";
  public static final String ACTION_LOAD =
      ACTION_PREFIX + "action.LOAD";
  public static final String ACTION_EXPAND =
      ACTION_PREFIX + "action.EXPAND";
  public static final String ACTION_SAVE =
      ACTION_PREFIX + "action.SAVE";
  public static final String ACTION_CANCEL =
      ACTION_PREFIX + "action.CANCEL";
  public static final String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
  /**
   * The four RES_ID extras are resource ids of parallel string arrays read only by ACTION_EXPAND;
   * a missing one arrives as 0.
   */
  public static final String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  /**
   * Zero or a negative value turns off the age check in loadPlaylist.
   */
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
  /**
   * Ignored when EXTRA_FILENAME is the empty string.
   */
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  /**
   * Carries status.name() on NOT_LOADED and ERROR broadcasts so receivers learn why.
   */
  public static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
  public static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";

  /**
   * Static, so it outlives each service instance; the loaded and expanded broadcasts set it, and
   * EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because onStartCommand on the main thread cancels these while the worker thread is
   * using them.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  /**
   * In-memory copy of the persisted status; onDestroy and the broadcasts read it without touching
   * preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  private LocalBroadcastManager broadcastManager;

  /**
   * Only assigned true by a cancel intent; nothing in this class sets it back to false.
   */
  private volatile boolean cancelled;

  public static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188408_1915e110bf.PlaylistManager";

  public static final String PREF_STATUS = "STATUS";

  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms, used only when a load intent has no max-age extra.
   */
  public static final long DEFAULT_PLAYLIST_MAX_AGE_MILISECONDS = 1000 * 60 * 60 * 24;  // 1 day

  public static final String BROADCAST_ACTIONS_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188408_1915e110bf.PlaylistManager.broadcast.";
  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTIONS_PREFIX + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTIONS_PREFIX + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTIONS_PREFIX + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTIONS_PREFIX + "PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = BROADCAST_ACTIONS_PREFIX + "ERROR";

  public Audioplayer_1592188408_1915e110bf_PlaylistManager() {
    super("Audioplayer_1592188408_1915e110bf_PlaylistManager");
  }

  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188408_1915e110bf_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // A max age of 0 makes loadPlaylist accept the saved file however old it is.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    putStatusPref(PREF_STATUS, status);
  }

  /**
   * Returns UNKNOWN when nothing was ever stored; a stored name that matches no constant makes
   * valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
      String statusName = sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
      result = PlaylistStatus.valueOf(statusName);
    }
    return result;
  }

  private void putStatusPref(String key, PlaylistStatus status) {
    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so readStatus sees the new value as soon as setStatus
        // returns. It blocks only this worker thread.
        editor.commit();
      }
    }
  }

  public static String getActionPrefix() {
    return ACTION_PREFIX;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * EXPANDING counts as loading here and also as saving in isSavingOrExpanding.
   */
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == (PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Every send method uses this manager, so broadcasts depend on onCreate having run first.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the one-day default applies; createLoadIntent always passes 0 instead.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_PLAYLIST_MAX_AGE_MILISECONDS);
        Playlist playlist = null;
        if (filename != null && !"".equals(filename)) {
          playlist = loadPlaylist(filename, maxAgeMillisecs);
          // Cancellation wins over a result: even a playlist loadPlaylist already handed to
          // AudioService is not broadcast as loaded, and the status becomes CANCELLED_LOADING.
          if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            sendErrorBroadcast(filename, null);
          } else if (playlist != null) {
            sendPlaylistLoadedBroadcast(filename, playlist);
          } else {
            // The status sent is whatever loadPlaylist left, such as STALE for an old file or
            // NOT_FOUND for a missing one.
            sendPlaylistNotLoadedBroadcast(filename);
          }
        } else {
          // A null or empty filename fails at once, without creating a loader.
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist expanded = null;
        String playlistId = null;
        if (currentPlaylist != null) {
          playlistId = currentPlaylist.id;
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // For example, filename "" forces false even if the extra is true; a non-empty name
          // defers to the extra.
          boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // Checked before any resources are read, so a cancel that arrived earlier skips the
          // whole build.
          if(cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, currentPlaylist.id);
            return;
          } else if (currentPlaylist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // The expander starts with the current id and title; the remaining metadata is
              // copied next so the expanded playlist keeps it.
              expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
              if(expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.description = currentPlaylist.description;
                expander.author = currentPlaylist.author;
                expander.link = currentPlaylist.link;
                expander.image = currentPlaylist.image;
                // The four arrays are passed together, index by index, and build() produces the
                // expanded playlist.
                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel during the build takes precedence even when expanded is non-null, so that
          // result is dropped.
          if(expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          } else {
            if (expanded != null) {
              setStatus(PlaylistStatus.EXPANDED);
              // AudioService gets the expanded playlist; the broadcast on the next line makes it current.
              AudioService.onPlaylistExpanded(expanded);
              sendPlaylistExpandedBroadcast(expanded);
              // savePlaylist then moves the status from EXPANDED to SAVING and on to SAVED or
              // ERROR_SAVING.
              if (saveAfterExpanding) {
                savePlaylist(expanded, filename);
              }
            } else {
              setStatus(PlaylistStatus.ERROR_EXPANDING);
              sendErrorBroadcast(null, playlistId);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          sendErrorBroadcast(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Set here as well so the status reads SAVING even when savePlaylist rejects its arguments
        // and goes straight to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand()
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null) {
      // onStartCommand runs on the main thread before the intent is queued, so cancel reaches a
      // load or expand that is still in progress.
      if(ACTION_CANCEL.equals(intent.getAction())) {
        cancelled = true;
        if(loader != null) {
          loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if(expander != null) {
          expander.cancel();
        }
        // Stopping leads to onDestroy, which cancels any loader or expander still pending or
        // running.
        stopSelf();
      }
    }
    // The cancel intent is still queued, but onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // While saving, the loader holds the playlist being written, so it is not marked cancelled.
    if(status != PlaylistStatus.SAVING) {
      if(loader != null && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
    }
    if(expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist result = null;
    loader = new Playlist.PlaylistLoader();
    if(loader != null) {
      try {
        // Taken before load, so the time spent loading does not count toward the file's age.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.isFailed()) {
          // For example, timestamp 1,000,000 and now 2,800,000 give an age of 1,800,000 ms, within
          // one day, so FRESH; a timestamp later than now gives a negative age and counts as STALE
          // unless the check is off.
          long age = now - loader.timestamp;
          if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
            result = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(result);
          } else {
            // The result stays null, so onHandleIntent sends PLAYLIST_NOT_LOADED carrying STALE.
            setStatus(PlaylistStatus.STALE);
          }
        }
      } catch (FileNotFoundException e) {
        // This catch must come before IOException, its superclass, or a missing file would be
        // reported as ERROR_LOADING.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    boolean saved = false;
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // Replaces any loader from an earlier load, so a later cancel or onDestroy sees the save
      // loader.
      loader = new Playlist.PlaylistLoader(playlist);
      if(loader != null)
      try {
        loader.save(this, filename);
        saved = true;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // saved stays false for a null playlist, a null or empty filename, or an IOException, and each
    // of these ends in ERROR_SAVING.
    if (saved) {
      setStatus(PlaylistStatus.SAVED);
      sendSavedBroadcast(filename);
    } else {
      setStatus(PlaylistStatus.ERROR_SAVING);
      sendErrorBroadcast(filename, null);
    }
  }

  private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist) {
    if(playlist != null ) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Set before sending so receivers that call getCurrentPlaylist get this playlist.
      Audioplayer_1592188408_1915e110bf_PlaylistManager.currentPlaylist = playlist;
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(intent);
    }
  }

  private void sendPlaylistNotLoadedBroadcast(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries the status loadPlaylist left, so receivers can tell STALE from NOT_FOUND or
    // ERROR_LOADING.
    intent.putExtra(Audioplayer_1592188408_1915e110bf_PlaylistManager.EXTRA_STATUS, status.name());
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void sendPlaylistExpandedBroadcast(Playlist playlist) {
    if(playlist != null ) {
      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Makes the expanded playlist current before receivers are notified.
      Audioplayer_1592188408_1915e110bf_PlaylistManager.currentPlaylist = playlist;
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(intent);
    }
  }

  private void sendSavedBroadcast(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  private void sendErrorBroadcast(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Filename and playlist id are optional; receivers must handle either one missing.
    intent.putExtra(EXTRA_STATUS, status.name());
    if(filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if(playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
}
