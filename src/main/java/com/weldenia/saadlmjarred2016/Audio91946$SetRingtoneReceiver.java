/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio91946 activity,
 * which registers it in onStart; the two actions are told apart, but neither changes anything.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91946$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio91946 activity;

	public Audio91946$SetRingtoneReceiver(
			Audio91946 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.weldenia.saadlmjarred2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.weldenia.saadlmjarred2016.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
