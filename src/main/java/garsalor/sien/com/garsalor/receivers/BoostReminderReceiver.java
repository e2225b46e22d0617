/*
 * Answers the reminder alarm set by BoostNotifier.schedulBoostAlarm by posting the boost reminder
 * notification through BoostNotifier.buildBoostNotif.
 */
package garsalor.sien.com.garsalor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import garsalor.sien.com.garsalor.R;
import garsalor.sien.com.garsalor.tools.BoostNotifier;
import garsalor.sien.com.garsalor.tools.NotifItemInfo;

public class BoostReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without this extra read the default 0 and are ignored; only the alarm's
        // ALARM_REQUEST_ID value passes.
        int iAlarm = intent.getIntExtra(BoostNotifier.ALARM_NAME, 0);
        if (iAlarm == BoostNotifier.ALARM_REQUEST_ID) {
            NotifItemInfo notifItem = new NotifItemInfo();
            notifItem.iconResource = R.drawable.ic_rocket_grey_height52dp;
            notifItem.message = context.getResources().getString(R.string.optimization_needed);
            notifItem.title = context.getResources().getString(R.string.app_name);
            notifItem.NOTIF_ID = BoostNotifier.BOOST_NOTIF_ID;
            // Posts under BOOST_NOTIF_ID, replacing any earlier reminder or boost result
            // notification.
            BoostNotifier.getInstance().buildBoostNotif(context);
        }
    }
}
