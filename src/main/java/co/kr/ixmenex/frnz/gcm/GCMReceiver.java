/*
 * Routes GCM broadcasts to GCMIntentService, named by a string that must change if that class
 * moves.
 */
package co.kr.ixmenex.frnz.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "co.kr.ixmenex.frnz.gcm.GCMIntentService";
    }

}
