/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one intent at a time.
 * Each step's status is written to private shared preferences, and results go out as local
 * broadcasts. ACTION_LOAD reads a file through Playlist.PlaylistLoader, keeps it only if it is
 * young enough, and stores it as the static current playlist. ACTION_EXPAND adds tracks from four
 * string-array resources to that playlist through Playlist.PlaylistExpander, replaces it, and can
 * save it. ACTION_SAVE writes it to a file. ACTION_CANCEL is handled in onStartCommand by flagging
 * volatile fields that the worker checks between steps.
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

public class Audioplayer_1592190448_2bbd07ca91_PlaylistManager
		extends IntentService {

	// the name of the preferences holding the status
	static final private String PREFERENCES_NAME =
		"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592190448_2bbd07ca91.PlaylistManager";

	// the prefix for all extras
	static final private String EXTRA_PREFIX =
		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.";

	// the actions we handle
	static final public String ACTION_LOAD =
		getActionPrefix() + "action.LOAD";
	static final public String ACTION_SAVE =
		getActionPrefix() + "action.SAVE";
	static final public String ACTION_EXPAND =
		getActionPrefix() + "action.EXPAND";
	static final public String ACTION_CANCEL =
		getActionPrefix() + "action.CANCEL";

	// the extras for intents
	static final public String EXTRA_FILENAME =
		EXTRA_PREFIX + "FILENAME";
	/**
	 * Zero or negative disables the age check in loadPlaylist; when the extra is absent,
	 * onHandleIntent uses one day.
	 */
	static final public String EXTRA_MAX_AGE_MILLISECS =
		EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final public String EXTRA_STATUS =
		EXTRA_PREFIX + "STATUS";

	/**
	 * Boolean; an empty EXTRA_FILENAME turns saving off whatever this flag says.
	 */
	static final public String EXTRA_SAVE_AFTER_EXPANDING =
		EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	static final public String EXTRA_PLAYLIST_ID =
		EXTRA_PREFIX + "PLAYLIST_ID";
	/**
	 * This and the next three extras are string-array resource IDs read only by ACTION_EXPAND,
	 * each defaulting to 0 when absent.
	 */
	static final public String EXTRA_DESCRIPTIONS_RES_ID =
		EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final public String EXTRA_FILES_RES_ID =
		EXTRA_PREFIX + "FILES_RES_ID";
	static final public String EXTRA_TITLES_RES_ID =
		EXTRA_PREFIX + "TITLES_RES_ID";
	static final public String EXTRA_TRACK_TYPES_RES_ID =
		EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/**
	 * Created in onCreate and used by every broadcast this service sends.
	 */
	private LocalBroadcastManager broadcastManager;

	// the prefix for all broadcast actions
	static final public String BROADCAST_PREFIX =
		getActionPrefix() + "broadcast.";

	/**
	 * Static, so a playlist loaded by one service instance is still there for an expand or save
	 * handled by a later instance.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Mirrored into preferences by setStatus; volatile because onDestroy reads it on the main
	 * thread while the worker writes it.
	 */
	private volatile PlaylistStatus status;

	/**
	 * Replaced on the worker thread but cancelled from onStartCommand and onDestroy on the main
	 * thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only by ACTION_CANCEL and never cleared here, so any later load or expand on this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1592190448_2bbd07ca91_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1592190448_2bbd07ca91_PlaylistManager");

		status = PlaylistStatus.UNKNOWN;
	}

	// constructs and returns an intent for loading a playlist
	// with specific or default values
	static Intent createLoadIntent(
			Context context,
			String filename) {
		// Explicit intent, so it is delivered only to this service.
		Intent intent =
			new Intent(
				ACTION_LOAD,
				null,
				context,
				Audioplayer_1592190448_2bbd07ca91_PlaylistManager.class);
		intent.putExtra(
			EXTRA_FILENAME,
			filename);
		// A maximum age of 0 accepts a saved file of any age.
		intent.putExtra(
			EXTRA_MAX_AGE_MILLISECS,
			0L);
		return intent;
	}

	// loads in the track list
	private Playlist loadPlaylist(
			String filename,
			long maxAgeMillisecs) {
		// Stays null when the loader is cancelled or failed, the file is stale or missing, or
		// reading throws; only the fresh path returns a playlist.
		Playlist playlist = null;
		// Kept in the field so a cancel on the main thread can mark it cancelled mid-load.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long loadTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed loader sets no status here, leaving LOADING for
				// onHandleIntent to report.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: saved 2 hours ago with the one-day default gives 7,200,000 ms
					// against 86,400,000, so FRESH; a timestamp in the future gives a negative age
					// and counts as STALE unless the limit is off.
					long ageMillisecs =
						loadTime - loader.timestamp;
					if ((maxAgeMillisecs <= 0) ||
						((ageMillisecs >= 0) &&
						 (ageMillisecs <= maxAgeMillisecs))) {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass and would otherwise be
				// unreachable.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status persisted by setStatus under the same key; UNKNOWN when nothing is stored.
	 * A stored string that is not a PlaylistStatus name makes valueOf throw.
	 */
	static PlaylistStatus readStatus(
			ContextWrapper contextWrapper) {
		PlaylistStatus statusValue =
			PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences(
			PREFERENCES_NAME,
			Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String statusString =
					settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				statusValue = PlaylistStatus.valueOf(statusString);
			}
		}
		return statusValue;
	}

	public static String getActionPrefix() {
		return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592190448_2bbd07ca91.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	// saves a playlist to the given file
	private void savePlaylist(
			Playlist playlist,
			String filename) {
		// A null playlist, or a null or empty filename, skips the write and ends in ERROR_SAVING
		// with an error broadcast.
		boolean error = false;
		if ((playlist != null) &&
			(filename != null) &&
			(!"".equals(filename))) {
			// notify that we're saving
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; onDestroy leaves it alone while the status is SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch (IOException e) {
					error = true;
					e.printStackTrace();
				}
			}
		}
		else {
			error = true;
		}
		if (error) {
			// Set before broadcasting, since broadcastError copies the current status into the
			// intent.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory and persisted status in step, so the static query methods see each
	 * change.
	 */
	private void setStatus(PlaylistStatus statusValue) {
		status = statusValue;
		saveStatus(
			"STATUS",
			status);
	}

	private void broadcastPlaylistSaved(
			String filename) {
		Intent intent = new Intent();
		intent.setAction(
			BROADCAST_PREFIX + "PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
        	EXTRA_FILENAME,
        	filename);
        broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, so the value is on disk before the next step runs on the worker
	 * thread.
	 */
	private void saveStatus(
			String key,
			PlaylistStatus statusValue) {
		SharedPreferences settings =
			getSharedPreferences(
				PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor =
				settings.edit();
			if (editor != null) {
				editor.putString(
					key,
					statusValue.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the status so receivers can tell which step failed; a null filename or playlist ID
	 * is left out of the intent.
	 */
	private void broadcastError(
			String filename,
			String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
        	BROADCAST_PREFIX + "ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
        	EXTRA_STATUS,
        	status.name());
        if (filename != null) {
        	intent.putExtra(
        		EXTRA_FILENAME,
        		filename);
        }
        if (playlistId != null) {
        	intent.putExtra(
        		EXTRA_PLAYLIST_ID,
        		playlistId);
        }
        broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	static boolean isExpanding(
			ContextWrapper contextWrapper) {
		// Answers from the persisted value, so it reflects the last status written by any
		// instance, not only a running one.
		return PlaylistStatus.EXPANDING.equals(
			readStatus(contextWrapper));
	}

	static boolean isLoadingOrExpanding(
			ContextWrapper contextWrapper) {
		PlaylistStatus contextPlaylistStatus =
			readStatus(contextWrapper);
		return
			PlaylistStatus.LOADING.equals(contextPlaylistStatus) ||
			PlaylistStatus.EXPANDING.equals(contextPlaylistStatus);
	}

	static boolean isSavingOrExpanding(
			ContextWrapper contextWrapper) {
		PlaylistStatus contextPlaylistStatus =
			readStatus(contextWrapper);
		return
			PlaylistStatus.SAVING.equals(contextPlaylistStatus) ||
			PlaylistStatus.EXPANDING.equals(contextPlaylistStatus);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// IntentService calls onCreate before delivering any intent, so every broadcast helper
		// finds this set.
		broadcastManager =
			LocalBroadcastManager.getInstance(
				this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; a pending or running load is cancelled by setting
		// its state directly.
		if (!PlaylistStatus.SAVING.equals(status) &&
			(loader != null) &&
			(loader.isPending() || loader.isRunning())) {
			loader.state =
				Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if ((expander != null) &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted first so isLoadingOrExpanding reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				// retrieve the filename
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// retrieve the maximum age for the filename
				// (default to 1 day if not given)
				long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					(24 * 60 * 60 * 1000));
				// if the filename was not given,
				if ((filename == null) ||
					("".equals(filename))) {
					// assume load error
					setStatus(PlaylistStatus.ERROR_LOADING);
					// broadcast the issue
					broadcastError(filename, null);
				}
				else {
					// load it
					Playlist loadedPlaylist =
						loadPlaylist(
							filename,
							maxAgeMillisecs);
					// Cancellation wins over a result, so a playlist read just before a cancel is
					// not made current, although loadPlaylist has already passed it to
					// AudioService.
					if (cancelled ||
						((loader != null) &&
						 loader.isCancelled()) ||
						((expander != null) &&
						 expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						// broadcast the issue
						broadcastError(
							filename,
							null);
					}
					else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							// generate playlist loaded broadcast
							Intent broadcast = new Intent();
							broadcast.setAction(
								BROADCAST_PREFIX + "PLAYLIST_LOADED");
					        // The current playlist is replaced before sending, so receivers
					        // calling getCurrentPlaylist see the new one.
					        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					        // set the playlist to use
					        setCurrentPlaylist(loadedPlaylist);
					        // put the filename as extra
					        broadcast.putExtra(
					        	EXTRA_FILENAME,
					        	filename);
					        // put the playlist ID as extra
					        broadcast.putExtra(
					        	EXTRA_PLAYLIST_ID,
					        	loadedPlaylist.id);
					        // send the broadcast
					        broadcastManager.sendBroadcast(
					        	broadcast);
						}
					}
					// otherwise,
					else {
						// generate playlist not loaded broadcast
						Intent broadcast = new Intent();
						// The status extra is then STALE, NOT_FOUND or ERROR_LOADING, or still
						// LOADING if the loader failed without throwing.
						broadcast.setAction(
							BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
				        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        // put the status as extra
				        broadcast.putExtra(
				        	EXTRA_STATUS,
				        	status.name());
				        // put the filename as extra
				        broadcast.putExtra(
				        	EXTRA_FILENAME,
				        	filename);
				        // send the broadcast
				        broadcastManager.sendBroadcast(
				        	broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				// With no current playlist to expand, this ends in ERROR_EXPANDING with neither
				// filename nor ID.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist partialPlaylist =
					loadedPlaylist;
				if (partialPlaylist != null) {
					String playlistId =
						partialPlaylist.id;
					// run the playlist through the expander
					// get the resource references from the extras
					int filesResId =
						intent.getIntExtra(
							EXTRA_FILES_RES_ID,
							0);
					int titlesResId =
						intent.getIntExtra(
							EXTRA_TITLES_RES_ID,
							0);
					int descriptionsResId =
						intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID,
							0);
					int trackTypesResId =
						intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID,
							0);
					// get the filename
					String filename =
						intent.getStringExtra(EXTRA_FILENAME);
					// With no filename extra, getStringExtra gives null, which passes this test,
					// so the flag alone decides and savePlaylist then reports ERROR_SAVING.
					boolean save =
						(!"".equals(filename)) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					// if the service has been cancelled,
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// broadcast the issue
						broadcastError(
							null,
							partialPlaylist.id);
						return;
					}
					else if (partialPlaylist != null) {
						Resources appResources = getResources();
						if (appResources != null) {
							// The expander starts from the ID and title only, so the remaining
							// metadata is copied onto it below.
							expander =
								new Playlist.PlaylistExpander(
									partialPlaylist.id,
									partialPlaylist.title);
							if (expander != null) {
								String[] filenames =
									appResources.getStringArray(filesResId);
								String[] titles =
									appResources.getStringArray(titlesResId);
								String[] descriptions =
									appResources.getStringArray(descriptionsResId);
								String[] trackTypes =
									appResources.getStringArray(trackTypesResId);
								// pass through the extra information from the playlist
								expander.description =
									partialPlaylist.description;
								expander.image =
									partialPlaylist.image;
								expander.author =
									partialPlaylist.author;
								expander.link =
									partialPlaylist.link;
								expandedPlaylist =
									expander.addTracks(
										filenames,
										titles,
										descriptions,
										trackTypes).build();
							}
						}
					}
					// if the service has been cancelled,
					if ((expander != null) &&
						 expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// broadcast the issue
						broadcastError(
							null,
							playlistId);
					}
					else if (expandedPlaylist != null) {
						// notify that we're expanded
						setStatus(PlaylistStatus.EXPANDED);
						// pass the playlist on to the audio service
						AudioService.onPlaylistExpanded(expandedPlaylist);
						// if the playlist was expanded,
						if (expandedPlaylist != null) {
							// generate playlist expanded broadcast
							Intent broadcast = new Intent();
							broadcast.setAction(
								BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
							// The current playlist is replaced before the broadcast, for the same
							// reason as after a load.
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// set the playlist to use
							setCurrentPlaylist(expandedPlaylist);
					        // put the playlist ID as extra
					        broadcast.putExtra(
					        	EXTRA_PLAYLIST_ID,
					        	expandedPlaylist.id);
					        // send the broadcast
					        broadcastManager.sendBroadcast(
					        	broadcast);
						}
						// if this request is to also save the playlist,
						if (save) {
							// Runs after the expanded broadcast, so receivers see
							// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the error, and the status
							// moves from EXPANDED through SAVING.
							savePlaylist(
								expandedPlaylist,
								filename);
						}
					}
					// otherwise,
					else {
						// notify that the expansion had an issue
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// broadcast the issue
						broadcastError(
							null,
							playlistId);
					}
				}
				// otherwise,
				else {
					// notify that the expansion had an issue
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// broadcast the issue
					broadcastError(
						null,
						null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Set before savePlaylist so onDestroy will not cancel the loader during the
				// write; savePlaylist sets it again when its inputs are valid.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(
					playlist,
					filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent joins the queue, so a cancel acts at once instead
	 * of waiting behind the job in progress.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// assume that any pre-existing loading
			// should be cancelled
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state =
						Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping triggers onDestroy, which cancels any pending or running loader or
				// expander again.
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
