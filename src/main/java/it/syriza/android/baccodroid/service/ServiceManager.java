package it.syriza.android.baccodroid.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts, binds and stops an AbstractService for a client. The messages the service sends arrive
 * at the handler given here; send passes messages to the service, keeping those sent before the
 * binding is made until it is.
 */
public class ServiceManager {
    private final Context mContext;
    private final Class<? extends AbstractService> mServiceClass;
    private final Messenger mIncomingMessenger;
    private Messenger mService = null;
    private boolean mIsBound = false;
    private final List<Message> mPending = new ArrayList<Message>();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain(null, AbstractService.MSG_REGISTER_CLIENT);
                msg.replyTo = mIncomingMessenger;
                mService.send(msg);
                for (Message pending : mPending) {
                    mService.send(pending);
                }
            } catch (RemoteException e) {
                // Il service è terminato prima che potessimo usarlo
            }
            mPending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    public ServiceManager(Context context, Class<? extends AbstractService> serviceClass, Handler incomingHandler) {
        mContext = context;
        mServiceClass = serviceClass;
        mIncomingMessenger = new Messenger(incomingHandler);
    }

    /**
     * Avvia il service con i parametri indicati (passati a onStartService) e si collega ad esso
     */
    public void start(Bundle params) {
        Intent intent = new Intent(mContext, mServiceClass);
        if (params != null) {
            intent.putExtras(params);
        }
        mContext.startService(intent);
        if (!mIsBound) {
            mIsBound = mContext.bindService(new Intent(mContext, mServiceClass), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Si scollega dal service e lo ferma
     */
    public void stop() {
        unbind();
        mContext.stopService(new Intent(mContext, mServiceClass));
    }

    public void unbind() {
        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, AbstractService.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mIncomingMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                    // Il service è già terminato
                }
            }
            mContext.unbindService(mConnection);
            mIsBound = false;
            mService = null;
        }
    }

    public void send(Message msg) throws RemoteException {
        if (mService != null) {
            mService.send(msg);
        } else {
            mPending.add(msg);
        }
    }
}
