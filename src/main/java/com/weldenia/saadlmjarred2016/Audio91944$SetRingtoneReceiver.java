/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started.
 * Both outcomes are matched, but neither changes the screen.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This is a SetRingtoneService BroadcastReceiver.
 */
public class Audio91944$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio91944 activity;

    public Audio91944$SetRingtoneReceiver(Audio91944 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action string decides which of the two empty branches runs.
        if ("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
