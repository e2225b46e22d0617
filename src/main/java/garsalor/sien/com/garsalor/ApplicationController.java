package garsalor.sien.com.garsalor;

import android.app.Application;
import android.content.Context;

import com.garbevan.tracking.Tracker;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * The application: keeps its context for the code that has none at hand, and the leak watcher
 * that BaseFragment hands each destroyed fragment to.
 */
public class ApplicationController extends Application {

    private static Context sAppContext;

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        refWatcher = LeakCanary.install(this);
        Tracker.getInstance(this).trackFirstLaunch();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static RefWatcher getRefWatcher(Context context) {
        return ((ApplicationController) context.getApplicationContext()).refWatcher;
    }
}
