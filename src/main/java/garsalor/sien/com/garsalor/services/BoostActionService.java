/*
 * Handles the boost_now notification action by starting a boost through
 * BoostNotifier.updateNotifBuilder.
 */
package garsalor.sien.com.garsalor.services;

import android.content.Intent;
import android.text.TextUtils;

import com.garbevan.urbooster.services.base.BaseIntentService;

import garsalor.sien.com.garsalor.tools.BoostNotifier;

public class BoostActionService extends BaseIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        try {
            // TextUtils.equals accepts a null action, so intents without one do nothing; any
            // exception ends the call without effect.
            if (TextUtils.equals(intent.getAction(), BoostNotifier.BOOSTACTION_KEY)) {
                BoostNotifier.getInstance().updateNotifBuilder(this);
            }
        } catch (Exception e) {
        }
    }
}
