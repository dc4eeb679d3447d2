/*
 * The base class of each album's player screen. onCreate lists tracks, registers for playlist,
 * cache and player broadcasts, binds the download cache and asks the album's playlist service to
 * load the saved playlist. A NOT_LOADED reply leads to an EXPAND request, and a LOADED or EXPANDED
 * reply refills the list. Tapping a track plays or stops it through AudioService, and the context
 * menu drives the info lookup and cache requests. The lookup runs load on the worker thread, then
 * lookUpTrackInfo, then a callback on the UI thread that fills dialog 2. The Wi-Fi lock is held
 * during a lookup and while a network stream plays.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player screen of one album: lists its tracks, plays them, shows a track's info and keeps
 * tracks in the download cache. Each album's Audioplayer_<id> names its album and its playlist
 * service.
 */
public abstract class AudioplayerActivity extends Activity {
    // The playlist services' extras, the download cache's actions and broadcasts
    static final String EXTRA = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.";
    static final String CACHE_ACTION = "com.fenretro.KumpulanMp3Dangdut.AudioCache.action.";
    static final String CACHE_BROADCAST = "com.fenretro.KumpulanMp3Dangdut.AudioCache.broadcast.";
    /**
     * Carries the track URL in the cache service's DOWNLOAD and DELETE requests.
     */
    static final String EXTRA_FROM_URI = "com.fenretro.KumpulanMp3Dangdut.extra.FROM_URI";

    // Shown in dialog 2 (track info)
    String infoTitle = "";
    String infoArtist = "";
    String infoAlbum = "";
    String infoYear = "";
    String infoGenre = "";
    String infoComment = "";
    String infoUrl = "";
    boolean trackInfoShown;
    /**
     * The message of the last failed item load (codes -1 and -3).
     */
    String errorMessage;

    /**
     * Supplied by each album subclass; the four array resource ids are passed on in the EXPAND
     * request, and actionPrefix starts every playlist-service action and broadcast.
     */
    final String albumId;
    final int titleId;
    final int filesId;
    final int titlesId;
    final int descriptionsId;
    final int trackTypesId;
    final String playlistFile;
    final String actionPrefix;
    final Class<?> playlistService;

    ArrayAdapter<AudioItem> adapter;
    TextView nowPlaying;
    /**
     * Not reference counted (see onCreate), so one release frees it however many times it was
     * acquired.
     */
    WifiManager.WifiLock wifiLock;
    /**
     * The download cache, once bound.
     */
    CacheController cache;
    /**
     * Loads items and reads their tags off the UI thread.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor();
    // Dialog 2 and its text
    AlertDialog infoDialog;
    String infoText = "";

    private final Receiver receiver = new Receiver();
    private final CacheConnection cacheConnection = new CacheConnection();

    protected AudioplayerActivity(String albumId, int titleId, int filesId, int titlesId, int descriptionsId,
                                  int trackTypesId, String playlistFile, String actionPrefix, Class<?> playlistService) {
        this.albumId = albumId;
        this.titleId = titleId;
        this.filesId = filesId;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
        this.trackTypesId = trackTypesId;
        this.playlistFile = playlistFile;
        this.actionPrefix = actionPrefix;
        this.playlistService = playlistService;
    }

    // The album's playlist service
    abstract Intent createLoadIntent(String filename);

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    /**
     * Checked in onDestroy to decide whether to send CANCEL.
     */
    abstract boolean isLoadingOrExpanding();

    // The track-info helpers; albums with helpers of their own override these.
    Callbacks.LoadListener createLoadListener(AudioItem item) {
        return new AudioplayerLoadListener(this, item);
    }

    InfoCallback createInfoCallback(AudioItem item) {
        return new AudioplayerInfoCallback(this, item);
    }

    Runnable createNoInfoRunnable(AudioItem item) {
        return new AudioplayerNoInfoRunnable(this, item);
    }

    Runnable createErrorRunnable() {
        return new AudioplayerErrorRunnable(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        nowPlaying = findViewById(R.id.now_playing);
        adapter = new TrackAdapter();
        ListView tracks = findViewById(R.id.tracks);
        tracks.setAdapter(adapter);
        tracks.setOnItemClickListener((parent, view, position, id) -> play(adapter.getItem(position)));
        registerForContextMenu(tracks);
        // The lock is tagged with albumId.
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, albumId);
        // showInfo and restorePlayerState may both acquire; without reference counting, acquires
        // do not stack, and one release frees the lock.
        wifiLock.setReferenceCounted(false);

        IntentFilter filter = new IntentFilter(actionPrefix + "broadcast.PLAYLIST_LOADED");
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_EXPANDED");
        filter.addAction(CACHE_BROADCAST + "LOADED");
        filter.addAction(CACHE_BROADCAST + "DOWNLOADED");
        filter.addAction(CACHE_BROADCAST + "DELETED");
        filter.addAction(AudioService.BROADCAST_STATE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // cache stays null until the connection arrives; until then every track counts as not
        // downloaded.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // The receiver is registered first, so the service's reply to this request cannot be
        // missed.
        startService(createLoadIntent(playlistFile));
        // Shows a track already playing when the screen opens.
        restorePlayerState(this);
    }

    @Override
    protected void onDestroy() {
        // Leaving while the playlist service works stops it.
        if (isLoadingOrExpanding()) {
            // Addressed to the service class explicitly, with actionPrefix naming the action.
            startService(new Intent(actionPrefix + "action.CANCEL", null, this, playlistService));
        }
        // Receiver and binding are undone here, in the reverse of their setup in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(cacheConnection);
        worker.shutdown();
        wifiLock.release();
        super.onDestroy();
    }

    /**
     * Handles the playlist service's, the download cache's and the player's broadcasts.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This test must come before startsWith(actionPrefix), which would also match
            // NOT_LOADED.
            if (action.equals(actionPrefix + "broadcast.PLAYLIST_NOT_LOADED")) {
                // No saved playlist, or a stale one: build it from the album's arrays and save it.
                setCurrentPlaylist(new Playlist(albumId, getString(titleId)));
                startService(new Intent(actionPrefix + "action.EXPAND", null, AudioplayerActivity.this, playlistService)
                        .putExtra(EXTRA + "FILES_RES_ID", filesId)
                        .putExtra(EXTRA + "TITLES_RES_ID", titlesId)
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", descriptionsId)
                        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", trackTypesId)
                        .putExtra(EXTRA + "FILENAME", playlistFile)
                        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            } else if (action.startsWith(actionPrefix)) {
                // PLAYLIST_LOADED or PLAYLIST_EXPANDED
                Playlist playlist = getCurrentPlaylist();
                // Clearing first keeps a second LOADED or EXPANDED reply from duplicating rows; a
                // null playlist leaves the list empty.
                adapter.clear();
                if (playlist != null) {
                    adapter.addAll(playlist.items);
                }
            } else if (action.equals(AudioService.BROADCAST_STATE)) {
                restorePlayerState(AudioplayerActivity.this);
            } else {
                // The cache's LOADED, DOWNLOADED and DELETED broadcasts only change which rows
                // show the downloaded line, so the rows are redrawn.
                adapter.notifyDataSetChanged();
            }
        }
    }

    class CacheConnection implements ServiceConnection {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The unchecked cast relies on the cache service's binder being a ServiceBinder of
            // CacheController.
            cache = ((ServiceBinder<CacheController>) service).getService();
            // Each album has its own cache file, e.g. albumId a1 uses a1.cache.
            cache.setCurrentCache(albumId + ".cache");
            // Rows drawn before binding showed no downloaded marks, so they are redrawn now.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // isDownloaded now returns false, and play falls back to the URL.
            cache = null;
        }
    }

    /**
     * Shows each track's title, and under it whether the cache holds it.
     */
    class TrackAdapter extends ArrayAdapter<AudioItem> {
        TrackAdapter() {
            // text1 is the field ArrayAdapter fills with toString(); getView then sets it to the
            // title.
            super(AudioplayerActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            AudioItem item = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.title);
            ((TextView) view.findViewById(android.R.id.text2)).setText(isDownloaded(item) ? getString(R.string.downloaded) : "");
            return view;
        }
    }

    boolean isDownloaded(AudioItem item) {
        return cache != null && cache.isDownloaded(item.url);
    }

    /**
     * @return the item's cached file when the cache holds it, else its URL
     */
    String getSource(AudioItem item) {
        // The cache is non-null whenever isDownloaded is true, so getCachePath is never called
        // before binding.
        return isDownloaded(item) ? cache.getCachePath(item.url) : item.url;
    }

    /**
     * Plays the item, or stops it when it is the one playing.
     */
    void play(AudioItem item) {
        // Starts as STOP and becomes PLAY unless this URL is already playing; e.g. with A playing,
        // tapping A stops it, and tapping B plays B, since the service releases A first.
        Intent intent = new Intent(AudioService.ACTION_STOP, null, this, AudioService.class);
        if (!item.url.equals(AudioService.getPlayingUrl())) {
            intent.setAction(AudioService.ACTION_PLAY)
                    .putExtra(AudioService.EXTRA_URL, item.url)
                    .putExtra(AudioService.EXTRA_TITLE, item.title)
                    .putExtra(AudioService.EXTRA_SOURCE, getSource(item));
        }
        startService(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.track, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Only the track list registers for a context menu, so the menu info is always its
        // AdapterContextMenuInfo.
        AudioItem item = adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
        int id = menuItem.getItemId();
        if (id == R.id.info) {
            showInfo(item);
        } else if (id == R.id.download || id == R.id.delete) {
            // E.g. the download entry sends CACHE_ACTION plus DOWNLOAD.
            startService(new Intent(CACHE_ACTION + (id == R.id.download ? "DOWNLOAD" : "DELETE"), null, this, AudioCacheService.class)
                    .putExtra(EXTRA_FROM_URI, item.url));
        } else if (id == R.id.cancel_download) {
            // Before the cache is bound there is nothing to cancel through, so the request is
            // dropped.
            if (cache != null) {
                cache.cancelDownload(item.url);
            }
        } else {
            // Unhandled ids go to the superclass, and its result is returned.
            return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Shows dialog 3 while the item loads, holding the Wi-Fi lock; the load listener takes it on.
     */
    void showInfo(AudioItem item) {
        showDialog(3);
        // Acquired before the lookup, so a network HEAD request runs with Wi-Fi held;
        // endInfoLookup releases it.
        wifiLock.acquire();
        Callbacks.LoadListener listener = createLoadListener(item);
        // The source is chosen on the UI thread, so the worker never touches cache.
        String source = getSource(item);
        worker.execute(() -> load(source, listener));
    }

    /**
     * Checks that a file or URL can be read: onLoaded with it, or onError then onLoaded with a
     * failed result.
     */
    static void load(String source, Callbacks.LoadListener listener) {
        try {
            // A network source gets a HEAD request with 15-second timeouts, and a status of 400 or
            // more fails, e.g. with the message 404 Not Found. Any other source must be an
            // existing regular file.
            if (URLUtil.isNetworkUrl(source)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                try {
                    if (connection.getResponseCode() >= 400) {
                        throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
                    }
                } finally {
                    // Runs whether the status check passes or throws.
                    connection.disconnect();
                }
            } else if (!new File(source).isFile()) {
                throw new FileNotFoundException(source);
            }
        } catch (IOException e) {
            // Code -1 marks a failed check, and onLoaded still follows with a null source, which
            // lookUpTrackInfo turns into the error runnable.
            listener.onError(e.toString(), -1);
            listener.onLoaded(new LoadResult(null));
            return;
        }
        listener.onLoaded(new LoadResult(source));
    }

    /**
     * @return the source's tags, or null when it has none
     */
    static TrackInfo readTags(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (URLUtil.isNetworkUrl(source)) {
                // A network source needs the headers form of setDataSource; an empty map sends no
                // extra headers.
                retriever.setDataSource(source, new HashMap<>());
            } else {
                retriever.setDataSource(source);
            }
            TrackInfo info = new TrackInfo();
            info.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
            info.genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
            // E.g. a file with none of the five tags concatenates to the empty string and yields
            // null, which callers treat as no info.
            return (info.title + info.artist + info.album + info.year + info.genre).isEmpty() ? null : info;
        } catch (RuntimeException e) {
            // An unreadable source makes setDataSource throw, and that is reported as null too.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        // Missing tags become empty strings, so the emptiness test above can concatenate them.
        return value == null ? "" : value;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading_track_info));
            // Not cancelable, so it stays until the info callback or error runnable removes it.
            progress.setCancelable(false);
            return progress;
        }
        if (id == 2) {
            // showDialog creates dialog 2 once and reuses it, so later text reaches it only
            // through setMessage in fillInfoDialog.
            infoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
            return infoDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Called by the load listener on the worker thread: reads the tags of a loaded item, then runs
     * the info callback, the no-info runnable or the error runnable on the UI thread.
     */
    static void lookUpTrackInfo(AudioplayerActivity owner, AudioItem item, LoadResult result) {
        // A null source means load failed.
        if (result.source == null) {
            owner.runOnUiThread(owner.createErrorRunnable());
        } else if (!"mp3".equalsIgnoreCase(item.trackType)) {
            // Only mp3 tracks carry tags to read.
            owner.runOnUiThread(owner.createNoInfoRunnable(item));
        } else {
            // This method runs on the worker thread, so the slow tag read stays off the UI thread,
            // and only the callback is posted.
            TrackInfo info = readTags(result.source);
            owner.runOnUiThread(() -> owner.createInfoCallback(item).onTrackInfo(info));
        }
    }

    /**
     * Puts the info fields into dialog 2.
     */
    static void fillInfoDialog(AudioplayerActivity owner) {
        // The argument order must match the placeholders of track_info_text.
        owner.infoText = owner.getString(R.string.track_info_text, owner.infoTitle, owner.infoArtist, owner.infoAlbum,
                owner.infoYear, owner.infoGenre, owner.infoComment, owner.infoUrl);
        // Before dialog 2 first exists, only infoText is set, and onCreateDialog picks it up.
        if (owner.infoDialog != null) {
            owner.infoDialog.setMessage(owner.infoText);
        }
    }

    /**
     * Ends the info lookup: releases the Wi-Fi lock it held.
     */
    static void endInfoLookup(AudioplayerActivity owner) {
        // Because the lock is not reference counted, this frees it even if restorePlayerState also
        // acquired it.
        owner.wifiLock.release();
    }

    /**
     * Restores the player's state: takes the Wi-Fi lock again while a stream plays and refreshes
     * the now-playing line.
     */
    static void restorePlayerState(AudioplayerActivity owner) {
        String source = AudioService.getPlayingSource();
        // Only a network stream needs Wi-Fi; a cached local file, or nothing playing, releases the
        // lock.
        if (source != null && URLUtil.isNetworkUrl(source)) {
            owner.wifiLock.acquire();
        } else {
            owner.wifiLock.release();
        }
        // Nothing playing clears the line; otherwise it shows the title that AudioService reports.
        owner.nowPlaying.setText(source == null ? "" : owner.getString(R.string.now_playing, AudioService.getPlayingTitle()));
    }
}
