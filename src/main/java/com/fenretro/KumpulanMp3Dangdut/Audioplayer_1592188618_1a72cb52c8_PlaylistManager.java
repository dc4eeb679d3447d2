/*
 * Loads a playlist from a file, rebuilds it with tracks taken from resource string arrays, and
 * saves it, handling one queued intent at a time on the IntentService worker thread. Each step
 * records a status in a volatile field and mirrors it into SharedPreferences, so static helpers
 * can report progress from anywhere in the process without holding the service. The working
 * playlist sits in a static field: LOAD sets it, EXPAND reads and replaces it, and SAVE writes it
 * out. Outcomes go out as local broadcasts, while CANCEL is caught in onStartCommand on the main
 * thread so it can flag work already running.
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

public class Audioplayer_1592188618_1a72cb52c8_PlaylistManager extends IntentService {

	/**
	 * Static, so the playlist outlives this service instance and is shared with every caller of
	 * getCurrentPlaylist in the process.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel running work.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Set only on the main thread when CANCEL arrives; the worker checks it after a load finishes
	 * and before an expansion starts.
	 */
	private volatile boolean cancelRequested;

    /**
     * broadcastError and the NOT_LOADED broadcast copy this field into EXTRA_STATUS, so setStatus
     * must run before them or receivers get the previous stage's status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

    public Audioplayer_1592188618_1a72cb52c8_PlaylistManager() {
		super("Audioplayer_1592188618_1a72cb52c8_PlaylistManager");
	}

	/**
	 * The returned intent is meant for startService; with a max age of 0 the file's timestamp is
	 * never compared, so the playlist is read however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
    }

    /**
     * Returns the playlist, or null when it is stale, the file is missing, reading throws, or the
     * loader ends cancelled or failed. For example, with the default max age of 86,400,000 ms and
     * a file timestamp 90,000,000 ms old, ageMillis exceeds the limit, status becomes STALE and
     * null is returned. A timestamp in the future gives a negative age and is also treated as
     * stale.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Stored in the field before load starts so a CANCEL handled on the main thread can mark
		// this loader cancelled mid-load.
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
		    try {
		        // Taken before loading, so the time spent in load does not add to the file's
		        // computed age.
		        long currentDate = System.currentTimeMillis();
		        playlistLoader.load(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.this, filename);
		        if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
		            long ageMillis = currentDate - playlistLoader.timestamp;
		            if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
		                setStatus(PlaylistStatus.STALE);
		            } else {
		                playlist = playlistLoader.readPlaylist(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.this);
		                setStatus(PlaylistStatus.FRESH);
		                // AudioService is told here, before onHandleIntent stores the playlist in
		                // loadedPlaylist and sends PLAYLIST_LOADED.
		                AudioService.onPlaylistLoaded(playlist);
		            }
		        }
		    } catch (FileNotFoundException e) {
		        setStatus(PlaylistStatus.NOT_FOUND);
		    } catch (IOException e) {
		        e.printStackTrace();
		        setStatus(PlaylistStatus.ERROR_LOADING);
		    }
		}
		
		return playlist;
    }

	/**
	 * Reads the persisted status, not the instance field, so callers need no service instance.
	 * Returns UNKNOWN if nothing was ever written; valueOf throws IllegalArgumentException if the
	 * stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Prefix for action strings only; extras use EXTRA_PREFIX, which differs, so the two
	 * namespaces must not be mixed when building intents.
	 */
	public static String getActionPrefix() {
		return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8.PlaylistManager.";
	}

	/**
	 * Lets callers supply the playlist that a later EXPAND or SAVE works on without running LOAD
	 * first.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
    	loadedPlaylist = playlist;
	}

    /**
     * Null playlist or null or empty filename ends in ERROR_SAVING and an ACTION_ERROR broadcast;
     * otherwise the outcome is SAVED with PLAYLIST_SAVED, or ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}

		setStatus(PlaylistStatus.SAVING);
    	// Replaces the loader field, which is why onDestroy leaves the loader alone while status
    	// is SAVING.
    	playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
    		try {
                playlistLoader.save(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
            	e.printStackTrace();
            	setStatus(PlaylistStatus.ERROR_SAVING);
            	broadcastError(filename, null);
			}
		}
    }

    /**
     * commit in saveStatusPref writes synchronously, so once this returns, static readers such as
     * isLoadingOrExpanding already see the new value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
		saveStatusPref("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.ACTION_PLAYLIST_SAVED);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * commit blocks until the write finishes; it runs on the worker thread here, so the main
	 * thread is not held up.
	 */
	private void saveStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status so receivers can tell which stage failed; filename and playlist
	 * id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.ACTION_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
        	localIntent.putExtra(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
        	localIntent.putExtra(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(localIntent);
	}

	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * The status stays in preferences after the service stops, so this reports the last recorded
	 * status, not necessarily live work.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// All broadcast helpers use this manager, so it must be set before onHandleIntent runs,
		// which onCreate guarantees.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // While SAVING, the loader field holds the saving loader, so it is not marked cancelled
        // here.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
        	playlistExpander.cancel();
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename is checked, so isLoadingOrExpanding
				// turns true as soon as the request starts.
				setStatus(PlaylistStatus.LOADING);
				
				Playlist playlist = null;
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to one day when the extra is absent; intents from createLoadIntent
				// always carry 0.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
		    	if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
		    	} else {
		    		playlist = loadPlaylist(filename, maxAgeMillis);
		    		
	    			// Cancellation wins even when a playlist was read: it is discarded and
	    			// CANCELLED_LOADING is reported instead.
	    			if (cancelRequested || 
	    				(playlistLoader != null && playlistLoader.isCancelled()) || 
	    				(playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
	    			} else if (playlist != null) {
	    				if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.ACTION_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers that call getCurrentPlaylist see
							// this playlist.
							loadedPlaylist = playlist;
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(localIntent);
	    				}
	    			} else {
						// EXTRA_STATUS here holds whatever loadPlaylist left, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						Intent localIntent = new Intent();
						localIntent.setAction(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(localIntent);
	    			}
	    		}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expands the playlist left by an earlier LOAD or by setCurrentPlaylist.
				Playlist playlist = loadedPlaylist;
				
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Missing extras give resource id 0, and getStringArray throws
				// Resources.NotFoundException for it, so all four ids must be supplied.
				final int tracksResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final String playlistId = playlist.id;
                // A null filename passes this check; savePlaylist then reports ERROR_SAVING
                // instead of writing.
                final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

		    	Playlist newPlaylist = null;
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources res = getResources();
					if (res != null) {        				
						// Stored in the field before tracks are added so CANCEL can call cancel on
						// it while it works.
						playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
						if (playlistExpander != null) {
							final String[] filenames = res.getStringArray(tracksResId);
							final String[] trackTitles = res.getStringArray(titlesResId);
							final String[] trackDescriptions = res.getStringArray(descriptionsResId);
                            final String[] trackTypes = res.getStringArray(trackTypesResId);

							Playlist.PlaylistExpander expander = playlistExpander;
							expander.description = playlist.description;
							expander.author = playlist.author;
							expander.image = playlist.image;
							expander.link = playlist.link;
							// The new playlist keeps id, title, description, author, image and link from
							// the loaded one; only the tracks come from the resource arrays.
							newPlaylist = expander.addTracks(filenames, trackTitles, trackDescriptions, trackTypes).build();
						}
					}
				}

                // Checked after build, so a cancel that arrives during expansion discards the new
                // playlist.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                   	setStatus(PlaylistStatus.EXPANDED);
        			// AudioService receives the new playlist before loadedPlaylist is replaced and
        			// PLAYLIST_EXPANDED is sent.
        			AudioService.onPlaylistExpanded(newPlaylist);

        			if (newPlaylist != null) {
						Intent localIntent = new Intent();
						localIntent.setAction(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8_PlaylistManager.ACTION_PLAYLIST_EXPANDED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = newPlaylist;
						localIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcastManager.sendBroadcast(localIntent);
        			}

        			// Runs on the same worker thread, so status moves EXPANDED, then SAVING, then
        			// SAVED or ERROR_SAVING.
        			if (saveAfterExpanding) {
            			savePlaylist(newPlaylist, filename);
        			}
   	            } else {
                   	setStatus(PlaylistStatus.ERROR_EXPANDING);
                   	broadcastError(null, playlistId);
                }
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again and turns a null loadedPlaylist into
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				
		    	savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as soon as startService is called, so a CANCEL
		// reaches the running loader or expander without waiting behind the queued intent.
		// stopSelf then stops the service, which leads to onDestroy.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelRequested = true;
			if (playlistLoader != null) {
			    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		
		// The CANCEL intent is still queued by super; onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The same preferences file is written by saveStatusPref and read by readStatus.
	 */
	private static final String PREFS_NAME =
			"com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188618_1a72cb52c8.PlaylistManager";

	private static final String EXTRA_PREFIX =
			"com.fenretro.KumpulanMp3Dangdut.PlaylistManager.";
	
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	static final String ACTION_PLAYLIST_LOADED = 
    		getActionPrefix() + "broadcast.PLAYLIST_LOADED";

	static final String ACTION_PLAYLIST_NOT_LOADED = 
	    		getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";

	static final String ACTION_PLAYLIST_EXPANDED = 
    		getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

	static final String ACTION_PLAYLIST_SAVED = 
    		getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    
    static final String ACTION_ERROR = 
    		getActionPrefix() + "broadcast.ERROR";

    private static final String EXTRA_FILENAME = 
    		EXTRA_PREFIX + "extra.FILENAME";

    private static final String EXTRA_MAX_AGE_MILLISECS = 
    		EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	/**
	 * Package-visible so broadcast receivers can read the status from ACTION_ERROR and
	 * PLAYLIST_NOT_LOADED intents.
	 */
	static final String EXTRA_STATUS = 
			EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Set on LOADED and EXPANDED broadcasts, and on errors once a playlist is known.
	 */
	static final String EXTRA_PLAYLIST_ID = 
			EXTRA_PREFIX + "extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = 
    		EXTRA_PREFIX + "extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = 
    		EXTRA_PREFIX + "extra.TITLES_RES_ID";
	
    private static final String EXTRA_DESCRIPTIONS_RES_ID = 
    		EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = 
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the product fits in int arithmetic before
     * widening to long.
     */
    static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
}
