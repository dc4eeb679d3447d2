/*
 * Records a finished download for one URL in a cache map and saves that map at once, running as a
 * foreground service and broadcasting the result.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/**
 * SET_DOWNLOADED: marks KEY downloaded at PATH in the cache AUDIO_CACHE_FILENAME (its registered
 * map, else its file) and saves that cache; replies SAVED or ERROR with the request's extras
 * (KEY, PATH, AUTOPLAY, AUTOPLAY_INTENT). Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioCacheSaver.startInForeground(this);
        String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.KEY");
        String result = "SAVED";
        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(file);
            // A map read here is not registered, so it serves only this one update and save.
            if (map == null)
                map = AudioCacheLoader.read(this, file);
            // The lock is held across the three setters and the write, so a concurrent save never
            // writes a half-updated item.
            synchronized (map) {
                // Only the base name is stored; getPath joins it back onto the audio directory.
                map.setFileName(key, AudioCacheService.baseName(intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.PATH")));
                map.setDownloaded(key, true);
                map.setStatus(key, CacheItem.Status.DOWNLOADED);
                AudioCacheSaver.write(this, file, map);
            }
        } catch (IOException e) {
            // Covers a missing or unreadable cache file as well as a failed write.
            result = "ERROR";
        }
        FileDownloader.broadcast(this, "com.fenretro.KumpulanMp3Dangdut.AudioCacheUpdater.broadcast." + result, intent);
    }
}
