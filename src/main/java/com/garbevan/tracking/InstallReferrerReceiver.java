package com.garbevan.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String referrer = intent.getStringExtra("referrer");
            // A missing extra makes decode throw NullPointerException, which the catch below logs.
            referrer = URLDecoder.decode(referrer, "UTF-8");

            // Checked after decoding, so an extra that decodes to an empty string ends here with
            // no event.
            if (TextUtils.isEmpty(referrer)) {
                return;
            }

            // Split "key=value&key=value" into a map
            Map<String, String> params = com.google.common.base.Splitter.on('&').withKeyValueSeparator('=').split(referrer);
            Context appContext = context.getApplicationContext();
            Tracker tracker = Tracker.getInstance(appContext);
            InstallEvent installEvent = tracker.createEvent(InstallEvent.class);
            // Stores the whole decoded string, so keys not handled below still reach the server
            // inside it.
            installEvent.setReferrer(referrer);
            installEvent.setEventCategory("distribution");
            installEvent.setEventAction("install_referrer");

            // Key matching ignores case; keys other than tid, ipid and iuid are skipped.
            for (String key : params.keySet()) {
                if (key.equalsIgnoreCase("tid")) {
                    installEvent.setTrackingId(params.get(key));
                } else if (key.equalsIgnoreCase("ipid")) {
                    String ipid = params.get(key);
                    installEvent.setInitialPackageId(ipid);

                    Intent install = new Intent(Tracker.ACTION_INITIAL_PACKAGE_ID);
                    install.putExtra(Tracker.EXTRA_INITIAL_PACKAGE_ID, ipid);
                    // The ipid broadcast stays inside this app through LocalBroadcastManager.
                    android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(install);
                } else if (key.equalsIgnoreCase("iuid")) {
                    String iuid = params.get(key);
                    installEvent.setInitialUid(iuid);

                    Intent install = new Intent(Tracker.ACTION_INITIAL_UID);
                    install.putExtra(Tracker.EXTRA_INITIAL_UID, iuid);
                    // The iuid broadcast goes through the system, unlike the ipid one above.
                    context.sendBroadcast(install);
                }
            }

            // Sent once after all keys are applied, using the attribution URL string resource.
            tracker.send(installEvent, context.getString(R.string.tracking_attribution_url));
        } catch (Exception e) {
            // Any failure is logged and swallowed so the receiver never crashes the app.
            Log.e("InstallReceiver", "Unexpected exception", e);
        }
    }

}
