/*
 * Opens every album screen in ALBUMS through PlayerScreens, with a local HTTP server acting as
 * proxy for the screens' localhost:8000 track URLs. The first test checks each screen's three
 * track rows and the info dialog built from metadata registered for its first track. The second
 * makes the server answer 404 and checks the toast and the stored error. ALBUMS and NUMBERS are
 * parallel, so index i of one describes the screen at index i of the other.
 */
package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The 30 album screens with helpers of their own, each through its own four track-info helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {
    /**
     * Order matters: entry i is checked against NUMBERS[i], so both lists must change together.
     */
    private static final List<Class<? extends AudioplayerActivity>> ALBUMS = List.of(
            Audioplayer_1592188071_52f3c7f1a8.class, Audioplayer_1592188088_c02a38e3bc.class,
            Audioplayer_1592188109_cdabf554d9.class, Audioplayer_1592188159_f0a276fb14.class,
            Audioplayer_1592188185_c93e44b01d.class, Audioplayer_1592188199_5cb22cb86b.class,
            Audioplayer_1592188239_a2fe9cc06f.class, Audioplayer_1592188275_294007ffc5.class,
            Audioplayer_1592188292_16142153da.class, Audioplayer_1592188311_132e869200.class,
            Audioplayer_1592188351_6e4851897a.class, Audioplayer_1592188372_76332ac86e.class,
            Audioplayer_1592188393_e6aa8e8347.class, Audioplayer_1592188408_1915e110bf.class,
            Audioplayer_1592188428_8bda5b42d5.class, Audioplayer_1592188461_20072baf32.class,
            Audioplayer_1592188529_b6d6ec1d91.class, Audioplayer_1592188555_21d880747c.class,
            Audioplayer_1592188574_9d8c8188f1.class, Audioplayer_1592188591_c3f46c4a07.class,
            Audioplayer_1592188618_1a72cb52c8.class, Audioplayer_1592188638_f93970f127.class,
            Audioplayer_1592188665_b1b56fb506.class, Audioplayer_1592188684_0959c49dbb.class,
            Audioplayer_1592188703_48c01ca954.class, Audioplayer_1592188727_00a1bed352.class,
            Audioplayer_1592188752_a65f7ab3ac.class, Audioplayer_1592188774_faa43777a6.class,
            Audioplayer_1592188793_4115353a34.class, Audioplayer_1592190448_2bbd07ca91.class);
    // Each album's number, and whether its info callback shows the year (Y) or the genre (G)
    private static final String[] NUMBERS = ("02G 03G 04Y 05Y 06G 07G 08G 09Y 10G 11G 13G 14Y 15Y 16Y 17G 18G 21Y 22- 23Y"
            + " 24Y 25Y 26G 27Y 28G 29G 30Y 31Y 32G 33Y 34G").split(" ");

    private final PlayerScreens screens = new PlayerScreens();
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it; a test sets it before opening any
     * screen.
     */
    private volatile boolean missing;

    @Before
    public void setUp() throws IOException {
        // The albums' tracks are on localhost:8000: this server answers for it, as its proxy.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies with a status only, since a length of -1 sends no body: 404 while missing is
        // set, otherwise 200.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(missing ? 404 : 200, -1);
            exchange.close();
        });
        server.start();
        // Routes plain HTTP through the server; the empty nonProxyHosts keeps localhost from
        // bypassing the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void tearDown() {
        // Clears the properties so that later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        screens.close();
        server.stop(0);
    }

    @Test
    public void eachAlbumListsItsTracksAndShowsTheTagsOfItsFirst() throws Exception {
        for (int i = 0; i < ALBUMS.size(); i++) {
            AudioplayerActivity activity = screens.open(ALBUMS.get(i));
            // Example: NUMBERS[2] is "04Y", which gives "Album 04 Track " and expected rows "Album
            // 04 Track 1" to "Album 04 Track 3".
            String title = "Album " + NUMBERS[i].substring(0, 2) + " Track ";
            assertEquals(List.of(title + 1, title + 2, title + 3), PlayerScreens.rows(activity, android.R.id.text1));

            // Metadata is registered by URL, so the retriever returns these tags only for this
            // screen's first track.
            String url = "http://localhost:8000/" + activity.albumId + "/1.mp3";
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, title + 1);
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Rhoma " + i);
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Begadang");
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1978");
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_GENRE, "Dangdut");
            // Picks row 0's menu entry 0, the track-info action; the dialog comes later, hence the
            // await.
            screens.menu(activity, 0, 0);
            screens.await(() -> activity.trackInfoShown);
            // 'Y' fills only the year, 'G' only the genre, and '-' (album 22) neither; for
            // example, "02G" expects an empty Year and "Genre: Dangdut".
            char slot = NUMBERS[i].charAt(2);
            assertEquals("Title: " + title + "1\nArtist: Rhoma " + i + "\nAlbum: Begadang\nYear: " + (slot == 'Y' ? "1978" : "")
                            + "\nGenre: " + (slot == 'G' ? "Dangdut" : "") + "\nComment: \nURL: " + url,
                    shadowOf(activity.infoDialog).getMessage().toString());
            assertTrue(activity.infoDialog.isShowing());
        }
    }

    @Test
    public void eachAlbumToastsWhenItsTrackFailsToLoad() throws Exception {
        missing = true;
        for (int i = 0; i < ALBUMS.size(); i++) {
            AudioplayerActivity activity = screens.open(ALBUMS.get(i));
            screens.menu(activity, 0, 0);
            // Toasts accumulate across the loop, so screen i is done when the count reaches i + 1;
            // toasts is a final copy for the lambda.
            int toasts = i + 1;
            screens.await(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
            // The server's 404 reaches the screen's errorMessage.
            assertTrue(activity.errorMessage.contains("404"));
        }
    }
}
