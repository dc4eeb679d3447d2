/*
 * A background intent service that loads, expands and saves one shared playlist, handling one
 * queued request at a time on a worker thread and reporting each outcome through local broadcasts.
 * onHandleIntent dispatches on the action. LOAD reads a stored playlist through a
 * Playlist.PlaylistLoader and rejects it when it is too old. EXPAND rebuilds the current playlist
 * from four string-array resources through a Playlist.PlaylistExpander. SAVE writes the current
 * playlist to a file. The static currentPlaylist is shared with other code, and every status
 * change is written to shared preferences so static helpers can read it without a service
 * instance.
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

public class Audioplayer_1592188071_52f3c7f1a8_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names share this prefix, and PREFS_NAME reuses it as the preferences
	 * file name; extras use the shorter EXTRA_PREFIX instead.
	 */
	private static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188071_52f3c7f1a8.PlaylistManager";

	private static final String EXTRA_PREFIX = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager";

	public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";

	public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";

	public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";

	public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX
			+ ".broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX
			+ ".broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX
			+ ".broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX
			+ ".broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_ERROR = ACTION_PREFIX
			+ ".broadcast.ERROR";

	public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";

	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX
			+ ".extra.PLAYLIST_ID";

	public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ ".extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ ".extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX
			+ ".extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX
			+ ".extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ ".extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ ".extra.TRACK_TYPES_RES_ID";

	private static final String PREFS_NAME = ACTION_PREFIX;

	private static final String PREFS_STATUS_KEY = "STATUS";

	/**
	 * Static so it outlives the service instance, which IntentService stops once its queue drains;
	 * LOAD and EXPAND replace it, SAVE reads it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread, and both sides read them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only ever set to true, so once set it ends each later LOAD of this instance, and each later
	 * EXPAND that has a current playlist, as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592188071_52f3c7f1a8_PlaylistManager() {
		super("Audioplayer_1592188071_52f3c7f1a8_PlaylistManager");
	}

	/**
	 * Maps the stored name back through valueOf; with no stored entry the result is UNKNOWN, and a
	 * name matching no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_STATUS_KEY)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		// The trailing dot makes this match every action and broadcast name above, up to their
		// ".action." or ".broadcast." part.
		return ACTION_PREFIX + ".";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers all use this manager, and IntentService calls onCreate before any
		// intent reaches onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a loader that is still running or pending is
		// cancelled, by setting its state directly.
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isRunning() || store.isPending()) {
				store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before IntentService queues it, so a
		// CANCEL takes effect while an earlier LOAD or EXPAND is still running.
		if (intent != null) {
			String action = intent.getAction();

			// Cancel right away instead of waiting in the intent queue.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (store != null) {
					store.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, but onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before validation, so isLoadingOrExpanding reports it at once.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 24 * 3600000 is 86,400,000 ms, one day; createLoadIntent passes
				// 0, which turns the age check off.
				final long maxAgeMillis =
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600000);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// loadPlaylist returns null both on failure and on cancel, so these flags tell the
				// cases apart; the expander may be one left by an earlier EXPAND of this instance.
				boolean loaderCancelled = store != null && store.isCancelled();
				boolean expanderCancelled = expander != null && expander.isCancelled();
				if (cancelled || loaderCancelled || expanderCancelled) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				// EXTRA_STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING from
				// loadPlaylist, or still LOADING when the loader failed without an exception.
				if (playlist == null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);

					broadcastManager.sendBroadcast(broadcast);
				} else {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						// The field is set before sending, so receivers calling getCurrentPlaylist
						// see the new playlist.
						currentPlaylist = playlist;

						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				String playlistId = null;
				String filename = null;
				boolean saveAfterExpanding = false;
				Resources resources = null;
				// The static field is copied into a local, so the whole expand works on one
				// playlist even if setCurrentPlaylist runs meanwhile.
				Playlist playlist = currentPlaylist;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				if (playlist != null) {
					playlistId = playlist.id;

					// All four ids must name string-array resources; a missing extra leaves the id
					// at 0.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId =
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId =
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					filename = intent.getStringExtra(EXTRA_FILENAME);

					// A null filename passes the empty-string test, so saving can be requested
					// without a filename, and savePlaylist then ends with ERROR_SAVING.
					saveAfterExpanding =
							!"".equals(filename)
									&& intent.getBooleanExtra(
											EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						resources = getResources();
						if (resources != null) {
							// The expander gets the current playlist's id and title here and its
							// description, author, image and link below, before the four arrays
							// are added and build() yields the expanded playlist.
							expander = new Playlist.PlaylistExpander(
									playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions =
										resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.image = playlist.image;
								expander.link = playlist.link;

								expanded = expander
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Checked after build because a CANCEL on the main thread can cancel the
					// expander while addTracks or build runs.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService is told first, then currentPlaylist is replaced and
						// receivers get the new id.
						AudioService.onPlaylistExpanded(expanded);

						if (expanded != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expanded;

							broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

							broadcastManager.sendBroadcast(broadcast);
						}

						// The save runs on the same worker thread right away, and its SAVED or
						// ERROR_SAVING replaces EXPANDED as the stored status.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
				} else {
					// With no current playlist there is neither a filename nor an id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// With no current playlist or no filename, savePlaylist ends with ERROR_SAVING and
				// an error broadcast.
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// handled by onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the loader finished and its timestamp lies within maxAgeMillis
	 * of the time taken before loading; every other path returns null. For example, with a limit
	 * of 86,400,000 a timestamp 90,000,000 ms old gives STALE, a timestamp in the future gives a
	 * negative age and also STALE, and a limit of 0 or less skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		// Stored in the field before load, so a CANCEL on the main thread can reach it.
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				// Taken before loading, so time spent loading does not count toward the age.
				long now = System.currentTimeMillis();

				store.load(this, filename);

				if (store.isCancelled() || store.isFailed()) {
					return playlist;
				} else {
					long age = now - store.timestamp;
					if (maxAgeMillis > 0) {
						if (age < 0 || age > maxAgeMillis) {
							setStatus(PlaylistStatus.STALE);
							return playlist;
						}
					}

					playlist = store.readPlaylist(this);

					setStatus(PlaylistStatus.FRESH);

					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException fe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Every change is persisted at once so static readers such as isLoadingOrExpanding see it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFS_STATUS_KEY, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs =
				getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously, so the new status is stored before the caller
				// goes on to broadcast.
				editor.commit();
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Replacing store here means onDestroy, which skips the loader while status is SAVING,
		// leaves this save running.
		store = new Playlist.PlaylistLoader(playlist);
		if (store == null) {
			return;
		}

		try {
			store.save(this, filename);

			setStatus(PlaylistStatus.SAVED);

			// SAVED is stored before the broadcast, so receivers that call the static status
			// helpers see it.
			broadcastPlaylistSaved(filename);

			return;
		} catch (IOException e) {
			e.printStackTrace();
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status at the time of the call tells receivers the cause, for example
		// CANCELLED_LOADING or ERROR_EXPANDING; the filename and id are added only when known.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Reads the stored value, so a status left by a finished or stopped instance still counts.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent =
				new Intent(
						ACTION_LOAD, null, context,
						Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 turns off the age check in loadPlaylist, so any file that loads is
		// accepted however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
}
