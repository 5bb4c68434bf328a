package com.quamelix.visor.net;

import org.ksoap2.serialization.AttributeContainer;

/**
 * What a remote request needs from its caller: the service to call, whether to show the loading
 * dialog meanwhile, and where the answer goes.
 */
public interface LGRemoteRequestDelegate
{
	String getServiceName();

	boolean shouldDisplayLoadingDialog();

	void remoteRequestFinished(LGRemoteRequest theRequest, AttributeContainer theResultData);
}
