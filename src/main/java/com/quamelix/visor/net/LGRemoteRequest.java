package com.quamelix.visor.net;

import android.os.AsyncTask;
import android.util.Log;

import com.quamelix.visor.R;
import com.quamelix.visor.activities.LGActivity;
import com.quamelix.visor.core.LGApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One SOAP call to the reader service, made off the main thread. The answer reaches the delegate
 * on the main thread; a failed call shows an alert instead and the delegate is not called.
 */
public class LGRemoteRequest extends AsyncTask<Void, Void, Object>
{
	public static final String NAMESPACE = "http://reader-service.example/";
	public static final String URL = "http://www.reader-service.example:8082/LGWS.asmx";

	private Map<String, String> params;
	private LGRemoteRequestDelegate delegate;
	private boolean isLoadingDialogShown;
	private int errorMessageId;

	/**
	 * theParams may be null for a service without parameters.
	 */
	public void performAsyncRequest(Map<String, String> theParams, LGRemoteRequestDelegate theDelegate)
	{
		params = theParams;
		delegate = theDelegate;
		execute();
	}

	@Override
	protected void onPreExecute()
	{
		isLoadingDialogShown = delegate.shouldDisplayLoadingDialog();
		if (isLoadingDialogShown)
		{
			LGActivity.showLoadingDialog();
		}
	}

	@Override
	protected Object doInBackground(Void... theParams)
	{
		String serviceName = delegate.getServiceName();
		SoapObject request = new SoapObject(NAMESPACE, serviceName);
		if (params != null)
		{
			for (Map.Entry<String, String> param : params.entrySet())
			{
				request.addProperty(param.getKey(), param.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER110);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(URL);
		try
		{
			Log.i(LGRemoteRequest.class.getName(), "comenzando la llamada al server. Action: " + serviceName);
			transport.call(NAMESPACE + serviceName, envelope);
			return envelope.getResponse();
		}
		catch (SocketTimeoutException e)
		{
			errorMessageId = R.string.connection_timeout;
		}
		catch (XmlPullParserException e)
		{
			errorMessageId = R.string.request_error;
		}
		catch (IOException e)
		{
			errorMessageId = R.string.connection_lost;
		}
		Log.e("QuameLix", "LGRemoteRequest - doInBackground: " + serviceName);
		return null;
	}

	@Override
	protected void onPostExecute(Object theResponse)
	{
		// Hidden before the delegate runs, since the delegate may start a request that shows it
		// again. A failure also hides the dialog that a caller showed while waiting.
		if (isLoadingDialogShown || errorMessageId != 0)
		{
			LGActivity.hideLoadingDialog();
		}

		if (errorMessageId != 0)
		{
			LGActivity.showAlertDialog(LGApplication.getAppContext().getString(errorMessageId));
		}
		else
		{
			delegate.remoteRequestFinished(this, (AttributeContainer) theResponse);
		}
	}
}
