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
 * Runs LOAD, EXPAND and SAVE one at a time on a single worker thread, in arrival order. CANCEL
 * takes effect at once in onStartCommand. Status is also written to SharedPreferences so the
 * static helpers can read it without a service instance.
 */
public class Audioplayer_1592188752_a65f7ab3ac_PlaylistManager extends IntentService {
	/**
	 * Also the SharedPreferences file name that status is stored in. Changing it loses any
	 * previously stored status.
	 */
	private static final String BASE_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager";
	private static final String ACTION_PREFIX = BASE_NAME + ".";
	private static final String PREF_STATUS_KEY = "STATUS";
	private static final String PREF_STATUS_DEFAULT = PlaylistStatus.UNKNOWN.name();

	/**
	 * Intent actions handled by this service.
	 */
	private static final class Actions {
		static final String LOAD = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.action.LOAD";
		static final String EXPAND = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.action.EXPAND";
		static final String SAVE = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.action.SAVE";
		static final String CANCEL = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.action.CANCEL";
	}

	/**
	 * Intent extras used by this service and its broadcasts.
	 */
	private static final class Extras {
		static final String FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
		static final String MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
		static final String STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
		static final String PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
		static final String FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
		static final String TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
		static final String DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
		static final String TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		static final String SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	}

	/**
	 * Broadcast actions sent by this service.
	 */
	private static final class Messages {
		static final String PLAYLIST_SAVED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.broadcast.PLAYLIST_SAVED";
		static final String ERROR = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.broadcast.ERROR";
		static final String PLAYLIST_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.broadcast.PLAYLIST_LOADED";
		static final String PLAYLIST_NOT_LOADED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		static final String PLAYLIST_EXPANDED = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188752_a65f7ab3ac.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	}

	/**
	 * Used to cache the most recently loaded playlist in memory.
	 */
	private static Playlist currentPlaylist = null;
    
    /** 
     * Used to notify interested parties whenever a playlist has been loaded/saved/expanded/error. 
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Used to keep track of what we're currently doing (e.g. expanding, saving).
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Set when a cancel request has been received.
     */
    private volatile boolean cancelRequested;
    
    /**
     * Used to do the actual work loading and saving the playlist.
     */
    private volatile Playlist.PlaylistLoader loader; 
    
    /**
     * Used to do the actual work expanding the playlist.
     */
    private volatile Playlist.PlaylistExpander expander; 
    
	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Audioplayer_1592188752_a65f7ab3ac_PlaylistManager() {
		super("Audioplayer_1592188752_a65f7ab3ac_PlaylistManager");
	}


	/**
	 * Used to create the LOAD (async, only) intent. 
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns the expiry check off. A LOAD intent with no such extra gets a
		// one-day limit instead.
		Intent intent = new Intent(Actions.LOAD, null, context, Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.class);
		intent.putExtra(Extras.FILENAME, filename);
		intent.putExtra(Extras.MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Helper routine for loading a playlist from persistent storage.
	 * <P>
	 * This routine will check for both NULL-ness and expiration dates and will return a NULL in either case.
	 * 
	 * @param p_Filename The filename to load playlist data from
	 * @param p_MaxStalenessInMilliSecs Specifies the number of milliseconds a loaded playlist is allowed 
	 * to be stored before it expires. Specify 0 to allow stored playlists of any age.
	 * @return The playlist that was loaded, or NULL if the playlist was not loaded or has expired.
	 */
	private Playlist loadPlaylist(String p_Filename, long p_MaxStalenessInMilliSecs) {
		Playlist playlist = null;
        // The loader is kept in a field so onDestroy and CANCEL can mark it cancelled while it
        // runs.
        loader = new Playlist.PlaylistLoader(); 
        if (loader != null) {
			try {
		        // Taken before loading, so time spent reading the file does not count toward the
		        // playlist's age.
		        long LoadStartTime = System.currentTimeMillis();
				loader.load(this, p_Filename);
				if (!loader.isCancelled()) {          // If not cancelled
				    if (!loader.isFailed()) {  
				        // There were no load errors, now let's see if the 
				        // playlist has expired.
				        long FileCreationTime = loader.timestamp;
				        // Example: with a max age of 86400000 ms, a file created 90000000 ms
				        // before loading began is 3600000 ms too old and counts as stale.
				        long FileAge = LoadStartTime - FileCreationTime;
				        // A negative age, meaning a creation time later than the load start, is
				        // treated as stale too. Staleness yields null, so nothing is cached.
				        if (p_MaxStalenessInMilliSecs > 0 && (FileAge < 0 || FileAge > p_MaxStalenessInMilliSecs)) {
				            setStatus(PlaylistStatus.STALE);
				        } else {
				            // The playlist loaded and is not stale.
				            playlist = loader.readPlaylist(this);
				            setStatus(PlaylistStatus.FRESH);
							// Note: we do not notify interested parties here,
							// that is done in the onHandleIntent() method.

				            AudioService.onPlaylistLoaded(playlist);
				        }
				    }
				}
			} catch (FileNotFoundException e) {
	            // Both failures leave playlist null. The status set here travels in the
	            // PLAYLIST_NOT_LOADED broadcast.
	            setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
		        setStatus(PlaylistStatus.ERROR_LOADING);
		        e.printStackTrace();
			}
        }
            
		return playlist;
	}
    
    /**
     * Helper routine for reading the playlist status directly from
     * the settings in persistent storage.
     * 
     * @param context
     * @return The status that was read, or UNKNOWN if nothing was read.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS_KEY)) {
        	// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
        	// name.
        	status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY, PREF_STATUS_DEFAULT));
        }
        
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Stores the passed Playlist object in the in-memory PlaylistManager cache.
     * 
     * @param playlist
     *            The Playlist object to be stored.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

	/**
	 * Helper routine for saving a playlist to persistent storage.
	 * 
	 * @param p_PlaylistToSave The playlist to save to persistent
	 *                         storage.
	 * @param p_Filename The filename to save the playlist data to.
	 */
	private void savePlaylist(Playlist p_PlaylistToSave, String p_Filename) {
        // A null playlist or a null or empty filename is reported as ERROR_SAVING without writing
        // anything.
        if (p_PlaylistToSave == null || p_Filename == null || "".equals(p_Filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(p_Filename, null);
            return;
		}
		
	    // Stored before writing, so isSavingOrExpanding reports true for the whole write.
	    setStatus(PlaylistStatus.SAVING);
	    // Replaces any load loader. onDestroy checks for SAVING status and leaves this loader
	    // running.
	    loader = new Playlist.PlaylistLoader(p_PlaylistToSave); 
        if (loader == null) {
            return;
        }
	    try {
	        loader.save(this, p_Filename);
	        setStatus(PlaylistStatus.SAVED);
			// Notify interested parties
	        sendPlaylistSavedBroadcast(p_Filename);
	    } catch (IOException e) {
	        setStatus(PlaylistStatus.ERROR_SAVING);
	        sendErrorBroadcast(p_Filename, null);
	        e.printStackTrace();
	    }
	}

    /**
     * Sets the status member variable and saves it to persistent storage.
     * @param status The status value to set and store
     */
	private void setStatus(PlaylistStatus status) {
	    // The field is set first because sendErrorBroadcast and the NOT_LOADED broadcast read it.
	    // Always call this before sending those.
	    this.status = status;
		saveStatus(PREF_STATUS_KEY, status);
	}

	/**
	 * Sends the broadcast message to notify interested parties that we finished
	 * saving the playlist.
	 * 
	 * @param p_Filename The filename to put in the broadcast message.
	 */
	private void sendPlaylistSavedBroadcast(String p_Filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(Messages.PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(Extras.FILENAME, p_Filename);
		// LocalBroadcastManager delivers only to receivers registered in this process.
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
     * Helper routine for saving the playlist status directly to the settings in persistent storage.
     * @param key The preference key in the PlaylistManager settings file to 
     * save to
     * @param value The playlist status value to store
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor edit = prefs.edit();
    	    if (edit != null) {
    	        edit.putString(key, value.name());
    	        // commit writes synchronously, so the new status is stored before setStatus
    	        // returns.
    	        edit.commit();
    	    }
        }
    }
    
    /**
     * Sends the broadcast message to notify interested parties that something went wrong.
     */
    private void sendErrorBroadcast(String p_Filename, String p_PlaylistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Messages.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before this call. A null filename or playlist id is left out
        // of the extras.
        broadcastIntent.putExtra(Extras.STATUS, status.name());
        if (p_Filename != null) {
            broadcastIntent.putExtra(Extras.FILENAME, p_Filename);
        } 
        if (p_PlaylistId != null) {
            broadcastIntent.putExtra(Extras.PLAYLIST_ID, p_PlaylistId);
        } 
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Retrieves the last loaded or expanded playlist from memory.
     * 
     * @return The most recently loaded playlist object.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

	/**
	 * Handy helper routine for checking if the playlist manager is busy expanding a playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
	    // Reads the stored value, not the field. A status written earlier stays in storage until
	    // the next setStatus.
	    return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Handy helper routine for checking if the playlist manager is busy loading or expanding a playlist.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
	    PlaylistStatus curStatus = readStatus(context);
	    return curStatus == PlaylistStatus.LOADING || curStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Handy helper routine for checking if the playlist manager is busy saving or expanding a playlist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
	    PlaylistStatus curStatus = readStatus(context);
	    return curStatus == PlaylistStatus.SAVING || curStatus == PlaylistStatus.EXPANDING;
	}
	
    /*
     * (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Get a handler to the broadcast manager so we can send notifications to anyone interested. 
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Only a load in progress is stopped. A running save is allowed to finish.
        if (status != PlaylistStatus.SAVING && loader != null) {
        	// A save operation in progress is not stopped.
	        if (loader.isPending() || loader.isRunning())
	        	// Stop loading of the playlist if it is in progress
	        	loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (expander != null) {
	        if (expander.isPending() || expander.isRunning())
	        	// Stop expanding of the playlist if it is in progress
	        	expander.cancel();
        }
        super.onDestroy();
    }

	/**
	 * @see android.app.Service#onStartCommand(Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
	        // Handled here on the calling thread because onHandleIntent would only reach a queued
	        // CANCEL after the current request finished.
	        if (Actions.CANCEL.equals(action)) {
	            cancelRequested = true;
	            if (loader != null)
	            	loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	            if (expander != null)
	            	expander.cancel();
	        	stopSelf();
	        }
		}
		
		// The CANCEL intent is still queued by super, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

   /**
     * Handles the LOAD, EXPAND and SAVE requests on the worker thread and
     * broadcasts the results to interested parties.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
			String action = intent.getAction();
			if (Actions.LOAD.equals(action)) {
		        setStatus(PlaylistStatus.LOADING);
		        String filename = intent.getStringExtra(Extras.FILENAME);
		        // Default maximum age is one day
		        long maxAge = intent.getLongExtra(Extras.MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
		        // Absent extra defaults to 86400000 ms (24 × 60 × 60 × 1000). A missing or empty
		        // filename is reported as ERROR_LOADING.
		        if (filename != null && !"".equals(filename)) {
	                Playlist playlist = loadPlaylist(filename, maxAge);
	                // Checked after loadPlaylist returns. A cancel from any source wins over a
	                // successful load.
	                if (cancelRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
	    		        setStatus(PlaylistStatus.CANCELLED_LOADING);
	    		        sendErrorBroadcast(filename, null);
	                } else {
		                // Notify interested parties
		                if (playlist != null) {
							if (playlist != null) {
								// The cache is updated before sending, so receivers calling
								// getCurrentPlaylist get this playlist.
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(Messages.PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					            // Update cache
				                setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(Extras.FILENAME, filename);
								broadcastIntent.putExtra(Extras.PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
		                } else {
				            Intent broadcastIntent = new Intent();
				            broadcastIntent.setAction(Messages.PLAYLIST_NOT_LOADED);
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // The status tells receivers why nothing loaded, e.g. STALE, NOT_FOUND
				            // or ERROR_LOADING.
				            broadcastIntent.putExtra(Extras.STATUS, status.name());
				            broadcastIntent.putExtra(Extras.FILENAME, filename);
				            broadcastManager.sendBroadcast(broadcastIntent);
		                }
	                }
		        } else {
			        setStatus(PlaylistStatus.ERROR_LOADING);
			        sendErrorBroadcast(filename, null);
		        }
			} else if (Actions.EXPAND.equals(action)) {
		        // Expands the cached playlist, so a LOAD must have succeeded first. With nothing
		        // cached, ERROR_EXPANDING is sent with no playlist id.
		        setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // init what we'll need later for notifying caller
                    String origPlaylistId = playlist.id;
                    
	                // Missing ids default to 0. getStringArray throws Resources.NotFoundException
	                // for an id that does not exist, so callers must supply all four.
	                int filesStringArrayResId = intent.getIntExtra(Extras.FILES_RES_ID, 0);
	                int titlesStringArrayResId = intent.getIntExtra(Extras.TITLES_RES_ID, 0);
	                int descriptionStringArrayResId = intent.getIntExtra(Extras.DESCRIPTIONS_RES_ID, 0);
	                int trackTypeStringArrayResId = intent.getIntExtra(Extras.TRACK_TYPES_RES_ID, 0);
	                String filename = intent.getStringExtra(Extras.FILENAME);
	                // Saving happens only when the flag is set and the filename is not empty.
	                boolean saveAfterExpanding = !"".equals(filename)? 
	                		intent.getBooleanExtra(Extras.SAVE_AFTER_EXPANDING, false) :
	                		false;
	                
	                Playlist expanded = null;
	                // A cancel received before this point skips expansion entirely.
	                if (cancelRequested) {
	    		        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    		        sendErrorBroadcast(null, playlist.id);
	    		        return;
	                } else {
		                // Start expanding the playlist...
	                	Resources res = playlist != null? getResources() : null;
	                	if (res != null) {
	    	                // Get the playlist file names from the resources and use them to populate the play queue.
				            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		                    if (expander != null) {
		                    	String[] files = res.getStringArray(filesStringArrayResId);
		                    	String[] titles = res.getStringArray(titlesStringArrayResId);
		                    	String[] descriptions = res.getStringArray(descriptionStringArrayResId);
		                    	String[] trackTypes = res.getStringArray(trackTypeStringArrayResId);
		                    	
		                        expander.author = playlist.author;
		                        expander.image = playlist.image;
		                        expander.description = playlist.description;
		                        expander.link = playlist.link;
		                        expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
		                    }
	                	}
	                }
	                
	                // Checked before the result, so a cancelled expander is reported as cancelled
	                // even if it built a playlist.
	                if (expander != null && expander.isCancelled()) {
			            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				        sendErrorBroadcast(null, origPlaylistId);
	                } else if (expanded != null) {
	                    setStatus(PlaylistStatus.EXPANDED);
	                    
			            AudioService.onPlaylistExpanded(expanded);
				            
		                // Notify interested parties
		                if (expanded != null) {
							// The cache is replaced by the expanded playlist before the broadcast,
							// as with LOAD.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Messages.PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				            // Update cache
			                setCurrentPlaylist(expanded);
							broadcastIntent.putExtra(Extras.PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(broadcastIntent);
		                }
		                // Runs after the EXPANDED broadcast, so listeners see PLAYLIST_EXPANDED
		                // before PLAYLIST_SAVED or ERROR.
		                if (saveAfterExpanding) {
		                    // Now go save the playlist if the caller asked us to. 
		                	savePlaylist(expanded, filename);
		                }
	                } else {
		                setStatus(PlaylistStatus.ERROR_EXPANDING);
				        sendErrorBroadcast(null, origPlaylistId);
	                }
                } else {
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
			        sendErrorBroadcast(null, null);
                }
			} else if (Actions.SAVE.equals(action)) {
		        setStatus(PlaylistStatus.SAVING);
		        // Saves whatever is cached. If nothing is cached, savePlaylist reports
		        // ERROR_SAVING.
		        Playlist playlist = currentPlaylist;
		        // Only the playlist currently held in memory is saved.
		        String filename = intent.getStringExtra(Extras.FILENAME);
		        savePlaylist(playlist, filename);
			} else if (Actions.CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}		
    }
}
