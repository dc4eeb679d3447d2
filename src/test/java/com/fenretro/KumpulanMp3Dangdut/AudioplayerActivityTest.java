/*
 * Tests the Audioplayer_1592188023_804e9f656b screen, and a few others, through PlayerScreens,
 * which opens screens, runs their services and works their row menus. A local HTTP server answers
 * every path with a short audio body, answers HEAD with headers only, and returns 404 for paths
 * containing "missing". saveAlbum023 writes the playlist file that the screen loads on open, so a
 * test can choose tracks pointing at that server. The tests cover playlist expansion and reload,
 * cancelling on leaving, playback with its Wi-Fi lock, the track-info dialog, and download and
 * deletion of a cached copy.
 */
package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    private final PlayerScreens screens = new PlayerScreens();
    /**
     * Shares PlayerScreens' application, so files and preferences written here are the ones the
     * screens read.
     */
    private final Application app = screens.app;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "ID3 audio".getBytes();
            // HEAD replies send headers only: a length of -1 means no body.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // Status is 404 for any path containing "missing", otherwise 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, head ? -1 : body.length);
            exchange.getResponseBody().write(head ? new byte[0] : body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        screens.close();
        server.stop(0);
    }

    /**
     * Writes under the file name the screen reads, so the next open lists exactly these items
     * instead of its built-in tracks.
     */
    private void saveAlbum023(AudioItem... items) throws IOException {
        Playlist playlist = new Playlist("1592188023_804e9f656b", "Album 01");
        playlist.items.addAll(List.of(items));
        new Playlist.PlaylistLoader(playlist).save(app, "playlist_1592188023_804e9f656b.json");
    }

    @Test
    public void openingExpandsAndSavesTheAlbumThenLoadsItFromTheFile() throws Exception {
        // The first open finds no file, builds the three built-in tracks and saves them.
        Audioplayer_1592188023_804e9f656b activity = screens.open(Audioplayer_1592188023_804e9f656b.class);
        assertEquals(List.of("Album 01 Track 1", "Album 01 Track 2", "Album 01 Track 3"), PlayerScreens.rows(activity, android.R.id.text1));
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        // Reading the file with a fresh loader checks what was saved, not just the screen's own
        // list.
        loader.load(app, "playlist_1592188023_804e9f656b.json");
        assertEquals(3, loader.readPlaylist(app).items.size());

        saveAlbum023(new AudioItem("Saved", base + "a.mp3", "", "mp3"));
        // The newer file wins on the next open, so only "Saved" is listed.
        assertEquals(List.of("Saved"), PlayerScreens.rows(screens.open(Audioplayer_1592188023_804e9f656b.class), android.R.id.text1));
    }

    @Test
    public void leavingCancelsThePlaylistServiceOnlyWhileItLoadsOrExpands() {
        // The first open and leave sends only LOAD, since the stored status is not one that needs
        // a cancel.
        Robolectric.buildActivity(Audioplayer_1592188023_804e9f656b.class).setup().destroy();
        // Sets the playlist service's stored status to EXPANDING, as if it were mid-expansion.
        app.getSharedPreferences("com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188023_804e9f656b.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        // With EXPANDING stored, leaving this screen adds CANCEL after its LOAD.
        Robolectric.buildActivity(Audioplayer_1592188023_804e9f656b.class).setup().destroy();
        List<String> actions = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents without an action are skipped; the rest are compared with the manager's
            // prefix removed.
            if (intent.getAction() != null) {
                actions.add(intent.getAction().replace(Audioplayer_1592188023_804e9f656b_PlaylistManager.getActionPrefix(), ""));
            }
        }
        assertEquals(List.of("action.LOAD", "action.LOAD", "action.CANCEL"), actions);
    }

    @Test
    public void theFourAlbumsListTheirOwnTracks() throws Exception {
        assertEquals("Album 12 Track 3", PlayerScreens.rows(screens.open(Audioplayer_1592188333_8dfb6c1916.class), android.R.id.text1).get(2));
        assertEquals("Album 19 Track 3", PlayerScreens.rows(screens.open(Audioplayer_1592188494_88b1f17bc1.class), android.R.id.text1).get(2));
        assertEquals("Album 20 Track 3", PlayerScreens.rows(screens.open(Audioplayer_1592188512_5324a8f319.class), android.R.id.text1).get(2));
    }

    @Test
    public void aTapPlaysTheTrackAndASecondTapStopsIt() throws Exception {
        String url = "http://localhost:8000/1592188023_804e9f656b/2.mp3";
        // A 60000 ms duration and a 0 ms preparation delay, so the shadow player prepares this URL
        // at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioplayerActivity activity = screens.open(Audioplayer_1592188023_804e9f656b.class);
        ListView list = activity.findViewById(R.id.tracks);

        // Position 1 is the second row, whose track is 2.mp3.
        list.performItemClick(null, 1, 1);
        // Delivers the start intent to AudioService so that playback actually begins.
        screens.runServices();
        AudioService service = (AudioService) screens.services.get(AudioService.class).get();
        assertEquals(DataSource.toDataSource(url), shadowOf(service.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
        assertEquals("Now playing: Album 01 Track 2", activity.nowPlaying.getText().toString());
        // Streaming from a URL holds the Wi-Fi lock.
        assertTrue(activity.wifiLock.isHeld());

        // Tapping the playing row again stops it: the service drops its player and the lock is
        // released.
        list.performItemClick(null, 1, 1);
        screens.runServices();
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
        AudioplayerActivity activity = screens.open(Audioplayer_1592188023_804e9f656b.class);

        // Row 0, menu entry 0: track info for "Tagged", whose tags are registered above; the genre
        // and comment, never set, show empty.
        screens.menu(activity, 0, 0);
        screens.await(() -> activity.trackInfoShown);
        assertEquals("Title: Tagged\nArtist: Rhoma\nAlbum: Begadang\nYear: 1978\nGenre: \nComment: \nURL: " + base + "a.mp3",
                shadowOf(activity.infoDialog).getMessage().toString());
        assertTrue(activity.infoDialog.isShowing());
        // Reading tags does not take the Wi-Fi lock.
        assertTrue(!activity.wifiLock.isHeld());

        activity.infoDialog.dismiss();
        // Reset so that the next await waits for the new dialog instead of passing at once.
        activity.trackInfoShown = false;
        // The stream item has no registered tags, so only its title and URL appear.
        screens.menu(activity, 1, 0);
        screens.await(() -> activity.trackInfoShown);
        assertEquals("Title: Radio\nArtist: \nAlbum: \nYear: \nGenre: \nComment: \nURL: " + base + "radio",
                shadowOf(activity.infoDialog).getMessage().toString());

        // The 404 for missing.mp3 produces a toast and leaves the status in errorMessage.
        screens.menu(activity, 2, 0);
        screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.errorMessage.contains("404"));
    }

    @Test
    public void downloadMarksTheTrackDownloadedAndPlaysItsCopyUntilDeleted() throws Exception {
        saveAlbum023(new AudioItem("Kept", base + "a.mp3", "", "mp3"));
        AudioplayerActivity activity = screens.open(Audioplayer_1592188023_804e9f656b.class);
        // text2 stays empty until the track has a cached copy.
        assertEquals(List.of(""), PlayerScreens.rows(activity, android.R.id.text2));

        // Menu entry 1 downloads row 0's track, and the label changes when the copy lands.
        screens.menu(activity, 0, 1);
        screens.await(() -> PlayerScreens.rows(activity, android.R.id.text2).equals(List.of("Downloaded")));
        // The cached copy holds the server's body.
        String path = activity.cache.getCachePath(base + "a.mp3");
        assertEquals("ID3 audio", new String(Files.readAllBytes(new File(path).toPath())));
        // Media info is registered for the local path, since playback now uses the copy.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((ListView) activity.findViewById(R.id.tracks)).performItemClick(null, 0, 0);
        screens.runServices();
        assertEquals(DataSource.toDataSource(path), shadowOf(((AudioService) screens.services.get(AudioService.class).get()).player).getDataSource());
        // Playing the local copy takes no Wi-Fi lock.
        assertTrue(!activity.wifiLock.isHeld());

        // Menu entry 2 deletes the copy; the label clears and the file is removed.
        screens.menu(activity, 0, 2);
        screens.await(() -> PlayerScreens.rows(activity, android.R.id.text2).equals(List.of("")));
        assertTrue(!new File(path).exists());
    }
}
