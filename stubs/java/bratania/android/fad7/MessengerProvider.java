// Stand-in for the maker's fragment library: gives the messenger that takes a fragment's results.
package bratania.android.fad7;

import android.os.Messenger;

public interface MessengerProvider<T> {

    Messenger getMessenger(T t);

}// MessengerProvider
