package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // One instance per service class, as Android keeps it while it runs
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final String tmpdir = System.getProperty("java.io.tmpdir");
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath()); // as Android sets it
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "ID3 audio".getBytes();
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, head ? -1 : body.length);
            exchange.getResponseBody().write(head ? new byte[0] : body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class, cache);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.get().onBind(null));
    }

    @After
    public void tearDown() {
        services.values().forEach(ServiceController::destroy);
        server.stop(0);
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    /**
     * Runs the services started so far, as Android would (Robolectric only records them).
     */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (type == AudioCacheService.class && intent.getAction() == null) {
                continue; // Robolectric records bindService as a start
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
            } else {
                services.computeIfAbsent(type, t -> Robolectric.buildService(type).create()).withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            runServices();
        }
    }

    private <T extends AudioplayerActivity> T open(Class<T> album) throws Exception {
        T activity = Robolectric.buildActivity(album).setup().get();
        runServices();
        return activity;
    }

    private static List<String> rows(AudioplayerActivity activity, int line) {
        ListView list = activity.findViewById(R.id.tracks);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(line)).getText().toString());
        }
        return rows;
    }

    /**
     * Long-presses a track and picks a menu item (0 Info, 1 Download, 2 Delete), as a user does.
     */
    private void menu(AudioplayerActivity activity, int position, int item) throws Exception {
        ListView list = activity.findViewById(R.id.tracks);
        shadowOf(list).populateItems();
        list.getChildAt(position).showContextMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        runServices();
    }

    private void saveAlbum023(AudioItem... items) throws IOException {
        Playlist playlist = new Playlist("1592188023_804e9f656b", "Album 01");
        playlist.items.addAll(List.of(items));
        new Playlist.PlaylistLoader(playlist).save(app, "playlist_1592188023_804e9f656b.json");
    }

    @Test
    public void openingExpandsAndSavesTheAlbumThenLoadsItFromTheFile() throws Exception {
        Audioplayer_1592188023_804e9f656b activity = open(Audioplayer_1592188023_804e9f656b.class);
        assertEquals(List.of("Album 01 Track 1", "Album 01 Track 2", "Album 01 Track 3"), rows(activity, android.R.id.text1));
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "playlist_1592188023_804e9f656b.json");
        assertEquals(3, loader.readPlaylist(app).items.size());

        saveAlbum023(new AudioItem("Saved", base + "a.mp3", "", "mp3"));
        assertEquals(List.of("Saved"), rows(open(Audioplayer_1592188023_804e9f656b.class), android.R.id.text1));
    }

    @Test
    public void leavingCancelsThePlaylistServiceOnlyWhileItLoadsOrExpands() {
        Robolectric.buildActivity(Audioplayer_1592188023_804e9f656b.class).setup().destroy();
        app.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        Robolectric.buildActivity(Audioplayer_1592188023_804e9f656b.class).setup().destroy();
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getAction() != null) {
                actions.add(intent.getAction().replace(Audioplayer_1592188023_804e9f656b_PlaylistManager.getActionPrefix(), ""));
            }
        }
        assertEquals(List.of("action.LOAD", "action.LOAD", "action.CANCEL"), actions);
    }

    @Test
    public void theFourAlbumsListTheirOwnTracks() throws Exception {
        assertEquals("Album 12 Track 3", rows(open(Audioplayer_1592188333_8dfb6c1916.class), android.R.id.text1).get(2));
        assertEquals("Album 19 Track 3", rows(open(Audioplayer_1592188494_88b1f17bc1.class), android.R.id.text1).get(2));
        assertEquals("Album 20 Track 3", rows(open(Audioplayer_1592188512_5324a8f319.class), android.R.id.text1).get(2));
    }

    @Test
    public void aTapPlaysTheTrackAndASecondTapStopsIt() throws Exception {
        String url = "http://localhost:8000/1592188023_804e9f656b/2.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioplayerActivity activity = open(Audioplayer_1592188023_804e9f656b.class);
        ListView list = activity.findViewById(R.id.tracks);

        list.performItemClick(null, 1, 1);
        runServices();
        AudioService service = (AudioService) services.get(AudioService.class).get();
        assertEquals(DataSource.toDataSource(url), shadowOf(service.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
        assertEquals("Now playing: Album 01 Track 2", activity.nowPlaying.getText().toString());
        assertTrue(activity.wifiLock.isHeld());

        list.performItemClick(null, 1, 1);
        runServices();
        assertNull(service.player);
        assertEquals("", activity.nowPlaying.getText().toString());
        assertTrue(!activity.wifiLock.isHeld());
    }

    @Test
    public void infoShowsTheTagsTheTitleAndUrlOnlyOrTheFailure() throws Exception {
        saveAlbum023(new AudioItem("Tagged", base + "a.mp3", "", "mp3"),
                new AudioItem("Radio", base + "radio", "", "stream"),
                new AudioItem("Gone", base + "missing.mp3", "", "mp3"));
        ShadowMediaMetadataRetriever.addMetadata(base + "a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Rhoma");
        ShadowMediaMetadataRetriever.addMetadata(base + "a.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Begadang");
        ShadowMediaMetadataRetriever.addMetadata(base + "a.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "1978");
        AudioplayerActivity activity = open(Audioplayer_1592188023_804e9f656b.class);

        menu(activity, 0, 0);
        await(() -> activity.trackInfoShown);
        assertEquals("Title: Tagged\nArtist: Rhoma\nAlbum: Begadang\nYear: 1978\nGenre: \nComment: \nURL: " + base + "a.mp3",
                shadowOf(activity.infoDialog).getMessage().toString());
        assertTrue(activity.infoDialog.isShowing());
        assertTrue(!activity.wifiLock.isHeld());

        activity.infoDialog.dismiss();
        activity.trackInfoShown = false;
        menu(activity, 1, 0);
        await(() -> activity.trackInfoShown);
        assertEquals("Title: Radio\nArtist: \nAlbum: \nYear: \nGenre: \nComment: \nURL: " + base + "radio",
                shadowOf(activity.infoDialog).getMessage().toString());

        menu(activity, 2, 0);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.errorMessage.contains("404"));
    }

    @Test
    public void downloadMarksTheTrackDownloadedAndPlaysItsCopyUntilDeleted() throws Exception {
        saveAlbum023(new AudioItem("Kept", base + "a.mp3", "", "mp3"));
        AudioplayerActivity activity = open(Audioplayer_1592188023_804e9f656b.class);
        assertEquals(List.of(""), rows(activity, android.R.id.text2));

        menu(activity, 0, 1);
        await(() -> rows(activity, android.R.id.text2).equals(List.of("Downloaded")));
        String path = activity.cache.getCachePath(base + "a.mp3");
        assertEquals("ID3 audio", new String(Files.readAllBytes(new File(path).toPath())));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((ListView) activity.findViewById(R.id.tracks)).performItemClick(null, 0, 0);
        runServices();
        assertEquals(DataSource.toDataSource(path), shadowOf(((AudioService) services.get(AudioService.class).get()).player).getDataSource());
        assertTrue(!activity.wifiLock.isHeld());

        menu(activity, 0, 2);
        await(() -> rows(activity, android.R.id.text2).equals(List.of("")));
        assertTrue(!new File(path).exists());
    }
}
