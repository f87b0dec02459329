/*
 * Broadcast receiver holding an Audio91946 reference whose onReceive does nothing with any intent.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91946$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio91946 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
