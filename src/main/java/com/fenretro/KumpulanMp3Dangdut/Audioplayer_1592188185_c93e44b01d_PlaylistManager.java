/*
 * Runs playlist loading, expansion and saving on the IntentService worker thread, one queued
 * intent at a time. onHandleIntent chooses the work from the intent action, and the results go out
 * as local broadcasts. Each step records a PlaylistStatus both in memory and in SharedPreferences,
 * so the static status checks can read it from other components. The static currentPlaylist is set
 * when a load or expansion succeeds, and is the input for later expand and save requests. A cancel
 * request is handled early in onStartCommand on the main thread, and sets volatile flags that the
 * worker thread checks.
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

public class Audioplayer_1592188185_c93e44b01d_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.action.LOAD";

	public static final String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";

	/**
	 * Long extra. If it is missing, onHandleIntent uses one day (86,400,000 ms). Zero or less
	 * accepts a playlist of any age.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Builds an explicit intent for this service. Passing 0 as the max age makes loadPlaylist take
	 * its "any age" branch.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null,
		                            context, Audioplayer_1592188185_c93e44b01d_PlaylistManager.class);

		// Name of the playlist file to load
		intent.putExtra(EXTRA_FILENAME, filename);

		// Load it ignoring its age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

		return intent;
	}

	public static final String ACTION_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.action.EXPAND";

	/**
	 * These four extras hold ids of string array resources. onHandleIntent reads them with a
	 * default of 0.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The expanded playlist is saved only when this flag is true and the filename extra is not the
	 * empty string.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String ACTION_SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.action.SAVE";

	public static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.action.CANCEL";

	private static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager";

	private static final String STATUS_PREF_KEY = "STATUS";

	public static final String ACTION_PLAYLIST_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String ACTION_PLAYLIST_EXPANDED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String ACTION_PLAYLIST_SAVED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String ACTION_ERROR = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Static, so it outlives each service instance. It is set by the loaded and expanded broadcast
	 * helpers, and read by expand and save requests.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the last status. It fills EXTRA_STATUS in broadcasts and is checked in
	 * onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Written on the worker thread but read and cancelled from onStartCommand and onDestroy on the
	 * main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Assigned in onCreate, so the broadcast helpers depend on onCreate having run.
	 */
	private LocalBroadcastManager broadcastManager;

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public static String getActionPrefix()
	{
		return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188185_c93e44b01d.PlaylistManager.";
	}

	/**
	 * Returns UNKNOWN until a status has been persisted. persistStatus stores name(), which
	 * valueOf turns back into the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
		                          Context.MODE_PRIVATE);
		if ((prefs!= null) && (prefs.contains(STATUS_PREF_KEY))) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * This and the checks below read the persisted status, not the field. So they report the last
	 * status any instance wrote, even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	public Audioplayer_1592188185_c93e44b01d_PlaylistManager()
	{
		super(Audioplayer_1592188185_c93e44b01d_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent,
	                          int flags, int startId)
	{
		// Runs before the intent is queued, so a cancel takes effect at once instead of waiting
		// behind the current work. The flag is never reset, so any later load or expand on this
		// instance reports as cancelled.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		// A save reuses the loader field, so the loader is skipped while SAVING. This keeps a
		// write in progress from being cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent
			                        .getStringExtra(EXTRA_FILENAME);
			final long maxAge = intent.getLongExtra(
			                        EXTRA_MAX_AGE_MILLISECS, 1000l * 60 * 60 * 24);
			// A missing or empty filename fails before any file access. The error broadcast then
			// carries no filename, or an empty one.
			if ((filename == null) || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation is checked after the load returns. It overrides any result, so no
			// loaded or not-loaded broadcast is sent.
			if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// A null result means the playlist was stale, not found, failed, or hit an I/O error.
			// broadcastPlaylistNotLoaded sends the status that tells which.
			if (playlist != null) {
				broadcastPlaylistLoaded(playlist, filename);
			} else {
				broadcastPlaylistNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist playlist = currentPlaylist;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			// The id is kept here so that error broadcasts after the expansion attempt can still
			// name the playlist.
			final String playlistId = playlist.id;
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
			Playlist expanded = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
				Resources res = getResources();
				if (res != null) {
					// The expander starts from the current playlist's id, title and metadata.
					// addTracks is given the four resource arrays.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						expander.description = playlist.description;
						expander.image = playlist.image;
						expander.author = playlist.author;
						expander.link = playlist.link;
						expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// The cancel check comes first, so a cancelled expansion is never announced, even if
			// build returned a playlist.
			if ((expander != null) && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (expanded != null) {
				// Order matters here. The broadcast sets currentPlaylist to the expanded playlist,
				// and the optional save then leaves the status at SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expanded);
				broadcastPlaylistExpanded(expanded);
				if (saveAfterExpanding) {
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever playlist was last loaded or expanded. If there is none, savePlaylist
			// reports ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/**
	 * Returns a playlist only when it is fresh. If the loader ends cancelled or failed without
	 * throwing, the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age does not include load time.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: with the one-day default, a file saved 90,000,000 ms ago gives an
					// age above 86,400,000, which is STALE. A timestamp in the future gives a
					// negative age, which is also STALE.
					long age = now - loader.timestamp;
					// A max age of zero or less accepts a playlist of any age
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING plus an
	 * error broadcast. Only success returns early.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field, which is why onDestroy checks for SAVING before cancelling
			// the loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously on the worker thread. This way the persisted status is updated
	 * before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		persistStatus(STATUS_PREF_KEY, status);
	}

	private void persistStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(
		                              PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * currentPlaylist is set before sending, so receivers calling getCurrentPlaylist see the new
	 * playlist.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status tells receivers why nothing was loaded, for example STALE, NOT_FOUND or
		// LOADING.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpanded(Playlist expandedPlaylist)
	{
		if (expandedPlaylist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(expandedPlaylist);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
			broadcastManager.sendBroadcast(broadcast);
		}
	}

	private void broadcastSaved(String filename)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * The status is always attached. The filename and playlist id are added only when non-null, so
	 * receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcast = new Intent();
		broadcast.setAction(ACTION_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
}
