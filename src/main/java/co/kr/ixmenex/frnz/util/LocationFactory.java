/*
 * Obtains one latitude and longitude fix and reports it through a LocationResult. getLocation
 * registers a listener on each enabled provider among GPS and network and starts a 15-second
 * timer. The first live update cancels the timer and removes both listeners. If the timer fires
 * first, it removes the listeners and falls back to the newest last-known location, or reports
 * failure when there is none. updatedFlag lets at most one success through per instance.
 */
package co.kr.ixmenex.frnz.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFactory  {
    Timer timer1;
    LocationManager mLocationMgr;
    LocationResult locationResult;
    Context mContext;
    boolean gps_enabled=false;
    boolean network_enabled=false;
    boolean updatedFlag=false;
    
    public LocationFactory(Context context)
    {
    	if (mLocationMgr == null)
    		mLocationMgr = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	
    	updatedFlag = false;
    }
    
    /**
     * Returns false without registering anything or calling back when neither provider is enabled;
     * a provider whose check throws keeps its flag unchanged, which is false on first use.
     */
    public boolean getLocation(LocationResult result)
    {
    	//I use LocationResult callback class to pass location value from LocationFactory to user code.
    	locationResult=result;
    	//exceptions will be thrown if provider is not permitted.
    	try{gps_enabled=mLocationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
    	try{network_enabled=mLocationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}
    	
    	//don't start listeners if no provider is enabled
    	if (!gps_enabled && !network_enabled)
    		return false; 
    	
    	// Zero minimum time and distance ask for updates as often as the provider delivers them.
    	if (gps_enabled)
    		mLocationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
    	if (network_enabled)
    		mLocationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
    	
    	timer1 = new Timer();
    	// 15000 ms is how long to wait for a live fix before the last-known fallback runs.
    	timer1.schedule(new GetLastLocation(), 15000);
    	
    	return true;
    }
    
    private void sendSuccess(Location location)
    {
    	// Stops both listeners, or a listener and the timer, from each delivering a result; the
    	// flag is only set false in the constructor, so a second getLocation on the same instance
    	// reports no success.
    	if (updatedFlag == false) 
    	{
    		updatedFlag = true;

    		locationResult.onSuccess(location.getLatitude(), location.getLongitude());
    	}
    }
    
    LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Cancelling first keeps the fallback from running after a live fix, and removing the
            // other provider's listener stops a second update.
            timer1.cancel();
            sendSuccess(location);
            mLocationMgr.removeUpdates(this);
            mLocationMgr.removeUpdates(locationListenerNetwork);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    
    LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            timer1.cancel();
            sendSuccess(location);
            mLocationMgr.removeUpdates(this);
            mLocationMgr.removeUpdates(locationListenerGps);
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    
    /**
     * Runs on the Timer's own thread, not on the thread that called getLocation.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
             mLocationMgr.removeUpdates(locationListenerGps);
             mLocationMgr.removeUpdates(locationListenerNetwork);

             Location net_loc=null, gps_loc=null;
             if(gps_enabled)
                 gps_loc = mLocationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
             if(network_enabled)
                 net_loc = mLocationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
             
             //if there are both values use the latest one
             if(gps_loc!=null && net_loc!=null)
             {
                 // The newer fix wins by timestamp; on equal times the network fix is used, so GPS
                 // at 5000 and network at 5000 picks network.
                 if(gps_loc.getTime() > net_loc.getTime())
                	 sendSuccess(gps_loc);
                 else
                	 sendSuccess(net_loc);
                 
            }
            else if(gps_loc != null)
            {
            	sendSuccess(gps_loc);
            }
            else if(net_loc != null)
            {
            	sendSuccess(net_loc);
            }
            else
            {
            	locationResult.onFail();
            }
        }
    }

}
