/*
 * Loads a playlist from a file, expands the current playlist with tracks taken from string-array
 * resources, and saves playlists, reporting each outcome through local broadcasts. As an
 * IntentService it queues requests and handles them one at a time on its worker thread in
 * onHandleIntent, while a cancel intent is caught earlier in onStartCommand so it can flag the job
 * already running. Each state change goes through setStatus, which keeps the status in a field and
 * in SharedPreferences so the static query helpers can read it without a service instance. The
 * static current playlist is replaced before the loaded or expanded broadcast goes out, so
 * receivers that call getCurrentPlaylist see the new one.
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

//For loading, expanding and saving playlists.
public class Audioplayer_1592188684_0959c49dbb_PlaylistManager extends IntentService {

	//Current playlist, kept in memory only for the lifetime of the process.
	private static Playlist currentPlaylist = null;
	
	//On Intents
	public static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut" + ".Audioplayer_1592188684_0959c49dbb." +
		"PlaylistManager.";
	/**
	 * Request actions share ACTION_PREFIX, while the extras below use the shorter PREFIX, so keys
	 * and actions must be taken from these constants rather than rebuilt by hand.
	 */
	public static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND_CURRENT_PLAYLIST = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_CANCEL_LOADING = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_SAVE_CURRENT_PLAYLIST = ACTION_PREFIX + "action.SAVE";
	
	//On Intent Extras
	public static final String PREFIX = "com.fenretro.KumpulanMp3Dangdut" + ".PlaylistManager.";
	public static final String EXTRA_KEY_FILENAME = PREFIX + "extra.FILENAME";
	public static final String EXTRA_KEY_FILES_RES_ID = PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_KEY_TITLES_RES_ID = PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_KEY_DESCRIPTIONS_RES_ID = PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_KEY_TRACK_TYPES_RES_ID = PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_KEY_SAVE_AFTER_EXPANDING = PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_KEY_MAX_AGE_MILLISECS = PREFIX + "extra.MAX_AGE_MILLISECS";
	
	//On Broadcasts
	public static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String ACTION_PLAYLIST_LOADED = 
		ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = 
		ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED =
		ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED =
		ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ACTION_ERROR = 
		ACTION_BROADCAST_PREFIX + "ERROR";

	//On Broadcast Extras
	public static final String EXTRA_KEY_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_KEY_STATUS = PREFIX + "extra.STATUS";

	//Defaults
	public static final long DEFAULT_STALE_TIMEOUT_MILLISECS = 
		1000 /*milliseconds*/ 
		* 60 /*seconds*/ 
		* 60 /*minutes*/ 
		* 24 /*hours*/;
	
	/**
	 * Names the private preferences file that holds the last status, written under STATUS_KEY.
	 */
	private static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut" +
		".Audioplayer_1592188684_0959c49dbb.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	
	//Playlist Loader
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while
	 * onHandleIntent uses them on the worker thread; loader is also reassigned for saves.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Set by a cancel intent and checked by load and expand; nothing here sets it back to false.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager manager;
	/**
	 * In-memory copy of the last status set; broadcastError and broadcastPlaylistNotLoaded send
	 * its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1592188684_0959c49dbb_PlaylistManager() {
		super(Audioplayer_1592188684_0959c49dbb_PlaylistManager.class.getSimpleName());
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static Intent createLoadIntent(final Context context, final String playlistFilename) {
		Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, 
				Audioplayer_1592188684_0959c49dbb_PlaylistManager.class);
		intent.putExtra(EXTRA_KEY_FILENAME, playlistFilename);
		// A max age of 0 turns off the staleness check in loadPlaylist, which only applies a
		// positive timeout.
		intent.putExtra(EXTRA_KEY_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored name that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, 
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		manager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, loader holds the save job created in savePlaylist, so it is left alone so
		// that a save is not marked cancelled; the expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancellation is handled here rather than in onHandleIntent because queued intents
			// wait until the current one finishes, so the flag must be set while the job still
			// runs.
			if (ACTION_CANCEL_LOADING.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// After stopSelf the intent is still handed to super, which queues it;
				// onHandleIntent then takes the empty cancel branch.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
				final long staleTimeout = intent.getLongExtra(EXTRA_KEY_MAX_AGE_MILLISECS, 
						DEFAULT_STALE_TIMEOUT_MILLISECS);
				
				Playlist playlist = null;
				// A null or empty filename ends the request at once with ERROR_LOADING and an
				// error broadcast.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, staleTimeout);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				//if loading cancelled, discard the loaded playlist
				if (cancelled || (loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled())) {
					// Any cancellation, even one that arrives after the file was read, discards
					// the result and reports CANCELLED_LOADING.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						// A null playlist is reported with whatever status loading left, such as
						// STALE, NOT_FOUND or ERROR_LOADING.
						broadcastPlaylistNotLoaded(this.status, filename, null);
					}
				}

			} else if (ACTION_EXPAND_CURRENT_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					final String currentPlaylistId = currentPlaylist.id;
					
					// The four resource ids default to 0, so the caller must supply every one of
					// them for the getStringArray calls below.
					final int filesResId = intent.getIntExtra(EXTRA_KEY_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_KEY_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_KEY_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_KEY_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
					// A null filename still counts here, since it is not equal to ""; savePlaylist
					// then rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && 
						intent.getBooleanExtra(EXTRA_KEY_SAVE_AFTER_EXPANDING, false);
					
					Playlist newPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else if (currentPlaylist != null) {
						//Get resources
						final Resources resources = getResources();
						if (resources != null) {
							// The expander takes the parent playlist's id and title, and below its
							// author, link, description and image, so the expanded playlist keeps
							// the parent's identity.
							expander = new Playlist.PlaylistExpander(currentPlaylist.id,
									currentPlaylist.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								//Set properties to values of parent playlist
								expander.author = currentPlaylist.author;
								expander.link = currentPlaylist.link;
								expander.description = currentPlaylist.description;
								expander.image = currentPlaylist.image;
								
								newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// The cancel check comes after build so a cancel that arrives during expansion
					// still wins over a built playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							
							// AudioService receives the expanded playlist; the broadcast below makes it current.
							AudioService.onPlaylistExpanded(newPlaylist);
							
							//Make new expanded playlist the current playlist
							broadcastPlaylistExpanded(newPlaylist);
							
							// The save runs only after the expanded broadcast, so receivers learn
							// of the new playlist before any saved or error broadcast.
							if (saveAfterExpanding) {
								savePlaylist(newPlaylist, filename);
							}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE_CURRENT_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist currentPlaylist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_KEY_FILENAME);
				// savePlaylist handles a null current playlist or a missing filename by reporting
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL_LOADING.equals(action)) {
			}
		}
	}
	
	private Playlist loadPlaylist(final String filename, 
			final long staleTimeout) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// The start time is taken before the load so the age measures how old the file was
				// when the request began.
				long startMilliseconds = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					//A positive timeout rejects files older than it (or dated in the future)
					final long age = startMilliseconds - loader.timestamp;
					if (staleTimeout > 0 && (age < 0 || age > staleTimeout)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// Only fresh, uncancelled and successful loads reach here; a failed or
					// cancelled load returns null without changing the status.
					playlist = loader.readPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (final FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// The loader field is replaced by a loader wrapping the playlist, which is what
			// onDestroy checks against SAVING.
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
		// Reached on invalid input or an IOException; a successful save returns early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Call this before any broadcast, because broadcastError and broadcastPlaylistNotLoaded send
	 * the status stored here.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
			    // commit writes synchronously, so the static helpers can read the new status as
			    // soon as setStatus returns.
			    editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null) {
			// The static current playlist is updated before sending so receivers of this broadcast
			// read the loaded playlist.
			currentPlaylist = playlist;
		}
		intent.putExtra(EXTRA_KEY_FILENAME, filename);
		intent.putExtra(EXTRA_KEY_PLAYLIST_ID, playlist.id);
		manager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistNotLoaded(final PlaylistStatus status, final String filename, 
			final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_KEY_STATUS, status.name());
		intent.putExtra(EXTRA_KEY_FILENAME, filename);
		manager.sendBroadcast(intent);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is read from the field, so the error carries the status set just before
		// this call.
		intent.putExtra(EXTRA_KEY_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_KEY_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_KEY_PLAYLIST_ID, playlistId);
		}
		manager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(final Playlist playlist) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (playlist != null) {
			// As with loading, the expanded playlist becomes current before receivers are
			// notified.
			currentPlaylist = playlist;
		}
		intent.putExtra(EXTRA_KEY_PLAYLIST_ID, playlist.id);
		manager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_KEY_FILENAME, filename);
		manager.sendBroadcast(intent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
}
