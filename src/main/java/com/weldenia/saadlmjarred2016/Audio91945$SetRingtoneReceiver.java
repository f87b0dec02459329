/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for an Audio91945 activity,
 * which registers it in onStart and unregisters it in onStop. Neither branch changes the activity.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Audio91945$SetRingtoneReceiver extends BroadcastReceiver {

        final Audio91945 activity;

        public Audio91945$SetRingtoneReceiver(Audio91945 activity) {
            this.activity = activity;
        }


        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if ("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR".equals(action)) {

            }

        }

    }
