/*
 * Callback that is told which remote-object class finished its async work.
 */
package com.quamelix.visor.model;

public interface LGRemoteObjectDelegate 
{

	void asyncTaskFinished(Class<? extends LGRemoteObject> theObjectClass);
}
