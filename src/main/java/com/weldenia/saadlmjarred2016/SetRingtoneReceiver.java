/*
 * Receiver for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService, registered by
 * Audio91942 in onStart; it tells the two actions apart but takes no action on either.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio91942 activity;

	public SetRingtoneReceiver(Audio91942 audio) {
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
