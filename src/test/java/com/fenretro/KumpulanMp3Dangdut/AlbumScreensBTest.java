package com.fenretro.KumpulanMp3Dangdut;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The player screens of the 15 albums from ...461 to ...90448 (issue 5, second half): each one
 * opens from the launcher's intent, lists its own tracks and runs its own track-info helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensBTest {
    private static final String[] ALBUMS = {"1592188461_20072baf32", "1592188529_b6d6ec1d91", "1592188555_21d880747c",
            "1592188574_9d8c8188f1", "1592188591_c3f46c4a07", "1592188618_1a72cb52c8", "1592188638_f93970f127",
            "1592188665_b1b56fb506", "1592188684_0959c49dbb", "1592188703_48c01ca954", "1592188727_00a1bed352",
            "1592188752_a65f7ab3ac", "1592188774_faa43777a6", "1592188793_4115353a34", "1592190448_2bbd07ca91"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    private final ProxySelector proxySelector = ProxySelector.getDefault();
    private ServiceController<AudioCacheService> cache;
    private HttpServer server;
    private volatile int status = 200;

    @Before
    public void setUp() throws IOException {
        // The tracks' host (localhost:8000 in the album data) is this server, reached as a proxy.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        cache = Robolectric.buildService(AudioCacheService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.get().onBind(null));
    }

    @After
    public void tearDown() {
        cache.destroy();
        ProxySelector.setDefault(proxySelector);
        server.stop(0);
    }

    private String[] array(String name, String id) {
        return res.getStringArray(res.getIdentifier(name + "_" + id, "array", app.getPackageName()));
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
     * Opens the album as the launcher does and runs its playlist service (Robolectric only records
     * the start).
     */
    private ActivityController<? extends AudioplayerActivity> open(String id) throws Exception {
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".Audioplayer_" + id);
        Class<? extends AudioplayerActivity> type = Class.forName(
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name).asSubclass(AudioplayerActivity.class);
        ActivityController<? extends AudioplayerActivity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; idle()) {
            Class<?> serviceType = Class.forName(service.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(serviceType)) {
                Robolectric.buildIntentService(serviceType.asSubclass(IntentService.class), service).create().handleIntent().destroy();
            }
        }
        return controller;
    }

    /**
     * Long-presses the first track and picks Info.
     */
    private static void info(ListView list) {
        shadowOf(list).populateItems();
        list.getChildAt(0).showContextMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    @Test
    public void eachAlbumListsItsTracksAndShowsTheTagsOfItsFirst() throws Exception {
        for (String id : ALBUMS) {
            String url = array("files", id)[0];
            ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ARTIST, "Artist " + id);
            ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ALBUM, "Album " + id);
            ActivityController<? extends AudioplayerActivity> controller = open(id);
            AudioplayerActivity activity = controller.get();
            ListView list = activity.findViewById(R.id.tracks);
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                titles.add(((AudioItem) list.getItemAtPosition(i)).title);
            }
            assertEquals(List.of(array("titles", id)), titles);
            info(list);
            await(() -> activity.trackInfoShown);
            assertTrue(activity.infoDialog.isShowing());
            String text = shadowOf(activity.infoDialog).getMessage().toString();
            assertTrue(text, text.contains("\nArtist: Artist " + id + "\nAlbum: Album " + id + "\n"));
            assertTrue(text, text.endsWith("\nURL: " + url));
            controller.destroy();
        }
    }

    @Test
    public void eachAlbumToastsWhenItsTrackFailsToLoad() throws Exception {
        status = 404;
        for (int i = 0; i < ALBUMS.length; i++) {
            ActivityController<? extends AudioplayerActivity> controller = open(ALBUMS[i]);
            info(controller.get().findViewById(R.id.tracks));
            int toasts = i + 1;
            await(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().errorMessage.contains("404"));
            controller.destroy();
        }
    }
}
