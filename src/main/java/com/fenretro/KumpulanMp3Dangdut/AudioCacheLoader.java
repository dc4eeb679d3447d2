/*
 * Rebuilds a download cache from its saved JSON file in app-private storage, registers it with
 * AudioCacheService under the file's name, then broadcasts the outcome. The static read is also
 * used by AudioCacheUpdater when no map is registered under a name. A missing file gives
 * FILE_NOT_FOUND. A file that does not parse, lacks a field or names an unknown status gives
 * ERROR.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

/**
 * Reads the cache file FILENAME (as AudioCacheSaver writes it), registers its map under that name
 * and replies LOADED, FILE_NOT_FOUND or ERROR, echoing FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.fenretro.KumpulanMp3Dangdut.extra.FILENAME");
        String result = "LOADED";
        try {
            // A map is registered only when read succeeds, so after a failure no map exists under
            // this name.
            AudioCacheService.registerCache(file, read(this, file));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }
        // The request intent is passed along so its extras are echoed; e.g. a parse failure sends
        // the action ending in broadcast.ERROR.
        FileDownloader.broadcast(this, "com.fenretro.KumpulanMp3Dangdut.AudioCacheLoader.broadcast." + result, intent);
    }

    static AudioCacheMap read(Context context, String file) throws IOException {
        try (FileInputStream in = context.openFileInput(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 8192
            // bytes is appended in order.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // The map gets the default size and no delete listener, so a file with more entries
            // than that size evicts the earliest-put ones while loading, deleting any downloaded
            // files without notice.
            AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject saved = json.getJSONObject(key);
                CacheItem item = new CacheItem();
                item.fileName = saved.getString("file");
                item.downloaded = saved.getBoolean("downloaded");
                // valueOf throws IllegalArgumentException for a name that is not a Status
                // constant; the catch below turns it into an IOException.
                item.status = CacheItem.Status.valueOf(saved.getString("status"));
                item.progress = saved.getInt("progress");
                map.items.put(key, item);
            }
            return map;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
