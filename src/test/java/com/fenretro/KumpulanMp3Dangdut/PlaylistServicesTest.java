/*
 * Drives each of the 34 album playlist services directly through its own intents, reaching its
 * static helpers by reflection because every service class declares the same set under its own
 * action prefix. For each row, use() selects the service, reads its prefix and registers one
 * receiver for its five broadcasts. run() then executes one intent synchronously, optionally with
 * a CANCEL delivered first, and returns the broadcasts as short strings that check() compares in
 * order. The tests cover loading a missing, stale, damaged or unnamed file, expanding from
 * resource arrays and saving, the need for a current playlist, cancellation, and the stored status
 * helpers.
 */
package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 34 album playlist services, driven through their intents as the player screens drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistServicesTest {
    /**
     * Each row pairs a service class with the id that its action prefix must contain and that its
     * resource arrays are named after; two rows use class names outside the common pattern.
     */
    private static final Object[][] SERVICES = {
            {Audioplayer_1592188023_804e9f656b_PlaylistManager.class, "1592188023_804e9f656b"},
            {Audioplayer_1592188071_52f3c7f1a8_PlaylistManager.class, "1592188071_52f3c7f1a8"},
            {Audioplayer_1592188088_c02a38e3bc_PlaylistManager.class, "1592188088_c02a38e3bc"},
            {Audioplayer_1592188109_cdabf554d9_PlaylistManager.class, "1592188109_cdabf554d9"},
            {Audioplayer_1592188159_f0a276fb14_PlaylistManager.class, "1592188159_f0a276fb14"},
            {Audioplayer_1592188185_c93e44b01d_PlaylistManager.class, "1592188185_c93e44b01d"},
            {Audioplayer_1592188199_5cb22cb86b_PlaylistManager.class, "1592188199_5cb22cb86b"},
            {Audioplayer_1592188239_a2fe9cc06f_PlaylistManager.class, "1592188239_a2fe9cc06f"},
            {Audioplayer_1592188275_294007ffc5_PlaylistManager.class, "1592188275_294007ffc5"},
            {Audioplayer_1592188292_16142153da_PlaylistManager.class, "1592188292_16142153da"},
            {AudioplayerPlaylistManager.class, "1592188311_132e869200"},
            {Audioplayer_1592188333_8dfb6c1916_PlaylistManager.class, "1592188333_8dfb6c1916"},
            {Audioplayer_1592188351_6e4851897a_PlaylistManager.class, "1592188351_6e4851897a"},
            {Audioplayer_1592188372_76332ac86e_PlaylistManager.class, "1592188372_76332ac86e"},
            {Audioplayer_1592188393_e6aa8e8347_PlaylistManager.class, "1592188393_e6aa8e8347"},
            {Audioplayer_1592188408_1915e110bf_PlaylistManager.class, "1592188408_1915e110bf"},
            {Audioplayer_1592188428_8bda5b42d5_PlaylistManager.class, "1592188428_8bda5b42d5"},
            {PlaylistManager.class, "1592188461_20072baf32"},
            {Audioplayer_1592188494_88b1f17bc1_PlaylistManager.class, "1592188494_88b1f17bc1"},
            {Audioplayer_1592188512_5324a8f319_PlaylistManager.class, "1592188512_5324a8f319"},
            {Audioplayer_1592188529_b6d6ec1d91_PlaylistManager.class, "1592188529_b6d6ec1d91"},
            {Audioplayer_1592188555_21d880747c_PlaylistManager.class, "1592188555_21d880747c"},
            {Audioplayer_1592188574_9d8c8188f1_PlaylistManager.class, "1592188574_9d8c8188f1"},
            {Audioplayer_1592188591_c3f46c4a07_PlaylistManager.class, "1592188591_c3f46c4a07"},
            {Audioplayer_1592188618_1a72cb52c8_PlaylistManager.class, "1592188618_1a72cb52c8"},
            {Audioplayer_1592188638_f93970f127_PlaylistManager.class, "1592188638_f93970f127"},
            {Audioplayer_1592188665_b1b56fb506_PlaylistManager.class, "1592188665_b1b56fb506"},
            {Audioplayer_1592188684_0959c49dbb_PlaylistManager.class, "1592188684_0959c49dbb"},
            {Audioplayer_1592188703_48c01ca954_PlaylistManager.class, "1592188703_48c01ca954"},
            {Audioplayer_1592188727_00a1bed352_PlaylistManager.class, "1592188727_00a1bed352"},
            {Audioplayer_1592188752_a65f7ab3ac_PlaylistManager.class, "1592188752_a65f7ab3ac"},
            {Audioplayer_1592188774_faa43777a6_PlaylistManager.class, "1592188774_faa43777a6"},
            {Audioplayer_1592188793_4115353a34_PlaylistManager.class, "1592188793_4115353a34"},
            {Audioplayer_1592190448_2bbd07ca91_PlaylistManager.class, "1592190448_2bbd07ca91"},
    };
    /**
     * Every extra name starts with this same prefix for all services; only the actions carry the
     * per-service prefix.
     */
    private static final String X = "com.fenretro.KumpulanMp3Dangdut.PlaylistManager.extra.";
    private static final String FILE = "playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Broadcasts received since run() last cleared the list, in delivery order.
     */
    private final List<Intent> got = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent);
        }
    };
    /**
     * The service under test and its action prefix, both set by use() at the start of each row.
     */
    private Class<?> service;
    private String prefix;

    /**
     * LocalBroadcastManager keeps the receiver registered across tests, so it is removed after
     * each one.
     */
    @After
    public void unregister() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void eachAlbumLoadsExpandsSavesAndReloadsItsPlaylist() throws Exception {
        for (Object[] row : SERVICES) {
            use(row);
            String id = (String) row[1];
            // No file has been saved yet in this row, so loading reports NOT_FOUND.
            check(run(load(FILE), null), "PLAYLIST_NOT_LOADED:NOT_FOUND");

            Playlist seed = new Playlist(id, "Album");
            seed.description = "d";
            seed.author = "a";
            seed.image = "i";
            seed.link = "l";
            call("setCurrentPlaylist", seed);
            // Each array extra carries the resource id of the album's array, so FILES_RES_ID
            // points at files_<id>. With SAVE_AFTER_EXPANDING, one request both expands and saves
            // and sends two broadcasts.
            Intent expand = action("EXPAND").putExtra(X + "FILENAME", FILE).putExtra(X + "SAVE_AFTER_EXPANDING", true);
            for (String array : new String[]{"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
                expand.putExtra(X + array + "_RES_ID", array(array.toLowerCase(), id));
            }
            check(run(expand, null), "PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
            assertTrue(new File(app.getFilesDir(), FILE).exists());
            Playlist expanded = (Playlist) call("getCurrentPlaylist");
            // Expanding also hands the playlist to AudioService, which reports the same playlist.
            assertEquals(service.getName(), expanded, AudioService.getPlaylist());
            List<String> tracks = tracks(expanded);
            // Expansion keeps the order of the files array, with one item per URL.
            assertEquals(Arrays.asList(app.getResources().getStringArray(array("files", id))), urls(expanded));

            // The cast passes a single null argument; a bare null would be taken as the whole
            // varargs array.
            call("setCurrentPlaylist", (Playlist) null);
            // With no current playlist the load must come from the file, so matching tracks and
            // fields show that the save kept them.
            check(run(load(FILE), null), "PLAYLIST_LOADED");
            Playlist loaded = (Playlist) call("getCurrentPlaylist");
            assertEquals(service.getName(), tracks, tracks(loaded));
            assertEquals(Arrays.asList(id, "Album", "d", "a", "i", "l"),
                    Arrays.asList(loaded.id, loaded.title, loaded.description, loaded.author, loaded.image, loaded.link));
            assertEquals(loaded, AudioService.getPlaylist());
            // Removing the file lets the next row start from NOT_FOUND again.
            new File(app.getFilesDir(), FILE).delete();
        }
    }

    @Test
    public void loadRejectsStaleDamagedAndUnnamedFiles() throws Exception {
        for (Object[] row : SERVICES) {
            use(row);
            call("setCurrentPlaylist", new Playlist((String) row[1], "Album"));
            check(run(action("SAVE").putExtra(X + "FILENAME", FILE), null), "PLAYLIST_SAVED");
            // Waits longer than the 1 ms maximum age set below, so the freshly saved file counts
            // as stale.
            Thread.sleep(3);
            check(run(load(FILE).putExtra(X + "MAX_AGE_MILLISECS", 1L), null), "PLAYLIST_NOT_LOADED:STALE");
            // Overwrites the saved file with text that is not valid JSON.
            try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
                out.write("{damaged".getBytes());
            }
            check(run(load(FILE), null), "PLAYLIST_NOT_LOADED:ERROR_LOADING");
            // A blank file name gives a general ERROR broadcast rather than PLAYLIST_NOT_LOADED.
            check(run(load(""), null), "ERROR:ERROR_LOADING");
        }
    }

    @Test
    public void expandAndSaveNeedACurrentPlaylist() throws Exception {
        for (Object[] row : SERVICES) {
            use(row);
            call("setCurrentPlaylist", (Playlist) null);
            // With no current playlist both requests end in ERROR broadcasts, and the save writes
            // no file.
            check(run(action("EXPAND"), null), "ERROR:ERROR_EXPANDING");
            check(run(action("SAVE").putExtra(X + "FILENAME", FILE), null), "ERROR:ERROR_SAVING");
            assertFalse(new File(app.getFilesDir(), FILE).exists());
        }
    }

    @Test
    public void cancelStopsTheWorkInHand() throws Exception {
        for (Object[] row : SERVICES) {
            use(row);
            call("setCurrentPlaylist", new Playlist((String) row[1], "Album"));
            // The CANCEL reaches onStartCommand before the queued request runs, so the request
            // ends as cancelled, and here the load is cancelled even though no file exists.
            check(run(load(FILE), action("CANCEL")), "ERROR:CANCELLED_LOADING");
            check(run(action("EXPAND"), action("CANCEL")), "ERROR:CANCELLED_EXPANDING");
            // The cancellation is also stored, so readStatus still returns it after the service is
            // destroyed.
            assertEquals(service.getName(), PlaylistStatus.CANCELLED_EXPANDING, call("readStatus", app));
        }
    }

    @Test
    public void statusHelpersReadTheStoredStatus() throws Exception {
        for (Object[] row : SERVICES) {
            use(row);
            // Nothing is stored yet for this service, so readStatus falls back to UNKNOWN.
            assertEquals(PlaylistStatus.UNKNOWN, call("readStatus", app));
            for (PlaylistStatus status : PlaylistStatus.values()) {
                // The status lives in shared preferences named after the prefix without its last
                // character. Writing each value there with a synchronous commit shows that the
                // helpers read the stored value.
                app.getSharedPreferences(prefix.substring(0, prefix.length() - 1), Context.MODE_PRIVATE)
                        .edit().putString("STATUS", status.name()).commit();
                String s = service.getName() + " " + status;
                assertEquals(s, status, call("readStatus", app));
                boolean expanding = status == PlaylistStatus.EXPANDING;
                // EXPANDING counts as both loading and saving, so it is the only status for which
                // all three helpers return true.
                assertEquals(s, expanding || status == PlaylistStatus.LOADING, call("isLoadingOrExpanding", app));
                assertEquals(s, expanding || status == PlaylistStatus.SAVING, call("isSavingOrExpanding", app));
                assertEquals(s, expanding, call("isExpanding", app));
            }
        }
    }

    /**
     * Points the helpers at the row's service: it reads the action prefix by reflection, checks
     * that it contains the row's id, and re-registers the receiver for that prefix's five
     * broadcast actions.
     */
    private void use(Object[] row) throws Exception {
        service = (Class<?>) row[0];
        prefix = (String) call("getActionPrefix");
        assertNotEquals(-1, prefix.indexOf((String) row[1]));
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        // Dropping the earlier registration keeps a single receiver, so the previous row's filter
        // can't add broadcasts.
        manager.unregisterReceiver(receiver);
        IntentFilter filter = new IntentFilter();
        // A filter matches only if it lists every category the intent carries, so broadcasts
        // tagged CATEGORY_DEFAULT pass as well as untagged ones.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String b : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + b);
        }
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Invokes the first static method of the current service that has this name and argument
     * count, private ones included. Argument types are not checked, so two overloads with the same
     * count would be ambiguous.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : service.getDeclaredMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(service.getName() + "." + name);
    }

    private Intent load(String filename) throws Exception {
        return (Intent) call("createLoadIntent", app, filename);
    }

    /**
     * Looks up an array resource such as files_<id> by name; getIdentifier returns 0 when none
     * exists.
     */
    private int array(String name, String id) {
        return app.getResources().getIdentifier(name + "_" + id, "array", app.getPackageName());
    }

    private Intent action(String name) {
        // An explicit intent whose action carries the service's prefix and whose component is the
        // service class.
        return new Intent(prefix + "action." + name, null, app, service);
    }

    /**
     * Runs one request as the framework does: onCreate, then (when given) a CANCEL through
     * onStartCommand while the request waits, the request on the worker, onDestroy; then delivers
     * the broadcasts, as action[:status].
     */
    @SuppressWarnings("unchecked")
    private List<String> run(Intent intent, Intent cancel) {
        got.clear();
        IntentServiceController<?> controller =
                Robolectric.buildIntentService((Class<IntentService>) service, intent).create();
        if (cancel != null) {
            // Calling onStartCommand on the service object means the CANCEL is seen before
            // handleIntent runs the request.
            controller.get().onStartCommand(cancel, 0, 1);
        }
        controller.handleIntent().destroy();
        // Local broadcasts are posted to the main looper and reach the receiver only once it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actual = new ArrayList<>();
        for (Intent i : got) {
            String status = i.getStringExtra(X + "STATUS");
            // Strips the prefix and the 10-character "broadcast." part. A broadcast ending in
            // broadcast.ERROR with STATUS ERROR_LOADING becomes "ERROR:ERROR_LOADING", and one
            // without STATUS becomes just "PLAYLIST_SAVED".
            actual.add(i.getAction().substring(prefix.length() + 10) + (status == null ? "" : ":" + status));
        }
        return actual;
    }

    private void check(List<String> actual, String... expected) {
        // Compares lists, so the broadcasts and their order must both match; the service name
        // labels any failure.
        assertEquals(service.getName(), Arrays.asList(expected), actual);
    }

    /**
     * Gives one string per item, joining url, title, description and track type with "|", so
     * playlists compare on those fields in order.
     */
    private static List<String> tracks(Playlist playlist) {
        List<String> tracks = new ArrayList<>();
        for (AudioItem item : playlist.items) {
            tracks.add(item.url + "|" + item.title + "|" + item.description + "|" + item.trackType);
        }
        return tracks;
    }

    private static List<String> urls(Playlist playlist) {
        List<String> urls = new ArrayList<>();
        for (AudioItem item : playlist.items) {
            urls.add(item.url);
        }
        return urls;
    }
}
