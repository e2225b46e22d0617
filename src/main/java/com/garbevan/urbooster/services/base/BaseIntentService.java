package com.garbevan.urbooster.services.base;

import android.app.IntentService;
import android.content.Intent;

/**
 * Base of the booster's intent services. Each subclass does its work in onHandleIntent after
 * calling through to this one.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService() {
        super("BaseIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
