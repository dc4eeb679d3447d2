/*
 * Writes a registered cache map to app-private storage as one JSON object and broadcasts SAVED or
 * ERROR. It runs as a foreground service. The static write is shared with AudioCacheUpdater, and
 * its format is the one AudioCacheLoader.read parses.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the map registered under FILENAME (AudioCacheService.registerCache) to the app's file of
 * that name and replies SAVED or ERROR with FILENAME. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Called before any file work, so the foreground requirement is met even when saving is
        // slow or fails.
        startInForeground(this);
        String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
        // Stays ERROR when no map is registered under the name, as well as when writing fails.
        String result = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(file);
            if (map != null) {
                write(this, file, map);
                result = "SAVED";
            }
        } catch (IOException e) {
        }
        FileDownloader.broadcast(this, "com.fenretro.KumpulanMp3Dangdut.AudioCacheSaver.broadcast." + result, intent);
    }

    /**
     * The saver and the updater are started with startForegroundService, so they must call this
     * promptly. The channel is AudioCacheService's.
     */
    static void startInForeground(Service service) {
        service.startForeground(R.id.audio_cache_notification, new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download_done).build());
    }

    /**
     * One JSON object: source URL to {file, downloaded, status, progress}. Holds the map's lock
     * while it reads and writes, so a save and an update of one map do not interleave.
     */
    static void write(Context context, String file, AudioCacheMap map) throws IOException {
        // Java locks are reentrant, so the updater can call this while already holding the same
        // map's lock.
        synchronized (map) {
            try {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, CacheItem> entry : map.items.entrySet()) {
                    CacheItem item = entry.getValue();
                    // The status is stored by its enum name, which the loader turns back with
                    // valueOf.
                    json.put(entry.getKey(), new JSONObject().put("file", item.fileName)
                            .put("downloaded", item.downloaded).put("status", item.status.name()).put("progress", item.progress));
                }
                // MODE_PRIVATE truncates the file, so each save replaces the previous contents
                // entirely.
                try (FileOutputStream stream = context.openFileOutput(file, Context.MODE_PRIVATE)) {
                    // UTF-8 matches the charset the loader decodes with.
                    stream.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }
}
