/*
 * Broadcast receiver that only prints one line to standard output for each broadcast received.
 */
package com.raltanor.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WifiStateListener extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("接收WIFI事件 -------------->");
		
	}

}
