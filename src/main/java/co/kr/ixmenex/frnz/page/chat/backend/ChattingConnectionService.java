/*
 * Keeps an XMPP chat connection inside a long-running service that clients control through the
 * bound IConnectionService. connect, and a send made while disconnected, both go through
 * connectToServer. That method drops the old connection, builds a new SSL configuration and
 * connection, and starts ConnectTask on a new thread. ConnectTask connects, attaches listeners,
 * logs in, starts the ping and then sends any pending message. Incoming chat messages are stored
 * in the database and announced by broadcast, as are logins and closed connections. onCreate sets
 * the hourly alarm and cancels the restart alarm, and onDestroy does the reverse.
 */
package co.kr.ixmenex.frnz.page.chat.backend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import co.kr.ixmenex.frnz.manager.DataBaseManager;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.page.chat.process.Converter;
import co.kr.ixmenex.frnz.page.chat.process.IConnectionService;
import co.kr.ixmenex.frnz.page.chat.process.XmppPing;

import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ChattingConnectionService extends Service {

    /**
     * Replaced on each connectToServer call. A ConnectTask compares its own captured connection
     * with this field, under the service lock, to learn whether a later call has superseded it.
     */
    private XMPPConnection xmppConn;
    private ConnectionConfiguration xmppConfig;
    private DataBaseManager db;
    PreferencesManager preference;
    CommonReceiver commonReceiver;
    /**
     * After each successful login, the old ping is unregistered and a new one registered, under
     * the service lock. onDestroy unregisters the last one.
     */
    private XmppPing mPing;

    /**
     * Lets bound clients drive the connection: connect logs in, sendMessage sends (reconnecting
     * first if needed), disconnect closes it.
     */
    private final IConnectionService.Stub BINDER = new IConnectionService.Stub() {
        @Override
        public void connect(String email, String password) throws RemoteException {
            connectToServer(email, password, null);
        }

        @Override
        public void sendMessage(String to, String messageBody) throws RemoteException {
            sendMessagePacket(to, messageBody);
        }

        @Override
        public void disconnect() throws RemoteException {
            if (xmppConn != null)
                xmppConn.disconnect();
        }

        @Override
        public boolean isLoggedIn() throws RemoteException {
            return isUserLoggedIn();
        }
    };

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void reconnectingIn(int i) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }

        // An error close and a normal close send different broadcasts. The reconnection callbacks
        // above do nothing.
        @Override
        public void connectionClosedOnError(Exception e) {
            Intent intent = new Intent("co.kr.ixmenex.frnz.connection.error.closed");
            sendBroadcast(intent);
        }

        @Override
        public void connectionClosed() {
            Intent intent = new Intent("co.kr.ixmenex.frnz.connection.closed");
            sendBroadcast(intent);
        }
    };

    private PacketListener msgListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            // The cast holds because ConnectTask registers this listener with a filter for Message
            // packets only.
            Message msg = (Message) packet;
            String jid = msg.getFrom();
            String acToken = preference.getSSOAccessToken();
            // Incoming messages are dropped when the stored access token is empty. They are also
            // dropped when the sender's user name, with '#' turned back into '@', is on the block
            // list; this undoes the '@' to '#' swap made at login.
            if (!acToken.equals("")) {
                if (!preference.getBlockNotiList().contains(Converter.getUserName(jid).replace("#", "@"))) {
                    // Incoming messages are stored with 1, and sent ones with 0.
                    db.insertMessage(msg, 1);
                    sendUpdateMessageAction(jid);
                }
            }
        }

    };

    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preference = new PreferencesManager(this);
        db = new DataBaseManager(this);
        commonReceiver = new CommonReceiver();
        // The restart alarm left by an earlier onDestroy is cancelled here, because the service is
        // running again.
        registerOneHourAlarm();
        unregisterRestartAlarm();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // The package data scheme is needed for these broadcasts to match, since they carry a
        // package: URI. SCREEN_OFF carries no data, so it is registered with a separate filter
        // that has no scheme.
        filter.addDataScheme("package");
        registerReceiver(commonReceiver, filter);
        registerReceiver(commonReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
    }

    private void registerOneHourAlarm() { // check download
        Intent intent = new Intent(this, OneHourReceiver.class);
        intent.setAction(OneHourReceiver.ACTION_TICK_HOURSERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        // The first tick comes one hour (3,600,000 ms) from now on the elapsed-realtime clock,
        // then repeats every hour. ELAPSED_REALTIME does not wake the device, so ticks due while
        // it sleeps are delivered when it wakes.
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 60 * 60 * 1000;
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 60 * 60 * 1000, sender);
    }

    /**
     * Builds the same component, action and request code 0 as registerOneHourAlarm, so
     * getBroadcast yields a matching PendingIntent that cancel removes.
     */
    private void unregisterOneHourAlarm() {// check download Service
        Intent intent = new Intent(this, OneHourReceiver.class);
        intent.setAction(OneHourReceiver.ACTION_TICK_HOURSERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not used.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterOneHourAlarm();
        // Once the service is destroyed, the restart alarm fires every 10 seconds until the next
        // onCreate cancels it.
        registerRestartAlarm();
        unregisterReceiver(commonReceiver);
        if (mPing != null)
            mPing.unRegisterPing();
        disconnectInBackground(xmppConn);
    }

    /** Closes the connection on a thread of its own, as the caller may be the main thread. */
    private void disconnectInBackground(final XMPPConnection conn) {
        if (conn != null) {
            new Thread(new Runnable() {
                public void run() {
                    conn.disconnect();
                }
            }).start();
        }
    }

    private void registerRestartAlarm() {
        Intent intent = new Intent(this, RestartReceiver.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(ChattingConnectionService.this, 0, intent, 0);
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 10 * 1000;// 10초 후에 알람이벤트 발생
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 10 * 1000, sender);
    }

    private void unregisterRestartAlarm() {
        Intent intent = new Intent(this, RestartReceiver.class);
        intent.setAction("ACTION.Restart.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(ChattingConnectionService.this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Checks only that a connection object exists and that a JID was saved at login. It does not
     * read the connection state; sendMessagePacket checks isConnected separately.
     */
    private boolean isUserLoggedIn() {
        return (this.xmppConn != null) && (this.preference.getXmppJID() != null);
    }

    /**
     * Synchronized on the service, the same lock ConnectTask holds when it checks whether its
     * connection is still current.
     */
    private synchronized void connectToServer(String user, String pwd, Message msg) {
        disconnectInBackground(this.xmppConn);
        this.xmppConfig = new ConnectionConfiguration("chat-server.example",
                5223);
        this.xmppConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        this.xmppConfig.setSocketFactory(SSLSocketFactory.getDefault());
        this.xmppConn = new XMPPConnection(xmppConfig);
        // ConnectTask captures xmppConn and xmppConfig when it is constructed, which is after the
        // assignments above, so the task works on this call's connection.
        Thread task = new Thread(new ConnectTask(this, user, pwd, msg));
        task.start();

    }

    private void sendUpdateMessageAction(String jid) {
        Intent intent = new Intent("co.kr.ixmenex.frnz.new.message");
        intent.putExtra("fromUserName", Converter.getUserName(jid));
        intent.putExtra("fromUser", jid);
        sendBroadcast(intent);
    }

    /**
     * The message is built on the caller's thread and sent on a new thread. When not logged in,
     * nothing is sent or stored. When disconnected, the service reconnects with the saved email
     * and password and passes the message along, so ConnectTask sends it after login.
     */
    private void sendMessagePacket(final String user, String message) {
        final Message msg = new Message(user, Message.Type.chat);
        msg.setBody(message);
        msg.setFrom(preference.getXmppJID());
        new Thread(new Runnable() {
            public void run() {
                if (ChattingConnectionService.this.isUserLoggedIn()) {
                    if (ChattingConnectionService.this.xmppConn.isConnected()) {
                        ChattingConnectionService.this.xmppConn.sendPacket(msg);
                        ChattingConnectionService.this.db.insertMessage(msg, 0);
                    } else {
                        connectToServer(ChattingConnectionService.this.preference.getMyEmail(),
                                ChattingConnectionService.this.preference.getXmppPassword(), msg);
                    }
                }

            }
        }).start();
    }

    private class ConnectTask implements Runnable {
        Context mContext;
        // The connection and configuration made by the connectToServer call that started this
        // task; a later call replaces the fields but not these.
        private final XMPPConnection conn = ChattingConnectionService.this.xmppConn;
        private final ConnectionConfiguration config = ChattingConnectionService.this.xmppConfig;
        private final Message msg;
        private final String user;
        private final String pwd;

        ConnectTask(Context ctx, String user, String pwd, Message msg) {
            this.mContext = ctx;
            this.user = user;
            this.pwd = pwd;
            this.msg = msg;
        }

        public void run() {
            try {
                // If connect fails, the task ends without adding listeners, logging in or
                // broadcasting.
                conn.connect();
            } catch (XMPPException e) {
                return;
            }

            conn.addPacketListener(ChattingConnectionService.this.msgListener,
                    new PacketTypeFilter(Message.class));
            conn.addConnectionListener(ChattingConnectionService.this.connectionListener);

            try {
                conn.login(user.replace("@", "#"), pwd);
                synchronized (ChattingConnectionService.this) {
                    // A later connectToServer call replaced this connection, and its own task
                    // logs in and registers the ping.
                    if (conn != ChattingConnectionService.this.xmppConn) {
                        conn.disconnect();
                        return;
                    }
                    //if xmppping<>null -> unregisterPing
                    if(ChattingConnectionService.this.mPing!=null){
                        ChattingConnectionService.this.mPing.unRegisterPing();
                    }
                    ChattingConnectionService.this.mPing = new XmppPing(conn, config, ChattingConnectionService.this);
                    ChattingConnectionService.this.mPing.registerPing();
                }
            } catch (Exception e) {
                return;
            }
            // The JID is saved only after login and ping setup succeed, and isUserLoggedIn depends
            // on it.
            new PreferencesManager(mContext).setXmppJID(conn.getUser());
            Intent loggedInAction = new Intent("co.kr.ixmenex.frnz.logged.in");
            sendBroadcast(loggedInAction);

            // A message is present only when sendMessagePacket found the connection down. It is
            // sent and stored once the new login is done.
            if (this.msg != null) {
                conn.sendPacket(this.msg);
                ChattingConnectionService.this.db.insertMessage(this.msg, 0);
            }
        }
    }

}
