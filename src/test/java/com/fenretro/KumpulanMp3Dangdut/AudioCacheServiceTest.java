/*
 * Drives AudioCacheService under Robolectric the way Android would. Intents go through
 * app.startService, runServices() creates one instance per service class and delivers them, and
 * await() polls until the expected outcome appears. A local HTTP server answers downloads,
 * choosing its reply from the request path and Accept header. Every local broadcast the service
 * sends lands in got, so tests count broadcasts by action to tell when background work has ended.
 * The tests cover download, errors, cancel, delete, switching and merging caches, saving, and the
 * foreground notification.
 */
package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefixes that, joined with "action.", "broadcast." or an extra's name, form the service's
     * action, broadcast and extra keys.
     */
    private static final String A = "com.fenretro.KumpulanMp3Dangdut.AudioCache.", E = "com.fenretro.KumpulanMp3Dangdut.extra.";
    /**
     * Body of every normal reply; downloads are compared with it byte for byte.
     */
    private static final byte[] SONG = "ID3 song".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    // One instance per service class, as Android keeps it while it runs
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Simple class names of the services runServices() delivered to, in order, so tests can count
     * starts.
     */
    private final List<String> started = new ArrayList<>();
    /**
     * Every matching local broadcast, in arrival order; got(name) filters it.
     */
    private final List<Intent> got = new ArrayList<>();
    /**
     * Saved so that tearDown can restore the JVM-wide property.
     */
    private final String tmpdir = System.getProperty("java.io.tmpdir");
    private HttpServer server;
    private String song;
    private AudioCacheService cache;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws IOException {
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath()); // as Android sets it
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths containing "slow" declare 1 MiB and trickle it, which is long enough to cancel
            // mid-download.
            boolean slow = path.contains("slow");
            exchange.getResponseHeaders().set("Content-Type", path.contains("page") ? "text/html; charset=utf-8" : "audio/mpeg");
            boolean audio = "audio/*".equals(exchange.getRequestHeaders().getFirst("Accept"));
            exchange.sendResponseHeaders(!audio ? 406 : path.contains("missing") ? 404 : 200, slow ? 1 << 20 : SONG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(slow ? new byte[1024] : SONG);
                // 1 KiB first plus 1023 more, 1024 KiB in all to match 1 << 20, taking about ten
                // seconds.
                for (int i = 1; slow && i < 1024; i++) { // 1 KiB every 10 ms
                    out.flush();
                    Thread.sleep(10);
                    out.write(new byte[1024]);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        server.start();
        // Port 0 in create() lets the system pick a free port, and this URL uses it.
        song = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
        // Registered in services so that runServices() delivers start intents to this same
        // instance, which cache points to, and tearDown destroys it.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class, controller);
        // onBind hands back a ServiceBinder, so the cast gives direct access to the running
        // service.
        cache = ((ServiceBinder<AudioCacheService>) controller.get().onBind(new Intent(app, AudioCacheService.class))).getService();
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction(A + "broadcast." + name);
        }
        // A filter matches only if it lists all of an intent's categories, so broadcasts carrying
        // CATEGORY_DEFAULT still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Destroys every service instance created, including the ones built by runServices().
        services.values().forEach(ServiceController::destroy);
        server.stop(0);
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    /**
     * Runs the services started so far, as Android would (Robolectric only records them).
     */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        // Runs posted main-thread work first, since it may start further services.
        idle();
        // Continues until no started intent is left, idling after each one, so services started by
        // other services also run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            // The class comes from the intent's component, as set by the Intent constructor in
            // send() or by the service that started it.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            started.add(type.getSimpleName());
            // computeIfAbsent keeps one created instance per class, so later starts reach the same
            // object; startCommand passes flags 0 and start id 1.
            services.computeIfAbsent(type, t -> Robolectric.buildService(type).create()).withIntent(intent).startCommand(0, 1);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 5 ms and fails after 10 s; running services on each pass lets work from
     * background threads start its next step.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            runServices();
        }
    }

    private List<Intent> got(String name) {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : got) {
            if (intent.getAction().equals(A + "broadcast." + name)) {
                result.add(intent);
            }
        }
        return result;
    }

    /**
     * The data URI is null; the track URL travels in the FROM_URI extra instead.
     */
    private void send(String action, String url) throws Exception {
        app.startService(new Intent(A + "action." + action, null, app, AudioCacheService.class).putExtra(E + "FROM_URI", url));
        runServices();
    }

    @Test
    public void downloadLandsInTheCacheUntilDeleted() throws Exception {
        send("DOWNLOAD", song);
        await(() -> got("DOWNLOADED").size() == 1);
        String path = cache.getCachePath(song);
        assertTrue(cache.isDownloaded(song));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getCacheItem(song).status);
        assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));

        send("DOWNLOAD", song);
        await(() -> got("ALREADY_IN_CACHE").size() == 1);
        // The second request is answered from the cache without starting FileDownloader again.
        assertEquals(1, Collections.frequency(started, "FileDownloader"));
        // No foreground notification stays attached once the download is over.
        assertFalse(shadowOf(cache).isLastForegroundNotificationAttached());

        send("DELETE", song);
        await(() -> got("DELETED").size() == 1);
        assertFalse(new File(path).exists());
        assertFalse(cache.isDownloaded(song));
    }

    @Test
    public void refusedTypeOrMissingFileGivesError() throws Exception {
        String[] urls = {song.replace("song", "page"), song.replace("song", "missing")};
        for (int i = 0; i < urls.length; i++) {
            // Final copy for the lambda; ERROR broadcasts add up, so urls[i] is done when the
            // count reaches i + 1.
            int errors = i + 1;
            send("DOWNLOAD", urls[i]);
            await(() -> got("ERROR").size() == errors);
            assertEquals(CacheItem.Status.ERROR, cache.getCacheItem(urls[i]).status);
            assertFalse(cache.isDownloaded(urls[i]));
        }
        // The first error names the refused text/html type, and the second names the 404 status.
        assertTrue(got("ERROR").get(0).getStringExtra(E + "ERROR_MESSAGE").contains("text/html"));
        assertTrue(got("ERROR").get(1).getStringExtra(E + "ERROR_MESSAGE").contains("404"));
    }

    @Test
    public void cancelStopsASlowDownload() throws Exception {
        String url = song.replace("song", "slow");
        send("DOWNLOAD", url);
        // Waiting for DOWNLOADING ensures the cancel hits a running transfer.
        await(() -> cache.getCacheItem(url).status == CacheItem.Status.DOWNLOADING);
        cache.cancelDownload(url);
        await(() -> cache.getCacheItem(url).status == CacheItem.Status.CANCELLED);
        assertFalse(cache.isDownloaded(url));
        // The partly written file is removed as well.
        assertFalse(new File(cache.getCachePath(url)).exists());
    }

    @Test
    public void deleteEndsAfterTheServiceIsDestroyed() throws Exception {
        send("DOWNLOAD", song);
        await(() -> got("DOWNLOADED").size() == 1);
        String path = cache.getCachePath(song);
        cache.deleteCache(song);
        // Removed from services so that tearDown doesn't destroy it again; the delete must still
        // finish and broadcast after destruction.
        services.remove(AudioCacheService.class).destroy();
        await(() -> got("DELETED").size() == 1);
        assertFalse(new File(path).exists());
    }

    @Test
    public void switchingCachesSavesAndLoadsThem() throws Exception {
        // A key that is not a URL, set in the default cache before any switch.
        cache.setItemStatus("early item", CacheItem.Status.READY);
        cache.setCurrentCache("a.cache"); // the first cache keeps what the default one held
        assertTrue(cache.hasItem("early item"));
        send("DOWNLOAD", song);
        await(() -> got("SAVED").size() == 1); // the download's end saves the changed cache
        cache.setCurrentCache("b.cache"); // saves a.cache again; b.cache is new
        await(() -> got("SAVED").size() == 2);
        // b.cache starts empty, so the song downloaded under a.cache is unknown here.
        assertFalse(cache.isDownloaded(song));

        AudioCacheService.registerCache("a.cache", null); // as after a restart: a.cache is only in its file
        cache.setCurrentCache("a.cache"); // saves b.cache
        // The switch saves b.cache (the third SAVED) and reads a.cache back from its file (the
        // first LOADED).
        await(() -> got("SAVED").size() == 3 && got("LOADED").size() == 1);
        assertTrue(cache.isDownloaded(song));
        assertTrue(new File(cache.getCachePath(song)).exists());

        cache.setCurrentCache("c.cache");
        await(() -> got("SAVED").size() == 4);
        assertFalse(cache.isDownloaded(song));
        cache.setItemStatus("c item", CacheItem.Status.READY);
        // Brings a.cache's items into the current c.cache while keeping c's own, then deletes
        // a.cache's file, which the next await checks.
        cache.mergeCache("a.cache");
        await(() -> got("LOADED").size() == 2 && !app.getFileStreamPath("a.cache").exists());
        assertTrue(cache.isDownloaded(song));
        assertTrue(cache.hasItem("c item"));
    }

    @Test
    public void saveOnlyIfChangedWaitsForAChange() throws Exception {
        Intent save = new Intent(A + "action.SAVE_CACHE", null, app, AudioCacheService.class)
                .putExtra(E + "FILENAME", "s.cache").putExtra(E + "ONLY_IF_CHANGED", true);
        // Nothing has changed yet, so this start writes nothing.
        app.startService(save);
        runServices();
        // This change lets the next ONLY_IF_CHANGED save write the file.
        cache.setItemStatus(song, CacheItem.Status.QUEUED);
        app.startService(save);
        await(() -> got("SAVED").size() == 1);
        // A third save with no change since the last one, so the AudioCacheSaver count stays at 1.
        app.startService(save);
        runServices();
        assertEquals(1, Collections.frequency(started, "AudioCacheSaver"));
        assertTrue(app.getFileStreamPath("s.cache").exists());
    }

    @Test
    public void downloadForAnotherCacheIsRecordedInItsFile() throws Exception {
        cache.setCurrentCache("u.cache");
        // Called on the service directly, not through an intent, while u.cache is current.
        cache.download(song, false, false, null);
        cache.setCurrentCache("v.cache"); // before the download ends
        await(() -> got("DOWNLOADED").size() == 1);
        // The download ends while v.cache is current and starts AudioCacheUpdater; reloading
        // u.cache below shows the item was recorded there.
        assertTrue(started.contains("AudioCacheUpdater"));
        assertFalse(cache.isDownloaded(song));

        AudioCacheService.registerCache("u.cache", null);
        cache.setCurrentCache("u.cache");
        await(() -> got("LOADED").size() == 1);
        assertTrue(cache.isDownloaded(song));
        assertArrayEquals(SONG, Files.readAllBytes(new File(cache.getCachePath(song)).toPath()));
    }

    @Test
    public void downloadFailingAfterASwitchEndsItsNotification() throws Exception {
        cache.setCurrentCache("u.cache");
        cache.download(song.replace("song", "missing"), false, false, null);
        cache.setCurrentCache("v.cache"); // before the download fails
        // Still attached right after the switch, because the download is running.
        assertTrue(shadowOf(cache).isLastForegroundNotificationAttached());
        // The failure must detach it even though the download's cache is no longer current.
        await(() -> !shadowOf(cache).isLastForegroundNotificationAttached());
    }
}
