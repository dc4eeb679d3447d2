/*
 * Runs playlist work requested by intents. LOAD reads a saved playlist file and checks its age,
 * EXPAND builds a larger playlist from the current one plus four string-array resources, and SAVE
 * writes the current playlist to a file. Each step records a PlaylistStatus, both in a field and
 * under the key STATUS in SharedPreferences. It then reports the outcome through
 * LocalBroadcastManager with a loaded, expanded, saved, not-loaded or error action. The resulting
 * playlist is kept in a static field that other classes read and replace. CANCEL is handled in
 * onStartCommand on the calling thread, which flags the service and cancels the live loader or
 * expander; the worker checks those flags after it loads or expands.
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

/**
 * IntentService that loads, expands and saves the shared playlist on one worker thread, one intent
 * at a time. Status is stored in SharedPreferences so the static isLoadingOrExpanding, isExpanding and
 * readStatus checks see it from any context in the process.
 */
public class Audioplayer_1592188239_a2fe9cc06f_PlaylistManager extends IntentService {
	/**
	 * Names the SharedPreferences file that holds the status. saveStatus writes the same name as a
	 * literal, so the two must change together.
	 */
	private static final String PREFS_FILE_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188239_a2fe9cc06f.PlaylistManager";
	/**
	 * Broadcast and action names all start with getActionPrefix(), while the extras use a shorter
	 * prefix of their own.
	 */
	private static final String PLAYLIST_LOAD_BROADCAST_ACTION = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_SAVE_BROADCAST_ACTION = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * These are the intent actions dispatched by onHandleIntent. CANCEL is also intercepted
	 * earlier, in onStartCommand.
	 */
	private static final String LOAD_ACTION = getActionPrefix() + "action.LOAD";
	private static final String SAVE_ACTION = getActionPrefix() + "action.SAVE";
	private static final String CANCEL_ACTION = getActionPrefix() + "action.CANCEL";
	private static final String EXPAND_ACTION = getActionPrefix() + "action.EXPAND";
	private static final String EXTRA_FILE_NAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_PLAYLIST_AGE = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_TYPES_RESOURCE = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESOURCE = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TITLES_RESOURCE = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_FILES_RESOURCE = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
	/**
	 * Static, so it outlives any one service instance. It is set after a successful load or
	 * expand, and it is the source for EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * This is this instance's latest status. The static checks read the persisted copy in
	 * preferences instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and never reset. After that, LOAD on this instance reports
	 * CANCELLED_LOADING and EXPAND reports CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592188239_a2fe9cc06f_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1592188239_a2fe9cc06f_PlaylistManager");
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an
	 * error broadcast. Success sets SAVED and broadcasts the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader lets onDestroy see this save loader; onDestroy leaves it alone
			// while status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Receivers tell error kinds apart by the EXTRA_STATUS value. The filename and playlist id are
	 * added only when non-null; for example, EXPAND errors pass only the id.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		// Equals getActionPrefix() + "broadcast.ERROR". Carries whatever status was set just before.
		intent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188239_a2fe9cc06f.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILE_NAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVE_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE_NAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public static String getActionPrefix() {
		return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188239_a2fe9cc06f.PlaylistManager.";
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.readStatus(contextWrapper);
		return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true only for SAVING or EXPANDING. UNKNOWN and every other state give false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.readStatus(contextWrapper);
		if (currentStatus != PlaylistStatus.SAVING) {
			if (!currentStatus.equals(PlaylistStatus.EXPANDING)) {
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Returns a playlist only when the file loads, is neither cancelled nor failed, and is fresh.
	 * Every other path returns null, with status set to STALE, NOT_FOUND or ERROR_LOADING, or left
	 * at LOADING when the loader reports cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// now is taken before the load, so time spent loading does not count toward the age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.isFailed()) {
				return playlist;
			}
			long age = now - loader.timestamp;
			// A maxAge of 0 or less turns this check off. Example: with maxAge 86,400,000 and a
			// file stamped 90,000,000 ms before now, the result is STALE. A timestamp in the
			// future, giving a negative age, is also STALE.
			if (maxAge > 0L && (age < 0L || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.readPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before onHandleIntent updates currentPlaylist and sends the
			// load broadcast.
			AudioService.onPlaylistLoaded(playlist);
			return playlist;
		}
		catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * commit() writes synchronously, so readStatus in another component sees the new value once
	 * setStatus returns.
	 */
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188239_a2fe9cc06f.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences == null) {
			return;
		}
		android.content.SharedPreferences.Editor editor = preferences.edit();
		if (editor != null) {
			editor.putString(key, value.name());
			editor.commit();
		}
	}

	/**
	 * Every state change goes through here so that the field and the persisted copy stay equal.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", newStatus);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException if
	 * the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		SharedPreferences preferences;
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		preferences = contextWrapper.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		return (preferences == null || !preferences.contains("STATUS")) ? defaultStatus : PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	}

	/**
	 * A maxAge of 0 turns off the staleness check in loadPlaylist, so intents from this factory
	 * load files of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
			LOAD_ACTION, null, context, Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILE_NAME, filename);
		intent.putExtra(EXTRA_MAX_PLAYLIST_AGE, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is not marked cancelled while status is SAVING. Otherwise a pending or running
		// loader is marked cancelled, and a pending or running expander is cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILE_NAME);
				// The one-day default (86,400,000 ms) applies only when the extra is absent.
				long maxAge = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE, DateUtils.DAY_IN_MILLIS);
				// A missing or empty file name fails before any loader is created.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Cancellation is checked after loading, so a CANCEL that arrives mid-load still
				// reports CANCELLED_LOADING even if a playlist was read.
				if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist == null) {
						return;
					}
					Intent loadedIntent = new Intent();
					loadedIntent.setAction(PLAYLIST_LOAD_BROADCAST_ACTION);
					loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before the broadcast goes out, so receivers can read
					// it through getCurrentPlaylist.
					currentPlaylist = playlist;
					loadedIntent.putExtra(EXTRA_FILE_NAME, filename);
					loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(loadedIntent);
					return;
				}
				// Reached for STALE, NOT_FOUND, ERROR_LOADING, or LOADING left by a failed loader.
				// Receivers read the reason from EXTRA_STATUS.
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILE_NAME, filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
				return;
			}
			if (EXPAND_ACTION.equals(action)) {
				// EXPAND needs a playlist already held in currentPlaylist. With none, it ends as
				// ERROR_EXPANDING and sends no id.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist original = currentPlaylist;
				if (original != null) {
					String playlistId = original.id;
					int saveAfterExpanding = 0;
					// An absent extra gives id 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesRes = intent.getIntExtra(EXTRA_FILES_RESOURCE, 0);
					int titlesRes = intent.getIntExtra(EXTRA_TITLES_RESOURCE, 0);
					int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE, 0);
					int typesRes = intent.getIntExtra(EXTRA_TYPES_RESOURCE, 0);
					String saveFilename = intent.getStringExtra(EXTRA_FILE_NAME);
					// The save flag is read only when the file-name extra is not the empty string.
					// A null name still reads the flag, and savePlaylist then reports
					// ERROR_SAVING.
					if (!"".equals(saveFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) ? 1 : 0;
					}
					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					}
					else if (original != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new expander copies id, title, description, image, author and
							// link from the original, then appends tracks built from the four
							// resource arrays.
							expander = new Playlist.PlaylistExpander(original.id, original.title);
							if (expander != null) {
								String files[] = resources.getStringArray(filesRes);
								String titles[] = resources.getStringArray(titlesRes);
								String descriptions[] = resources.getStringArray(descriptionsRes);
								String types[] = resources.getStringArray(typesRes);
								expander.description = original.description;
								expander.image = original.image;
								expander.author = original.author;
								expander.link = original.link;
								expanded = expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
					// Checked after build, so a CANCEL that reached the expander during addTracks
					// overrides any result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// Called with the expanded playlist, before it becomes current.
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist becomes the expanded playlist before the broadcast
							// and before any save.
							currentPlaylist = expanded;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(expandedIntent);
						}
						// The save runs on this same worker thread, so status moves from EXPANDED
						// to SAVING to SAVED or ERROR_SAVING. A SAVE intent queued afterwards
						// waits its turn.
						if (saveAfterExpanding != 0) {
							savePlaylist(expanded, saveFilename);
						}
						return;
					}
					// Reached when build returned null or getResources returned null.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			else if (SAVE_ACTION.equals(action)) {
				// SAVING is set here and again inside savePlaylist. With no current playlist, the
				// save ends as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILE_NAME));
				return;
			}
			// cancel requests are handled in onStartCommand
			if (CANCEL_ACTION.equals(action)) {
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stopping the service leads to onDestroy, which cancels anything still pending or
			// running.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
