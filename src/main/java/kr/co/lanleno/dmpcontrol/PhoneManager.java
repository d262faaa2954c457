/*
 * Static helpers report device and network facts: phone number, screen width and density, model,
 * carrier letter, local IP, network type and last known location, plus logging wrappers. Phone
 * number, display width, density and location are each read from a system service on first call
 * and cached in static fields, so later calls skip the service. Location is fetched in
 * getCoordinates, which also registers one listener that keeps the cached fix current;
 * getCoordinatesAsString formats that fix. The Debug wrapper logs only after setDebug(true).
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PhoneManager{
	private static final String TAG	= "LGUDMPAdPhoneManager";
	private static boolean isDebug = false;
	
	/**
	 * Process-wide caches: null for the strings and 0 for the numbers mean not yet read, and each
	 * getter fills its own field on first use.
	 */
	private static String sPhoneNumber	= null;
	private static String sServiceBrand	= null;
	private static int nDisplayWidth	= 0;
	private static float nDensity		= 0;
	
	/**
	 * Shared between getCoordinates and the listener it registers, which overwrites it with each
	 * new fix.
	 */
	private static Location coordinates = null;
	/**
	 * Set once the update listener is registered, so later lookups never register a second one.
	 */
	private static boolean isLocationRequested = false;
	
	public static final int NETWORK_WIFI	= 0;
	public static final int NETWORK_3G		= 1;
	public static final int NETWORK_4G		= 2;	
	
	public static String getPhoneNumber(Context context) {
		// The first call fixes the value for the process, including the empty string when no
		// number was reported.
		if(sPhoneNumber == null) {
	        TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        String sNumber	= tel.getLine1Number();
	        // A null line number is stored as the empty string, so the service is not asked again.
	        if(sNumber == null) sNumber = "";
	        // Every '+' is removed, so "+12345" is cached as "12345".
	        sNumber	= sNumber.replace("+", "");
	        
	        sPhoneNumber = sNumber;
		}
        return sPhoneNumber;
	}

	public static int getDisplayWidth(Context context) {
		// Zero doubles as the not-yet-read marker, so a reported width of 0 makes each call query
		// the display again.
		if(nDisplayWidth == 0) {
			WindowManager win = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics	dm	= new DisplayMetrics();			
			win.getDefaultDisplay().getMetrics(dm);
			
			nDisplayWidth =  dm.widthPixels;
		}
		return nDisplayWidth;
	}
	
	public static float getDensity(Context context) {
		// Same zero-as-unread rule as the width cache, applied to the density factor.
		if(nDensity == 0) {
			WindowManager win = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics	dm	= new DisplayMetrics();			
			win.getDefaultDisplay().getMetrics(dm);
			
			nDensity =  dm.density;
		}
		return nDensity;
	}	
	
	/**
	 * Gates only Debug; the Error overloads log regardless.
	 */
	public static void setDebug(boolean isDebug) {
		PhoneManager.isDebug = isDebug;
	}
	
	public static String getModel() {
        String deviceModel = android.os.Build.MODEL; 
        
        return deviceModel;
	}
	
	public static String getBrand(Context context) {
		sServiceBrand = "L";
		
		if( sServiceBrand == null) {
			
	        TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if(tel != null) {
				String networkOperator = tel.getNetworkOperator();

				final String CODE_45002 = "45002" ; // KT
				final String CODE_45003 = "45003" ; // SKT
				final String CODE_45004 = "45004" ; // KT
				final String CODE_45005 = "45005" ; // SKT
				final String CODE_45006 = "45006" ; // LGT
				final String CODE_45008 = "45008" ; // KT
		        
				if (TextUtils.equals(CODE_45006, networkOperator)) {
					sServiceBrand = "L";
				}
				if (TextUtils.equals(CODE_45003, networkOperator)) {
					sServiceBrand	= "S";
				}
				if (TextUtils.equals(CODE_45005, networkOperator)) {
					sServiceBrand	= "S";
				}
				if (TextUtils.equals(CODE_45002, networkOperator)) {
					sServiceBrand	= "K";
				}
				if (TextUtils.equals(CODE_45004, networkOperator)) {
					sServiceBrand	= "K";
				}
				if (TextUtils.equals(CODE_45008, networkOperator)) {
					sServiceBrand	= "K";
				}
				
				if(TextUtils.isEmpty(sServiceBrand)) {
					sServiceBrand	= "L";
				}
	        }
		}

        return sServiceBrand;
	}
	
	public static String getLocalIpAddress() {
		try {
			 for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				 NetworkInterface intf = en.nextElement();
				 for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					 InetAddress inetAddress = enumIpAddr.nextElement();
					 // Returns the first non-loopback address in enumeration order, which may be
					 // IPv4 or IPv6; the result is null when none is found or the interface list
					 // throws.
					 if (!inetAddress.isLoopbackAddress()) { 
						 String ip= inetAddress.getHostAddress().toString();
						 return ip;
					 }
				}
			 }
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns user's coordinates if available.  Coordinates may be out of date.  For better coordinates trigger a Location
	 * request.
	 */
	public static Location getCoordinates(Context context) {
		// Once a fix is cached, calls return it without touching the location service; a null
		// context returns the cache, possibly null.
		if (coordinates == null && context != null) {
			// Locks on the caller's context, so callers sharing that context do not run the
			// provider setup at the same time.
			synchronized (context) {
				boolean permissionsOK		= false;
				LocationManager manager	= null;
				String provider					= null;
				Criteria criteria				= null;

				// Coarse network location is tried first; the fine-accuracy branch below runs only
				// when this found no enabled, cost-free provider.
				if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "Trying to get locations from the network.");
					permissionsOK	= true;
					// Want to try network location first
					manager =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					if (manager != null) {
						criteria	= new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setCostAllowed(false);
						provider	= manager.getBestProvider(criteria, true);
					}
				}
				if (provider == null && context
						.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "Trying to get locations from GPS.");
					permissionsOK	= true;
					manager =(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					if (manager != null) {
						criteria	= new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setCostAllowed(false);
						provider	= manager.getBestProvider(criteria, true);
					}
				}

				// With neither permission granted nothing is queried and the cached value, still
				// null here, is returned.
				if (!permissionsOK) {
					Log.w(TAG,
							"Cannot access user's location.  To improve your revenue open manifest.xml and just before the final </manifest> tag add: "
									+ " <uses-permission android:name=\"android.permission.ACCESS_COURSE_LOCATION\" />");
				} else if (provider == null) {
					Log.d(TAG,
							"No location providers are available.  Ads will not be geotargeted.");
				} else {
					Log.i(TAG, "Location provider setup successfully.");
					coordinates	= manager.getLastKnownLocation(provider);
					// Later setups refresh the cache from the last known location but return
					// before registering another listener.
					if (isLocationRequested) return coordinates;
					isLocationRequested	= true;
					// 15 * 60 * 1000 = 900000 ms; updates arrive at most this often and only after
					// at least 200 m of movement.
					long minTime				= 15 * 60 * 1000;	// minimum 15 minutes
					float minDistance		= 200;						// minimum 200 meters
					// Callbacks run on the main looper, so the cache is updated on the main thread
					// whatever thread called this.
					manager.requestLocationUpdates(provider, minTime,
							minDistance, new LocationListener() {
								public void onLocationChanged(Location location) {
									coordinates	= location;
								}

								public void onProviderDisabled(
										String provider) {
									// We don't handle this scenario.  The cached location will remain.
								}

								public void onProviderEnabled(
										String provider) {
									// We don't handle this scenario.  The cached location will remain.
								}

								public void onStatusChanged(
										String provider,
										int status,
										Bundle extras) {
									// We don't handle this scenario.  The cached location will remain.
								}

							}, context.getMainLooper());
				}
			}
		}

		return coordinates;
	}

	/**
	 * Returns users coordinates as a comma separated lat,long string. 
	 */
	public static String getCoordinatesAsString(Context context) {
		String result	= null;

		// Uses the cached or freshly fetched fix, so the string can be as stale as getCoordinates'
		// value.
		Location l			= getCoordinates(context);
		if (l != null) {
			// A fix at latitude 37.5 and longitude 127.0 becomes "37.5,127.0"; with no fix the
			// result stays null.
			result	= new StringBuilder().append(l.getLatitude()).append(",")
					.append(l.getLongitude()).toString();
		}

		// Checked first so the message string is built only when debug logging for this tag is
		// enabled.
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, new StringBuilder().append("User coordinates are ")
					.append(result).toString());
		}
		return result;
	}	
	
	/**
	 * Logs under the caller's tag, not this class's tag, and only while debug is switched on.
	 */
	public static void Debug(String TAG, String msg) {
		if(isDebug) {
			Log.d(TAG, msg);
		}
	}
	
	public static void Error(String TAG, String msg, Exception e) {
		Log.e(TAG, msg, e);
	}	
	
	public static void Error(String TAG, String msg) {
		Log.e(TAG, msg);
	}
	
	public static int getNetworkType(Context context) {
		ConnectivityManager con	= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stays NETWORK_3G when there is no connectivity service, no active network, or a type
		// other than mobile or Wi-Fi.
		int nType	= NETWORK_3G;
		
		if(con != null) {
			if(con.getActiveNetworkInfo() != null) 
			{
				// Any mobile connection is reported as NETWORK_3G, whatever its generation.
				switch(con.getActiveNetworkInfo().getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					nType	= NETWORK_3G;
					break;
				case ConnectivityManager.TYPE_WIFI:
					nType	= NETWORK_WIFI;
					break;
				}	
			}
		}
		
		return nType;
	}
}
