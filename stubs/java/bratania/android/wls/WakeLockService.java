// Stand-in for the maker's wake-lock service library: the base of the app's services. Started intents are handled
// one by one off the main thread; the state (-1 idle, -2 working) and messages go to the registered listeners; a
// partial wake lock is held while working.
package bratania.android.wls;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WakeLockService extends Service {

    public static final int STATE_IDLE = -1;
    public static final int STATE_WORKING = -2;

    /**
     * The base of the services' intent builders: an intent for the service with an action.
     */
    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        public IntentBuilder(Context context, Class<? extends WakeLockService> cls, String action) {
            this.context = context;
            this.intent = new Intent(context, cls).setAction(action);
        }// IntentBuilder()

        public Intent getIntent() {
            return intent;
        }// getIntent()

        public void start() {
            context.startService(intent);
        }// start()

    }// IntentBuilder

    private final List<IWakeLockServiceEventListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile int state = STATE_IDLE;
    private PowerManager.WakeLock wakeLock;

    private final IWakeLockService.Stub binder = new IWakeLockService.Stub() {

        @Override
        public int getServiceState() {
            return state;
        }// getServiceState()

        @Override
        public Bundle getBundleValue(String key) {
            return WakeLockService.this.getBundleValue(key);
        }// getBundleValue()

        @Override
        public boolean registerEventListener(IWakeLockServiceEventListener listener) throws RemoteException {
            if (listeners.contains(listener)) return false;
            listeners.add(listener);
            listener.onStateChanged(state);
            return true;
        }// registerEventListener()

        @Override
        public boolean unregisterEventListener(IWakeLockServiceEventListener listener) {
            return listeners.remove(listener);
        }// unregisterEventListener()

    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }// onBind()

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent);
                } catch (Throwable t) {
                    Log.e(getClass().getName(), String.valueOf(t), t);
                }
            }
        });
        return START_NOT_STICKY;
    }// onStartCommand()

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        setServiceState(STATE_IDLE);
        super.onDestroy();
    }// onDestroy()

    /**
     * Handles a started intent on the service's worker thread.
     */
    protected abstract void onHandleIntent(Intent intent);

    /**
     * The value under {@code key}; none by default.
     */
    protected Bundle getBundleValue(String key) {
        return null;
    }// getBundleValue()

    public int getServiceState() {
        return state;
    }// getServiceState()

    /**
     * Sets the state, holds the wake lock while it is {@link #STATE_WORKING} and tells the listeners of a change.
     */
    protected synchronized void setServiceState(int newState) {
        if (state == newState) return;
        state = newState;
        if (wakeLock == null)
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        if (newState == STATE_WORKING) wakeLock.acquire();
        else if (wakeLock.isHeld()) wakeLock.release();
        notifyStateChanged();
    }// setServiceState()

    /**
     * Tells the listeners the state, changed or not (when other values changed).
     */
    protected void notifyStateChanged() {
        for (IWakeLockServiceEventListener listener : listeners) {
            try {
                listener.onStateChanged(state);
            } catch (RemoteException | RuntimeException e) {// gone, e.g. a destroyed activity's
                listeners.remove(listener);
            }
        }
    }// notifyStateChanged()

    protected void sendMessage(Message msg) {
        for (IWakeLockServiceEventListener listener : listeners) {
            try {
                listener.onMessage(Message.obtain(msg));
            } catch (RemoteException | RuntimeException e) {// gone, e.g. a destroyed activity's
                listeners.remove(listener);
            }
        }
    }// sendMessage()

}// WakeLockService
