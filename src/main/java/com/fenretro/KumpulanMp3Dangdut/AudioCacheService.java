/*
 * Keeps a map of audio download records for the selected cache name and turns each request into
 * work for separate services: FileDownloader downloads, AudioCacheSaver and AudioCacheLoader save
 * and load cache files, and AudioCacheUpdater updates caches that are no longer current. Clients
 * either bind and call the CacheController methods or send start intents. Results come back as
 * local broadcasts to four receivers registered in onCreate; these update the current map and
 * rebroadcast under AudioCache action names. The receivers, request methods and static registry
 * share several pieces of state: the current map and key, the names of the save and load in
 * flight, the set of pending downloads and a foreground counter. Each download request raises that
 * counter, and finishForeground lowers it again.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients and start intents both act on the same cacheMap, currentKey and pending set, so
 * the two ways in behave the same.
 */
public class AudioCacheService extends Service implements CacheController {
    /**
     * Static, so maps registered here stay reachable after the service instance that registered
     * them is destroyed. Keys are cache file names. registerCache creates the map on first use,
     * and getCacheMap reads it, so other components can also look a map up by name.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * Attached to every map this service makes current. A successful delete becomes a DELETED
     * broadcast, and a failed one becomes an ERROR broadcast carrying a formatted message.
     */
    private AudioCacheMap.MapDeleteListener mapDeleteListener = new AudioCacheMap.MapDeleteListener() {
        @Override
        public void onDeleteResult(String fromPath, String toPath, boolean result) {
            if (result)
                broadcastDeleted(fromPath, toPath);
            else
                broadcastErrorMessage(fromPath, getString(R.string.unable_to_delete_file, toPath));
        }
    };

    /**
     * Created during construction, before onCreate runs, so a usable map exists even before a
     * cache is selected. mapDeleteListener is declared above this field, so it is already set when
     * this initializer runs.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);

    /**
     * Static so that the field initializer, onCreate and selectCache all build maps with the same
     * size.
     */
    static int getDefaultCacheSize () { return 1024; }

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Number of startForegroundNotification calls that finishForeground has not yet balanced.
     * finishForeground never lets it go below zero.
     */
    private int foregroundCount;

    /**
     * Name of the cache file whose save is in flight, or "" when none is. It stops the same file
     * from being saved twice at once, and the saver receiver ignores results for any other name.
     */
    private String savingFile;
    /**
     * Name of the cache file whose plain load is in flight, or "" when none is. It is used the
     * same way as savingFile for loads.
     */
    private String loadingFile;

    /**
     * "" means no cache has been selected yet and the default map from the field initializer is in
     * use.
     */
    private String currentKey = "";
    /**
     * When the saver receiver ends a save in any way, it loads this key if one is set. loadFile
     * and the LOADED handler clear it once that key is loaded.
     */
    private String queuedKey = "";

    /**
     * The two timestamps drive hasUnsavedChanges. For example, a change at 5000 ms after a save at
     * 4000 ms counts as unsaved until the next SAVED result moves lastSaveTime past it.
     */
    private long lastChangeTime;
    private long lastSaveTime;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * fromPath values with a download or updater job that has not reported back yet. The field is
     * null instead of an empty set, and isPending handles that case.
     */
    private Set<String> pendingDownloads;

    /**
     * Assigned in onCreate. Every broadcast helper and receiver registration needs onCreate to
     * have run first.
     */
    LocalBroadcastManager localBroadcaster;

    // Overridden methods
    @Override
    public IBinder onBind(Intent intent){
        // Hands clients a binder wrapping this instance, so they call the CacheController methods
        // on the live service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again, rather than
        // onBind.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
    }

    @Override
    public void onCreate () {
        super.onCreate();
        localBroadcaster = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O, notifications need a channel. The id "audio_cache" must match the one
        // that getNotificationBuilder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            // The download notification is kept quiet: low importance, hidden on the lock screen,
            // and no badge, lights or vibration.
            chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            chan.setShowBadge(false);
            chan.enableLights(false);
            chan.enableVibration(false);
            notificationManager.createNotificationChannel(chan);
        }

        // Set up default cache, if none set already
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
        }
        // statusCallback is a field initializer, so it is already set by the time onCreate runs.
        // Attaching it makes the map's status changes reach broadcasts and lastChangeTime.
        cacheMap.statusListener = statusCallback;

        // Each null check keeps a receiver from being registered twice. onDestroy resets the
        // fields to null.
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                localBroadcaster.registerReceiver(downloaderReceiver, filter);
        }

        if (saverReceiver == null) {
            IntentFilter saverFilter = new IntentFilter("com.fenretro.KumpulanMp3Dangdut.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.fenretro.KumpulanMp3Dangdut.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.fenretro.KumpulanMp3Dangdut.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcaster.registerReceiver(saverReceiver, saverFilter);
                // Cleared here so the guard in startSaving and the saver receiver's filter compare
                // against "" and not null.
                savingFile = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcaster.registerReceiver(loaderReceiver, loaderFilter);
                loadingFile = "";
            }
        }

        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter("com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);

            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                localBroadcaster.registerReceiver(updaterReceiver, updaterFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first so that results arriving during shutdown no longer
        // touch the map. The in-flight names are reset with them.
        if (downloaderReceiver != null) {
            localBroadcaster.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcaster.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            localBroadcaster.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFile = "";
        }
        if (updaterReceiver != null) {
            localBroadcaster.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Must run before cacheMap is nulled, because startSaving needs the map. startSaving also
        // registers the map, so the saver can still reach it after this instance is gone.
        saveIfChanged();

        // The map may stay in the static registry. Removing its listeners keeps it from calling
        // back into this destroyed service.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every command intent must carry an action, because the comparisons below call equals on
        // it. START and SET_ITEM have no work here beyond starting the service, which brings
        // onCreate in on the first start.
        String action = intent.getAction();

        if (action.equals("com.fenretro.KumpulanMp3Dangdut.AudioCache.action.START")){

        }
        else if (action.equals("com.fenretro.KumpulanMp3Dangdut.AudioCache.action.SAVE_CACHE")){
            String key = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
            // An empty or missing FILENAME falls back to currentKey. If both are empty,
            // startSaving ignores the request.
            if ((key == null || key.length() == 0) && currentKey != null && currentKey.length() > 0)
                key = currentKey;
            // With ONLY_IF_CHANGED, the save is skipped unless something changed after the last
            // successful save.
            boolean onlyIfChanged = intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.ONLY_IF_CHANGED", false);
            boolean doSave = true;
            if (onlyIfChanged)
                doSave = hasUnsavedChanges();
            if (doSave)
                saveCache(key);
        }
        else if (action.equals("com.fenretro.KumpulanMp3Dangdut.AudioCache.action.LOAD_CACHE")){
            String key = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
            // Falls back to currentKey in the same way as SAVE_CACHE. loadFile ignores an empty
            // key and any key that is already loading.
            if ((key == null || key.length() == 0) && currentKey != null && currentKey.length() > 0)
                key = currentKey;
            loadFile(key);
        }
        else if (action.equals("com.fenretro.KumpulanMp3Dangdut.AudioCache.action.SET_ITEM")){

        }
        else if (action.equals("com.fenretro.KumpulanMp3Dangdut.AudioCache.action.DOWNLOAD")){
            // The DOWNLOAD extras map directly onto the parameters of download(). AUTOPLAY_INTENT
            // is read as the PendingIntent parameter.
            download(intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI"),
                    intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY", false),
                    intent.getParcelableExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY_INTENT"));
        }
        else if (action.equals("com.fenretro.KumpulanMp3Dangdut.AudioCache.action.DELETE")){
            // Any result of a delete arrives later as a DELETED or ERROR broadcast.
            deleteCache(intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI"));
        }
        // The system will not recreate this service after killing it unless new start commands
        // arrive.
        return START_NOT_STICKY;
    }

    // CacheController implementation
    public final void setCurrentCache (String file) {
        // An empty name is ignored. A null name would throw here, so callers must pass a non-null
        // name.
        if (file.length() > 0) {
            boolean reuseCurrent = true;
            if (cacheMap != null) {
                // Selecting the cache that is already current changes nothing and starts no save.
                if (file.equals(currentKey))
                    return;
                else if (currentKey != null && currentKey.length() > 0) {
                    // Switching away from a selected cache: keep the outgoing map reachable under
                    // its key and save it. reuseCurrent becomes false, so selectCache will not
                    // merge the outgoing entries into the incoming map. On the first selection
                    // (currentKey empty) the default map's entries are merged instead.
                    reuseCurrent = false;
                    registerCache(currentKey, cacheMap);
                    saveCache(currentKey);
                }
            }
            // Example: currentKey is "" and file is "a". reuseCurrent stays true, so the default
            // map is either kept under "a" or merged into a map already registered for "a".
            selectCache(file, reuseCurrent);
        }
    }

    /**
     * Asks AudioCacheLoader to load another cache file with MERGE_AND_DELETE set. The LOADED
     * result reaches mergeAndDelete through the loader receiver. The request is skipped for the
     * current key and for names already marked not found.
     */
    public final void mergeCache (String file) {
        if (file.length() > 0) {
            boolean doMerge = true;
            if (file.length() > 0) {
                // This uses the same preferences file and "notfound_" prefix that markNotFound
                // writes, so a name recorded there is never requested again.
                SharedPreferences preferences = getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
                if (preferences != null) {
                    doMerge = !preferences.getBoolean("notfound_" + file, false);
                }
            }
            if (doMerge && !file.equals(currentKey)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME", file);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Returns "" once onDestroy has cleared the map.
     */
    public final String getCacheDirectory () {
        String dir = "";
        if (cacheMap != null) {
            dir = cacheMap.getDirectory();
        }
        return dir;
    }

    /**
     * These setters simply pass through to the map and do nothing after onDestroy.
     */
    public final void setItemFlag (String fromPath, boolean downloaded) {
        if (cacheMap != null)
            cacheMap.setDownloaded(fromPath, downloaded);
    }

    public final void setItemStatus (String fromPath, CacheItem.Status status) {
        if (cacheMap != null)
            cacheMap.setStatus(fromPath, status);
    }

    public final void setItemProgress (String fromPath, int progress) {
        if (cacheMap != null)
            cacheMap.setProgress(fromPath, progress);
    }

    public final void setProgressAndStatus (String fromPath, int progress, CacheItem.Status status) {
        if (cacheMap != null)
            cacheMap.setProgressAndStatus(fromPath, progress, status);
    }

    /**
     * When no map exists, the lookups return false or "" rather than throwing.
     */
    public final boolean hasItem (String fromPath) {
        if (cacheMap != null)
            return cacheMap.contains(fromPath);
        return false;
    }

    public final boolean isDownloaded (String fromPath) {
        if (cacheMap != null)
            return cacheMap.isDownloaded(fromPath);
        return false;
    }

    public final String getCachePath (String fromPath) {
        if (cacheMap != null)
            return cacheMap.getPath(fromPath);
        return "";
    }

    public final String getFileName (String fromPath) {
        if (cacheMap != null)
            return cacheMap.getFileName(fromPath);
        return "";
    }

    /**
     * Downloads without overwriting and without autoplay.
     */
    public final boolean downloadDefault (String fromPath) {
        return download(fromPath, false, false, null);
    }

    /**
     * A fromPath already pending returns true with no new notification. Every other call starts
     * the foreground notification before any check; the exits that start no download (already in
     * cache, no connection) finish it again.
     */
    public final boolean download (String fromPath, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPending(fromPath))
            return true;

        startForegroundNotification(getNotificationBuilder().setContentText("").build());

        // If not already in cache; if not queued; start download
        if (cacheMap != null && fromPath != null && fromPath.length() > 0) {
            // The download is skipped only when the map flags the item as downloaded and its file
            // still exists on disk. A flagged item whose file is gone falls through and is
            // downloaded again.
            if (!overwrite && cacheMap.isDownloaded(fromPath)) {
                String toPath = cacheMap.getPath(fromPath);
                if (new File(toPath).exists()) {
                    cacheMap.setStatus(fromPath, CacheItem.Status.READY);
                    broadcastAlreadyInCache(fromPath, toPath);
                    finishForeground();
                    return true;
                }
            }
            // Without a connection, nothing is queued and the method falls through to
            // finishForeground and returns false.
            if (ConnectionUtil.isAvailable()) {
                // QUEUED is set before the downloader starts, so that cancelDownload can already
                // cancel the job.
                cacheMap.setStatus(fromPath, CacheItem.Status.QUEUED);
                // Makes sure the target directory exists. The result is ignored because an
                // existing directory is fine.
                new File(cacheMap.getDirectory()).mkdirs();

                // The generated file name is stored in the map before getPath is read for TO_PATH
                // below.
                cacheMap.setFileName(fromPath, cacheMap.createFileName(fromPath));

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI", fromPath);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH", cacheMap.getPath(fromPath));
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY", autoplay);
                // Tags the job with the cache that is current now. When results come back,
                // FileDownloaderReceiver compares this tag with currentKey; after a cache switch
                // the result goes to startSetDownloadedNow instead.
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUDIO_CACHE_FILENAME", currentKey);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                    intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY_INTENT", autoplayIntent);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.OVERWRITE", false);

                ArrayList<String> unacceptable = new ArrayList<>();
                unacceptable.add("text/html");
                intent.putStringArrayListExtra("com.fenretro.KumpulanMp3Dangdut.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

                startService(intent);

                // The path is added after the downloader starts. The foreground count raised above
                // stays up until a receiver removes this path and calls finishForeground.
                addPending(fromPath);

                return true;
            }
        }
        // Reached when there is no map, the path is null or empty, or there is no connection. It
        // balances the startForegroundNotification call above.
        finishForeground();
        return false;
    }

    /**
     * Returns true when the item was flagged as downloaded, even if its path is empty or the file
     * is already gone. Returns false when there is no map, the path is empty, there is no
     * connection, or the item is not flagged.
     */
    public final boolean deleteCache (String fromPath) {
        if (cacheMap != null) {
            if (fromPath != null && fromPath.length() > 0) {
                if (ConnectionUtil.isAvailable()) {
                    if (cacheMap.isDownloaded(fromPath)) {
                        final String toPath = cacheMap.getPath(fromPath);
                        // An empty path returns true and leaves the flag and status unchanged.
                        if (toPath == null || toPath.length() == 0)
                            return true;
                        if (new File(toPath).exists()) {
                            // The callback updates the map that was current when the delete
                            // started: the cacheMap field is null once the service is destroyed.
                            final AudioCacheMap map = cacheMap;
                            // On success, the callback clears the flag, resets the status to READY
                            // and broadcasts DELETED. On failure it only broadcasts an error.
                            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                @Override
                                public void onComplete(boolean result) {
                                    if (result) {
                                        map.setDownloaded(fromPath, false);
                                        map.setStatus(fromPath, CacheItem.Status.READY);
                                        broadcastDeleted(fromPath, toPath);
                                    }
                                    else {
                                        broadcastErrorMessage(fromPath, getString(R.string.unable_to_delete_file, toPath));
                                    }
                                }
                            }).execute(toPath);
                        }
                        else {
                            // The file is already missing, so the flag is cleared at once and no
                            // DELETED broadcast is sent.
                            cacheMap.setDownloaded(fromPath, false);
                            cacheMap.setStatus(fromPath, CacheItem.Status.READY);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. The outcome comes back as a CANCELLED
     * broadcast, and that handler updates the status and the foreground count.
     */
    public final void cancelDownload (String fromPath) {
        if (cacheMap != null && fromPath != null && fromPath.length() > 0) {
            CacheItem.Status status = cacheMap.getStatus(fromPath);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.fenretro.KumpulanMp3Dangdut.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI", fromPath);
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUDIO_CACHE_FILENAME", currentKey);

                startService(intent);
            }
        }
    }

    /**
     * Returns CacheItem.empty() instead of null once onDestroy has cleared the map.
     */
    public final CacheItem getCacheItem (String fromPath) {
        if (cacheMap != null)
            return cacheMap.getItem(fromPath);
        else
            return CacheItem.empty();
    }
    // end CacheController implementation

    private void selectCache (String file, boolean reuseCurrent) {
        // When no map is registered for file, the current map is reused under the new key (or a
        // fresh one is made if reuseCurrent is false), registered, and a load is requested. When
        // that load reports LOADED, the receiver calls selectCache(file, true) again. That call
        // takes whatever map is then registered under file and merges the current map into it if
        // the two differ.
        AudioCacheMap selected = getCacheMap(file);
        if (selected == null) {
            if (!reuseCurrent || cacheMap == null)
                cacheMap = new AudioCacheMap(getDefaultCacheSize(), mapDeleteListener);
            cacheMap.statusListener = statusCallback;
            registerCache(file, cacheMap);
            loadFile(file);
        }
        else {
            selected.deleteListener = mapDeleteListener;
            selected.statusListener = statusCallback;

            // Merging happens only when reuse is allowed and the two are different objects. The
            // current map's entries are merged into selected.
            if (reuseCurrent && cacheMap != null && selected != cacheMap) {
                selected.merge(cacheMap);
            }
            cacheMap = selected;
        }
        // currentKey is updated only after cacheMap, so receivers comparing against currentKey see
        // the matching map.
        currentKey = file;
    }

    /**
     * Runs when a MERGE_AND_DELETE load reports LOADED. The map loaded under file absorbs the
     * current map, becomes current and is registered under currentKey, so the other cache's
     * entries now belong to the current cache. After that, the other cache's stored file is
     * deleted, the name is marked not found and its registry entry is removed. Returns true only
     * if a map was registered for file; currentKey itself does not change.
     */
    private boolean mergeAndDelete (String file) {
        if (file != null && file.length() > 0 && !file.equals(currentKey)) {
            AudioCacheMap map = getCacheMap(file);
            if (map != null) {
                if (map != null) {
                    map.deleteListener = mapDeleteListener;
                    map.statusListener = statusCallback;
                    if (map != cacheMap && cacheMap != null) {
                        map.merge(cacheMap);
                    }
                    cacheMap = map;
                    // registerCache ignores this call while currentKey is still "".
                    registerCache(currentKey, cacheMap);
                }
                // getFileStreamPath resolves the name inside the app's private files directory,
                // where cache files are looked up by name.
                File cacheFile = getFileStreamPath(file);
                String path = cacheFile.getAbsolutePath();
                if (cacheFile.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onComplete(boolean result) {
                        }
                    }).execute(path);
                }
                // Marked so that a later mergeCache for this name stops before it starts the
                // loader.
                markNotFound(this, file);

                // Remove reference to cache map
                if (file != null && file.length() > 0 && cacheRegistry != null) {
                    cacheRegistry.remove(file);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Passing a null cache removes the entry, and an empty name is ignored. The method is static
     * so other components can register maps by name.
     */
    public static void registerCache (String file, AudioCacheMap cache) {
        if (file != null && file.length() > 0) {
            if (cacheRegistry == null) {
                cacheRegistry = new ConcurrentHashMap<>();
            }
            if (cacheRegistry != null) {
                if (cache != null) {
                    cacheRegistry.put(file, cache);
                }
                else {
                    cacheRegistry.remove(file);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, an unregistered name, or when nothing has been registered
     * yet.
     */
    public static AudioCacheMap getCacheMap(String file) {
        if (file != null && file.length() > 0 && cacheRegistry != null) {
            return cacheRegistry.get(file);
        }
        return null;
    }

    /**
     * The flag is stored under "notfound_" plus the name. apply() writes it in the background, but
     * later reads in this process see the value at once.
     */
    private static void markNotFound (Context context, String file) {
        if (file != null && file.length() > 0) {
            SharedPreferences preferences = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + file, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * For every status change in the attached map, this stamps lastChangeTime (which marks the map
     * as unsaved), broadcasts STATUS_CHANGE with the status name, and forwards the change to
     * listener when one is set.
     */
    private CacheController.CacheStatusListener statusCallback = new CacheController.CacheStatusListener() {
        @Override
        public void onStatusChanged(String file, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();

            Intent intent = new Intent();
            intent.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.STATUS", status.name());
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILE", file);
            localBroadcaster.sendBroadcast(intent);

            if (listener != null)
                listener.onStatusChanged(file, status);
        }
    };
    private CacheController.CacheStatusListener listener;

    /**
     * A result counts as the current cache's (isCurrentCacheItem) when its AUDIO_CACHE_FILENAME equals
     * currentKey. Results for other caches are applied only if the current map already holds
     * fromPath.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            boolean isCurrentCacheItem = false;
            // A result without a cache tag never counts as current.
            String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUDIO_CACHE_FILENAME");
            if (file != null) {
                isCurrentCacheItem = file.equals(currentKey);
            }

            if ("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0) {
                    if (isCurrentCacheItem || cacheMap.contains(fromPath)) {
                        String toPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH");
                        cacheMap.setStatus(fromPath, CacheItem.Status.DOWNLOADING);
                        // Adding a path that is already pending has no effect, because the set
                        // holds each path once.
                        addPending(fromPath);

                        Intent reply = new Intent();
                        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.DOWNLOADING");
                        reply.addCategory(Intent.CATEGORY_DEFAULT);
                        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI", fromPath);
                        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH", toPath);
                        localBroadcaster.sendBroadcast(reply);
                    }
                }
            }
            if ("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0) {
                    if (isCurrentCacheItem || cacheMap.contains(fromPath)) {
                        String toPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH");
                        boolean autoplay = intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY", false);
                        cacheMap.setDownloaded(fromPath, true);
                        cacheMap.setStatus(fromPath, CacheItem.Status.DOWNLOADED);
                        // Autoplay sends the PendingIntent the caller supplied. A cancelled
                        // PendingIntent is ignored.
                        if (autoplay) {
                            PendingIntent pendingIntent = intent.getParcelableExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY_INTENT");
                            if (pendingIntent != null) {
                                try {
                                    pendingIntent.send();
                                }
                                catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }

                        // Example: a download starts under key "a" and the user then switches to
                        // "b". The result tagged "a" is not current, but its path is still
                        // pending, so the foreground count is still lowered.
                        boolean doFinishForeground = isCurrentCacheItem;
                        if (isCurrentCacheItem == false && isPending(fromPath))
                            doFinishForeground = true;

                        removePending(fromPath);

                        Intent reply = new Intent();
                        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.DOWNLOADED");
                        reply.addCategory(Intent.CATEGORY_DEFAULT);
                        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI", fromPath);
                        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH", toPath);
                        localBroadcaster.sendBroadcast(reply);

                        if (doFinishForeground)
                            finishForeground();
                    }
                    // This runs even when the current map also held fromPath. AudioCacheUpdater
                    // records the download in the cache it was started for.
                    if (!isCurrentCacheItem) { // file downloaded for a cache other than the current one
                        String toPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH");
                        startSetDownloadedNow(file, fromPath, toPath, intent);
                    }
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0) {
                    if (isCurrentCacheItem || cacheMap.contains(fromPath)) {
                        // Progress only refreshes the notification under the id used by
                        // startForeground. No broadcast is sent, and the early return skips the
                        // checks below.
                        long progressBytes = intent.getLongExtra("com.fenretro.KumpulanMp3Dangdut.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.fenretro.KumpulanMp3Dangdut.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH");
                        String filename = "";
                        if (toPath != null)
                            filename = baseName(toPath);

                        Notification notification = getNotificationBuilder().setContentText(filename).setProgress((int)totalBytes, (int)progressBytes, false).build();
                        notificationManager.notify(R.id.audio_download_notification, notification);
                        return;
                    }
                }
            }

            else if ("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0) {
                    if (isCurrentCacheItem || cacheMap.contains(fromPath)) {
                        // The status changes only if the map knows the path. The foreground count
                        // is lowered only for current or pending paths, so a cancel for an
                        // untracked path does not unbalance it.
                        cacheMap.setStatus(fromPath, CacheItem.Status.CANCELLED);
                    }
                    if (isCurrentCacheItem || isPending(fromPath)) {
                        removePending(fromPath);
                        finishForeground();
                    }
                }
            }

            else if ("com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromPath = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI");
                if (fromPath != null && fromPath.length() > 0) {
                    if (isCurrentCacheItem || cacheMap.contains(fromPath)) {
                        cacheMap.setStatus(fromPath, CacheItem.Status.ERROR);

                        // A downloader message is forwarded as it is. Without one, a generic ERROR
                        // with an empty FILE is sent.
                        String errorMessage = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.ERROR_MESSAGE");
                        if (errorMessage != null && errorMessage.length() > 0) {
                            Intent reply = new Intent();
                            reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.ERROR");
                            reply.addCategory(Intent.CATEGORY_DEFAULT);
                            reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.ERROR_MESSAGE", errorMessage);
                            localBroadcaster.sendBroadcast(reply);
                        }
                        else
                            broadcastError();
                    }
                    // Applies the same rule as CANCELLED for lowering the foreground count.
                    if (isCurrentCacheItem || isPending(fromPath)) {
                        removePending(fromPath);
                        finishForeground();
                    }
                }
            }
        }
    }

    /**
     * Acts only on results for savingFile. Every outcome clears savingFile so the same file can be
     * saved again, then loads queuedKey if one is waiting.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
                if (file != null && file.equals(savingFile)) {
                    // lastSaveTime moves only on SAVED, so a cancelled or failed save leaves
                    // hasUnsavedChanges true.
                    lastSaveTime = System.currentTimeMillis();

                    Intent reply = new Intent();
                    reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.SAVED");
                    reply.addCategory(Intent.CATEGORY_DEFAULT);
                    reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME", file);
                    localBroadcaster.sendBroadcast(reply);
                    savingFile = "";
                    if (queuedKey != null && queuedKey.length() > 0) {
                        loadFile(queuedKey);
                        queuedKey = "";
                    }
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
                if (file != null && file.equals(savingFile)) {
                    broadcastCancelled(file);
                    savingFile = "";
                    if (queuedKey != null && queuedKey.length() > 0) {
                        loadFile(queuedKey);
                        queuedKey = "";
                    }
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
                if (file != null && file.equals(savingFile)) {
                    broadcastError();
                    savingFile = "";
                    if (queuedKey != null && queuedKey.length() > 0) {
                        loadFile(queuedKey);
                        queuedKey = "";
                    }
                }
            }
        }
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
                if (file != null && file.length() > 0) {
                    // Results flagged MERGE_AND_DELETE come from mergeCache. mergeCache never sets
                    // loadingFile, so these results leave it alone.
                    boolean mergeAndDelete = intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        if (AudioCacheService.this.mergeAndDelete(file)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(file);
                        }
                    }
                    else {
                        // A plain load result is applied only while its file is still the current
                        // key.
                        if (file.equals(currentKey)) {
                            // Passing true lets the loaded map absorb the entries recorded while
                            // the load was running.
                            selectCache(file, true);
                            if (file.equals(queuedKey))
                                queuedKey = "";

                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(file);
                            loadingFile = "";
                        }
                    }
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
                if (file != null &&  file.equals(loadingFile)) {
                    broadcastCancelled(file);
                    loadingFile = "";
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    // A merge source that does not exist is recorded, so mergeCache will not ask
                    // for it again.
                    markNotFound(AudioCacheService.this, file);
                }
                else {
                    if (file != null && file.equals(loadingFile)) {
                        broadcastError();
                        loadingFile = "";
                    }
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.MERGE_AND_DELETE", false);
                // Errors on merge loads send no broadcast.
                if (!mergeAndDelete && file != null && file.equals(loadingFile)) {
                    broadcastError();
                    loadingFile = "";
                }
            }
        }
    }

    /**
     * KEY holds the fromPath and PATH holds the toPath set by startSetDownloadedNow. The autoplay
     * extras come from the copied downloader extras.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUTOPLAY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                pendingIntent.send();
                            }
                            catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }

                    // DOWNLOADED is broadcast either way. The pending entry is removed and the
                    // foreground count lowered only if the path was still pending.
                    boolean doFinishForeground = false;
                    if (isPending(key)) {
                        doFinishForeground = true;
                    }

                    if (doFinishForeground) {
                        removePending(key);
                        broadcastDownloaded(key, path);
                        finishForeground();
                    }
                    else
                        broadcastDownloaded(key, path);
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.KEY");
                if (key != null && key.length() > 0) {
                    // Cancelled and failed updates only lower the foreground count, and only for
                    // paths still pending.
                    if (isPending(key)) {
                        removePending(key);
                        finishForeground();
                    }
                }
            }
            else if ("com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPending(key)) {
                        removePending(key);
                        finishForeground();
                    }
                }
            }
        }
    }

    /**
     * All four arguments must be non-empty, or nothing starts. The downloader's extras are copied
     * first, so AUTOPLAY and AUTOPLAY_INTENT carry over, and then the cache name, key and path
     * overwrite any same-named extras.
     */
    private void startSetDownloadedNow (String cacheFile, String fromPath, String toPath, Intent sourceIntent) {
        if (cacheFile != null && !cacheFile.isEmpty() && fromPath != null && !fromPath.isEmpty() && toPath != null && !toPath.isEmpty()) {
            Intent intent = new Intent("com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
            if (sourceIntent != null)
                intent.putExtras(sourceIntent.getExtras());
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUDIO_CACHE_FILENAME", cacheFile);
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.KEY", fromPath);
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.PATH", toPath);
            // From Android O, ContextCompat uses startForegroundService, so the started service
            // must call startForeground itself soon after it starts.
            ContextCompat.startForegroundService(this, intent);
        }
    }

    final void broadcastDownloaded (String fromPath, String toPath) {
        Intent reply = new Intent();
        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.DOWNLOADED");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI", fromPath);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH", toPath);
        localBroadcaster.sendBroadcast(reply);
    }

    final void broadcastDeleted (String fromPath, String toPath) {
        Intent reply = new Intent();
        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.DELETED");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI", fromPath);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH", toPath);
        localBroadcaster.sendBroadcast(reply);
    }

    private void broadcastAlreadyInCache (String fromPath, String toPath) {
        Intent reply = new Intent();
        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.ALREADY_IN_CACHE");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI", fromPath);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.TO_PATH", toPath);
        localBroadcaster.sendBroadcast(reply);
    }

    /**
     * Sends ERROR with an empty FILE and no message. broadcastErrorMessage sends the same action
     * with both extras filled in.
     */
    final void broadcastError () {
        Intent reply = new Intent();
        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.ERROR");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILE", "");
        localBroadcaster.sendBroadcast(reply);
    }

    final void broadcastErrorMessage (String file, String errorMessage) {
        Intent reply = new Intent();
        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.ERROR");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.ERROR_MESSAGE", errorMessage);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILE", file);
        localBroadcaster.sendBroadcast(reply);
    }

    final void broadcastLoaded (String file) {
        Intent reply = new Intent();
        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.LOADED");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME", file);
        localBroadcaster.sendBroadcast(reply);
    }

    final void broadcastCancelled (String file) {
        Intent reply = new Intent();
        reply.setAction("com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.CANCELLED");
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME", file);
        localBroadcaster.sendBroadcast(reply);
    }

    /**
     * Saves the current map under the given name, which need not be currentKey. setCurrentCache
     * relies on this after registering the outgoing map.
     */
    private void saveCache (String file) {
        startSaving(file, cacheMap);
    }

    private void saveIfChanged () {
        if (hasUnsavedChanges()) {
            startSaving(currentKey, cacheMap);
        }
    }

    /**
     * The map is registered before the saver starts, so it can be found under file. A request for
     * a name already being saved is dropped. A request for another name replaces savingFile: if
     * "a" is in flight and "b" is requested, the later result for "a" is ignored.
     */
    private void startSaving(String file, AudioCacheMap map) {
        if (file != null && file.length() > 0 && map != null && !file.equals(savingFile)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            AudioCacheService.registerCache(file, map);
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME", file);
            savingFile = file;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * The comparison is strict, so equal timestamps count as saved.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Only one load per name runs at a time. Starting the queued key clears queuedKey so it is not
     * loaded twice.
     */
    final void loadFile (String file) {
        if (file != null && file.length() > 0 && !file.equals(loadingFile)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME", file);
            loadingFile = file;
            startService(intent);
            if (file.equals(queuedKey))
                queuedKey = "";
        }
    }

    /**
     * Built once and reused by every notification. The channel id must match the one created in
     * onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder () {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * The set is created lazily, so isPending and removePending must allow for null.
     */
    private void addPending (String item) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(item);
    }

    private void removePending (String item) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(item);
            if (pendingDownloads.isEmpty())
                pendingDownloads = null;
        }
    }

    final boolean isPending (String item) {
        return pendingDownloads != null && item != null && pendingDownloads.contains(item);
    }

    /**
     * Every call raises the counter. startForeground with the same id replaces the notification
     * that is already showing.
     */
    private void startForegroundNotification(Notification notification) {
        ++foregroundCount;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * When the last pending job ends, unsaved changes are saved and the notification is removed.
     * Clamping to zero keeps extra calls from pushing the counter negative.
     */
    private void finishForeground() {
        --foregroundCount;
        if (foregroundCount <= 0) {
            foregroundCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Examples: "/music/a.mp3" gives "a.mp3", and "dir\\b.mp3" gives "b.mp3". A backslash is only
     * looked for when there is no '/'. Null gives "", and a name without separators is returned
     * unchanged.
     */
    static String baseName (String path) {
        if (path == null)
            return "";
        int index = path.lastIndexOf('/');
        if (index < 0)
            index = path.lastIndexOf('\\');
        if (index >= 0)
            return path.substring(index + 1);
        else return path;
    }
}
