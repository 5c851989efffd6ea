/*
 * Runs the hourly work when the alarm set by ChattingConnectionService fires with
 * ACTION_TICK_HOURSERVICE. It reports installed apps from the database, refreshes the friend list,
 * and, if GPS is on and location sharing is "y", stores a new location and uploads it. Each step
 * sits in its own try block that swallows exceptions, so a failing step does not stop the ones
 * after it.
 */
package co.kr.ixmenex.frnz.page.chat.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.tasks.ReportCommercialDownloadHistoryTask;
import co.kr.ixmenex.frnz.tasks.UpdateFriendListTask;
import co.kr.ixmenex.frnz.tasks.UpdateUserLocationTask;
import co.kr.ixmenex.frnz.util.LocationFactory;
import co.kr.ixmenex.frnz.util.LocationResult;

import org.json.JSONArray;

public class OneHourReceiver extends BroadcastReceiver {

    public static final String ACTION_TICK_HOURSERVICE ="ACTION.tick.HourService";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action is ignored.
        if (intent.getAction().equals(ACTION_TICK_HOURSERVICE)) {
            DataBaseManager db = new DataBaseManager(context);
            PreferencesManager preference = new PreferencesManager(context);
            try {
                if (AppManager.isNetworkCoonnection(context)) {
                    JSONArray params = db.getInstalledApp();
                    // A report is sent only when the database returns a non-empty array.
                    if (params != null && params.length() > 0) {
                        new ReportCommercialDownloadHistoryTask(context, params).showProgress(false).execute();
                    }
                }
            } catch (Exception e) {
            }
            try {
                if(AppManager.isNetworkCoonnection(context)) {
                    new UpdateFriendListTask(context, preference).execute();
                }
            } catch (Exception e) {
            }
            try {
                LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Location sharing must be exactly "y"; any other value skips the location update.
                if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && preference.getUseLocationInfo().equals("y")) {
                    LocationFactory locationFactory = new LocationFactory(context);
                    //set callback
                    locationFactory.getLocation(new LocationResult() {
                        @Override
                        public void onSuccess(double latitude, double longitude) {
                            // The coordinates are stored as strings in preferences before the
                            // upload task starts, and that task is given only the context.
                            preference.setMYLatitude(String.valueOf(latitude));
                            preference.setMYLongitude(String.valueOf(longitude));
                            //send my location to server
                            new UpdateUserLocationTask(context).execute();
                        }

                        @Override
                        public void onFail() {
                        }
                    });
                }
            }catch(Exception e){

            }
        }
    }
}
