/*
 * Stands in for the parts of Android that Robolectric leaves out when player screens run. It
 * creates the audio cache service up front and answers binds to it with that service's binder. It
 * turns each recorded startService intent into a real run of the service, draining the main looper
 * between steps. open builds an activity and runs the services it started, menu does the same
 * after a long-press choice, and await repeats runServices until a condition holds. Started
 * services are kept in services so later intents reach the same instance, and close destroys them
 * and restores java.io.tmpdir, so it must be called when a test ends.
 */
package com.fenretro.KumpulanMp3Dangdut;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs player screens in Robolectric as Android would: the services they start and bind, the main
 * looper, and a user's long-press menu. close() ends the services.
 */
final class PlayerScreens {
    final Application app = RuntimeEnvironment.getApplication();
    // One instance per service class, as Android keeps it while it runs
    final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The value of java.io.tmpdir before construction, which close puts back.
     */
    private final String tmpdir = System.getProperty("java.io.tmpdir");

    PlayerScreens() {
        // Temporary files go to the app's cache directory for as long as this object is open.
        System.setProperty("java.io.tmpdir", app.getCacheDir().getPath()); // as Android sets it
        ServiceController<AudioCacheService> cache = Robolectric.buildService(AudioCacheService.class).create();
        services.put(AudioCacheService.class, cache);
        // Robolectric hands this binder to every bindService for AudioCacheService, so screens
        // bind to the same instance that services holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.get().onBind(null));
    }

    void close() {
        services.values().forEach(ServiceController::destroy);
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    /**
     * Runs the services started so far, as Android would (Robolectric only records them).
     */
    @SuppressWarnings("unchecked")
    void runServices() throws Exception {
        idle();
        // Idling after each intent lets a service's posted work run and start further services,
        // which the next poll picks up; the loop ends once no recorded start remains.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Only starts without an action are skipped, so commands sent to the cache service
            // with startService still reach the instance created in the constructor.
            if (type == AudioCacheService.class && intent.getAction() == null) {
                continue; // Robolectric records bindService as a start
            }
            if (IntentService.class.isAssignableFrom(type)) {
                // Each IntentService gets a fresh instance per intent, handles the intent
                // synchronously and is destroyed, like one queued request.
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
            } else {
                // Other services reuse the instance already in services and are created on first
                // use; startCommand passes flags 0 and start id 1.
                services.computeIfAbsent(type, t -> Robolectric.buildService(type).create()).withIntent(intent).startCommand(0, 1);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(BooleanSupplier done) throws Exception {
        // Polls every 5 ms for up to 10 seconds and fails the test on timeout, running the
        // recorded services each round so their work can make done true.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
            runServices();
        }
    }

    <T extends AudioplayerActivity> T open(Class<T> album) throws Exception {
        // setup runs create, start and resume, so services started in those callbacks are recorded
        // before runServices runs them.
        T activity = Robolectric.buildActivity(album).setup().get();
        runServices();
        return activity;
    }

    /**
     * Returns the text of the view with id line in every row, building each row afresh through the
     * adapter with a null convertView, so it works whether or not the ListView has been laid out.
     */
    static List<String> rows(AudioplayerActivity activity, int line) {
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
    void menu(AudioplayerActivity activity, int position, int item) throws Exception {
        ListView list = activity.findViewById(R.id.tracks);
        // populateItems lays out the rows so that getChildAt returns a view; position therefore
        // counts from the first visible row.
        shadowOf(list).populateItems();
        list.getChildAt(position).showContextMenu();
        // The context menu shows as a dialog, and clicking by index makes the choice; runServices
        // then runs what that choice started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        runServices();
    }
}
