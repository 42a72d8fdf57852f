/*
 * Checks that the launcher stores the config served by the test server in preferences (seven
 * calendar days) and shows its toolbar, and that with a host whose requests fail it still reaches
 * a start screen without finishing.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.melvibex.combined.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherStoresTheServedConfigAndShowsItsToolbar() {
        MainActivity activity = launch().get();
        assertTrue(waitFor(() -> prefs().contains("no_of_calendar_days")));
        assertEquals(7, prefs().getInt("no_of_calendar_days", 0));
        assertFalse(server.requests("/footapi/config.json").isEmpty());
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(activity.getSupportActionBar() != null);
    }

    @Test
    public void launcherStartsWhenTheDataServerIsDown() {
        useHost("http://127.0.0.1:9");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> startScreen(activity) != null));
        assertFalse(activity.isFinishing());
        // The missing key shows no config was stored when every fetch failed.
        assertFalse(prefs().contains("no_of_calendar_days"));
    }
}
