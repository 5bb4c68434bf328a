package com.pririvel.commons.net;

/**
 * Told by KJConnectionChangeReceiver whenever the connectivity broadcast arrives.
 */
public interface KJConnectionChangeDelegate {
	void connectionHasChanged(boolean isAppOnline);
}
