// Stand-in for the maker's wake-lock service library: the binder interface of its services, as an AIDL compiler
// would write it for one process.
package bratania.android.wls;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWakeLockService extends IInterface {

    int getServiceState() throws RemoteException;

    Bundle getBundleValue(String key) throws RemoteException;

    boolean registerEventListener(IWakeLockServiceEventListener listener) throws RemoteException;

    boolean unregisterEventListener(IWakeLockServiceEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IWakeLockService {

        public static IWakeLockService asInterface(IBinder binder) {
            return (IWakeLockService) binder;
        }// asInterface()

        @Override
        public IBinder asBinder() {
            return this;
        }// asBinder()

    }// Stub

}// IWakeLockService
