package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The player screens of albums 02-17 but 12, each through its own helpers ($16..$19 roles).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensATest {
    private static final List<Class<? extends AudioplayerActivity>> ALBUMS = List.of(
            Audioplayer_1592188071_52f3c7f1a8.class, Audioplayer_1592188088_c02a38e3bc.class,
            Audioplayer_1592188109_cdabf554d9.class, Audioplayer_1592188159_f0a276fb14.class,
            Audioplayer_1592188185_c93e44b01d.class, Audioplayer_1592188199_5cb22cb86b.class,
            Audioplayer_1592188239_a2fe9cc06f.class, Audioplayer_1592188275_294007ffc5.class,
            Audioplayer_1592188292_16142153da.class, Audioplayer_1592188311_132e869200.class,
            Audioplayer_1592188351_6e4851897a.class, Audioplayer_1592188372_76332ac86e.class,
            Audioplayer_1592188393_e6aa8e8347.class, Audioplayer_1592188408_1915e110bf.class,
            Audioplayer_1592188428_8bda5b42d5.class);
    // Each album's number, and whether its info callback shows the year (Y) or the genre (G)
    private static final String[] NUMBERS = "02G 03G 04Y 05Y 06G 07G 08G 09Y 10G 11G 13G 14Y 15Y 16Y 17G".split(" ");

    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class);
    private HttpServer server;
    private volatile boolean missing;

    @Before
    public void setUp() throws IOException {
        // The albums' tracks are on localhost:8000: this server answers for it, as its proxy.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(missing ? 404 : 200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.create().get().onBind(null));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        cache.destroy();
        server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Opens the album as Android does and runs the playlist service intents it sends.
     */
    @SuppressWarnings("unchecked")
    private AudioplayerActivity open(Class<? extends AudioplayerActivity> album) throws Exception {
        AudioplayerActivity activity = Robolectric.buildActivity(album).setup().get();
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
            }
        }
        return activity;
    }

    /**
     * Long-presses the first track and picks Info.
     */
    private static void info(AudioplayerActivity activity) {
        ListView list = activity.findViewById(R.id.tracks);
        shadowOf(list).populateItems();
        list.getChildAt(0).showContextMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void eachAlbumListsItsTracksAndShowsTheTagsOfItsFirst() throws Exception {
        for (int i = 0; i < ALBUMS.size(); i++) {
            AudioplayerActivity activity = open(ALBUMS.get(i));
            String title = "Album " + NUMBERS[i].substring(0, 2) + " Track ";
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < activity.adapter.getCount(); row++) {
                rows.add(activity.adapter.getItem(row).title);
            }
            assertEquals(List.of(title + 1, title + 2, title + 3), rows);

            String url = "http://localhost:8000/" + activity.albumId + "/1.mp3";
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Rhoma " + i);
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Begadang");
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "1978");
            ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_GENRE, "Dangdut");
            info(activity);
            await(() -> activity.trackInfoShown);
            boolean year = NUMBERS[i].endsWith("Y");
            assertEquals("Title: " + title + "1\nArtist: Rhoma " + i + "\nAlbum: Begadang\nYear: " + (year ? "1978" : "")
                            + "\nGenre: " + (year ? "" : "Dangdut") + "\nComment: \nURL: " + url,
                    shadowOf(activity.infoDialog).getMessage().toString());
            assertTrue(activity.infoDialog.isShowing());
        }
    }

    @Test
    public void eachAlbumToastsWhenItsTrackFailsToLoad() throws Exception {
        missing = true;
        for (int i = 0; i < ALBUMS.size(); i++) {
            AudioplayerActivity activity = open(ALBUMS.get(i));
            info(activity);
            int toasts = i + 1;
            await(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.errorMessage.contains("404"));
        }
    }
}
