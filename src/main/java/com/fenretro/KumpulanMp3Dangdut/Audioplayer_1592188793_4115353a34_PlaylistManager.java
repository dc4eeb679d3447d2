/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by action strings built from getActionPrefix. Results go out as local broadcasts carrying
 * a file name, a playlist id or a status name. Each step's PlaylistStatus is also written to
 * shared preferences so the static helpers can read it from any context. The static
 * currentPlaylist links the jobs: a successful load or expand stores the playlist there, and
 * EXPAND and SAVE read it, so one of those or setCurrentPlaylist must run first. CANCEL is acted
 * on in onStartCommand, which sets flags that the running job checks after its load or expansion.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1592188793_4115353a34_PlaylistManager extends IntentService
{
    /*---------------------------------------- FIELDS ----------------------------------------*/
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Only a CANCEL in onStartCommand sets this, and nothing clears it, so it stays true for the
     * rest of this service instance. It is volatile because it is written on the main thread and
     * read on the worker thread.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives this service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist. It is null until a load, an expand or
     * setCurrentPlaylist stores one.
     */
    private static Playlist currentPlaylist;
    /**
     * The expander and loader are kept in fields so onStartCommand and onDestroy can cancel the
     * job the worker thread is running. After a job ends they still hold its object.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the status; setStatus keeps it and the stored copy in step.
     */
    private volatile PlaylistStatus status;

    /*---------------------------------------- CONSTRUCTORS ----------------------------------------*/
    public Audioplayer_1592188793_4115353a34_PlaylistManager()
    {
        super("Audioplayer_1592188793_4115353a34_PlaylistManager");
        // The status starts as UNKNOWN here but is not stored until the first setStatus call, so
        // readStatus still returns whatever was stored before, or UNKNOWN if nothing was.
        status = PlaylistStatus.UNKNOWN;
    }

    /*---------------------------------------- PRIVATE METHODS ----------------------------------------*/
    private void broadcastError(String fileName, String playlistId)
    {
        // The ERROR broadcast carries the current status name, which is how a receiver tells
        // NOT_FOUND, ERROR_SAVING, CANCELLED_LOADING and the rest apart. Callers must therefore
        // set the status before calling. File name and playlist id are added only when non-null.
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592188793_4115353a34_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null)
            broadcast.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
        if (playlistId != null)
            broadcast.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist playlist)
    {
        // This also stores the playlist as currentPlaylist before sending, so a receiver that
        // calls getCurrentPlaylist gets this one. The playlist must be non-null, since its id is
        // read.
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592188793_4115353a34_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        broadcast.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
        broadcast.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String fileName)
    {
        // Only the file name is sent; receivers read the saved playlist through
        // getCurrentPlaylist.
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592188793_4115353a34_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        // Like the loaded broadcast, this replaces currentPlaylist before sending, but it carries
        // only the playlist id.
        Intent broadcast = new Intent();
        broadcast.setAction(Audioplayer_1592188793_4115353a34_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        broadcast.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Returns the playlist only when the file loads and is fresh. It returns null when the file is
     * stale, missing or unreadable, or when the loader reports cancelled or failed. The status
     * shows which case happened, except that cancelled and failed leave the status the caller set.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // The time is taken before loading, so the load's own duration does not add to the
                // age.
                long currTime = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!(loader.isCancelled() || loader.isFailed()))
                {
                    // Example: with a max age of one day (86,400,000 ms), a file stamped 25 hours
                    // earlier has an age of 90,000,000 ms. It is marked STALE, so null is returned
                    // and the playlist is never read.
                    long age = currTime - loader.timestamp;
                    // A max age of 0 or less turns the age check off. A negative age means
                    // timestamp is later than now, and it counts as stale.
                    if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs)))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        playlist = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist before the PLAYLIST_LOADED broadcast,
                        // which the caller sends later.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException fnfe)
            {
                // A missing file is kept apart from other I/O errors so the status can say
                // NOT_FOUND.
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
     * Writes the playlist to fileName and ends either in SAVED with PLAYLIST_SAVED, or in
     * ERROR_SAVING with an ERROR broadcast. The early return on success is what keeps the error
     * steps at the bottom from running.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        // A null playlist, or a null or empty file name, fails at once without a loader. For
        // example, an EXPAND that asks to save but has no FILENAME extra ends here.
        if (playlist == null || fileName == null || "".equals(fileName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field, so onDestroy now sees this save's loader, which it
            // leaves alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null)
            {
                try
                {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(fileName);
                    return;
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Every status change goes through here so the field and the stored copy match. commit writes
     * synchronously, so readStatus in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        status = newStatus;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        // Same preferences file and key as readStatus; changing one means changing the other.
        SharedPreferences preferences = getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188793_4115353a34.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    /*---------------------------------------- PACKAGE METHODS ----------------------------------------*/
    static Intent createLoadIntent(Context context, String fileName)
    {
        // The max age is set to 0, which turns off the staleness check, so a load from this intent
        // never ends STALE. An intent without this extra gets the one-day default instead.
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1592188793_4115353a34_PlaylistManager.class);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * May return null before any load, expand or setCurrentPlaylist.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These checks read the stored status, not the field, so they work from any context even when
     * no service instance is running.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        return ((playlistStatus == PlaylistStatus.LOADING) ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus playlistStatus = readStatus(context);
        return ((playlistStatus == PlaylistStatus.SAVING) ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188793_4115353a34.PlaylistManager", Context.MODE_PRIVATE);
        // The stored value is always an enum name written by saveStatus, which valueOf needs. With
        // no STATUS key the result is UNKNOWN.
        if ((prefs != null) && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Lets other code supply the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /*---------------------------------------- PUBLIC STATIC METHODS ----------------------------------------*/
    public static String getActionPrefix()
    {
        // Every action and broadcast name is this prefix plus a suffix such as action.LOAD or
        // broadcast.ERROR, so senders and receivers must build names the same way.
        return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188793_4115353a34.PlaylistManager.";
    }

    /*---------------------------------------- LISTENER METHODS ----------------------------------------*/
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Obtained here because the broadcast methods need it, and the worker thread only runs
        // after onCreate.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While a save is in progress its loader is left alone, so the write is not marked
        // cancelled. Otherwise a pending or running load is cancelled by setting its state
        // directly.
        if (status != PlaylistStatus.SAVING)
            if (loader != null)
                if (loader.isPending() || loader.isRunning())
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        if (expander != null)
            if (expander.isRunning() || expander.isPending())
                expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread, one intent at a time, in the order they were queued.
        if (intent != null)
        {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action))
            {
                // LOADING is stored first, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String fileName = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAge = intent.getLongExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty name fails before any loader is made, so the cancellation checks
                // below never run for it.
                if ((fileName == null) || "".equals(fileName))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                playlist = loadPlaylist(fileName, maxAge);
                // Checked after the load returns, because a CANCEL can arrive while it runs; both
                // the service flag and the loader's own state count.
                if (cancelled || ((loader != null) && loader.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                // The expander field can still hold the one from an earlier EXPAND on this
                // instance; if that one was cancelled, this load is reported as cancelled too.
                if ((expander != null) && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                if (playlist != null)
                    broadcastPlaylistLoaded(fileName, playlist);
                else
                {
                    // A null playlist here means the file was stale or not found, an I/O error
                    // occurred, or the loader reported failed. The status name in the extra tells
                    // which; a failed load leaves it at LOADING.
                    broadcastManager.sendBroadcast(new Intent()
                        .setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", status.name())
                        .putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName)
                    );
                }
            }
            else if ((getActionPrefix() + "action.EXPAND").equals(action))
            {
                // EXPAND builds a new playlist from the current one plus tracks taken from four
                // string-array resources, each named by a resource id in the extras.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                Playlist playlist = Audioplayer_1592188793_4115353a34_PlaylistManager.getCurrentPlaylist();
                if (playlist != null)
                {
                    playlistId = playlist.id;
                    int resIdFiles = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID", 0);
                    int resIdTitles = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int resIdDescriptions = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int resIdTypes = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
                    // An empty FILENAME turns saving off, but a missing one (null) does not. In
                    // that case a save request reaches savePlaylist and ends as ERROR_SAVING.
                    boolean saveAfterExpand = ("".equals(fileName) ? false : intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this point stops the job before any resource is
                    // read.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            Resources resources = getResources();
                            if (resources != null)
                            {
                                // The expander starts from the current playlist's id and title and
                                // copies its description, author, image and link, so only the
                                // track list changes.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                                if (expander != null)
                                {
                                    // The arrays go to addTracks in the order files, titles,
                                    // descriptions, types.
                                    String[] files = resources.getStringArray(resIdFiles);
                                    String[] titles = resources.getStringArray(resIdTitles);
                                    String[] descriptions = resources.getStringArray(resIdDescriptions);
                                    String[] types = resources.getStringArray(resIdTypes);
                                    expander.description = playlist.description;
                                    expander.author = playlist.author;
                                    expander.image = playlist.image;
                                    expander.link = playlist.link;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, types).build();
                                }
                            }
                        }
                    }
                    // A cancel during expansion wins over a built result, so even a non-null
                    // expandedPlaylist is dropped.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, the broadcast and currentPlaylist get the expanded playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // The save runs after the EXPANDED broadcast and moves the status on to
                        // SAVING, then to SAVED or ERROR_SAVING.
                        if (saveAfterExpand)
                            savePlaylist(expandedPlaylist, fileName);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, and playlistId is still
                    // null, so the error broadcast carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if ((getActionPrefix() + "action.SAVE").equals(action))
            {
                // Saves whatever currentPlaylist holds at this moment; if it holds nothing,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audioplayer_1592188793_4115353a34_PlaylistManager.getCurrentPlaylist();
                String fileName = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            }
            else if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                // CANCEL was already acted on in onStartCommand, so its queued copy does nothing
                // here.
                return;
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued. This lets CANCEL reach the job the
     * worker thread is running now instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action))
            {
                // The flag is set first so the worker's checks after load or expansion see it,
                // even when the loader or expander field is null.
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to super, which queues it for onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
