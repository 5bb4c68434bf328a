package com.quamelix.visor.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.view.WindowManager;

/**
 * The application: keeps its context for the static helpers and answers questions about the
 * network and the screen.
 */
public class LGApplication extends Application
{
	private static Context appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();

		appContext = getApplicationContext();

		// LGEdicionByUser.markAsDownloadedOnServer calls the service on the main thread
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).permitNetwork().build());
	}

	public static Context getAppContext()
	{
		return appContext;
	}

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isOnline()
	{
		ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isScreenLandscapeOriented()
	{
		return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The display's size in pixels.
	 */
	public static Point getScreenSize()
	{
		Point size = new Point();
		((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size;
	}
}
