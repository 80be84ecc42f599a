// Stand-in for the maker's wake-lock service library: a service's listener, as an AIDL compiler would write it for
// one process.
package bratania.android.wls;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

public interface IWakeLockServiceEventListener extends IInterface {

    void onStateChanged(int newState) throws RemoteException;

    void onMessage(Message msg) throws RemoteException;

    abstract class Stub extends Binder implements IWakeLockServiceEventListener {

        @Override
        public IBinder asBinder() {
            return this;
        }// asBinder()

    }// Stub

}// IWakeLockServiceEventListener
