/*
 * Binds to the player service on creation, registers an event listener once connected, and
 * unregisters and unbinds on destroy. A service message is acted on only while the service state
 * is -2 and the view exists. In that case it posts a task to the UI thread, and the first such
 * task replies MSG_CHANNEL_STARTED through onButtonClick.
 */
package app.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.App;
import app.services.RadioChannelPlayerService;

import bratania.android.fad7.Fad7;
import bratania.android.go.Go;
import bratania.android.wls.IWakeLockService;
import bratania.android.wls.IWakeLockServiceEventListener;

/**
 * A loading dialog that watches the player service and replies {@link #MSG_CHANNEL_STARTED} once it has started the
 * channel.
 */
public class RadioChannelPlayerServiceLoadingFragment extends Fad7 implements ServiceConnection {

    public static final int MSG_CHANNEL_STARTED = -13;

    private final Go go = App.newGo("RadioChannelPlayerServiceLoadingFragment");
    private IWakeLockService service;
    private boolean replied;

    private final IWakeLockServiceEventListener listener = new IWakeLockServiceEventListener.Stub() {

        @Override
        public void onStateChanged(int newState) {
        }// onStateChanged()

        @Override
        public void onMessage(Message msg) throws RemoteException {
            // Listener calls arrive on a binder thread, so the reply is posted to the view's UI
            // thread instead of being made here; with no view there is nowhere to post.
            if (service.getServiceState() != -2 || getView() == null) return;
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // Once only: each message while playing posts this.
                    if (isAdded() && !replied) onButtonClick(MSG_CHANNEL_STARTED);
                    replied = true;
                }
            });
        }// onMessage()

    };

    public static RadioChannelPlayerServiceLoadingFragment newInstance() {
        RadioChannelPlayerServiceLoadingFragment f = new RadioChannelPlayerServiceLoadingFragment();
        f.setCancelable(false);
        return f;
    }// newInstance()

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if it isn't running; this fragment itself is the
        // connection.
        getContext().bindService(new Intent(getContext(), RadioChannelPlayerService.class), this,
                Context.BIND_AUTO_CREATE);
    }// onCreate()

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ProgressBar(inflater.getContext());
    }// onCreateContentView()

    @Override
    public void onDestroy() {
        try {
            // service is still null if the connection never completed. Unbinding sits inside the
            // same try, so a failure there goes to go.e as well.
            if (service != null) service.unregisterEventListener(listener);
            getContext().unbindService(this);
        } catch (Throwable t) {
            go.e(t);
        }
        super.onDestroy();
    }// onDestroy()

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Wraps the binder in the AIDL proxy; onMessage reads this field to check the service
        // state.
        service = IWakeLockService.Stub.asInterface(binder);
        try {
            service.registerEventListener(listener);
        } catch (RemoteException e) {
            go.e(e);
        }
    }// onServiceConnected()

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so that onDestroy skips unregistering from a lost connection.
        service = null;
    }// onServiceDisconnected()

}// RadioChannelPlayerServiceLoadingFragment
