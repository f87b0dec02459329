/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio91941 screen,
 * which registers it in onStart and unregisters it in onStop; onReceive reads the action and
 * changes no state.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91941$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio91941 activity;
	
	public Audio91941$SetRingtoneReceiver(Audio91941 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent callingIntent) {
		String action = callingIntent.getAction();
		// The results of setting a ringtone are not acted upon
		if (!"com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR".equals(action);
		}
	}
}
