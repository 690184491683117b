package com.velremex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.velremex.naruto.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

public class Utils {

	/**
	 * Both URLs share the website string as their prefix.
	 */
	public static String GetURL( Context context )
	{
		return context.getString( R.string.website ) + context.getString( R.string.web_app );
	}
	
	public static String GetGameURL( Context context )
	{
		return context.getString( R.string.website ) + context.getString( R.string.game_server );
	}
	
	/**
	 * Copies in 1024-byte chunks until end of stream; any exception ends the copy silently and
	 * neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    try
	    {
	        byte[] buffer=new byte[1024];
	        int len;
	        while((len = is.read(buffer)) != -1)
	            os.write(buffer, 0, len);
	    }
	    catch(Exception e)
	    {
	    }
	}
	
	/**
	 * Returns an empty string when the key has never been written.
	 */
	public static String Read( Context context, String key )
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );
		return settings.getString( key, "" );
	}
	
	/**
	 * Uses commit, so the write finishes before this method returns.
	 */
	public static void Write( Context context, String key, String value )
	{
		SharedPreferences settingFile = PreferenceManager.getDefaultSharedPreferences( context );
		SharedPreferences.Editor editor = settingFile.edit();
		editor.putString( key, value );
		editor.commit();
	}
	
	public static boolean ReadBoolean( Context context, String key, boolean defaultValue )
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );
		return settings.getBoolean( key, defaultValue );
	}
	
	public static void WriteBoolean( Context context, String key, boolean value )
	{
		SharedPreferences settingFile = PreferenceManager.getDefaultSharedPreferences( context );
		SharedPreferences.Editor editor = settingFile.edit();
		editor.putBoolean( key, value );
		editor.commit();
	}
	
	public static boolean hasConnection( Context context )
	{
		boolean success = true;
		/* Get ConnectivityManager object from system service */
		ConnectivityManager connectivityManager =
			(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		/* Get Wi-Fi status */
		NetworkInfo wifiNetwork =
			connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is checked first, then mobile, then whatever network is active; any connected one
		// makes the result true.
		if (wifiNetwork == null || !wifiNetwork.isConnected())
		{
			/* Get mobile network (3G, GPRS) status */
			NetworkInfo mobileNetwork =
				connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileNetwork == null || !mobileNetwork.isConnected())
			{
				/* Otherwise, get the active network status. */
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				if (activeNetwork == null || !activeNetwork.isConnected())
					success = false;
			}
		}
		
		return success;
	}
	
	/**
	 * Turns pixels into DP (Density Pixels), centered around an mdpi baseline.
	 * @param px the value to scale
	 * @param activity the activity whose display density is used
	 * @return the scaled value
	 */
	public static double getDPFromPixels( double px, Activity activity )
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		
		// Only low, medium and high densities are scaled; any other density returns px unchanged,
		// e.g. 15 pixels at high density gives 10.
		switch ( metrics.densityDpi )
		{
		case DisplayMetrics.DENSITY_LOW:
			px /= 0.75;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			px *= 1;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			px /= 1.5;
			break;
		}
		
		return px;
	}

	/**
	 * Swaps every slot with a random slot at or before it, then refills the vector in the new
	 * order; an empty vector is left empty.
	 */
	public static void shuffle(Vector  itemVector)
	{
		int numItems = itemVector.size();
		Object[] tempArray= new Object[numItems];

		itemVector.copyInto(tempArray);

		Random rand= new Random();
		for (int i= 0; i < numItems; i++)
		{
			int  nextDx= rand.nextInt(i + 1);
			Object saveItem= tempArray[i];
			tempArray[i] = tempArray[nextDx];
			tempArray[nextDx]= saveItem;
		}

		itemVector.removeAllElements();

		for (int i= 0; i< numItems; i++)
			itemVector.addElement(tempArray[i]);

		tempArray= null;
	}
	
	/**
	 * Returns the specified string, but hacked off and with an ellipsis appended.
	 * @param input the text to shorten
	 * @param width the maximum width in pixels
	 * @param p the paint used to measure the text
	 * @return the input if it fits, otherwise the shortened text ending in "..."
	 */
	public static String ellipse( String input, float width, Paint p )
	{
		String theString = input;
		// Widths are truncated to int, so a text 99.6 pixels wide counts as 99 against a width of
		// 100.
		int ellipseLength = (int) p.measureText( "..." );
		int length = (int)p.measureText( theString );

		if ( length < width )
			return theString;

		// Drops one character per pass and re-measures until text plus "..." fits or no text is
		// left; an input that fits is returned without an ellipsis.
		while ( length + ellipseLength > width && theString.length() > 0 )
		{
			theString = theString.substring( 0, theString.length() - 1 );
			length = (int) p.measureText( theString );
		}

		theString = theString + "...";

		return theString;
	}
}
