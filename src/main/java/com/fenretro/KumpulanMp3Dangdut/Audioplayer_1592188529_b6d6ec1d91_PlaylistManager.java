/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, keeps the
 * result in a static field, and reports each outcome as a local broadcast. Load, expand and save
 * each write a status both to a volatile field and to shared preferences, so other components can
 * query progress through the static helpers without binding. Load reads a file through a
 * Playlist.PlaylistLoader, checks its age and passes the result to AudioService. Expand builds a
 * new playlist from string-array resources on top of the stored one and can save it afterwards. A
 * cancel intent is caught in onStartCommand on the main thread, which flags the running loader or
 * expander and stops the service; onHandleIntent checks those flags once the work returns.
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

public class Audioplayer_1592188529_b6d6ec1d91_PlaylistManager extends IntentService
{
  /**
   * Written on the worker thread by setStatus and read on the main thread in onDestroy, hence
   * volatile; it starts as UNKNOWN until the first action runs.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Volatile so that onStartCommand and onDestroy, on the main thread, see the instance the worker
   * created and can flag it cancelled; each load or save replaces it with a new loader.
   */
  private volatile Playlist.PlaylistLoader loader = null;
  private volatile Playlist.PlaylistExpander expander = null;

  /**
   * The statics readStatus and its wrappers open this same preferences file, which holds only the
   * status key.
   */
  public static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188529_b6d6ec1d91.PlaylistManager";
  private static final String PREF_KEY_STATUS = "STATUS";
  private static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188529_b6d6ec1d91.PlaylistManager.";
  public static final String EXTRA_PREFIX = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.";
  public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

  /**
   * Static so the playlist outlives the service instance, which ends once its queue is empty; it
   * is written by a successful load, a successful expand and setCurrentPlaylist.
   */
  private static Playlist loadedPlaylist;
  /**
   * Assigned in onCreate; every broadcast below depends on it, so none may be sent before onCreate
   * has run.
   */
  private LocalBroadcastManager broadcastManager;

  // Set to true when a cancel action is received.
  private volatile boolean cancelled;

  public Audioplayer_1592188529_b6d6ec1d91_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super(Audioplayer_1592188529_b6d6ec1d91_PlaylistManager.class.getSimpleName());
  }

  /**
   * Static utility method to create an Intent with proper extras to launch
   * this service and load a playlist from the given file.
   *
   * @param  context  the current application context.
   */
  static Intent createLoadIntent(final Context context, final String filename)
  {
    final Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188529_b6d6ec1d91_PlaylistManager.class);
    loadIntent.putExtra(EXTRA_FILENAME, filename);
    // A maximum age of 0 turns off the staleness check in loadPlaylist, so the file loads whatever
    // its timestamp; an intent without this extra gets a one-day limit in onHandleIntent instead.
    loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return loadIntent;
  }

  /**
   * Returns a playlist only on the FRESH path; cancellation, loader failure, staleness, a missing
   * file or an IO error all give null. On cancellation or failure without an exception the status
   * stays LOADING, as set by the caller.
   */
  private Playlist loadPlaylist(String filename, final long maxAgeMillisecs)
  {
    Playlist playlist = null;

    loader = new Playlist.PlaylistLoader();
    if (loader != null)
    {
      try
      {
        // Taken before the read, so the age is measured from when loading started.
        final long now = System.currentTimeMillis();
        loader.load(this, filename);
        // Only go on if reading was neither cancelled nor failed
        if (!loader.isCancelled() && !loader.isFailed())
        {
          final long diffMillis = now - loader.timestamp;
          // With maxAgeMillisecs 86,400,000 and a timestamp 90,000,000 ms before now, the
          // difference exceeds the limit and gives STALE; a timestamp in the future (negative
          // difference) is also treated as stale.
          if (maxAgeMillisecs > 0 && (diffMillis < 0 || diffMillis > maxAgeMillisecs)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService learns of the playlist here, before onHandleIntent stores it in
            // loadedPlaylist and sends the loaded broadcast.
            AudioService.onPlaylistLoaded(playlist);
          }
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }

  /**
   * Replaces the stored playlist; the next EXPAND or SAVE works on whatever was set here.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    loadedPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    // Both null and empty filenames are rejected, and so is a null playlist; the error broadcast
    // then simply omits the filename extra when it is null.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    // Replaces the loader field, so a cancel arriving during the write targets this save loader;
    // onDestroy, by contrast, leaves a loader alone while the status is SAVING.
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null)
    {
      return;
    }
    try
    {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
      // Returning here means the lines below run only after an IOException.
      return;
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // If we get here something has gone wrong
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    // The field and preferences change together; commit writes synchronously, so readStatus sees
    // the new value as soon as setStatus returns.
    saveStatus(PREF_KEY_STATUS, newStatus);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        // The enum name is stored so readStatus can turn it back into a constant with valueOf.
        editor.putString(key, value.name());
        // Commit the edits
        editor.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Takes the status from the field, so each caller sets the failure status before calling this;
    // null filename or playlist id extras are left out.
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(errorIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return loadedPlaylist;
  }

  static boolean isExpanding(final ContextWrapper contextWrapper)
  {
    // Reads the persisted status rather than the field, so it reports the last value written,
    // which stays in preferences after the service stops.
    final PlaylistStatus status = readStatus(contextWrapper);
    if (status == PlaylistStatus.EXPANDING) {
      return true;
    }
    return false;
  }

  static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
  {
    final PlaylistStatus status = readStatus(contextWrapper);
    if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
      return true;
    }
    return false;
  }

  static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
  {
    final PlaylistStatus status = readStatus(contextWrapper);
    if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
      return true;
    }
    return false;
  }

  static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Returns UNKNOWN when the key has never been written; otherwise the stored string must be a
    // PlaylistStatus constant name, as saveStatus writes it.
    SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (settings != null && settings.contains(PREF_KEY_STATUS)) {
      status = PlaylistStatus.valueOf(settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // Cancel any ongoing loading and expanding tasks
    if (status != PlaylistStatus.SAVING) {
      if (loader != null && (loader.isPending() || loader.isRunning())) {
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      }
    }
    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * <p>
   * Called on worker thread in response to {@link android.app.Activity} or
   * other application component requesting to start this service via
   * {@link android.content.Context#startService(Intent)}.</p>
   * <p>
   * The intent may be one of the following:
   * <ul>
   *   <li>ACTION_LOAD which causes the service to try to load the playlist file
   *   with filename given in the EXTRA_FILENAME extra field.</li>
   *   <li>ACTION_EXPAND which causes the service to expand the loaded playlist
   *   based on the supplied arrays (given as string array resource ids with
   *   EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID and
   *   EXTRA_TRACK_TYPES_RES_ID).</li>
   *   <li>ACTION_SAVE which causes the existing (loaded or expanded) playlist
   *   to be saved to the filename given with EXTRA_FILENAME extra field.</li>
   *  </ul>
   *
   * @param intent The value passed to
   *               {@link android.content.Context#startService(Intent)}.
   *               Should contain at least the action attribute - may be either
   *               action ACTION_LOAD, ACTION_EXPAND or ACTION_SAVE.
   *               For ACTION_LOAD and ACTION_SAVE the
   *               mandatory extras field filename must be set with the filename
   *               to load playlist from or to save playlist to respectively.
   *               For ACTION_EXPAND the extras fields EXTRA_FILES_RES_ID,
   *               EXTRA_TITLES_RES_ID, EXTRA_DESCRIPTIONS_RES_ID and
   *               EXTRA_TRACK_TYPES_RES_ID need to contain the resource ids
   *               of the string arrays to expand the playlist from.
   */
  @Override
  protected void onHandleIntent(final Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action))
      {
        // LOADING is persisted before the filename is checked, so isLoadingOrExpanding reports
        // true for the whole read.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        if (filename == null || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

        // Cancellation is checked only after loadPlaylist returns and wins over any result; the
        // cancelled flag is never reset within this service instance.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        else if (playlist != null)
        {
          if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is stored before the broadcast, so receivers calling getCurrentPlaylist
            // get the new one.
            loadedPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
        }
        else
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The status tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
          // still LOADING when the loader failed without an exception.
          broadcastIntent.putExtra(EXTRA_STATUS, status.name());
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
      }
      else if (ACTION_EXPAND.equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Copied once into a local so that a concurrent setCurrentPlaylist cannot change the
        // source midway through expansion.
        final Playlist playlistToExpand = loadedPlaylist;
        if (playlistToExpand == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        final String playlistId = playlistToExpand.id;
        // An absent extra gives 0, which is not a valid resource id, so getStringArray below
        // throws for it.
        final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        boolean saveAfterExpanding = false;
        // A null filename passes this test, since "".equals(null) is false; saving may then be
        // requested, and savePlaylist rejects it with ERROR_SAVING.
        if (!"".equals(filename)) {
          saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        }

        Playlist expandedPlaylist = null;
        // Only the service flag can be checked here, because the new expander does not exist yet.
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistToExpand.id);
          return;
        }
        else if (playlistToExpand != null)
        {
          final Resources resources = getResources();
          if (resources != null)
          {
            // A new expander is made for each request and assigned to the field before addTracks
            // runs, so a cancel that arrives meanwhile can reach it.
            expander = new Playlist.PlaylistExpander(playlistToExpand.id,
                playlistToExpand.title);
            if (expander != null)
            {
              String[] files = resources.getStringArray(filesRes);
              String[] titles = resources.getStringArray(titlesRes);
              String[] descriptions = resources.getStringArray(descriptionsRes);
              String[] trackTypes = resources.getStringArray(trackTypesRes);
              // Description, image, author and link are carried over from the playlist
              // being expanded.
              expander.description = playlistToExpand.description;
              expander.image = playlistToExpand.image;
              expander.author = playlistToExpand.author;
              expander.link = playlistToExpand.link;
              expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        // A cancelled expander discards even a playlist that build returned, leaving the stored
        // playlist unchanged.
        if (expander != null && expander.isCancelled())
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        else if (expandedPlaylist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is told before loadedPlaylist changes and before the expanded broadcast
          // goes out.
          AudioService.onPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = expandedPlaylist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          // Saving runs after the expanded broadcast, so receivers see EXPANDED first and then
          // either PLAYLIST_SAVED or an error, and the status moves on to SAVING.
          if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, filename);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else if (ACTION_SAVE.equals(action))
      {
        // SAVING is set here and again inside savePlaylist; a null stored playlist ends in
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlistToSave = loadedPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlistToSave, filename);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags,
      final int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stopping the service leads to onDestroy, which also cancels any pending or running
        // loader and expander.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
