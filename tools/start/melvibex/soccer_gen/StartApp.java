/*
 * Launches MainActivity under Robolectric with its host preferences pointed at locally started
 * data and chat servers, lets the main looper run for a while, then renders the window to a PNG
 * and prints every visible text. start drives the whole sequence and printTexts walks the finished
 * view tree. Both servers are stopped in finally, so they shut down even if launch or rendering
 * throws.
 */
package melvibex.soccer_gen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.provider.FirebaseInitProvider;
import com.melvibex.combined.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.ChatServer;
import stubs.DataServer;

/**
 * The app's start command (see README): the launcher under Robolectric against the stand-in
 * servers. -Dapp.link=URL opens a deep link instead of the start screen. Writes target/screen.png
 * and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so the real address is known only through
        // url(), which is why the hosts below are read from it.
        DataServer data = DataServer.start(0, new File("stubs/data"));
        ChatServer chat = ChatServer.start(0);
        try {
            // The Firebase init provider is set up before the activity is built, so its
            // initialization has run when MainActivity starts.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "melvibex.soccer_gen.firebaseinitprovider");
            // commit() writes synchronously, so the hosts are stored before the activity reads
            // preferences.
            PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                    .putString("dataHost", data.url()).putString("imageHost", data.url()).putString("postHost", data.url())
                    .putString("searchHost", data.url()).putString("chatHost", chat.url()).commit();
            Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class);
            String link = System.getProperty("app.link");
            // An empty property counts as unset, and the plain launcher intent is kept.
            if (link != null && !link.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // 150 rounds of idle plus a 20 ms sleep give about 3 seconds for background responses
            // to post back and be handled.
            for (int i = 0; i < 150; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = activity.getWindow().getDecorView();
            // 720x1280 px equals the 360x640 dp screen at xhdpi (2x) from @Config.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: target/screen.png");
            printTexts(root);
        } finally {
            chat.stop();
            data.stop();
        }
    }

    /**
     * Visits depth-first, parent before children; a non-visible view skips its whole subtree, and
     * empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
