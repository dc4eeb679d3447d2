/*
 * Contract for the download cache that AudioCacheService offers its bound clients. Per-item calls
 * take fromPath, the source path that CacheItem entries are kept under, while setCurrentCache and
 * mergeCache take a file instead. getCacheItem hands back a whole entry, and the flag, status and
 * progress setters each change one part of it.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.PendingIntent;

/**
 * What AudioCacheService offers its bound clients.
 */
public interface CacheController {
    /**
     * Called with a file and its new CacheItem.Status.
     */
    interface CacheStatusListener {
        void onStatusChanged(String file, CacheItem.Status status);
    }

    void setCurrentCache(String file);

    void mergeCache(String file);

    String getCacheDirectory();

    void setItemFlag(String fromPath, boolean downloaded);

    void setItemStatus(String fromPath, CacheItem.Status status);

    void setItemProgress(String fromPath, int progress);

    void setProgressAndStatus(String fromPath, int progress, CacheItem.Status status);

    boolean hasItem(String fromPath);

    boolean isDownloaded(String fromPath);

    String getCachePath(String fromPath);

    String getFileName(String fromPath);

    boolean downloadDefault(String fromPath);

    boolean download(String fromPath, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    boolean deleteCache(String fromPath);

    void cancelDownload(String fromPath);

    CacheItem getCacheItem(String fromPath);
}
