/*
 * Forwards each broadcast it receives to its delegate as the app's current online state, taken
 * from LGApplication.isOnline() rather than from the intent's contents.
 */
package com.pririvel.commons.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamelix.visor.core.LGApplication;

public class KJConnectionChangeReceiver extends BroadcastReceiver {
	private KJConnectionChangeDelegate delegate;

	public KJConnectionChangeReceiver(KJConnectionChangeDelegate theDelegate) {
		this.delegate = theDelegate;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isAppOnline = LGApplication.isOnline();
		this.delegate.connectionHasChanged(isAppOnline);
	}
}
