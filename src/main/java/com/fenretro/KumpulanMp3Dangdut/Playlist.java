/*
 * Keeps one album's playlist and the two helpers that produce one. PlaylistLoader writes a
 * Playlist to a private app file as a single JSON object holding metadata, a "timestamp" and an
 * "items" array, and reads it back in two steps. load() parses the file and keeps the object, then
 * readPlaylist() builds a fresh Playlist from it, so load must succeed first. PlaylistExpander
 * gathers tracks from parallel arrays, and build() copies them into a new Playlist. Both helpers
 * move from PENDING to RUNNING to an end state, where CANCELLED wins: once it is set, no work
 * starts and no end state replaces it.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An album's playlist: its id, title, metadata and tracks.
 */
public class Playlist {
    public final String id;
    public final String title;
    /**
     * Optional metadata: save() leaves a null value out of the file, and readPlaylist() gives ""
     * for any key that is absent.
     */
    public String description;
    public String author;
    public String image;
    public String link;
    /**
     * The reference is final, but the list is filled after construction by readPlaylist(),
     * PlaylistExpander.build() and callers.
     */
    public final List<AudioItem> items = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Saves a playlist to a file in the app's files folder, with its save time, and reads it back.
     */
    public static class PlaylistLoader {
        public enum LoadState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Volatile so that the is*() checks on other threads see each change; the changes made
         * here go through the synchronized begin() and finish().
         */
        public volatile LoadState state = LoadState.PENDING;
        /**
         * When the playlist read by load() was saved, in ms since the epoch.
         */
        public long timestamp;

        /**
         * Null when the no-argument constructor is used; only save() reads it.
         */
        private final Playlist playlist;
        /**
         * Set only by a successful load() and read by readPlaylist(), so calling readPlaylist()
         * before that ends in an IOException.
         */
        private JSONObject json;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file; FileNotFoundException when it isn't there, IOException when it is damaged.
         */
        public void load(Context context, String filename) throws IOException {
            // A cancelled loader returns at once, with no exception, and leaves its timestamp and
            // parsed data unchanged.
            if (!begin()) {
                return;
            }
            try (FileInputStream in = context.openFileInput(filename)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Stops at end of stream, where read() returns -1, or as soon as the state turns
                // CANCELLED.
                for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                    bytes.write(buffer, 0, n);
                }
                // Decodes as UTF-8, the charset save() writes with.
                json = new JSONObject(bytes.toString("UTF-8"));
                // A file without "timestamp" throws JSONException here, so it ends FAILED just
                // like unreadable JSON.
                timestamp = json.getLong("timestamp");
                finish(LoadState.DONE);
            } catch (IOException | JSONException e) {
                finish(LoadState.FAILED);
                // FileNotFoundException, being an IOException, passes through unchanged;
                // JSONException is wrapped so callers only need to catch IOException.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        /**
         * Makes the playlist that load() read.
         */
        public Playlist readPlaylist(Context context) throws IOException {
            try {
                // "id" is required and throws when missing; "title" falls back to "".
                Playlist result = new Playlist(json.getString("id"), json.optString("title"));
                result.description = json.optString("description");
                result.author = json.optString("author");
                result.image = json.optString("image");
                result.link = json.optString("link");
                // "items" is required; each track needs a "url", while its title, description and
                // type fall back to "".
                JSONArray tracks = json.getJSONArray("items");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    result.items.add(new AudioItem(track.optString("title"), track.getString("url"),
                            track.optString("description"), track.optString("trackType")));
                }
                return result;
            } catch (JSONException | NullPointerException e) {
                throw new IOException(e);
            }
        }

        /**
         * Writes the playlist given to the constructor, stamped with the current time.
         */
        public void save(Context context, String filename) throws IOException {
            if (!begin()) {
                return;
            }
            try {
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("title", item.title).put("url", item.url)
                            .put("description", item.description).put("trackType", item.trackType));
                }
                // Stamped before writing, so the field holds the new time even if the write then
                // fails.
                timestamp = System.currentTimeMillis();
                JSONObject out = new JSONObject().put("id", playlist.id).put("title", playlist.title)
                        .put("description", playlist.description).put("author", playlist.author)
                        .put("image", playlist.image).put("link", playlist.link)
                        .put("timestamp", timestamp).put("items", tracks);
                // MODE_PRIVATE replaces any earlier file of the same name rather than appending to
                // it.
                try (FileOutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
                }
                finish(LoadState.DONE);
            } catch (IOException | JSONException e) {
                finish(LoadState.FAILED);
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        }

        /**
         * Returns false only for CANCELLED; from PENDING, DONE or FAILED it moves to RUNNING, so
         * one loader can load or save again.
         */
        private synchronized boolean begin() {
            if (state == LoadState.CANCELLED) {
                return false;
            }
            state = LoadState.RUNNING;
            return true;
        }

        /**
         * Leaves CANCELLED in place, so a cancel made during the work is still visible after the
         * work ends.
         */
        private synchronized void finish(LoadState end) {
            if (state != LoadState.CANCELLED) {
                state = end;
            }
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean isFailed() {
            return state == LoadState.FAILED;
        }
    }

    /**
     * Builds a playlist's tracks from four parallel string arrays.
     */
    public static class PlaylistExpander {
        private enum State { PENDING, RUNNING, DONE, CANCELLED }

        /**
         * Copied as they are into the playlist that build() makes.
         */
        public String description;
        public String author;
        public String image;
        public String link;

        private final String id;
        private final String title;
        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Volatile so that isCancelled() in the track loop sees a cancel() made on another thread.
         */
        private volatile State state = State.PENDING;

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /**
         * Adds one track for each file; a title, description or type that is missing is "".
         */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // Checking and setting the state under the same lock as cancel() means a cancel either
            // stops this call before any track is added or is seen by the loop below.
            synchronized (this) {
                if (state == State.CANCELLED) {
                    return this;
                }
                state = State.RUNNING;
            }
            // Each call appends, so tracks from several calls collect in order; a cancel mid-loop
            // keeps the tracks already added.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                // files sets the count, and shorter arrays are padded by at(). Example: three
                // files and two titles give the third track the title "".
                items.add(new AudioItem(at(titles, i), files[i], at(descriptions, i), at(trackTypes, i)));
            }
            return this;
        }

        private static String at(String[] values, int i) {
            return i < values.length ? values[i] : "";
        }

        /**
         * @return the playlist, or null once cancelled
         */
        public synchronized Playlist build() {
            // Returns null after a cancel even if tracks were added; otherwise it can be called
            // again and gives a new playlist each time.
            if (state == State.CANCELLED) {
                return null;
            }
            Playlist playlist = new Playlist(id, title);
            playlist.description = description;
            playlist.author = author;
            playlist.image = image;
            playlist.link = link;
            // Copies the list, so later addTracks() calls don't change a playlist already built.
            playlist.items.addAll(items);
            state = State.DONE;
            return playlist;
        }

        /**
         * Also overrides DONE, so build() returns null afterwards.
         */
        public synchronized void cancel() {
            state = State.CANCELLED;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }
    }
}
