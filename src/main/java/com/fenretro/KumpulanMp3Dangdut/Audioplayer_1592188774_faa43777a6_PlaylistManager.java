/*
 * Runs playlist loading, expanding and saving as a queued IntentService, each started by an action
 * intent, and reports every outcome to in-app receivers through LocalBroadcastManager. Each step
 * records a PlaylistStatus both in a volatile field and in private SharedPreferences, so the
 * static helpers such as readStatus and isLoadingOrExpanding can check progress without a
 * reference to the running service. The loaded or expanded playlist is kept in a static field that
 * expand and save use as their source, so a playlist must be loaded or set before either is
 * requested. Cancel intents are caught in onStartCommand on the main thread, which flags the
 * active loader or expander while onHandleIntent is still working.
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

public class Audioplayer_1592188774_faa43777a6_PlaylistManager extends IntentService
{

    // Intent Action constants
    private static final String PREFIX;
    private static final String ACTION_LOAD;
    private static final String ACTION_SAVE;
    private static final String ACTION_EXPAND;
    private static final String ACTION_CANCEL;

    // Intent Extra Keys
    private static final String FILENAME;
    private static final String FILES_RES_ID;
    private static final String TITLES_RES_ID;
    private static final String DESCRIPTIONS_RES_ID;
    private static final String TRACK_TYPES_RES_ID;
    private static final String SAVE_AFTER_EXPANDING;
    private static final String MAX_AGE_MILLISECS;
    private static final String PLAYLIST_ID;
    private static final String STATUS;

    // Shared preferences holding the last status
    private static final String PREFS_NAME;
    private static final String STATUS_KEY;

    /**
     * Set in onCreate; every broadcast helper uses it, so none may run before onCreate.
     */
    private LocalBroadcastManager broadcaster;

    // Loader and Expander instances allow methods that use them to be interrupted
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    // For manually killing operations.
    private volatile boolean cancelled;

    /**
     * Mirrors the last value written by setStatus; broadcastError and the not-loaded broadcast
     * copy its name into the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance; broadcastLoaded and broadcastExpanded replace
     * it, and expand and save read it as their input.
     */
    private static Playlist currentPlaylist;

    static
    {
        // Service actions and broadcast actions share PREFIX, while extra keys use their own fixed
        // strings, so senders and receivers must use these constants rather than rebuilding the
        // names.
        PREFIX = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188774_faa43777a6.PlaylistManager.";
        ACTION_LOAD = PREFIX + "action.LOAD";
        ACTION_SAVE = PREFIX + "action.SAVE";
        ACTION_EXPAND = PREFIX + "action.EXPAND";
        ACTION_CANCEL = PREFIX + "action.CANCEL";
        FILENAME = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME";
        FILES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID";
        TITLES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID";
        DESCRIPTIONS_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        TRACK_TYPES_RES_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        SAVE_AFTER_EXPANDING = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        MAX_AGE_MILLISECS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS";
        PLAYLIST_ID = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID";
        STATUS = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS";
        // One private preferences file, written by putStatus and read by readStatus, holds only
        // the STATUS_KEY entry.
        PREFS_NAME = "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188774_faa43777a6.PlaylistManager";
        STATUS_KEY = "STATUS";
    }

    public Audioplayer_1592188774_faa43777a6_PlaylistManager()
    {
        super("Audioplayer_1592188774_faa43777a6_PlaylistManager");
    }

    /**
     * Lets receivers build broadcast action names, for example getActionPrefix() +
     * "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix()
    {
        return PREFIX;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; valueOf throws IllegalArgumentException if
     * the stored string names no PlaylistStatus constant. The value persists in preferences after
     * the service stops.
     */
    static PlaylistStatus readStatus(final ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * A max age of 0 makes loadPlaylist accept a stored playlist of any age.
     */
    static Intent createLoadIntent(final Context context, final String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1592188774_faa43777a6_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Lets callers install a playlist that later expand or save intents will act on.
     */
    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

	/**
	 * Reads the persisted status, so it reflects the last setStatus from any service instance.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) return true;
		return false;
	}

	static boolean isExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		
		if (status == PlaylistStatus.EXPANDING) return true;
		return false;
	}

	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) return true;
		return false;
	}

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // savePlaylist reuses the loader field, so the SAVING check leaves a save in progress
        // untouched while a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();

            ////////////////////////////////////// LOAD PLAYLIST
            if (ACTION_LOAD.equals(action))
            {
                // Set before the filename is checked, so readStatus briefly reports LOADING even
                // for a request that fails at once.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(FILENAME);

                // Without this extra the limit is 86400000 ms (24 hours). createLoadIntent always puts 0
                // instead.
                final long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null or empty filename skips loading and sends ERROR with status
                // ERROR_LOADING; a null name adds no FILENAME extra.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    // Returns a playlist only when the status became FRESH; STALE, NOT_FOUND and
                    // ERROR_LOADING return null, and a cancelled or failed loader also returns
                    // null with the status left at LOADING.
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // If loading or expanding was cancelled, report the cancellation
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else
                    {
                        // If playlist wasn't loaded, report no playlist available.
                        if (playlist == null)
                        {
                            // Receivers read the status extra to tell the cases apart; a file
                            // saved 25 hours earlier and loaded by an intent without the max-age
                            // extra ends here with STALE.
                            final Intent broadcast = new Intent();
                            broadcast.setAction(PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(STATUS, status.name());
                            broadcast.putExtra(FILENAME, filename);
                            broadcaster.sendBroadcast(broadcast);
                        }
                        // Report back load status in a broadcast
                        else broadcastLoaded(filename, playlist);
                    }
                }
            } 
            ///////////////////////////////////// EXPAND PLAYLIST
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works from the static current playlist, whose id, title, description,
                // author, image and link are copied into the expander.
                final Playlist sourcePlaylist = currentPlaylist;

                if (sourcePlaylist != null)
                {
                    final String playlistId = sourcePlaylist.id;
                    // A missing resource id defaults to 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four ids must be supplied.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(FILENAME);
                    // Saving follows only when the flag is true and the filename is not empty; a
                    // null filename passes this test and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    Playlist playlist = null;

                    // If expanding was cancelled before it started, report the cancellation
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    }
                    else
                    {
                        final Resources resources = getResources();

                        // Expand the playlist from the resource arrays.
                        if (resources != null)
                        {
                            // Stored in the field before tracks are added so onStartCommand or
                            // onDestroy can call cancel() while addTracks and build run.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if (expander != null)
                            {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expander.description = sourcePlaylist.description;
                                expander.author = sourcePlaylist.author;
                                expander.image = sourcePlaylist.image;
                                expander.link = sourcePlaylist.link;

                                // The four arrays go in as parallel lists of file, title,
                                // description and track type.
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancelled build reports
                    // CANCELLED_EXPANDING even if it returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService hears of the new playlist before receivers;
                        // broadcastExpanded then makes it current, and an optional save moves the
                        // status from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        AudioService.onPlaylistExpanded(playlist);

                        // Report back expand status in a broadcast if expanding was not cancelled.
                        broadcastExpanded(playlist);

                        if (saveAfterExpanding) savePlaylist(playlist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist the error broadcast carries neither a filename nor
                    // a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current; if none is set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Runs on the main thread before the intent is queued, so it can flag work that
        // onHandleIntent is doing; the cancel intent still passes through super, and
        // onHandleIntent ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            if (loader != null) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (expander != null) expander.cancel();

            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Captures the time before loading and compares it with the stored timestamp: with maxAge
     * 86400000 a file 3600000 ms old is read and marked FRESH, while one 90000000 ms old, or
     * stamped in the future so delta is negative, is marked STALE. A maxAge of zero or less
     * accepts any age.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        Playlist playlist = null;

        // Kept in the field so a cancel intent or onDestroy can mark it CANCELLED during load.
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                final long now = System.currentTimeMillis();

                loader.load(this, filename);

                if (!loader.isCancelled() && !loader.isFailed())
                {
                    long delta = now - loader.timestamp;
                    if (maxAge <= 0L || (delta >= 0L && delta <= maxAge))
                    {
                        playlist = loader.readPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before broadcastLoaded notifies receivers.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fnfe)
            {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file gets its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
               
        }
        return playlist;
    }

    /**
     * Checks its inputs, then saves through a loader built around the playlist, broadcasting
     * PLAYLIST_SAVED on success or ERROR with ERROR_SAVING on an IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            // Already SAVING for a save intent, but after an expand the status is still EXPANDED
            // until this point.
            setStatus(PlaylistStatus.SAVING);

            // Reuses the loader field, which is why onDestroy does not cancel the loader while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void broadcastLoaded(final String filename, final Playlist playlist)
    {
        if (playlist != null)
        {
            final Intent broadcast = new Intent();

            broadcast.setAction(Audioplayer_1592188774_faa43777a6_PlaylistManager.PREFIX + "broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist becomes current before the broadcast is sent, so receivers that call
            // getCurrentPlaylist get the new one.
            currentPlaylist = playlist;
            broadcast.putExtra(Audioplayer_1592188774_faa43777a6_PlaylistManager.FILENAME, filename);
            broadcast.putExtra(Audioplayer_1592188774_faa43777a6_PlaylistManager.PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    private void broadcastExpanded(final Playlist playlist)
    {
        if (playlist != null)
        {
            final Intent broadcast = new Intent();

            broadcast.setAction(PREFIX + "broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // As with loading, the expanded playlist becomes current before receivers hear of it.
            currentPlaylist = playlist;
            broadcast.putExtra(PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcast);
        }
    }

    /**
     * Updates the field first, then preferences with a synchronous commit, so readStatus sees the
     * new value once this returns.
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
        status = newStatus;
        putStatus(STATUS_KEY, newStatus);
    }

    private void putStatus(final String name, final PlaylistStatus value)
    {
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(name, value.name());
                editor.commit();
            }
        }
    }

    private void broadcastSaved(final String filename)
    {
        Intent broadcast = new Intent();
        broadcast.setAction(PREFIX + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FILENAME, filename);
        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastError(final String filename, final String playlistId)
    {
        final Intent broadcast = new Intent();
        broadcast.setAction(PREFIX + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Each caller sets the status just before calling, so this extra names the failure or
        // cancellation being reported.
        broadcast.putExtra(STATUS, status.name());
        if (filename != null) broadcast.putExtra(FILENAME, filename);
        if (playlistId != null) broadcast.putExtra(PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcast);
    }

}
