/*
 * Owns the current playlist of the 1592188494_88b1f17bc1 player and does its file work.
 * onHandleIntent picks the job from the intent action: load reads a saved file through
 * Playlist.PlaylistLoader and checks its age, expand builds a new playlist from currentPlaylist's
 * header and four string-array resources with Playlist.PlaylistExpander, and save writes
 * currentPlaylist to a named file. Every job reports through setStatus and one of the broadcast
 * helpers, and both load and expand replace currentPlaylist before broadcasting. Cancel takes its
 * own path through onStartCommand, marking the flag, loader and expander that the worker checks
 * once its job returns.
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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. Results go
 * out as local broadcasts whose actions start with getActionPrefix(). Status is also kept in
 * shared preferences so other components can read it through readStatus without this instance.
 */
public class Audioplayer_1592188494_88b1f17bc1_PlaylistManager extends IntentService {

	/**
	 * Both saveStatus and readStatus open preferences by this name and use only the STATUS key, so
	 * the two must stay in step.
	 */
	private static final String PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188494_88b1f17bc1.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	/**
	 * Broadcast actions are getActionPrefix() followed by one of these suffixes, so a receiver
	 * registers for, say, ACTION_PREFIX followed by broadcast.ERROR.
	 */
	private static final String PLAYLIST_LOADED_BROADCAST = "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST = "broadcast.PLAYLIST_NOT_LOADED";	
	private static final String PLAYLIST_SAVED_BROADCAST = "broadcast.PLAYLIST_SAVED";	
	private static final String PLAYLIST_EXPANDED_BROADCAST = "broadcast.PLAYLIST_EXPANDED";	
	private static final String ERROR_BROADCAST = "broadcast.ERROR";	
	
	/**
	 * Request actions matched in onStartCommand and onHandleIntent; createLoadIntent is the only
	 * builder in this class, and it builds LOAD.
	 */
	private static final String ACTION_LOAD_PLAYLIST = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188494_88b1f17bc1.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188494_88b1f17bc1.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE_PLAYLIST = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188494_88b1f17bc1.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188494_88b1f17bc1.PlaylistManager.action.CANCEL";
	
	/**
	 * The same keys serve requests and broadcasts: FILENAME travels both ways, MAX_AGE_MILLISECS
	 * only on load requests, and PLAYLIST_ID and STATUS only on broadcasts.
	 */
	private static final String EXTRA_FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
	
	/**
	 * Read only in the expand branch, where each res id must name a string array.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";		
	
	/**
	 * Returned by getActionPrefix, which the activity passes to its base constructor, so the
	 * activity is given the same prefix these broadcasts use.
	 */
	private static final String ACTION_PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188494_88b1f17bc1.PlaylistManager.";

    /**
     * Set in onCreate; every broadcast helper sends through it.
     */
    private LocalBroadcastManager broadcaster;	
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	/**
	 * Replaced by each expand; cancel and onDestroy reach only the latest one.
	 */
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Last status set by this instance, starting at UNKNOWN; broadcastError and
	 * broadcastPlaylistNotLoaded copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel request and never cleared in this class, so every later load or expand
	 * handled by this instance ends as cancelled; saves do not check it.
	 */
	private volatile boolean cancelled;
	
	/**
	 * This is static so the playlist outlives this service instance. Expand and save act on it,
	 * not on data from the intent.
	 */
	private static Playlist currentPlaylist;	
	
	/**
	 * The name given to super names the IntentService worker thread.
	 */
	public Audioplayer_1592188494_88b1f17bc1_PlaylistManager() {
		super("Audioplayer_1592188494_88b1f17bc1_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * A save in progress is allowed to finish: the loader is cancelled only when the status is not
	 * SAVING. The expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		
		//cancel if not saving!
		if (status != PlaylistStatus.SAVING) {
			// The loader is cancelled by writing CANCELLED to its state field, as onStartCommand
			// also does.
			if (playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
				playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}			
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
			// The expander has its own cancel method, unlike the loader.
			playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so any saved playlist is accepted.
	 * Intents without this extra default to one day.
	 */
	static Intent createLoadIntent(Context ctx, String filename) {
		// The explicit component names this service class, so the request reaches only this
		// manager.
		Intent intent = 
			new Intent(ACTION_LOAD_PLAYLIST, null, ctx,
					Audioplayer_1592188494_88b1f17bc1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);	
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}	

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, which IntentService may pass after a restart, does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD_PLAYLIST.equals(action)) {
			
				// LOADING is stored before the filename is checked, so isLoadingOrExpanding
				// reports true even for a request about to fail.
				setStatus(PlaylistStatus.LOADING);				
				
				final String filename = 
						intent.getStringExtra(EXTRA_FILENAME);

				final long maxAgeMillisecs = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);		
				
				// An empty filename fails the same way as a missing one.
				if (filename != null && !"".equals(filename)) {
					
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back, and currentPlaylist is not
					// replaced.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// broadcastPlaylistLoaded also makes this playlist currentPlaylist; the
						// FRESH status set by loadPlaylist stays.
						broadcastPlaylistLoaded(playlist, filename); 
					} else {
						// The broadcast carries the status set by loadPlaylist, so receivers can
						// tell STALE from NOT_FOUND or ERROR_LOADING.
						broadcastPlaylistNotLoaded(filename); 
					}
					
				} else {
					//filename null or empty
					setStatus(PlaylistStatus.ERROR_LOADING);	
					// broadcastError leaves the filename extra off when it is null.
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding needs a playlist already loaded into currentPlaylist.
				final Playlist playlist = currentPlaylist;
				
				if (playlist == null) {
					// There is neither a filename nor a playlist id to report, so the error
					// carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				//get all the extras for the expander
				final String playlistId = playlist.id;
				
				// All four ids default to 0 when absent. getStringArray throws
				// Resources.NotFoundException for an id that does not exist, so callers must
				// supply every one.
				final int filesResId = 
						intent.getIntExtra(EXTRA_FILES_RES_ID, 0);					
				final int titlesResId = 
						intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = 
						intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = 
						intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				
				// Used only for the optional save after the expansion.
				final String filename = 
						intent.getStringExtra(EXTRA_FILENAME);
				
				// A save only happens when the extra is true and the filename is not empty.
				final boolean saveAfterExpanding = 
						!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				//expand and get playlist
				Playlist expandedPlaylist = null;
				// A cancel that arrived before this job returns here, before any new expander is
				// built.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);						
					return;
				} else if (playlist != null) {
					
					final Resources res = getResources();
					
					if (res != null) {
						
						// The expander is stored in the field so a cancel from onStartCommand or
						// onDestroy can reach it while it expands.
						this.playlistExpander = 
								new Playlist.PlaylistExpander(playlist.id, playlist.title);
						
						if (playlistExpander != null) {
							
							// The arrays are passed to addTracks in the order files, titles,
							// descriptions, track types.
							final String[] files = res.getStringArray(filesResId);					
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);	
							
							//copy the playlist details to the expander
							playlistExpander.description = playlist.description;
							playlistExpander.author = playlist.author;
							playlistExpander.image = playlist.image;
							playlistExpander.link = playlist.link;
							
							expandedPlaylist = playlistExpander.addTracks(files,
									titles, descriptions, trackTypes).build();		
							
						} //end of null playlistExpander
						
					}//end of null res		
					
				}//end of null playlist
				
				// Cancellation wins over a returned result, as in loading.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					// Status is EXPANDED before AudioService.onPlaylistExpanded runs, so a status
					// read during that call no longer reports expanding.
					setStatus(PlaylistStatus.EXPANDED);
					
					// AudioService is told before the broadcast helper replaces currentPlaylist.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					
					// The broadcast goes out before the save, so receivers learn of the expansion
					// even if the save fails.
					broadcastPlaylistExpanded(expandedPlaylist);
					
					if (saveAfterExpanding) {
						// savePlaylist moves the status on to SAVED or ERROR_SAVING, so after a
						// successful expand and save the stored status is SAVED, not EXPANDED.
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);	
					broadcastError(null, playlistId);
				}					
				
			} else if (ACTION_SAVE_PLAYLIST.equals(action)) {
				
				// Set here and again in savePlaylist; while it holds, onDestroy leaves the loader
				// alone.
				setStatus(PlaylistStatus.SAVING);
				
				// A save always writes currentPlaylist; the intent supplies only the filename.
				final Playlist playlist = currentPlaylist;
				
				final String filename = 
						intent.getStringExtra(EXTRA_FILENAME);
				
				// A null currentPlaylist or a null or empty filename ends in ERROR_SAVING.
				this.savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				//cancelling is handled in onStartCommand
			}
		}
	}	

	/**
	 * A null playlist sends nothing and leaves currentPlaylist unchanged.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) { 
			
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(getActionPrefix() + PLAYLIST_LOADED_BROADCAST);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);	
			
			// The playlist is set before broadcasting so receivers calling getCurrentPlaylist see
			// the new one.
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcaster.sendBroadcast(broadcastIntent);
		}	
	}
	
	/**
	 * Carries only the filename; currentPlaylist is not changed by a save.
	 */
	private void broadcastPlaylistSaved(String filename) {

			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(getActionPrefix() + PLAYLIST_SAVED_BROADCAST);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);	
			
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			
			broadcaster.sendBroadcast(broadcastIntent);	
	}
	
	/**
	 * Also replaces currentPlaylist before sending, so a following save intent writes the expanded
	 * playlist.
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) { 
			
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(getActionPrefix() + PLAYLIST_EXPANDED_BROADCAST);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			setCurrentPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			
			broadcaster.sendBroadcast(broadcastIntent);
		}	
	}	
	
	private void broadcastPlaylistNotLoaded(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + PLAYLIST_NOT_LOADED_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The name is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
		// the loader failed without throwing.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);			
		
		broadcaster.sendBroadcast(broadcastIntent);		
	}		

	/**
	 * Status goes out as its enum name; a null filename or playlist id leaves that extra off
	 * instead of storing null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(getActionPrefix() + ERROR_BROADCAST);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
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
	 * Returns null unless the load completed, was not cancelled or failed, and is fresh enough.
	 * Status becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING; it is left unchanged if the load
	 * was cancelled or failed without an exception.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		
		// Stored in the field before load starts, so a cancel from the main thread can mark this
		// loader while it runs.
		playlistLoader = new Playlist.PlaylistLoader();
		
		if (playlistLoader != null) {
			
			try {
				// The time is taken before loading, so load time is not counted in the age.
				final long now = System.currentTimeMillis();
				// load may throw FileNotFoundException or IOException, and each maps to its own
				// status below.
				playlistLoader.load(this, filename);
				
				if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
					
					// With a one-day max age, a playlist stamped 1000 is fresh until now is 1000 +
					// DAY_IN_MILLIS, and stale one millisecond later. A timestamp in the future
					// gives a negative age, which is stale unless the max age is 0 or less.
					final long age = ((now - playlistLoader.timestamp));
					
					//if max age is zero, no age check.			
					if ((maxAgeMillisecs <= 0) || 
							(((age >= 0) && (age <= maxAgeMillisecs)))) {
									
						// readPlaylist is reached only after the age check passes, so a stale file
						// is not turned into a Playlist here.
						result = playlistLoader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
									
						// AudioService hears of the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}		
					
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before the IOException one, since FileNotFoundException is
				// its subclass; a missing file reports NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}		
		
		return result;
	}
	
	static Playlist getCurrentPlaylist() {
		// Static, so every instance of this service and the activity calling these accessors share
		// one playlist.
		return currentPlaylist;
	}	
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename writes nothing, and an error is broadcast. The
	 * new loader replaces the field, so a cancel during a save reaches this loader.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);	
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			
			try {
				
				
				// An IOException here ends as ERROR_SAVING with an error broadcast; unchecked
				// exceptions leave onHandleIntent.
				playlistLoader.save(this, filename);				
				
				setStatus(PlaylistStatus.SAVED);
				// The saved broadcast goes out only after status is SAVED.
				broadcastPlaylistSaved(filename);
				
				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
		
	}
	
	/**
	 * Every change is written to preferences with a synchronous commit on the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		// Field first, then preferences: broadcasts read the field, while the static checks read
		// preferences.
		this.status = status;
		saveStatus(STATUS, status);		
	}
	
	private void saveStatus(String settingName, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// The enum name is stored and turned back by valueOf in readStatus, so renaming a
				// PlaylistStatus constant makes an earlier stored value unreadable.
				editor.putString(settingName, status.name());
				editor.commit();
			}
		}
	}	
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}	
	
	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException if the
	 * stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if (settings != null && settings.contains(STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}		
		
		return status;
	}
	
	/**
	 * These checks read preferences, not the field, so they reflect the last status of any
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}	
	
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}		

	/**
	 * Cancel is handled here on the main thread, because onHandleIntent would only see it after
	 * the work already queued. The intent still goes to super, so it is also queued and ignored in
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();	
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels the expander again and, unless the
				// status is SAVING, the loader.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
