/*
 * Base for model objects that load data through SOAP. A subclass calls performAsyncRequest with
 * its parameters and a delegate, receives the response as the request's delegate, and calls
 * notifyDelegateRequestFinished when done. The property helpers turn missing SOAP properties into
 * null, 0 or 0.0.
 */
package com.quamelix.visor.model;

import com.quamelix.visor.net.LGRemoteRequest;
import com.quamelix.visor.net.LGRemoteRequestDelegate;

import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public abstract class LGRemoteObject implements LGRemoteRequestDelegate
{
	/**
	 * Name of the child element that holds the data in a response.
	 */
	protected static final String WRAPPER_TAG = "diffgram";
	private LGRemoteObjectDelegate delegate;
	protected SoapObject objectFields;
	
	@Override
	public boolean shouldDisplayLoadingDialog()
	{
		return true;
	}
	
	protected LGRemoteObjectDelegate getDelegate()
	{
		return this.delegate;
	}
	protected void notifyDelegateRequestFinished()
	{
		// Uses the delegate from the most recent performAsyncRequest, so a request must have been
		// made first.
		delegate.asyncTaskFinished(getClass());
	}
	
	protected void performAsyncRequest(Map<String, String> theParams, LGRemoteObjectDelegate theDelegate)
	{
		// Each request replaces the delegate, so overlapping requests on one object all report to
		// the latest delegate.
		this.delegate = theDelegate;
		new LGRemoteRequest().performAsyncRequest(theParams, this);
	}
	protected String getPropertyAsString(SoapObject theFields, String thePropertyName)
	{
		return theFields.hasProperty(thePropertyName) ? 
				theFields.getPropertyAsString(thePropertyName) : null;
	}
	protected int getPropertyAsInt(SoapObject theFields, String thePropertyName)
	{
		int intValue = 0;
		String intStr = getPropertyAsString(theFields, thePropertyName);
		if(intStr != null)
		{
			// A value that is present but not numeric throws NumberFormatException.
			intValue = Integer.valueOf(intStr);
		}
		return intValue;
	}
	protected float getPropertyAsFloat(SoapObject theFields, String thePropertyName)
	{
		float floatValue = 0.0F;
		String floatStr = getPropertyAsString(theFields, thePropertyName);
		if(floatStr != null)
		{
			floatValue = Float.valueOf(floatStr);
		}
		return floatValue;
	}
}
