/*
 * Runs playlist loading, expanding and saving one request at a time on a background worker thread,
 * and reports each outcome to in-process listeners through local broadcasts. Each request moves a
 * status through stages such as LOADING, FRESH, EXPANDED or an error, and every change is written
 * both to a field and to shared preferences, so other components can poll it through the static
 * helpers. The playlist that was last loaded or expanded is kept in a static field that other code
 * reads through getCurrentPlaylist(). Cancel requests bypass the queue and set flags that the
 * worker checks after each long step.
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

public class Audioplayer_1592188159_f0a276fb14_PlaylistManager extends IntentService {
    /**
     * Static, so every instance of the service and any caller in the process share the one
     * playlist; it is replaced after a successful load or expand, or through setCurrentPlaylist().
     */
    private static Playlist activePlaylist = null;
    /**
     * The loader, status, expander and cancelled fields are volatile because the worker thread
     * writes them while onStartCommand() and onDestroy() read or change them on the main thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Set in onCreate(), which runs before any intent is handled, so the broadcast helpers can use
     * it without a null check.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The name passed to the superclass names the worker thread; status starts as UNKNOWN only in
     * memory, and the stored value stays as it was until setStatus() runs.
     */
    public Audioplayer_1592188159_f0a276fb14_PlaylistManager() {
        super("Audioplayer_1592188159_f0a276fb14_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    /**
     * The max-age extra is 0, so a load started from this intent never ends as STALE.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.action.LOAD", null, context, Audioplayer_1592188159_f0a276fb14_PlaylistManager.class);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale or throws, and the status then
     * explains which case it was; on a cancel or failure flag the status is left as LOADING from
     * onHandleIntent().
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if(this.loader != null) {
            try {
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                // With status still LOADING, onHandleIntent() then reports CANCELLED_LOADING if a
                // cancel flag is set, or else sends PLAYLIST_NOT_LOADED carrying LOADING.
                if(this.loader.isCancelled() || this.loader.isFailed()) {
                    return playlist;
                }

                // A playlist older than maxAgeMillis, or dated in the future, is stale.
                long age = now - this.loader.timestamp;
                // Example: with the one-day default of 86,400,000 ms and a timestamp 90,000,000 ms
                // before now, age exceeds the limit and the result is STALE with a null playlist.
                if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                    this.setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = this.loader.readPlaylist(this);
                this.setStatus(PlaylistStatus.FRESH);
                // AudioService is told about the new playlist before onHandleIntent() broadcasts
                // PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        activePlaylist = playlist;
    }

    /**
     * Reads the stored status rather than the field, so it works from any context even when the
     * service is not running; if the key is absent it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = wrapper.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null && preferences.contains("STATUS")) {
            String name = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }

        return result;
    }

    /**
     * Keep both writes: broadcasts read the field, while the static is* helpers read only the
     * stored copy.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        this.saveStatus("STATUS", newStatus);
    }

    /**
     * Sends the current status name so receivers learn why the request ended; callers set the
     * status first, and the file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", this.status.name());
        if(fileName != null) {
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
        }

        if(playlistId != null) {
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return activePlaylist;
    }

    /**
     * Every action and broadcast name used here starts with this prefix.
     */
    public static String getActionPrefix() {
        return "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.";
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // A null or empty file name, or no current playlist, ends as ERROR_SAVING, and the error
        // broadcast carries the given file name when it is non-null.
        if(playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);
        // The loader field is reused for saving, so onDestroy() and a cancel request see this
        // loader too.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if(this.loader == null) {
            return;
        }

        try {
            this.loader.save(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastFromSave(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        }

    }

    private void broadcastFromSave(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so a status read right after setStatus() already sees the new
     * value.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = this.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager", Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }

        }
    }

    /**
     * The three checks below read the stored status on every call, so they reflect the last status
     * written even by an instance that has since ended.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus current = readStatus(context);
        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus current = readStatus(context);
        return current == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus current = readStatus(context);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is left alone so a save in progress is not marked cancelled;
        // otherwise a pending or running loader is flagged CANCELLED.
        if(this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
                // A missing extra means 24 h. Intents from createLoadIntent carry 0, which skips
                // the age check.
                long maxAgeMillis = intent.getLongExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if(fileName != null && !"".equals(fileName)) {
                    Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                    // This covers a cancel that arrived through onStartCommand() as well as one
                    // seen by the loader or expander; the cancelled field is only ever set to true
                    // in this class.
                    boolean wasCancelled = this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled();
                    if(wasCancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    } else if(playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting so receivers that call getCurrentPlaylist() see the new
                        // playlist.
                        activePlaylist = playlist;
                        loadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME", fileName);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                }
            } else if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the playlist already loaded; with none, control drops to
                // ERROR_EXPANDING with no file name or id in the broadcast.
                Playlist currentPlaylist = Audioplayer_1592188159_f0a276fb14_PlaylistManager.getCurrentPlaylist();
                if(currentPlaylist != null) {
                    String playlistId = currentPlaylist.id;
                    // Each of the four ids must name a string-array resource; a missing extra
                    // gives 0.
                    int filesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME");
                    // An empty file name turns saving off; a null one still reads the flag, and
                    // savePlaylist() then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(fileName)?false:intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // Checked before any resources are read, so a cancel that is already set skips
                    // the build completely.
                    if(this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, currentPlaylist.id);
                        return;
                    } else if(currentPlaylist != null) {
                        Resources resources = this.getResources();
                        if(resources != null) {
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if(this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander playlistExpander = this.expander;
                                // The id, title, description, author, link and image all come from
                                // the current playlist, so the expanded playlist keeps the same
                                // header and gains only the tracks added next.
                                playlistExpander.description = currentPlaylist.description;
                                playlistExpander.author = currentPlaylist.author;
                                playlistExpander.link = currentPlaylist.link;
                                playlistExpander.image = currentPlaylist.image;
                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Catches a cancel that reached the expander while build() was running, after
                    // the result was produced.
                    if(this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if(expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist; activePlaylist switches to it just below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        activePlaylist = expandedPlaylist;
                        expandedIntent.putExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                        // Saving runs after the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED first and PLAYLIST_SAVED or an error afterwards.
                        if(saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    return;
                }

                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
            } else if("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist() sets the status again: SAVING on valid input, or ERROR_SAVING if
                // the playlist or file name is missing.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audioplayer_1592188159_f0a276fb14_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.FILENAME"));
            } else {
                // Cancel requests are handled in onStartCommand.
                "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.action.CANCEL".equals(action);
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && "com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188159_f0a276fb14.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if(this.loader != null) {
                // Only flags the loader; the worker notices the flag when the load returns and
                // then reports CANCELLED_LOADING.
                this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }

            if(this.expander != null) {
                this.expander.cancel();
            }

            this.stopSelf();
        }

        // Every intent, a cancel included, is still passed on to be queued; a cancel that reaches
        // onHandleIntent() matches no work branch there.
        return super.onStartCommand(intent, flags, startId);
    }
}
