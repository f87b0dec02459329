/*
 * Broadcast receiver whose onReceive ignores every intent; its activity field is not read by its
 * own code.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio91942 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
