/*
 * Downloads one URL to one file per queued request on the IntentService worker thread, copying the
 * body in 8192-byte chunks. A cancel works by timestamp: onStartCommand stores the CANCEL's time
 * for its FROM_URI before queueing it, and the copy loop checks that map before every read. Each
 * stage goes out as a local broadcast whose action ends in DOWNLOADING, PROGRESS, DOWNLOADED,
 * CANCELLED or ERROR.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time on the worker thread. Every reply
 * carries the request's extras (FROM_URI, TO_PATH, AUDIO_CACHE_FILENAME, AUTOPLAY, ...).
 */
public class FileDownloader extends IntentService {
    private static final String EXTRA = "com.fenretro.KumpulanMp3Dangdut.extra.";
    private static final String ACTION_CANCEL = "com.fenretro.KumpulanMp3Dangdut.FileDownloader.action.CANCEL";

    /**
     * CANCEL's TIMESTAMP by FROM_URI, noted on the main thread; a download requested at or before
     * it stops.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The cancel must be noted here because onHandleIntent handles one intent at a time. A
        // CANCEL handled there would only be seen after the running download had already finished.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
            cancelTimes.put(intent.getStringExtra(EXTRA + "FROM_URI"), intent.getLongExtra(EXTRA + "TIMESTAMP", 0));
        // CANCEL is queued too (onHandleIntent skips it), so the service stops once all is done.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
            return;
        String fromPath = intent.getStringExtra(EXTRA + "FROM_URI");
        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        long timestamp = intent.getLongExtra(EXTRA + "TIMESTAMP", 0);
        // Sent before connecting, so it precedes ERROR too when the connection or the status check
        // fails.
        broadcast("DOWNLOADING", intent);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromPath).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null)
                connection.setRequestProperty("Accept", accept);
            // Any status other than 200 becomes an IOException such as "404 Not Found" and takes
            // the same delete-and-ERROR path as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            // Only the media type before any parameters is compared, so "text/html; charset=UTF-8"
            // is checked as "text/html". A missing type or list skips the check.
            if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim()))
                throw new IOException("Unacceptable content type " + type);
            long totalBytes = connection.getContentLength();
            long progressBytes = 0;
            boolean cancelled;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Cancellation is tested before each read, so it takes effect at the next chunk
                // boundary. read returns -1 at end of stream, which ends the loop with cancelled
                // false.
                for (int n; !(cancelled = isCancelled(fromPath, timestamp)) && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    progressBytes += n;
                    // The reply is a copy, so the progress extras never land in the request used
                    // for later broadcasts. Example: 20000 bytes read as 8192, 8192 and 3616 give
                    // PROGRESS_BYTES 8192, 16384 and 20000. TOTAL_BYTES is -1 when the length is
                    // unknown.
                    broadcast("PROGRESS", new Intent(intent).putExtra(EXTRA + "PROGRESS_BYTES", progressBytes)
                            .putExtra(EXTRA + "TOTAL_BYTES", totalBytes));
                }
            }
            // try-with-resources has already closed both streams here, so the partial file is
            // deleted after its output stream is released.
            if (cancelled) {
                file.delete();
                broadcast("CANCELLED", intent);
            }
            else
                broadcast("DOWNLOADED", intent);
        } catch (IOException e) {
            file.delete();
            broadcast("ERROR", new Intent(intent).putExtra(EXTRA + "ERROR_MESSAGE", e.toString()));
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Example: a request stamped 100 and a cancel stamped 150 give 150 >= 100, so that request
     * stops. A later request stamped 200 is not stopped by the same entry, which stays until a
     * newer CANCEL for that URI replaces it.
     */
    private boolean isCancelled(String fromPath, long timestamp) {
        Long cancelTime = cancelTimes.get(fromPath);
        return cancelTime != null && cancelTime >= timestamp;
    }

    private void broadcast(String name, Intent request) {
        broadcast(this, "com.fenretro.KumpulanMp3Dangdut.FileDownloader.broadcast." + name, request);
    }

    /**
     * Sends action with the request's extras, the reply form of the downloader, loader, saver
     * and updater.
     */
    static void broadcast(Context context, String action, Intent request) {
        Intent reply = new Intent(action);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtras(request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(reply);
    }
}
