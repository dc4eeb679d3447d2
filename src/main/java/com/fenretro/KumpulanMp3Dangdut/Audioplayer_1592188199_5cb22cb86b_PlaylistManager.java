/*
 * Runs playlist work on the IntentService worker thread. A LOAD intent reads a saved playlist and
 * keeps it if it is fresh enough, EXPAND builds a fuller playlist from string-array resources, and
 * SAVE writes the current playlist to a file. The static sharedPlaylist carries results between
 * these intents, so EXPAND and SAVE act on whatever LOAD, an earlier EXPAND or setCurrentPlaylist
 * left there. Each step records a PlaylistStatus in the instance and in SharedPreferences, where
 * the static readStatus helpers read it, and then sends a local broadcast naming the outcome.
 * CANCEL is handled on the main thread in onStartCommand, so it can interrupt work that is already
 * running.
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

public class Audioplayer_1592188199_5cb22cb86b_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives each service instance. It hands the playlist from LOAD to EXPAND and
	 * SAVE, and to callers of getCurrentPlaylist.
	 */
	private static Playlist sharedPlaylist = null;
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent reads and writes them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
	/**
	 * Holds whichever loader ran last, whether for LOAD or for a save, so that cancellation and
	 * onDestroy can reach it.
	 */
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	private LocalBroadcastManager localBroadcastManager = null;
	
	public Audioplayer_1592188199_5cb22cb86b_PlaylistManager() {
        super("Audioplayer_1592188199_5cb22cb86b_PlaylistManager");
    }
	
	/**
	 * Builds a LOAD intent with a max age of 0, which loadPlaylist treats as no age limit, so any
	 * readable saved playlist is accepted. An intent that lacks this extra gets ONE_DAY instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				ACTION_LOAD,
				null,
				context,
				Audioplayer_1592188199_5cb22cb86b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is saving is left alone. Only a load that is still pending or running is
		// marked cancelled, along with any unfinished expander.
		if (status !=PlaylistStatus.SAVING
				&& loader != null
				&& (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a CANCEL takes effect while
		// onHandleIntent is still busy. The intent is still passed to super, so it later reaches
		// onHandleIntent, where it matches no action and does nothing.
		if (intent != null && "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Nothing in this class resets this flag to false, so later LOAD and EXPAND intents
			// handled by this instance end as cancelled.
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A LOAD intent without a max-age extra accepts a saved playlist up to ONE_DAY
				// old.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);
				// A null or empty filename fails before any loader is created, and the error
				// broadcast carries only the ERROR_LOADING status.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Returns null when the file is missing, unreadable or stale, or when the loader
				// was cancelled or failed. Cancellation and failure leave the status at LOADING.
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Loading may have been cancelled in the meantime
				if (cancelled
						|| (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist is set before broadcasting, so receivers that call
						// getCurrentPlaylist see the new one.
						Audioplayer_1592188199_5cb22cb86b_PlaylistManager.sharedPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// NOT_LOADED carries the status loadPlaylist left behind: NOT_FOUND, STALE,
					// ERROR_LOADING, or LOADING when the loader failed without throwing.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// With no current playlist, the error broadcast carries ERROR_EXPANDING with
				// neither a filename nor an id.
				final Playlist playlist = sharedPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept in a local so the error broadcasts below still name the playlist being
				// expanded.
				final String playlistId = playlist.id;
				
				// Each resource id defaults to 0 when its extra is missing.
				final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename passes this test, and
				// savePlaylist then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				Playlist expandedPlaylist = null;
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (expander != null) {
							final String[] filenames = res.getStringArray(filesId);
							final String[] titles = res.getStringArray(titlesId);
							final String[] descriptions = res.getStringArray(descriptionsId);
							final String[] types = res.getStringArray(trackTypesId);
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.image = playlist.image;
							expander.link = playlist.link;
							// Tracks come from the four string arrays, and the description,
							// author, image and link are copied from the current playlist before
							// build.
							expandedPlaylist = expander.addTracks(filenames, titles, descriptions, types).build();
						}
					}
				}
				
				// Expanding may have been cancelled in the meantime
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is told before sharedPlaylist changes and before the broadcast.
					// A requested save comes last, so the status moves from EXPANDED to SAVING,
					// then to SAVED or ERROR_SAVING.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audioplayer_1592188199_5cb22cb86b_PlaylistManager.sharedPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// SAVE writes whatever sharedPlaylist holds at this moment. A null playlist ends
				// in ERROR_SAVING.
				Playlist playlist = sharedPlaylist;
				savePlaylist(playlist, filename);
			}
		}
	}

	/**
	 * Success broadcasts PLAYLIST_SAVED and returns early. A null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast that
	 * carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field, so onDestroy sees this loader while the status is SAVING
			// and leaves it running.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before load, so age is measured from when this request
				// started. With the ONE_DAY default, a timestamp 2 hours old gives an age of
				// 7,200,000, which is within 86,400,000, so the playlist is FRESH. One 25 hours
				// old gives 90,000,000, so it is STALE and null is returned. A future timestamp
				// gives a negative age, which counts as STALE unless maxAgeMillisecs is 0 or less.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
						// AudioService hears of the playlist here, before onHandleIntent publishes
						// it in sharedPlaylist and broadcasts.
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, separately from other read errors.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e1) {
				e1.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Updates both the volatile field, which this instance's broadcasts report, and the stored
	 * preference, which readStatus reads without needing this instance.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus newStatus) {
		final SharedPreferences statusPrefs = getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager", Context.MODE_PRIVATE);
		if (statusPrefs != null) {
			final SharedPreferences.Editor statusEditor = statusPrefs.edit();
			if (statusEditor != null) {
				statusEditor.putString(key, newStatus.name());
				// commit writes synchronously, so the stored status is already in place when the
				// following broadcast is sent.
				statusEditor.commit();
			}
		}
	}

	/**
	 * Reports the current status field. The filename and playlistId extras are added only when
	 * they are non-null, so receivers must allow for either to be missing.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return sharedPlaylist;
	}

	static void setCurrentPlaylist(Playlist newPlaylist) {
		sharedPlaylist = newPlaylist;
	}

	/**
	 * Returns UNKNOWN until a status has been stored. The stored value stays in preferences after
	 * this service instance ends.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences statusPrefs = context.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager", Context.MODE_PRIVATE);
		if (statusPrefs != null && statusPrefs.contains(STATUS)) {
			String statusName = statusPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Matches the start of every action string used in this class.
	 */
	public static String getActionPrefix() {
		return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b.PlaylistManager.";
	}

	private static final String PLAYER_CLASS_NAME =
			"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188199_5cb22cb86b";

	/**
	 * Equals the LOAD literal tested in onHandleIntent.
	 */
	private static final String ACTION_LOAD =
			PLAYER_CLASS_NAME + ".PlaylistManager.action.LOAD";

	/**
	 * Extra keys use a shorter prefix than the actions, so they have to come from these constants
	 * rather than from getActionPrefix.
	 */
	private static final String EXTRA_FILES_RES_ID =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_FILENAME =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
	static final String EXTRA_PLAYLIST_ID =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
	static final String STATUS = "STATUS";
	static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";

	/**
	 * 24 × 60 × 60 × 1000 ms, the max age used when a LOAD intent carries no max-age extra.
	 */
	private static final long ONE_DAY = 86400000l;
}
