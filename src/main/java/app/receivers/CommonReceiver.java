package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CommonReceiver extends BroadcastReceiver {

    public static void scheduleToUpdateRadioChannels(Context context) {
    }// scheduleToUpdateRadioChannels()

    @Override
    public void onReceive(Context context, Intent intent) {
    }// onReceive()

}// CommonReceiver
