package app.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.services.RadioChannelsUpdaterService;
import app.utils.AppSettings;

/**
 * The app's alarms: one action each, handled in {@link #onReceive}.
 */
public class CommonReceiver extends BroadcastReceiver {

    private static final String ACTION_UPDATE_RADIO_CHANNELS = "app.receivers.CommonReceiver.UPDATE_RADIO_CHANNELS";

    private static PendingIntent newBroadcast(Context context, String action) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, CommonReceiver.class).setAction(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }// newBroadcast()

    public static void scheduleToUpdateRadioChannels(Context context) {
        long interval = AppSettings.getRadioChannelsUpdateInterval(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + interval, interval, newBroadcast(context, ACTION_UPDATE_RADIO_CHANNELS));
    }// scheduleToUpdateRadioChannels()

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
        case ACTION_UPDATE_RADIO_CHANNELS:
            RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(context).start();
            break;
        }
    }// onReceive()

}// CommonReceiver
