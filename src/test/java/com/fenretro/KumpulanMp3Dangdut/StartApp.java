/*
 * Opens the app as a user would and saves pictures of its screens, using PlayerScreens to run the
 * services that Robolectric only records. It registers a 60-second media entry for every track URL
 * of every album, resolves the launcher activity from the manifest, builds it, and draws its
 * window into a PNG. When the album property names an album by its 1-based number, it taps that
 * album and builds the player from the recorded intent. It then waits until the player's track
 * list fills and saves a second PNG.
 */
package com.fenretro.KumpulanMp3Dangdut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README "Start"), not a test: runs the launcher in Robolectric from the manifest's
 * launcher intent and saves its screen as target/launcher.png; with -Dalbum=N it taps album N,
 * waits for its track list and saves target/album-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlayerScreens screens = new PlayerScreens();
        Application app = screens.app;
        Resources res = app.getResources();
        // The host's part for playback: MediaPlayer takes every track URL.
        for (String id : res.getStringArray(R.array.album_ids)) {
            for (String url : res.getStringArray(res.getIdentifier("files_" + id, "array", app.getPackageName()))) {
                // Registers the URL with ShadowMediaPlayer, giving a duration of 60000 ms and a
                // preparation delay of 0.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity finds this package's MAIN/LAUNCHER activity; its class name is then set
        // on the intent so that launch can build it.
        ActivityInfo info = app.getPackageManager().resolveActivity(launch, 0).activityInfo;
        Activity launcher = launch(launch.setClassName(info.packageName, info.name));
        save(launcher, "launcher");
        String album = System.getProperty("album");
        if (album == null || album.isEmpty()) {
            return;
        }
        RecyclerView albums = launcher.findViewById(R.id.album_list);
        // Albums are numbered from 1, and positions from 0, so -Dalbum=5 taps position 4; a value
        // that is not a number fails here.
        int position = Integer.parseInt(album) - 1;
        // A view holder exists only for bound, laid-out rows, so the list is scrolled and the
        // looper idled before the holder is looked up.
        albums.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        albums.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap is only recorded, so the player is built from the recorded intent.
        Activity player = launch(shadowOf(launcher).getNextStartedActivity());
        ListView tracks = player.findViewById(R.id.tracks);
        // Robolectric only records startService: run the playlist service's intents until the
        // list shows the album's tracks.
        screens.await(() -> tracks.getCount() > 0);
        save(player, "album-" + album);
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building with the intent lets the activity read the intent's extras through getIntent.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole window fits.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
