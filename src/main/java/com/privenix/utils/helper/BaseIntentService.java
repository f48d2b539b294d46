package com.privenix.utils.helper;

import android.app.IntentService;

/**
 * Base of the app's background services: each intent is handled by onHandleIntent on a worker
 * thread, one at a time, and the service stops when the queue is empty.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }
}
