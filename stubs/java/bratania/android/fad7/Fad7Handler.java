// Stand-in for the maker's fragment library: hands a Fad7's result on with its task id.
package bratania.android.fad7;

import android.os.Handler;
import android.os.Message;

public class Fad7Handler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Fad7) handleMessage((Fad7) msg.obj, ((Fad7) msg.obj).getTaskId(), msg);
    }// handleMessage()

    public void handleMessage(Fad7 fad7, int taskId, Message msg) {
    }// handleMessage()

}// Fad7Handler
