/*
 * Runs playlist jobs (load from a file, expand from string-array resources, save to a file) one at
 * a time on the worker thread of an IntentService, and reports each outcome as a local broadcast.
 * Every step records a PlaylistStatus both in the status field, which goes into broadcast extras,
 * and in SharedPreferences, which the static isLoadingOrExpanding, isSavingOrExpanding and
 * isExpanding helpers read without a service instance. The static sharedPlaylist links the jobs: a
 * successful load or expand publishes it before broadcasting, and later EXPAND and SAVE intents
 * read it. CANCEL is acted on in onStartCommand on the main thread, which flags the running job
 * through the volatile fields.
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

public class Audioplayer_1592188512_5324a8f319_PlaylistManager 
	extends IntentService
{	
	private static final String BASE_NAME = "com.fenretro.KumpulanMp3Dangdut."
			+ "Audioplayer_1592188512_5324a8f319.PlaylistManager";
	private static final String BROADCAST_PREFIX = "com.fenretro.KumpulanMp3Dangdut."
			+ "Audioplayer_1592188512_5324a8f319.PlaylistManager.broadcast.";	
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms; used only as the default when a LOAD intent has no
	 * EXTRA_MAX_AGE_MILLISECS.
	 */
	private static final int STALE_TIMEOUT = 86400000; // 24 hrs in millisecs

	public static final String ACTION_LOAD =
			"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188512_5324a8f319.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE =
			"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188512_5324a8f319.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND =
    		"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188512_5324a8f319.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
    		"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188512_5324a8f319.PlaylistManager.action.CANCEL";
    
	/** Notification sent when a playlist has been loaded successfully */
	public static final String BROADCAST_PLAYLIST_LOADED = 	BROADCAST_PREFIX + "PLAYLIST_LOADED";
	
	/** Notification sent when a playlist was NOT loaded successfully */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 	BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	/** Notification sent when a playlist has been saved successfully */
	public static final String BROADCAST_PLAYLIST_SAVED = 	BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	/** Notification sent on an error or cancellation while loading, expanding or saving the playlist */
	public static final String BROADCAST_ERROR = 	BROADCAST_PREFIX + "ERROR";
	
	/** Notification sent when a playlist has been expanded successfully */
	public static final String BROADCAST_PLAYLIST_EXPANDED = 	BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
    private LocalBroadcastManager broadcastManager;
	private static final String STATUS_KEY = "STATUS";
	
    public static final String EXTRA_FILENAME =
    		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
    		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
        	"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
        	"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
    		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID =
    		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
    		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
    		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
    		"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel the running job.
     */
    private volatile Playlist.PlaylistLoader loadSaveTask;
    private volatile Playlist.PlaylistExpander expander;
    
	/** Playlist that the actions of this service work on */
	private static Playlist sharedPlaylist;
	
	/**
	 * Last status set by setStatus; sendErrorBroadcast and sendNotLoadedBroadcast copy its name
	 * into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; the load and expand paths check it after, or before, their
	 * work.
	 */
	private volatile boolean cancelled;
	
	
	/**
	 * Creates a new intent to load a playlist.
	 * 
	 * @param context The context used to build the intent.
	 * @param fileName The filename of the playlist to load.
	 * @return An intent that can be used to start the load process.
	 */
	static Intent createLoadIntent(
			final Context context, final String fileName) {
		
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188512_5324a8f319_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loadPlaylist accept a file of any age, so the 24-hour default never
		// applies to intents built here.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
    public Audioplayer_1592188512_5324a8f319_PlaylistManager()
    {
    	super("Audioplayer_1592188512_5324a8f319_PlaylistManager");
    }
    
    @Override
    public void onCreate()
    {
    	super.onCreate();
    	
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
        // While a save is running, the loader's state is left untouched; the expander is still
        // cancelled either way.
        if (status != PlaylistStatus.SAVING)	// Never cancel a SAVE operation!!
        {
        	final Playlist.PlaylistLoader loader = loadSaveTask;

            if (loader != null && (loader.isPending() || loader.isRunning()))
            {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                // Runs on the main thread while onHandleIntent may be busy on the worker, so the
                // flag and the task states are how a running job learns of the cancel.
                cancelled = true;
                
                if (loadSaveTask != null)
                {
                    loadSaveTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }
                
                stopSelf();
            }
        }
        
        // The super call still queues the intent, so CANCEL also reaches onHandleIntent, where it
        // is a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null)
		{
		    final String action = intent.getAction();
		    
			if (ACTION_LOAD.equals(action)) 
			{
			    setStatus(PlaylistStatus.LOADING);
			    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			    // The int default widens to long; with an explicit 0, as createLoadIntent sets,
			    // the age check is skipped.
			    final long maxAge = intent.getLongExtra(
			    		EXTRA_MAX_AGE_MILLISECS, STALE_TIMEOUT);
			    Playlist playlist = null;
			    
			    // A null or empty name gives ERROR_LOADING; for null, sendErrorBroadcast then
			    // leaves EXTRA_FILENAME out.
			    if (fileName == null || "".equals(fileName))
			    {
	                setStatus(PlaylistStatus.ERROR_LOADING);
	                sendErrorBroadcast(fileName, null);
			    }
			    else
			    {
			        playlist = loadPlaylist(fileName, maxAge);
			        
		      		// A cancel from any source overrides what loadPlaylist found, even a loaded
		      		// playlist, and the status becomes CANCELLED_LOADING.
		      		if (!cancelled && 
		      		    (loadSaveTask == null || !loadSaveTask.isCancelled()) &&
		      		    (expander == null || !expander.isCancelled()))
		       		{
			            if (playlist != null)
			            {
	    			        sendLoadedBroadcast(fileName, playlist);
			            }
			            else
			            {
			            	// The broadcast carries whatever status loadPlaylist left, such as
			            	// STALE, NOT_FOUND or ERROR_LOADING.
			            	sendNotLoadedBroadcast(fileName);
			            }
			      	}
		      		else
		      		{
			      		setStatus(PlaylistStatus.CANCELLED_LOADING);
		                sendErrorBroadcast(fileName, null);
		      		}
			    }
			}
			else if (ACTION_EXPAND.equals(action)) 
			{
			    setStatus(PlaylistStatus.EXPANDING);
			    
			    // Read once into a local so a concurrent setCurrentPlaylist cannot swap the source
			    // partway through the expand.
			    final Playlist sourcePlaylist = sharedPlaylist;
			    
			    if (sourcePlaylist == null)
			    {
			        setStatus(PlaylistStatus.ERROR_EXPANDING);
			        sendErrorBroadcast(null, null);
			        return;
			    }
			    
			    final String id = sourcePlaylist.id;
			    
			    final Resources resources = getResources();
			    
	            // All four ids must be supplied; a missing extra yields 0, which getStringArray
	            // rejects with Resources.NotFoundException.
	            final int filesResId = intent.getIntExtra(
	            		EXTRA_FILES_RES_ID, 0);
	            
	            final int titlesResId = intent.getIntExtra(
	            		EXTRA_TITLES_RES_ID, 0);
	            
	            final int descsResId = intent.getIntExtra(
	                    EXTRA_DESCRIPTIONS_RES_ID, 0);
	            
	            final int trackTypesResId = intent.getIntExtra(
	                    EXTRA_TRACK_TYPES_RES_ID, 0);
			    
			    final String fileName = 
	                    intent.getStringExtra(EXTRA_FILENAME);
			    
	            // Example: fileName "" gives false, so there is no save; fileName null with the
	            // flag true gives true, and savePlaylist then reports ERROR_SAVING because it
	            // rejects null.
	            final boolean saveAfterExpanding = (
	                    !("".equals(fileName)) && 
	                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
	            
			    Playlist playlist = null;
			    
			    // A cancel that arrived before this intent was handled stops the expand before any
			    // resources are read.
			    if (cancelled)
            	{
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, id);
                    return;
            	}
            	else if (resources != null)
            	{
                    // Create the 'expander'
                	expander =
                		new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                	
                	if (expander != null)
                	{
                        // Read resources
                        final String[] files =
                            resources.getStringArray(filesResId);

                        final String[] titles =
                            resources.getStringArray(titlesResId);

                        final String[] descs =
                            resources.getStringArray(descsResId);
                        
                        final String[] trackTypes =
                        		resources.getStringArray(trackTypesResId);
                	    
                        // Expand the playlist
                        expander.author = sourcePlaylist.author;
                        // Metadata is copied from the source playlist; only the tracks come from
                        // the resource arrays.
                        expander.description = sourcePlaylist.description;
                        expander.link = sourcePlaylist.link;
                        expander.image = sourcePlaylist.image;
                                                
                		playlist = expander.addTracks(
                                files, titles, descs, trackTypes).build();
                	}
            	}

                // Expander cancellation wins over a built playlist, so a cancel that arrives
                // during addTracks() is reported as cancelled.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, id);
                }
        		else if (playlist != null)
                {
                    // AudioService hears of the expansion before the broadcast goes out and before
                    // sharedPlaylist is replaced.
                    setStatus(PlaylistStatus.EXPANDED);

                	AudioService.onPlaylistExpanded(playlist);
                	
                	if (playlist != null)
                	{
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before sending, so receivers that call getCurrentPlaylist() get the
                        // expanded playlist.
                        sharedPlaylist = playlist;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                        broadcastManager.sendBroadcast(expandedIntent);
                	}
                	
                	// The save runs after the expanded broadcast, and savePlaylist moves the
                	// persisted status on from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
                	if (saveAfterExpanding)
                	{
                		savePlaylist(playlist, fileName);
                	}
                }
                else
                {
                    // Reached when the playlist is null without a cancel, for example when
                    // getResources() returned null or build() returned null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, id);
                }
			}
			else if (ACTION_SAVE.equals(action))
			{
	            // Saves whatever sharedPlaylist holds now; if it is null, savePlaylist reports
	            // ERROR_SAVING.
	            setStatus(PlaylistStatus.SAVING);
			    final Playlist playlist = sharedPlaylist;
			    final String fileName = 
	                    intent.getStringExtra(EXTRA_FILENAME);

        		savePlaylist(playlist, fileName);
			}
			else if (ACTION_CANCEL.equals(action))
			{
			    // Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Convenience method to read the current playlist status from {@link SharedPreferences}.
	 * 
	 * @param context
	 * @return The stored status, or UNKNOWN if none is stored.
	 */
	static PlaylistStatus readStatus(
	        final ContextWrapper context) {
	    
	    // Stays UNKNOWN when no status has ever been stored.
	    PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    
        final SharedPreferences preferences = 
                context.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        
        if (preferences != null)
        {
            if (preferences.contains(STATUS_KEY))
            {
                // saveStatus only ever stores enum names, so valueOf gets back a known constant;
                // any other stored string would throw IllegalArgumentException.
                status = PlaylistStatus.valueOf(
                        preferences.getString(STATUS_KEY, 
                                     PlaylistStatus.UNKNOWN.name()));
            }                    
        }
        
        return status;
	}
	
	
	/**
	 * Convenience method to see if the playlist is currently in the LOADING or EXPANDING state
	 * @param context
     * @return True if a playlist is in the process of loading or expanding.
	 */
	static boolean isLoadingOrExpanding(
            final ContextWrapper context) {
	    
	    // Reads the persisted status, so it works from any component, even when no instance of
	    // this service exists.
	    final PlaylistStatus status = readStatus(context);
	    
	    return (status == PlaylistStatus.LOADING || 
	            status == PlaylistStatus.EXPANDING);
	}
	
    
    /**
     * Convenience method to see if the playlist is currently in the SAVING or EXPANDING state
     * @param context
     * @return True if a playlist is in the process of saving or expanding.
     */
    static boolean isSavingOrExpanding(
            final ContextWrapper context) {
        
        final PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }
	
    
    /**
     * Get the name prefix of this class.
     * @return String containing the prefix.
     */
    public static String getActionPrefix() {
        
        // Every ACTION_ and BROADCAST_ constant begins with this prefix, so a receiver can match
        // on it; the EXTRA_ keys use a different prefix and do not.
        return BASE_NAME + ".";
    }
   
	/**
	 * Loads a playlist and returns it.
	 * 
	 * @param fileName The filename of the playlist to load.
	 * @param maxAge The maximum age in milliseconds; 0 or less accepts any age.
	 * @return The playlist, or null if it is stale, was not loaded or an error occurred.
	 */
	private Playlist loadPlaylist(
							final String fileName,
							final long maxAge) {
		
		Playlist playlist = null;
		
		loadSaveTask = new Playlist.PlaylistLoader();
		
		if (loadSaveTask != null)
		{
			try {
				// Captured before load() so the time spent loading does not count toward the
				// file's age.
				final long now = System.currentTimeMillis();
				
				loadSaveTask.load(Audioplayer_1592188512_5324a8f319_PlaylistManager.this, 
						fileName);
				
				if (!loadSaveTask.isCancelled() && !loadSaveTask.isFailed())
				{				
					final long lastModified = loadSaveTask.timestamp;
					final long age = now - lastModified;
					
					// Example: with maxAge 86,400,000 and a timestamp two hours old, age is
					// 7,200,000 and the playlist is read; at 25 hours it is STALE. A timestamp in
					// the future makes age negative, which is STALE unless maxAge is 0 or less.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge))
					{
						playlist = loadSaveTask.readPlaylist(
								Audioplayer_1592188512_5324a8f319_PlaylistManager.this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told of the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch(FileNotFoundException e) 
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * The caller must pass a non-null playlist, because its id is read for the extra.
	 */
	private void sendLoadedBroadcast(String fileName, Playlist playlist) {
	    
        final Intent loadedIntent = new Intent();
        loadedIntent.setAction(Audioplayer_1592188512_5324a8f319_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Published before the broadcast, so receivers can fetch the playlist by its id through
        // getCurrentPlaylist().
        sharedPlaylist = playlist;
        loadedIntent.putExtra(Audioplayer_1592188512_5324a8f319_PlaylistManager.EXTRA_FILENAME, fileName);
        loadedIntent.putExtra(Audioplayer_1592188512_5324a8f319_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);

        broadcastManager.sendBroadcast(loadedIntent);
	}
	
	private void sendNotLoadedBroadcast(String fileName) {
	    
        final Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is taken when the broadcast is sent, so it reflects the last setStatus call.
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);

        broadcastManager.sendBroadcast(notLoadedIntent);
	}
	
	private void sendSavedBroadcast(String fileName) {
	    
        final Intent savedIntent = new Intent();
        savedIntent.setAction(Audioplayer_1592188512_5324a8f319_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(Audioplayer_1592188512_5324a8f319_PlaylistManager.EXTRA_FILENAME, fileName);
		
		broadcastManager.sendBroadcast(savedIntent);		
	}
	
    /**
     * EXTRA_STATUS is always present; the file name and playlist id are added only when known, so
     * receivers must allow for missing extras.
     */
    private void sendErrorBroadcast(String fileName, String playlistId) {
        
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        
        if (fileName != null)
        {
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (playlistId != null)
        {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        broadcastManager.sendBroadcast(errorIntent);
    }
    
    /**
     * Lets other classes seed the playlist that later EXPAND and SAVE intents work on, since those
     * read sharedPlaylist rather than an intent extra.
     */
    static void setCurrentPlaylist(Playlist playlist) 
    {
        Audioplayer_1592188512_5324a8f319_PlaylistManager.sharedPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
        return sharedPlaylist;
    }
    
	private void savePlaylist(Playlist playlist, final String fileName) 
	{
		boolean success = false;
		
		// A null playlist, a null name or an empty name skips the save and falls through to
		// ERROR_SAVING below.
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces loadSaveTask, so a CANCEL arriving now marks this saving loader, while
			// onDestroy leaves it alone during SAVING.
			loadSaveTask = new Playlist.PlaylistLoader(playlist);
			
			if (loadSaveTask == null)
			{
					return;
			}
			else
			{
				try 
				{
					loadSaveTask.save(Audioplayer_1592188512_5324a8f319_PlaylistManager.this, fileName);
					// Set only after save() returns. Any IOException leaves it false and yields
					// ERROR_SAVING.
					success = true;
					setStatus(PlaylistStatus.SAVED);
					sendSavedBroadcast(fileName);
				} 
				catch(IOException e) 
				{
					e.printStackTrace();
				}			
			}
		}
		
		// Covers both rejected arguments and a failed save(): each gets ERROR_SAVING and an error
		// broadcast with the file name.
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(fileName, null);
		}
	}
	
    /**
     * The field feeds the EXTRA_STATUS of this instance's broadcasts; the persisted copy feeds the
     * static status helpers.
     */
    private void setStatus(PlaylistStatus status)
    {
    	this.status = status;
        saveStatus(STATUS_KEY, status);
    }

	/**
	 * Stores the status under the given key in the SharedPreferences.
	 */
	private void saveStatus(final String key,
	                        PlaylistStatus status) {
	    
		final SharedPreferences preferences = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
		
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit() writes synchronously, so the new status is stored before the broadcast
				// that follows a setStatus call goes out, and a receiver calling readStatus sees
				// it.
				editor.commit();
			}
		}
	}

	/**
	 * Unlike isLoadingOrExpanding, this is true only for EXPANDING, not for LOADING or SAVING.
	 */
	static boolean isExpanding(
			final ContextWrapper context) {
		
		final PlaylistStatus status = 
				readStatus(context);
		
	    return (status == PlaylistStatus.EXPANDING);
	}	
}
