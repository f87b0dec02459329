package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores cache broadcasts; nothing sets activity.
 */
public class Audio91945$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio91945 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // cache broadcasts need no handling here
    }
}
