/*
 * Keeps an XMPP connection alive by sending a ping from a repeating wake-up alarm about every 30
 * seconds. registerPing creates the broadcast PendingIntent, registers the receiver and schedules
 * the alarm. Each alarm broadcast reaches PingAlarmReceiver, which pings while the connection is
 * authenticated and otherwise calls unRegisterPing to cancel the alarm, unregister itself and
 * disconnect. The constructor also changes Smack's global reply timeout, which affects every later
 * request on the connection.
 */
package co.kr.ixmenex.frnz.page.chat.process;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.ping.packet.Ping;

public class XmppPing {
    private static final String PING_ALARM = "org.yaxim.androidclient.PING_ALARM";
    /**
     * 30 000 ms; setInexactRepeating lets the system shift each firing, so the real gap can be
     * longer.
     */
    private final int PING_INTERVAL = 30 * 1000;
    private Intent mPingAlarmIntent = new Intent(PING_ALARM);
    private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
    private PendingIntent mPingAlarmPendIntent;
    private XMPPConnection mXMPPConnection;
    private Service mService;
    private ConnectionConfiguration mXMPPConfig;

    public XmppPing(XMPPConnection connection, ConnectionConfiguration config, Service service) {
        mXMPPConnection = connection;
        mXMPPConfig = config;
        mService = service;

        // Sets a 30 000 ms reply timeout; Smack 3.2.1 has no built-in keep-alive, so only the
        // alarm sends pings.
        SmackConfiguration.setPacketReplyTimeout(30 * 1000);
    }

    /**
     * Register the receiver of the timer for ping
     */
    public void registerPing() {
        // Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on every call, so
        // the later cancel finds the scheduled alarm.
        mPingAlarmPendIntent = PendingIntent.getBroadcast(mService.getApplicationContext(), 0, mPingAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(PING_ALARM));
        AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; the first ping is due 30 s from now, then at each interval.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PING_INTERVAL, PING_INTERVAL, mPingAlarmPendIntent);
    }

    /**
     * Cancel the ping timer, unregister its receiver and disconnect
     */
    public void unRegisterPing() {
        // Errors are swallowed, for example unregistering a receiver that was never registered, so
        // the disconnect below still runs.
        try {
            AlarmManager am = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mPingAlarmPendIntent);
            
            mService.unregisterReceiver(mPingAlarmReceiver);
        } catch (Exception ignore) {
        }
        if (mXMPPConnection.isConnected()) {
            // Disconnecting does network I/O, and this method can be called from onReceive on the
            // main thread, so it runs on its own thread.
            new Thread() {
                @Override
                public void run() {
                    mXMPPConnection.disconnect();
                }
            }.start();
        }
    }

    /**
     * Class to handle ping alarm
     */
    private class PingAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mXMPPConnection.isAuthenticated()) {
                sendServerPing();
            } else {
                // Once authentication is lost, the alarm stops and the receiver unregisters itself
                // from inside onReceive.
                unRegisterPing();
            }
        }
    }

    /**
     * Send a ping packet to the server
     */
    public void sendServerPing() {
        Ping ping = new Ping();
        // A GET IQ sent to the configured host; the reply is not awaited here.
        ping.setType(IQ.Type.GET);
        ping.setTo(mXMPPConfig.getHost());
        mXMPPConnection.sendPacket(ping);
    }
}
