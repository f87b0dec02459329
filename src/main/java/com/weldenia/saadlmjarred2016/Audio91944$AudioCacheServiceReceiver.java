/*
 * A broadcast receiver holding an activity reference whose onReceive ignores every intent it is
 * given.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a CacheService BroadcastReceiver.
 */
public class Audio91944$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio91944 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
