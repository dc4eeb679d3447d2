/*
 * Maps source URLs to CacheItem records in a size-bounded, insertion-ordered map whose overflow
 * evicts the earliest URL and deletes its cached file. Setters create a missing item through
 * item(), while getters fall back to CacheItem.empty() and never add. All access locks the map
 * instance, which AudioCacheSaver.write and AudioCacheUpdater also lock to group several steps.
 * Only setStatus notifies a listener, and it does so after its own locked step.
 */
package com.fenretro.KumpulanMp3Dangdut;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download cache's items under their source URLs. Holds at most the size given: adding past
 * it drops the oldest item and deletes its cached file. Its methods and the saver lock the map, as
 * the saver and updater use it off the main thread.
 */
public class AudioCacheMap {
    /**
     * With a maximum of 0, each put is evicted at once, so this map never holds an item.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public interface MapDeleteListener {
        void onDeleteResult(String fromPath, String toPath, boolean result);
    }

    /**
     * Told of every setStatus call, after the status is stored.
     */
    CacheController.CacheStatusListener statusListener;
    MapDeleteListener deleteListener;
    final Map<String, CacheItem> items;

    AudioCacheMap(final int maxItems, MapDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // No access-order flag is given, so eviction follows first insertion, and putting an
        // existing key again does not move it to the newest end.
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                // Runs after every put; e.g. with maxItems 2, adding a third URL makes size() 3,
                // so the first-added URL is dropped.
                if (size() <= maxItems)
                    return false;
                // Only downloaded items have a file to delete; other evicted items go without a
                // listener call.
                if (eldest.getValue().downloaded) {
                    File file = new File(getDirectory(), eldest.getValue().fileName);
                    // A file that is already gone counts as deleted, so result is false only when
                    // an existing file could not be removed.
                    boolean result = !file.exists() || file.delete();
                    if (AudioCacheMap.this.deleteListener != null)
                        AudioCacheMap.this.deleteListener.onDeleteResult(eldest.getKey(), file.getPath(), result);
                }
                return true;
            }
        };
    }

    /**
     * The app's cache folder (Android sets java.io.tmpdir to it), sub-folder audio.
     */
    String getDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "audio").getPath();
    }

    /**
     * Callers hold the lock; creating the item is a put, which can evict the oldest entry.
     */
    private CacheItem item(String fromPath) {
        CacheItem item = items.get(fromPath);
        if (item == null) {
            item = new CacheItem();
            items.put(fromPath, item);
        }
        return item;
    }

    synchronized void setDownloaded(String fromPath, boolean downloaded) {
        item(fromPath).downloaded = downloaded;
    }

    /**
     * The listener is called after this method's own lock is released, but a caller that already
     * holds the lock, such as the updater, still calls it under that lock.
     */
    void setStatus(String fromPath, CacheItem.Status status) {
        synchronized (this) {
            item(fromPath).status = status;
        }
        if (statusListener != null)
            statusListener.onStatusChanged(fromPath, status);
    }

    synchronized void setProgress(String fromPath, int progress) {
        item(fromPath).progress = progress;
    }

    /**
     * Two separate locked steps, so another thread can see the new progress before the new status.
     */
    void setProgressAndStatus(String fromPath, int progress, CacheItem.Status status) {
        setProgress(fromPath, progress);
        setStatus(fromPath, status);
    }

    synchronized boolean contains(String fromPath) {
        return items.containsKey(fromPath);
    }

    /**
     * For an unknown URL this reads the placeholder item from CacheItem.empty() and adds nothing.
     */
    boolean isDownloaded(String fromPath) {
        return getItem(fromPath).downloaded;
    }

    /**
     * The cached file's full path, or "" while the item has no file name.
     */
    String getPath(String fromPath) {
        String name = getFileName(fromPath);
        // E.g. the name ff_song.mp3 gives <tmpdir>/audio/ff_song.mp3.
        return name.length() > 0 ? new File(getDirectory(), name).getPath() : "";
    }

    String getFileName(String fromPath) {
        return getItem(fromPath).fileName;
    }

    /**
     * The URL's last path part, prefixed with its hash so that like-named files of other URLs differ.
     */
    String createFileName(String fromPath) {
        // E.g. a URL with hash 255 and base name song.mp3 gives ff_song.mp3; toHexString is
        // unsigned, so a negative hash gives eight hex digits.
        return Integer.toHexString(fromPath.hashCode()) + "_" + AudioCacheService.baseName(fromPath);
    }

    synchronized void setFileName(String fromPath, String name) {
        item(fromPath).fileName = name;
    }

    CacheItem.Status getStatus(String fromPath) {
        return getItem(fromPath).status;
    }

    synchronized CacheItem getItem(String fromPath) {
        CacheItem item = items.get(fromPath);
        return item != null ? item : CacheItem.empty();
    }

    /**
     * Takes the other map's items, replacing its own under the same URLs.
     */
    synchronized void merge(AudioCacheMap other) {
        // putAll goes through put, so merging past the size limit evicts the oldest entries and
        // deletes their files; URLs already present keep their old position.
        items.putAll(other.items);
    }
}
