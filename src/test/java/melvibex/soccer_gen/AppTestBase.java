/*
 * Gives each Robolectric test class one DataServer, started on port 0 with files from stubs/data,
 * and a way to launch MainActivity against it. Before every test method, Firebase's init provider
 * is registered. launch then writes the server address into all host preferences before building
 * the activity, so that onCreate reads them. It returns once a fragment fills the fragment target.
 * waitFor is the polling loop that subclasses use for anything that finishes on another thread.
 */
package melvibex.soccer_gen;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.provider.FirebaseInitProvider;
import com.melvibex.combined.activity.MainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.DataServer;

/** Starts the data-server stand-in and launches the app's launcher against it. */
public abstract class AppTestBase {
    protected static DataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed in, so callers never assume an address and always read it back through
        // server.url().
        server = DataServer.start(0, new File("stubs/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Robolectric installs no content providers: start Firebase's as the system would. */
    @Before
    public void installProviders() {
        // Runs before every test method, so Firebase is set up before any activity in that test is
        // built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "melvibex.soccer_gen.firebaseinitprovider");
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
    }

    /** Points every host setting at the given url, as the code reads them in onCreate. */
    protected static void useHost(String url) {
        // commit() writes synchronously, so all five hosts are stored before the activity built
        // next reads them.
        prefs().edit().putString("dataHost", url).putString("imageHost", url).putString("postHost", url)
                .putString("searchHost", url).putString("chatHost", url).commit();
    }

    protected static ActivityController<MainActivity> launch() {
        useHost(server.url());
        // setup() drives the activity through create, start, resume and visible in one call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The waitFor result is not checked here, so if no screen appears within the budget the
        // caller still gets the controller.
        waitFor(() -> startScreen(controller.get()) != null);
        return controller;
    }

    /** The screen in the launcher's fragment target, once the start-up chain has shown one. */
    protected static Fragment startScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static boolean waitFor(BooleanSupplier condition) {
        // The budget is 1000 rounds, each an idle plus a 20 ms sleep, so about 20 seconds before
        // the method gives up with false.
        for (int i = 0; i < 1000; i++) {
            // Idling runs every task queued on the main looper, so callbacks posted from network
            // threads are delivered before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early with false, the same result as a timeout.
                return false;
            }
        }
        return false;
    }
}
