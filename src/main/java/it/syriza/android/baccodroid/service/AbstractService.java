package it.syriza.android.baccodroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service started and bound by ServiceManager. The bound clients register their Messenger
 * (replyTo) and receive what the subclass passes to send; any other message from a client goes to
 * onReceiveMessage. The subclass work starts once, at the first start, and stops when the service
 * is destroyed.
 */
public abstract class AbstractService extends Service {
    static final int MSG_REGISTER_CLIENT = 9991;
    static final int MSG_UNREGISTER_CLIENT = 9992;

    private final List<Messenger> mClients = new CopyOnWriteArrayList<Messenger>();
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                default:
                    onReceiveMessage(msg);
            }
        }
    });
    private boolean mStarted = false;

    public abstract void onStartService(Bundle params);

    public abstract void onStopService();

    public abstract void onReceiveMessage(Message msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mStarted) {
            mStarted = true;
            onStartService(intent != null ? intent.getExtras() : null);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStarted) {
            mStarted = false;
            onStopService();
        }
    }

    /**
     * Invia un messaggio a tutti i client registrati (un client non più raggiungibile viene tolto)
     */
    protected void send(Message msg) {
        for (Messenger client : mClients) {
            try {
                client.send(Message.obtain(msg));
            } catch (RemoteException e) {
                mClients.remove(client);
            }
        }
    }
}
