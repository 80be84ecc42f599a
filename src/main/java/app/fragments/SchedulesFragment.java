/*
 * Reuses the channel list to show schedules, with getSelection supplying a whole SQL query that
 * joins schedules to channels and formats each label. Two dialogs reply through one shared
 * Messenger. A positive time pick inserts a row and sets its alarm, and a confirmed deletion
 * removes the row and cancels its alarm. Adding needs a channel that has been played; otherwise a
 * toast asks for one.
 */
package app.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import app.R;
import app.providers.RadioChannelsProvider;
import app.receivers.CommonReceiver;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.fad7.Fad7;
import bratania.android.fad7.Fad7Handler;
import bratania.android.fad7.MessengerProvider;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.ToastsService;

import java.util.Calendar;

/**
 * Daily start times of channels, each with an alarm in {@link CommonReceiver}: "Add" picks one for the channel last
 * played, a tap deletes one. The channel list, showing "time  channel" as the display name.
 */
public class SchedulesFragment extends RadioChannelsFragment implements MessengerProvider<Fad7> {

    public static void startActivityAsEditor(Context context) {
        new ActivityWithFragments.IntentBuilder(context, ActivityWithFragments.class).setTitle(R.string.schedules)
                .setFragment(SchedulesFragment.class, new Bundle()).start();
    }// startActivityAsEditor()

    /**
     * One Messenger serves both dialogs; the handler tells them apart by type and ignores every
     * reply but the positive one.
     */
    private final Messenger messenger = new Messenger(new Fad7Handler() {
        @Override
        public void handleMessage(Fad7 fad7, int taskId, Message msg) {
            if (msg.what != Fad7.MSG_POSITIVE) return;
            ContentResolver resolver = getContext().getContentResolver();
            long value = fad7.getLongValue(0);
            if (fad7 instanceof TimePickerDialog) {// value: the time; long value 1: the channel
                Calendar calendar = Calendar.getInstance();
                // Only the hour and minute are stored; the full ms value still goes to the alarm
                // as its first trigger time.
                calendar.setTimeInMillis(value);
                ContentValues values = new ContentValues();
                values.put("channel_id", fad7.getLongValue(1));
                values.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
                values.put("minute", calendar.get(Calendar.MINUTE));
                // The new row's id, parsed from the insert URI, becomes the alarm's id, so the
                // deletion branch cancels that same alarm.
                CommonReceiver.schedule(getContext(), ContentUris.parseId(resolver.insert(schedules(), values)), value);
            } else {// the deletion confirmed; value: the schedule
                resolver.delete(ContentUris.withAppendedId(schedules(), value), null, null);
                // A time of 0 makes CommonReceiver.schedule cancel the alarm instead of setting
                // one.
                CommonReceiver.schedule(getContext(), value, 0);
            }
        }// handleMessage()
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }// onCreate()

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The string resource id doubles as the menu item id, which onOptionsItemSelected checks.
        menu.add(0, R.string.add, 0, R.string.add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }// onCreateOptionsMenu()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.string.add) return super.onOptionsItemSelected(item);
        // The most recently played channel is the one scheduled; its channel_id goes to the picker
        // as long value 1.
        Cursor cursor = getContext().getContentResolver().query(SimpleContract.getContentUri(getContext(),
                RadioChannelsProvider.class, RadioChannelsProvider.RadioChannels.class), new String[]{"channel_id"},
                "last_played > 0", null, "last_played DESC");
        try {
            if (cursor.moveToFirst())
                new TimePickerDialog().setLongValue(1, cursor.getLong(0)).addMessengerProviders(this)
                        .show(getFragmentManager());
            else ToastsService.toastShort(getContext(), R.string.msg__play_a_channel_first);
        } finally {
            // Closed in finally, so the cursor is released even if showing the dialog throws.
            cursor.close();
        }
        return true;
    }// onOptionsItemSelected()

    private Uri schedules() {
        return SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
                RadioChannelsProvider.Schedules.class);
    }// schedules()

    @Override
    protected Uri getContentUri() {
        return schedules().buildUpon()
                .appendQueryParameter(SimpleContract.PARAM_USE_RAW_SQL, SimpleContract.TRUE_AS_STRING).build();
    }// getContentUri()

    @Override
    protected String getSelection() {
        // Aliases the columns as _id and display_name, which the base adapter expects. For
        // example, hour 7 and minute 5 on a channel named Jazz shows "07:05  Jazz". The query
        // holds no "?", so the base getSelectionArgs passes null.
        return "SELECT schedules._id AS _id, printf('%02d:%02d  %s', hour, minute, display_name) AS display_name "
                + "FROM schedules JOIN radio_channels USING (channel_id) ORDER BY hour, minute";
    }// getSelection()

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is the schedule's _id (aliased in getSelection), carried as long value 0 to
        // the handler's deletion branch.
        new Fad7().setMessage(R.string.msg__delete_schedule).setPositiveButton(android.R.string.yes)
                .setNegativeButton(android.R.string.no).setLongValue(0, id).addMessengerProviders(this)
                .show(getFragmentManager());
    }// onItemClick()

    @Override
    public Messenger getMessenger(Fad7 fad7) {
        return messenger;
    }// getMessenger()

}// SchedulesFragment
