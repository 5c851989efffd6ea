/*
 * Handles the package-added, package-replaced and screen-off broadcasts registered by
 * ChattingConnectionService. An added package is marked installed in the database. A replaced
 * package triggers a database check and, when it is this app, restarts the chat service.
 * Screen-off opens LockerActivity when a password is enabled and this app's task is on top.
 */
package co.kr.ixmenex.frnz.page.chat.backend;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.me.settings.LockerActivity;

import java.util.List;

public class CommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The database and preferences helpers are created for every broadcast, including
        // screen-off, which uses only the preferences.
        DataBaseManager db = new DataBaseManager(context);
        PreferencesManager preference = new PreferencesManager(context);
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            // The package name is the scheme-specific part of the package: URI; for example,
            // "package:a.b" gives "a.b".
            String addedPackage = intent.getData().getSchemeSpecificPart();
            db.setInstallComplete(addedPackage);
        } else if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
            db.dbCheck();
            String s = intent.getData().getSchemeSpecificPart();
            if (s.equals(context.getPackageName())) {
                context.startService(new Intent(context, ChattingConnectionService.class));
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if(preference.getUsePassword() && isAppForground(context)){
                Intent i = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                // context. SINGLE_TOP with CLEAR_TOP reuses a LockerActivity already in the task
                // instead of stacking another one.
                i.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass (context, LockerActivity.class);
                i.putExtra("lock_openpage", 6);
                context.startActivity (i);
            }
        }
    }

    /**
     * Checks only the top task; getRunningTasks(1) returns at most one entry, and an empty list
     * counts as not in the foreground.
     */
    private boolean isAppForground(Context ctx) {
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> services = mActivityManager.getRunningTasks(1);
        boolean isActivityFound = false;
        if (!services.isEmpty() && services.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(ctx.getPackageName().toString())) {
            isActivityFound = true;
        }
        return isActivityFound;
    }
}
