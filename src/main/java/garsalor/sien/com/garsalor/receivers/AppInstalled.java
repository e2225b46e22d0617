/*
 * Forwards package removals to the open app list and threat list. For a full uninstall of any
 * package other than this app, it takes the package name from the broadcast's data and calls the
 * removal callbacks held in FragmentBridge, each only when its slot holds the matching fragment
 * type.
 */
package garsalor.sien.com.garsalor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garsalor.sien.com.garsalor.fragments.ApplicationsFragment;
import garsalor.sien.com.garsalor.fragments.ThreatFragment;
import garsalor.sien.com.garsalor.interfaces.FragmentBridge;

public class AppInstalled extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String action=intent.getAction();
        if(Intent.ACTION_PACKAGE_ADDED.equals(action))
        {

        }
        // The removal that comes with an update, flagged as replacing, leaves the app installed.
        else if(Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
            {
                String szPkgName=ctx.getPackageName();
                // The data is a package: URI, whose scheme-specific part is the bare package name,
                // e.g. com.example.app.
                if(intent.getData()!=null) {
                    String szRemovePkg = intent.getData().getSchemeSpecificPart();
                    if(!szRemovePkg.equals(szPkgName)) {
                        // instanceof is also false for an empty slot, so a fragment that is not
                        // set is skipped instead of called.
                        if(FragmentBridge.getInstance().mUpdateCallback instanceof ApplicationsFragment)
                        FragmentBridge.getInstance().mUpdateCallback.onRemoveApp(szRemovePkg);
                        if(FragmentBridge.getInstance().mThreatListener instanceof ThreatFragment)
                        FragmentBridge.getInstance().mThreatListener.onRemoveObject(szRemovePkg);
                    }
                }
            }
        }
}
