/*
 * Runs playlist loading, saving and expansion as queued background requests, and reports each
 * outcome through local broadcasts. onHandleIntent handles LOAD, EXPAND and SAVE on the worker
 * thread. onStartCommand and onDestroy run on the main thread and can mark the running loader or
 * expander cancelled through the volatile task fields. A LOAD or EXPAND that succeeds replaces the
 * static current playlist, which a later EXPAND expands and a later SAVE writes out. Every status
 * change is kept in a field and also committed to shared preferences, so the static queries can
 * read it from any context without a service instance.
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
 * Service component that manages loading and saving of playlist files, as well
 * as the expansion of playlist items from string array resources.
 */
public class Audioplayer_1592188574_9d8c8188f1_PlaylistManager extends IntentService {

	/**
	 * Shared across instances and threads; a successful load or expansion sets it, as does
	 * setCurrentPlaylist, and EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Replaced on each load or save; volatile because the main thread reads it to cancel while the
	 * worker thread assigns it.
	 */
	private volatile Playlist.PlaylistLoader storageTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only on the main thread when ACTION_CANCEL arrives, and checked by the worker between
	 * the steps of a load or expansion.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;
	
	static final String EXTRA_PREFIX = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.";

	static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188574_9d8c8188f1.PlaylistManager.";
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	/** Name of the preferences file holding the service status */
	private static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188574_9d8c8188f1.PlaylistManager";

	/** Preference key of the stored status */
	private static final String PREF_STATUS = "STATUS";

	/** Action to cancel a load/save and/or expansion task */
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED"; 
	public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	/** The file name passed to and from the service */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	/** Resource id of the string array with the track file names */
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

	/** Resource id of the string array with the track titles */
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

	/** Resource id of the string array with the track descriptions */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

	/** Resource id of the string array with the track types */
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/** The playlist ID:s */
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	/**
	 * Whether the playlist is saved to the given file after expanding
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/** A general error status returned by broadcast intents */
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/** Flag for playlist maximum age. 0 means no check is done.*/
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

	public Audioplayer_1592188574_9d8c8188f1_PlaylistManager() {
		// The string names the worker thread that the base class creates to run onHandleIntent.
		super("Audioplayer_1592188574_9d8c8188f1_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader that is writing during SAVING is left alone, so destroying the service does not
		// mark an in-progress save cancelled; loads and expansions are flagged so the worker stops
		// reporting their results.
		if (status != PlaylistStatus.SAVING
				&& storageTask != null 
				&& (storageTask.isRunning() || storageTask.isPending())) {
			storageTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expandTask != null 
				&& (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			// Cancel is handled here on the main thread rather than queued, because queued
			// requests run one at a time and a cancel behind a long load would only arrive after
			// it finished; onHandleIntent has no branch for this action, so the queued copy does
			// nothing.
			if (ACTION_CANCEL.equals(action)) { 
				cancelled = true; 
				if (storageTask != null) {
					storageTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, cancel included, is still passed on so the base class queues it and tracks
		// the start id.
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load the playlist file from storage, if any
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 
						DateUtils.DAY_IN_MILLIS);
				// An absent or empty file name fails at once with ERROR_LOADING; when the name is
				// null, the error broadcast carries no file name.
				if (filename == null 
						|| "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Returns null for a stale, missing, unreadable, failed or cancelled file, and the
				// status field tells these cases apart; a failed or cancelled read leaves it at
				// LOADING.
				Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
				
				// A cancel seen after loading wins over the result, so even a loaded playlist is
				// then neither stored as current here nor reported as loaded.
				if (cancelled 
						|| (storageTask != null && storageTask.isCancelled())
						|| (expandTask != null && expandTask.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if (loadedPlaylist == null) {
					// Loading of existing playlist failed
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
					// apart, since all three arrive under the same action.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
			
				} else {

					currentPlaylist = loadedPlaylist;
					
					// Successful loading.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
							currentPlaylist.id);
					
					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
				// Expand
				setStatus(PlaylistStatus.EXPANDING);
				
				// The shared current playlist is read once; with none loaded there is nothing to
				// expand, and the request fails with ERROR_EXPANDING.
				Playlist playlistToExpand = currentPlaylist;
				String playlistOriginalId = "";
				int filesResId = 0;				
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = "";
				boolean saveAfterExpanding = false;
				
				if (playlistToExpand != null) {
					playlistOriginalId = playlistToExpand.id;
					
					filesResId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null file name also passes this test, and savePlaylist later rejects it
					// with ERROR_SAVING, so only an empty name skips the save without an error.
					if (!"".equals(filename) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveAfterExpanding = true;
					}
					
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Expand items. The arrays provide the file names, titles,
				// descriptions and types of the track items.
				Playlist expandedPlaylist = null;
				// A cancel that arrived before expansion starts stops the request here without
				// building anything.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistToExpand.id);
					return;
				} else if (playlistToExpand != null) {
					Resources resources = getResources();
					
					if (resources != null) {
						// The expander starts from the source id and title; the metadata fields
						// below are copied onto it before the tracks are added.
						expandTask = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
					
						if (expandTask != null) {
							// The four arrays are looked up by the resource ids carried in the
							// request and handed together to addTracks.
							String[] filenames = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] tracktypes = resources.getStringArray(trackTypesResId);
				
							// The expanded playlist keeps the description, author, image and link
							// metadata of the source.
							expandTask.description = playlistToExpand.description;
							expandTask.author = playlistToExpand.author;
							expandTask.image = playlistToExpand.image;
							expandTask.link = playlistToExpand.link;
							
							expandedPlaylist = expandTask.addTracks(
									filenames, 
									titles, 
									descriptions, 
									tracktypes).build();
						}
					}
				}

				// The main thread may have cancelled the expander while it was building; the
				// original id is reported because the expanded playlist is discarded.
				if (expandTask != null 
						&& expandTask.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistOriginalId);
					return;
				}
				
				if (expandedPlaylist != null) {

					setStatus(PlaylistStatus.EXPANDED);
					
					// The audio service is told before the current playlist is replaced and the
					// broadcast is sent.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					if (expandedPlaylist != null) {
					
					// Successful expanding; the expanded playlist
					// becomes the current one.
					Intent broadcastIntent = new Intent();
					
					broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					currentPlaylist = expandedPlaylist;
					
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
							currentPlaylist.id);

					broadcaster.sendBroadcast(broadcastIntent);
					}
					// Saving runs after the expanded broadcast, so receivers learn of the
					// expansion before any saved or save-error broadcast.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistOriginalId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current when this request reaches the worker, which
				// may be one set by an earlier queued load or expansion.
				Playlist playlistToSave = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlistToSave, filename);
			}			
		}
	}
	

	private Playlist loadPlaylist(
			final String filename, 
			final long maxAgeInMillisecs) {

		storageTask = new Playlist.PlaylistLoader();
		Playlist loadedPlaylist = null;

		if (storageTask != null) {
			try {

				// Taken before the file is read; the age is this time minus the loader's
				// timestamp. With the default one-day limit, a file stamped 25 hours earlier gives
				// an age of 90,000,000 ms, which is above 86,400,000, so it is STALE.
				long now = System.currentTimeMillis();
				
				storageTask.load(this, filename);
			
				if (!storageTask.isCancelled()
						&& !storageTask.isFailed()) {

					long age = now - storageTask.timestamp;

					// A limit of zero or less disables the check; while the check is on, a
					// negative age, from a timestamp later than now, also counts as stale.
					if (maxAgeInMillisecs > 0
							&& (age < 0
								|| age > maxAgeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						loadedPlaylist = null;
					}
					else {
						// Only a fresh file is parsed into a playlist, and the audio service is
						// told of it before this method returns.
						loadedPlaylist = storageTask.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Set the new playlist as the current
						AudioService.onPlaylistLoaded(loadedPlaylist);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file is reported as NOT_FOUND rather than as a general load error.
				loadedPlaylist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				loadedPlaylist = null;
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}



	/**
	 * Rejects a null playlist or an absent or empty file name with ERROR_SAVING. Otherwise it
	 * writes through a new loader that also becomes storageTask, so onDestroy finds it while the
	 * status is SAVING.
	 */
	private void savePlaylist(Playlist playlistToSave, String filenameToSave) {
		if (playlistToSave == null
				|| filenameToSave == null
				|| "".equals(filenameToSave)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filenameToSave, null);
		}
		else {
			// Set again here because expansion calls this method directly, without going through
			// the SAVE branch.
			setStatus(PlaylistStatus.SAVING);
			storageTask = new Playlist.PlaylistLoader(playlistToSave);
			try {
				if (storageTask != null) {
					storageTask.save(this, filenameToSave);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filenameToSave);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filenameToSave, null);
			}

		}
	}



	private void setStatus(PlaylistStatus newStatus) {
		// The field serves this instance; the preference copy serves the static queries.
		status = newStatus;
		saveStatus(PREF_STATUS, newStatus);
	}



	private void broadcastSaved(String filenameToSave) {
        Intent broadcastIntent = new Intent();
        
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filenameToSave); 
		
        broadcaster.sendBroadcast(broadcastIntent);
	}
	
	private void saveStatus(String statusPrefKey, PlaylistStatus prefValue) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(statusPrefKey, prefValue.name());
				// commit writes synchronously, so the status is stored by the time setStatus
				// returns and other threads reading the preference see it.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status comes from the field, so each caller sets it before calling this; the file
        // name and playlist id are added only when given.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        broadcaster.sendBroadcast(broadcastIntent);
	}

	
	/**
	 * @return the current playlist, or null if none has been loaded or expanded
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/** 
	 * @return true, if the playlist is being expanded
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the preference, not the field, so it works from any component with a context; the
		// value persists after the service stops.
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * @return true, if a playlist is being loaded or expanded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.LOADING
				|| currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);
		return (currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * @return current status of the Playlist (e.g. {@code LOADING, SAVING})
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		// UNKNOWN is returned until a status has first been committed; stored names come only from
		// saveStatus, so valueOf maps them back to the same constants.
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
		
		SharedPreferences appSettings = 
				context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (appSettings != null
				&& appSettings.contains(PREF_STATUS)) {
			readStatus = 
					PlaylistStatus.valueOf(appSettings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return readStatus;
	}


	/**
	 * @return an intent that loads the given playlist file without an age check
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1592188574_9d8c8188f1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A zero maximum age turns off the staleness check in loadPlaylist, so any readable file
		// is loaded however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}


	static void setCurrentPlaylist(Playlist currentPlaylist) {
		// Replaces the shared playlist directly, without any status change or broadcast.
		Audioplayer_1592188574_9d8c8188f1_PlaylistManager.currentPlaylist = currentPlaylist;
	}


}
