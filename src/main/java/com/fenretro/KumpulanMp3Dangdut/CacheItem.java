/*
 * Plain mutable record with public fields. A new item starts READY, not downloaded, with progress
 * 0.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * One entry of the download cache, kept under its source URL.
 */
public class CacheItem {
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    /**
     * The cached file's name in the cache folder; empty until a download is started.
     */
    public String fileName = "";
    public boolean downloaded;
    public Status status = Status.READY;
    public int progress;

    /**
     * Builds a new instance on every call, so callers never share one default item.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
