/*
 * Polls once a second for a position, which GPS and network listeners store in a shared static
 * field, and reports one result through a LocationResult callback. init must be called first: it
 * sets the context, callback and manager, registers the listeners when either provider is enabled,
 * and schedules pollTask. pollTask stops on a fix, when both providers are off, or after its 21st
 * poll. It then unregisters the listeners and reports the best enabled provider's last known
 * location, or the polled value when no provider matches.
 */
package com.pelrilor.data.util;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Iterator;

public class MyLocation
{
	private Location bestLocation = null;
	/**
	 * A Handler built with no arguments uses the Looper of the thread that constructs MyLocation,
	 * so pollTask runs on that thread.
	 */
	private final Handler handler = new Handler();
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	/**
	 * Delay in milliseconds before the first poll and between later polls.
	 */
	private static final int iteration_timeout_step = 1000;
	/**
	 * Polls so far. init resets it, and needToStop ends polling once it passes 20, about 21
	 * seconds after init.
	 */
	private int counts = 0;
	private Runnable pollTask = null;
	/**
	 * Static, so a fix received by any instance's listeners is visible to every instance. init
	 * does not clear it, so an earlier fix ends the next run on its first poll.
	 */
	private static Location mResolvedLocation = null;
	
	public Context context;

	private LocationManager myLocationManager;

	LocationResult locationResult;

	private Boolean needToStop()
	{
		// Stops when a fix exists, when neither provider was enabled at init, or when counts
		// exceeds 20.
		return bestLocation != null ? true : (!gps_enabled && !network_enabled) ? true : counts > 20 ? true : false;
	}

	public MyLocation()
	{
		pollTask = new Runnable() 
		{
			@Override
			public void run() 
			{
				counts++;
				// Copies whatever fix the listeners last stored. The context argument plays no
				// part in the result.
				bestLocation = getLocation(context);
				
				if (needToStop() == false)
					handler.postDelayed(this, iteration_timeout_step);
				else
				{
					LocationManager locationManager = (LocationManager)MyLocation.this.context.getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();
		   			criteria.setAccuracy(Criteria.ACCURACY_FINE);
		   			criteria.setAltitudeRequired(false);
		   			criteria.setBearingRequired(false);
		   			criteria.setCostAllowed(true);
		   			// When an enabled provider matches these criteria, its last known location is
		   			// what gets reported, in place of bestLocation.
		   			String locationProviderString = locationManager.getBestProvider(criteria, true);
		   			// The listeners are removed before the callback, so later updates no longer
		   			// overwrite the shared field.
		   			myLocationManager.removeUpdates(gpsLocationListener);
		   			myLocationManager.removeUpdates(networkLocationListener);
		   			myLocationManager.removeGpsStatusListener(gpsStatusListener);
		   			
		   			if (StringHelper.isNullOrEmpty(locationProviderString) == false)
		   			{
		   				Location lastKnownLocation = locationManager.getLastKnownLocation(locationProviderString);
		        		MyLocation.this.locationResult.gotLocation(lastKnownLocation);					
		   			}
		   			else
		   				MyLocation.this.locationResult.gotLocation(bestLocation);
		   	    }
			}
		};
	}
	
	public final android.location.GpsStatus.Listener gpsStatusListener = new android.location.GpsStatus.Listener()
	{
	    @Override
	    public void onGpsStatusChanged(int event)
	    {
	    	try
	    	{
	            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
	            {
	                GpsStatus gpsStatus = myLocationManager.getGpsStatus(null);
	                Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
	                Iterator<GpsSatellite> satI = satellites.iterator();
	                while (satI.hasNext())
	                {
	                    satI.next();
	                }
	            }
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	    }
	};

	public final LocationListener gpsLocationListener = new LocationListener() 
	{
		public void onLocationChanged(Location location) 
		{
			Log.d("MyLocation", "GPS location - Lat:" +location.getLatitude()+" Long:"+location.getLongitude()+" Accuracy:"+location.getAccuracy());
			// Fixes from either provider overwrite the same static field, so the last one to
			// arrive is what the next poll sees.
			MyLocation.mResolvedLocation = location;
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
  
	public final LocationListener networkLocationListener = new LocationListener() 
	{
		public void onLocationChanged(Location location) 
		{
			Log.d("MyLocation", "NET location - Lat:" +location.getLatitude()+" Long:"+location.getLongitude()+" Accuracy:"+location.getAccuracy());
			MyLocation.mResolvedLocation = location;
		}

		public void onProviderDisabled(String provider) {}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	public void init(Context ctx, LocationResult _locationResult)
	{
		context = ctx;
		
		locationResult = _locationResult;
		
		myLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		gps_enabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		network_enabled = myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		bestLocation = null;
		counts = 0;

		if (myLocationManager != null)
		{
			if(gps_enabled || network_enabled)
			{
				// A zero minimum time and distance ask for every update. Both providers are
				// registered as soon as either one is enabled.
				myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
				myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
				myLocationManager.addGpsStatusListener(gpsStatusListener);
			}
		}
		
		// pollTask is scheduled even when no provider is enabled. Its first run then stops at once
		// and reports through the callback.
		handler.postDelayed(pollTask, iteration_timeout_step);
	}

	public static Location getLocation(Context context)
	{
		return mResolvedLocation;
	}
	
	/**
	 * Receives the single result. The Location can be null when no fix was stored and no last
	 * known location exists.
	 */
	public static abstract class LocationResult
	{
		public abstract void gotLocation(Location location);
	}
}
