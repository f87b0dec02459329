/*
 * Broadcast receiver tied to an Audio91941 screen whose onReceive returns without reading the
 * intent.
 */
package com.weldenia.saadlmjarred2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91941$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio91941 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
