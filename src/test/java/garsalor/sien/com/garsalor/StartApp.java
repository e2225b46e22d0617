/*
 * Launches the real MainActivity the way the launcher would, with AdServer and TrackingServer
 * listening on local ports. It then polls until the ad banner has a creative view, and finally
 * prints every visible text and saves a PNG of the screen. The polling loop runs the device's
 * started services, sleeps in real time for background threads and advances the main looper.
 * printTexts walks the view tree depth first. The finally block stops both servers even when a
 * step fails, so the ports are released.
 */
package garsalor.sien.com.garsalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrodex.sdk.RFMAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import garsalor.sien.com.garsalor.activities.MainActivity;
import standin.AdServer;
import standin.TrackingServer;

/**
 * Starts the app for a person: the launcher opens MainActivity on a device with a few apps, with
 * the ad and tracking stand-ins running. Prints the texts on screen and saves the screen as
 * target/main-screen.png. Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Both servers are created before the activity is built, so they are already listening
        // when the banner makes its first request.
        AdServer ads = new AdServer(8651, "booster-app");
        TrackingServer tracking = new TrackingServer(8652);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Device device = Device.typical(app);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, MainActivity.class);
            // setup() takes the activity through create, start, resume and visible, so its decor
            // view is attached to a window and can be measured and drawn.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            RFMAdView banner = (RFMAdView) activity.findViewById(R.id.adRFMView);
            // Gives up after 100 rounds, each of 20 ms real sleep plus 50 ms of looper time: about
            // 2 s of real time and 5 s of simulated time.
            for (int i = 0; i < 100 && banner.getChildCount() == 0; i++) {
                device.runStartedServices();
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            if (banner.getChildCount() > 0) {
                WebView creative = (WebView) banner.getChildAt(0);
                // Robolectric's WebView does not render pages, so the finished-page callback is
                // fired by hand to let the banner react as if the creative had loaded.
                shadowOf(creative).getWebViewClient().onPageFinished(creative, "about:blank");
                System.out.println("Banner (" + (banner.isShown() ? "shown" : "hidden") + "), its page: "
                        + shadowOf(creative).getLastLoadDataWithBaseURL().data);
            }
            View screen = activity.getWindow().getDecorView();
            device.show(screen, Duration.ofSeconds(8));

            System.out.println("Screen texts:");
            printTexts(screen);
            // The bitmap takes the decor view's laid-out size. At xhdpi (2 px per dp), a full
            // 360×640 dp screen is 720×1280 px; the native graphics mode set on the class makes
            // draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            // The servers are stopped in finally so a failed run does not keep ports 8651 and 8652
            // bound.
            ads.stop();
            tracking.stop();
        }
    }

    private static void printTexts(View view) {
        // Returns at any view that is not shown or has an empty visible rectangle, so hidden or
        // off-screen views and all their children print nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped so that blank labels do not produce empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
