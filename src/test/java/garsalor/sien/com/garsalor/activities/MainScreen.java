/*
 * Base for screen tests. Before each test, subclasses get a typical Device. They then open
 * MainActivity on a tab and read or tap views of a fragment type. Frames advance only when open,
 * show or await render the decor view through the device for a stated time.
 */
package garsalor.sien.com.garsalor.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import garsalor.sien.com.garsalor.Device;

/**
 * MainActivity on a typical device, shown frame by frame, with what a person sees and taps.
 */
abstract class MainScreen {

    protected Application app;
    protected Device device;
    protected MainActivity activity;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        device = Device.typical(app);
    }

    protected void open(int tab) throws Exception {
        // setup() takes the activity through create, start and resume, so the pager and its
        // fragments exist before the tab is switched.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.mViewPager.setCurrentItem(tab);
        show(Duration.ofMillis(300));
    }

    protected void show(Duration time) throws Exception {
        device.show(activity.getWindow().getDecorView(), time);
    }

    /**
     * Polls at most 100 times, each time sleeping 20 ms and rendering 50 ms. A condition thus gets
     * about 2 s of real time and 5 s of shown time before the final assert fails.
     */
    protected void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            show(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the first fragment of that type in the manager's list. The AssertionError names the
     * type when no such tab was created.
     */
    protected Fragment tab(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected View in(Class<? extends Fragment> type, int id) {
        return tab(type).getView().findViewById(id);
    }

    /**
     * The id must name a TextView inside that fragment, or the cast fails.
     */
    protected String text(Class<? extends Fragment> type, int id) {
        return ((TextView) in(type, id)).getText().toString();
    }

    /** Taps a view; ButterKnife takes the next tap only once the main looper has run. */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
