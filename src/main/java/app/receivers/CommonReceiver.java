/*
 * Sets and handles three kinds of alarm through one receiver, told apart by intent action: a
 * periodic channel update, a one-off reminder notification and a daily playback per schedule. Each
 * alarm uses a PendingIntent from newBroadcast. Setting one again with the same action and id
 * replaces the earlier one, and cancel with an equal PendingIntent removes it.
 */
package app.receivers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.R;
import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;
import app.utils.AppSettings;

import bratania.android.simpleprovider.SimpleContract;

/**
 * The app's alarms: one action each, handled in {@link #onReceive}.
 */
public class CommonReceiver extends BroadcastReceiver {

    private static final String ACTION_UPDATE_RADIO_CHANNELS = "app.receivers.CommonReceiver.UPDATE_RADIO_CHANNELS";
    private static final String ACTION_REMIND = "app.receivers.CommonReceiver.REMIND";

    private static final String ACTION_PLAY_SCHEDULE = "app.receivers.CommonReceiver.PLAY_SCHEDULE";
    private static final String EXTRA_ID = "app.receivers.CommonReceiver.ID";

    /**
     * Uses request code and id 0, for alarms of which only one exists.
     */
    private static PendingIntent newBroadcast(Context context, String action) {
        return newBroadcast(context, action, 0);
    }// newBroadcast()

    /** {@code id} is also the request code, so each schedule has its own. */
    private static PendingIntent newBroadcast(Context context, String action, long id) {
        // The int cast keeps only the low 32 bits of id. Extras don't count when PendingIntents
        // are matched, so the request code is what separates schedules.
        return PendingIntent.getBroadcast(context, (int) id, new Intent(context, CommonReceiver.class).setAction(action)
                .putExtra(EXTRA_ID, id), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }// newBroadcast()

    public static void scheduleToUpdateRadioChannels(Context context) {
        // The first run is one interval from now, then roughly every interval, since
        // setInexactRepeating lets the system batch it. RTC doesn't wake the device, so it fires
        // on the next wake.
        long interval = AppSettings.getRadioChannelsUpdateInterval(context);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + interval, interval, newBroadcast(context, ACTION_UPDATE_RADIO_CHANNELS));
    }// scheduleToUpdateRadioChannels()

    /** A one-shot reminder some days ahead, replacing the earlier one. */
    public static void scheduleReminder(Context context) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis()
                + context.getResources().getInteger(R.integer.reminder__days) * 86400000L, newBroadcast(context, ACTION_REMIND));
    }// scheduleReminder()

    /**
     * The daily alarm of schedule {@code id} at the time of day of {@code time} (ms); {@code time} 0 cancels it.
     */
    public static void schedule(Context context, long id, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent broadcast = newBroadcast(context, ACTION_PLAY_SCHEDULE, id);
        // A time already past moves one day ahead: 07:05 picked at 10:30 first fires at 07:05
        // tomorrow, then every INTERVAL_DAY, waking the device.
        if (time == 0) alarmManager.cancel(broadcast);
        else alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time > System.currentTimeMillis() ? time
                : time + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, broadcast);
    }// schedule()

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions not listed fall through with no effect.
        switch (intent.getAction()) {
        case ACTION_UPDATE_RADIO_CHANNELS:
            RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(context).start();
            break;
        case ACTION_REMIND:
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from Android O on. Creating one that already exists
            // leaves it as it is, so doing this on every reminder is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) nm.createNotificationChannel(new NotificationChannel(
                    ACTION_REMIND, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // A fixed tag and id 0 mean a new reminder replaces an unread one; auto-cancel removes
            // it once tapped.
            nm.notify(ACTION_REMIND, 0, new NotificationCompat.Builder(context, ACTION_REMIND)
                    .setSmallIcon(R.drawable.ic_tabletop_radio)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.text__reminder))
                    .setContentIntent(MainActivity.makeRestartTaskPendingIntent(context))
                    .setAutoCancel(true).build());
            break;
        case ACTION_PLAY_SCHEDULE: {
            Cursor cursor = context.getContentResolver().query(SimpleContract.getContentItemUri(context,
                    RadioChannelsProvider.class, RadioChannelsProvider.Schedules.class,
                    intent.getLongExtra(EXTRA_ID, 0)), new String[]{"channel_id"}, null, null, null);
            // If the row is gone, nothing plays.
            if (cursor.moveToFirst())
                RadioChannelPlayerService.IntentBuilder.newChannelPlayer(context, cursor.getLong(0)).start();
            cursor.close();
            break;
        }
        }
    }// onReceive()

}// CommonReceiver
