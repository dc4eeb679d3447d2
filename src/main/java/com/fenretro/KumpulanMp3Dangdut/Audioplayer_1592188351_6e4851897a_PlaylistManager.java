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

/**
 * IntentService for loading, saving and expanding playlists.
 * 
 * Start an IntentService for PlaylistManager using one of the static create
 * methods like createLoadIntent.
 * 
 * Broadcasts various intents to its registered receivers depending on
 * what events occur, including when a playlist load, save or expand completes.
 * 
 */
public class Audioplayer_1592188351_6e4851897a_PlaylistManager extends IntentService {

	public Audioplayer_1592188351_6e4851897a_PlaylistManager() {
		// The name is given to the worker thread that runs onHandleIntent.
		super("Audioplayer_1592188351_6e4851897a_PlaylistManager");
	}

	/**
	 * Getter for status of last action performed.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status is kept in shared preferences
		SharedPreferences preferences = context.getSharedPreferences(
				"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				String statusName = preferences.getString("STATUS",
						PlaylistStatus.UNKNOWN.name());
				// The stored value must be a PlaylistStatus name, as writeStatus writes it; any
				// other string makes valueOf throw IllegalArgumentException.
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}

	/**
	 * Getter for currently loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Setter for currently loaded playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Manages broadcasting various results and status of loading, saving and
	 * expanding playlists
	 */
	private LocalBroadcastManager mBroadcaster;

	/**
	 * For loading and saving playlist to disk
	 */
	private volatile Playlist.PlaylistLoader mPlaylistLoader;

	/**
	 * For expanding playlists
	 */
	private volatile Playlist.PlaylistExpander mPlaylistExpander;

	/**
	 * If an action was cancelled
	 */
	private volatile boolean mCancelled;

	/**
	 * The last state of what our service did
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

	/** Last loaded playlist */
	private static Playlist currentPlaylist;

	/**
	 * A prefix we can prepend to our constants, so they are unique
	 * 
	 * @return the unique string for this class
	 */
	public static String getActionPrefix() {
		return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.";
	}

	/**
	 * Factory method to make the intent for setting up intent to load a
	 * playlist
	 * 
	 * @param context
	 *            the calling Context
	 * @param filename
	 *            the name of the file to load
	 * @return the intent set up for PlaylistManager
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
				"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.action.LOAD",
				null, context, Audioplayer_1592188351_6e4851897a_PlaylistManager.class);
		intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 turns off the age check in loadPlaylist, so a playlist loaded through
		// this intent is accepted however old it is.
		intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;

	}

	/**
	 * @return true if loaded playlist is expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		// The status comes from preferences, so it holds the last status written and is still
		// there after the service stops.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the manager is saving or expanding playlists.
	 * 
	 * @return true if the manager is currently saving or expanding, otherwise
	 *         false
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns true if the manager is loading or expanding playlists.
	 * 
	 * @return true if something is loading or expanding, otherwise false
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBroadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent
						.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
				// Continue with loading playlist
				final long maxAgeMs = intent.getLongExtra(
						"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000);
				// Without the age extra, maxAgeMs defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms,
				// which is one day.
				if (playlistFileName != null && !"".equals(playlistFileName)) {
					final Playlist playlist = loadPlaylist(playlistFileName, maxAgeMs);
					
					// Cancellation is checked before the result, so a cancelled load is reported
					// as an error even if a playlist was read. The expander field can still hold
					// one from an earlier EXPAND in this service instance, and its cancelled state
					// counts here too.
					if (mCancelled
							|| (mPlaylistLoader != null && mPlaylistLoader.isCancelled())
							|| (mPlaylistExpander != null && mPlaylistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else if (playlist != null) {
						// Notify that the playlist was loaded
						broadcastLoadCompleted(playlistFileName, playlist);
					} else {
						// Here the status is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the loader failed without an
						// exception.
						final Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS",
								mStatus.name());
						broadcastIntent
								.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME",
										playlistFileName);
						mBroadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					// File name was null or empty
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
			} else if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// A local copy keeps the playlist fixed for this expansion even if
				// setCurrentPlaylist is called meanwhile.
				final Playlist playlist = currentPlaylist;

				if (playlist != null) {
					final String playlistId = playlist.id;
					// A missing id extra gives 0, which names no resource, so getStringArray would
					// throw Resources.NotFoundException.
					final int filesId = intent.getIntExtra(
							"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent.getIntExtra(
							"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra(
							"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesId = intent.getIntExtra(
							"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFileName = intent
							.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
					// A null file name passes this check; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean save = !"".equals(saveFileName)
							&& intent.getBooleanExtra(
									"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);

					Playlist expanded = null;

					// mCancelled is never reset, so after one CANCEL every later expand in this
					// service instance is reported as cancelled.
					if (mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							mPlaylistExpander = new Playlist.PlaylistExpander(playlist.id,
									playlist.title);
							if (mPlaylistExpander != null) {
								final String[] fileNames = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descriptions = resources.getStringArray(descriptionsId);
								final String[] trackTypes = resources.getStringArray(trackTypesId);
								mPlaylistExpander.link = playlist.link;
								mPlaylistExpander.author = playlist.author;
								mPlaylistExpander.description = playlist.description;
								mPlaylistExpander.image = playlist.image;
								expanded = mPlaylistExpander.addTracks(fileNames, titles,
										descriptions, trackTypes).build();
							}
						}
					}

					// An expander cancelled during expand wins over any result it returned.
					if (mPlaylistExpander != null && mPlaylistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// This call gets the expanded playlist, which becomes current in broadcastPlaylistExpanded.
						AudioService.onPlaylistExpanded(expanded);

						broadcastPlaylistExpanded(expanded);
						// Saving happens after the EXPANDED broadcast, so the status then moves on
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(expanded, saveFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No playlist loaded to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist or no file name, this ends in ERROR_SAVING and an error
				// broadcast.
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME"));
			} else if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Do nothing (handled in onStartCommand)
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancel the loader unless a playlist is being saved
		if (mStatus != PlaylistStatus.SAVING) {
			if (mPlaylistLoader != null) {
				if (mPlaylistLoader.isRunning() || mPlaylistLoader.isPending()) {
					// The loader is stopped by setting its state, while the expander is stopped
					// through cancel().
					mPlaylistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if (mPlaylistExpander != null) {
			if (mPlaylistExpander.isRunning() || mPlaylistExpander.isPending()) {
				mPlaylistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.action.CANCEL"
					.equals(intent.getAction())) {
				// onStartCommand runs on the main thread while onHandleIntent may be busy on the
				// worker thread. This is how CANCEL reaches a running job, and why these fields
				// are volatile.
				mCancelled = true;

				// Cancel mPlaylistLoader if applicable
				if (mPlaylistLoader != null)
					mPlaylistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

				// Cancel mPlaylistExpander if applicable
				if (mPlaylistExpander != null)
					mPlaylistExpander.cancel();

				// stopSelf() ends the service even if intents are still queued, and onDestroy then
				// runs.
				this.stopSelf(); // Stop the service
			}
		}
		// The CANCEL intent is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Load the playlist with the given file name from disk
	 * 
	 * @param fileName
	 *            the file name to load
	 * @param maxAgeMillis
	 *            the maximum age in milliseconds, or 0 or less for no limit
	 * @return the loaded playlist, or null if it was not loaded
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		mPlaylistLoader = new Playlist.PlaylistLoader();
		Playlist result = null;
		
		if (mPlaylistLoader != null) {
			try {
				// The age is measured from the moment before the read starts.
				long start = System.currentTimeMillis();
				mPlaylistLoader.load(this, fileName);
				// A cancelled or failed read sets no status here and returns null.
				if (!mPlaylistLoader.isCancelled() && !mPlaylistLoader.isFailed()) {
					// Example: start 1,000,000,000 and timestamp 999,000,000 give age = 1,000,000
					// ms, which is within the one-day default, so the playlist is FRESH. A file
					// modified after start gives a negative age and is STALE unless the threshold is
					// 0 or less.
					long age = (start - mPlaylistLoader.timestamp);
										
					if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
						
						result = mPlaylistLoader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Cache the new playlist
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Saves this playlist to disk
	 * 
	 * @param playlist
	 *            the Playlist to save
	 * @param fileName
	 *            the name to save the playlist as
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist or a null or empty name falls through to ERROR_SAVING below.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader means a later CANCEL or onDestroy acts on this writer.
			mPlaylistLoader = new Playlist.PlaylistLoader(playlist);
			
			if (mPlaylistLoader == null) return;
			
			try {
				mPlaylistLoader.save(this, fileName);
				
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
				// Returning here skips the error report. An IOException falls through to it.
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Centralized method for setting the status
	 * 
	 * @param status
	 *            the new status, also written to preferences
	 */
	private void setStatus(PlaylistStatus status) {
		// The field feeds the broadcasts in this instance. The preferences copy is what the static
		// readStatus sees.
		mStatus = status;
		   
		writeStatus("STATUS", status);
	}

	/**
	 * Broadcasts that a playlist was saved
	 * 
	 * @param fileName
	 *            the file name the playlist was saved as
	 */
	private void broadcastPlaylistSaved(String fileName) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
		mBroadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Broadcasts an error with the current status
	 * 
	 * @param fileName
	 *            the file name involved, may be null
	 * @param playlistId
	 *            the playlist id involved, may be null
	 */
	private void broadcastError(String fileName, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read from mStatus, so setStatus must be called before broadcastError.
		broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", mStatus.name());
		if (fileName != null)
			broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null)
			broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		mBroadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Stores the expanded playlist as current one and broadcasts it
	 * 
	 * @param expanded
	 *            the expanded playlist
	 */
	private void broadcastPlaylistExpanded(Playlist expanded) {
		if (expanded != null) {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(
					"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is replaced before the broadcast, so receivers calling
			// getCurrentPlaylist see the expanded one.
			currentPlaylist = expanded;
			broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID",
					expanded.id);
			mBroadcaster.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Stores the loaded playlist as current one and broadcasts it
	 * 
	 * @param fileName
	 *            the file the playlist was loaded from
	 * @param playlist
	 *            the loaded playlist
	 */
	private void broadcastLoadCompleted(String fileName, Playlist playlist) {
		if (playlist != null) {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(
					"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is set before broadcasting, so receivers can read it through
			// getCurrentPlaylist.
			currentPlaylist = playlist;
			broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
			broadcastIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID",
					playlist.id);
			mBroadcaster.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Write the status to application preferences
	 */
	private void writeStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(
				"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188351_6e4851897a.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				// commit() writes synchronously, so the new status is stored before setStatus
				// returns.
				prefsEditor.commit();
			}
		}
	}
}
