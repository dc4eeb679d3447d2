/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService. It reports each outcome as a LocalBroadcastManager broadcast and writes the
 * current status to private SharedPreferences, so other components can query it through readStatus
 * and the is… helpers. A loaded or expanded playlist goes into a static field; expand and save
 * read that field, so a successful load or setCurrentPlaylist must happen first. Cancel intents
 * are caught in onStartCommand on the main thread, which sets flags that the worker checks after
 * each step.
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

public class Audioplayer_1592188275_294007ffc5_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name shares this prefix; getActionPrefix returns it to callers.
	 */
	private static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188275_294007ffc5.PlaylistManager.";

	/**
	 * Name of the private preferences file, which holds only the STATUS key written by saveStatus.
	 */
	private static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188275_294007ffc5.PlaylistManager";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Extras use a different prefix from actions, so receivers must read them with these exact
	 * keys.
	 */
	private static final String EXTRA_PREFIX = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Resource ids of four parallel string arrays read during expand; a missing extra yields 0,
	 * and getStringArray throws Resources.NotFoundException for id 0.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String STATUS = "STATUS";

	/**
	 * Static, so it outlives each service instance for as long as the process lives, and is shared
	 * with callers through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Nothing in this class clears it, so once set it stays true for the rest of this instance's
	 * life.
	 */
	private volatile boolean cancelled;

	/**
	 * Kept in fields so that onStartCommand and onDestroy can reach a load or expand already in
	 * progress.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1592188275_294007ffc5_PlaylistManager() {
		super(Audioplayer_1592188275_294007ffc5_PlaylistManager.class.getSimpleName());
	}

	/**
	 * The max age of 0 turns off the staleness check in loadPlaylist (it needs maxAge > 0), so any
	 * saved age is accepted; without this extra the one-day default would apply.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				Audioplayer_1592188275_294007ffc5_PlaylistManager.ACTION_LOAD,
				null, context, Audioplayer_1592188275_294007ffc5_PlaylistManager.class);

		intent.putExtra(
				Audioplayer_1592188275_294007ffc5_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(
				Audioplayer_1592188275_294007ffc5_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);

		return intent;
	}

	/**
	 * Returns null on cancel, loader failure, staleness or I/O error. For cancel and failure the
	 * status is left as the caller set it (LOADING). Example: start 1,000,000, timestamp 900,000,
	 * age 100,000; with a one-day maxAge of 86,400,000 the playlist counts as fresh.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return null;
		try {
			// Captured before load, so the time spent loading does not count toward the age.
			long start = System.currentTimeMillis();

			loader.load(this, filename);

			if (loader.isCancelled() || loader.isFailed())
				return null;

			long age = start - loader.timestamp;
			// A timestamp later than start gives a negative age, which is also treated as STALE.
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}

			Playlist playlist = loader.readPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return null;
	}

	/**
	 * Returns UNKNOWN when no status was ever written. valueOf throws IllegalArgumentException if
	 * the stored string is not an enum name.
	 */
	static PlaylistStatus readStatus(android.content.ContextWrapper contextWrapper) {
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return preferences == null || !preferences.contains(STATUS) ?
				PlaylistStatus.UNKNOWN : PlaylistStatus.valueOf(preferences.getString(
                STATUS, PlaylistStatus.UNKNOWN.name()));
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Null or empty input skips I/O and reports ERROR_SAVING at once. Otherwise the playlist is
	 * wrapped in a loader and saved, ending in SAVED plus a saved broadcast, or ERROR_SAVING plus
	 * an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		Playlist.PlaylistLoader pLoader;
		try {
			setStatus(PlaylistStatus.SAVING);

			// Stored in the field so onDestroy can see it; onDestroy leaves it alone while the
			// status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			pLoader = loader;
			if (pLoader == null)
				return;
			pLoader.save(this, filename);

			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The field feeds the EXTRA_STATUS of broadcasts, while the preference serves readers outside
	 * this instance.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(Audioplayer_1592188275_294007ffc5_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(
				Audioplayer_1592188275_294007ffc5_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (preferences == null)
			return;
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null)
			return;
		editor.putString(key, value.name());
		// commit writes synchronously on the worker thread, so a readStatus made afterwards sees
		// the new value.
		editor.commit();
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();

		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries the status set just before the call, which lets receivers tell failure kinds
		// apart; filename and id are added only when they are non-null.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

		broadcastManager.sendBroadcast(broadcast);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the persisted status, not the field, so they work from any ContextWrapper
	 * without a service instance.
	 */
	static boolean isExpanding(android.content.ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A running load is marked cancelled unless the status is SAVING, so a save that uses the
	 * loader field is not interrupted here.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null &&
				(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			Playlist playlist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// defaults to one day
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

			// LOADING was already persisted above, so this overwrites it with ERROR_LOADING before
			// returning.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			playlist = loadPlaylist(filename, maxAge);
			// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING even
			// though loadPlaylist also returned null; && binds tighter than ||.
			if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist == null) {
				Intent broadcast = new Intent();

				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);

				broadcastManager.sendBroadcast(broadcast);
			} else if (playlist != null) {
				Intent broadcast = new Intent();

				broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				// The shared playlist is replaced only when a load succeeds.
				currentPlaylist = playlist;

				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

				broadcastManager.sendBroadcast(broadcast);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			Playlist oldPlaylist = getCurrentPlaylist();
			Playlist newPlaylist;
			String oldId = null;
			if (oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			} else
				oldId = oldPlaylist.id;

			// The new playlist is the current one's metadata plus tracks from these four arrays.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(
					EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
					0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename passes this test, and savePlaylist then reports ERROR_SAVING.
            boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			// Checked before any resources are read, so a cancel that is already pending skips the
			// expansion.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldPlaylist.id);
				newPlaylist = null;
				return;
			} else if (oldPlaylist == null) {
				newPlaylist = null;
			} else {
				Resources res = getResources();
				if (res == null) {
					newPlaylist = null;
				} else {
					newPlaylist = null;
					// Id and title are carried over, so PLAYLIST_EXPANDED reports the same id as
					// the old playlist.
					expander = new Playlist.PlaylistExpander(oldPlaylist.id,
							oldPlaylist.title);
					if (expander != null) {
						String[] files;
						String[] titles;
						String[] descriptions;
						String[] trackTypes;

						files = res.getStringArray(filesResId);
						titles = res.getStringArray(titlesResId);
						descriptions = res.getStringArray(descriptionsResId);
						trackTypes = res.getStringArray(trackTypesResId);
						expander.description = oldPlaylist.description;
						expander.link = oldPlaylist.link;
						expander.author = oldPlaylist.author;
						expander.image = oldPlaylist.image;
						newPlaylist = expander.addTracks(files, titles,
								descriptions, trackTypes).build();
					} else
						newPlaylist = null;
				}
			}

			// An expander cancelled during addTracks or build wins over a non-null result.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldId);
			} else if (newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is notified before the broadcast is sent and before currentPlaylist
                // is replaced.
                AudioService.onPlaylistExpanded(newPlaylist);

                if (newPlaylist != null) {
                    Intent broadcast = new Intent();

                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                    currentPlaylist = newPlaylist;

                    broadcast.putExtra(EXTRA_PLAYLIST_ID,
                            newPlaylist.id);

                    broadcastManager.sendBroadcast(broadcast);
                }

                // Saving runs after the expanded broadcast, so the persisted status ends as SAVED
                // or ERROR_SAVING rather than EXPANDED.
                if (save)
                    savePlaylist(newPlaylist, filename);
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, oldId);
            }
        } else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// If no playlist was loaded, savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches work already
		// running on the worker thread. The queued cancel intent itself does nothing in
		// onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
