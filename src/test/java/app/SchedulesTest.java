/*
 * Robolectric tests of the schedule editor, which is reached from MainActivity's menu. editor()
 * opens the editor and presses its add item. The first test inserts a channel that has been played
 * and accepts the time picker. It then checks the listed row, the daily alarm whose request code
 * is the row id, that firing the alarm starts the player service for that channel, and that
 * deleting the row cancels the alarm. The second test shows that, with no channel played, adding
 * opens no dialog and only shows a toast.
 */
package app;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;

import bratania.android.fad7.Fad7;
import bratania.android.simpleprovider.SimpleContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchedulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private FragmentActivity editor() throws Exception {
        shadowOf(Host.<MainActivity>launch(new MainActivity.IntentBuilder(context).getIntent()))
                .clickMenuItem(R.id.action__schedules);
        // Host.pump runs the work queued by each click, so the schedules activity is on top before
        // Host.top reads it, and the add dialog exists before a caller looks for it.
        Host.pump();
        FragmentActivity editor = (FragmentActivity) Host.top();
        shadowOf(editor).clickMenuItem(R.string.add);
        Host.pump();
        return editor;
    }

    @Test
    public void addedIsListedPlaysDailyAndIsDeleted() throws Exception {
        ContentValues v = new ContentValues();
        v.put("channel_id", 10);
        v.put("display_name", "Spree Jazz");
        // A last_played value marks the channel as played, which adding needs; without it the
        // second test's toast appears instead.
        v.put("last_played", 1);
        context.getContentResolver().insert(SimpleContract.getContentUri(null, RadioChannelsProvider.class,
                RadioChannelsProvider.RadioChannels.class), v);
        FragmentActivity editor = editor();
        confirm(editor);// the time picker's: now

        // The list is the view of the fragment in the android.R.id.custom container, so it is
        // found through that container's id.
        ListView list = (ListView) editor.getSupportFragmentManager().findFragmentById(android.R.id.custom).getView();
        assertTrue(Host.waitUntil(() -> list.getCount() == 1));
        // The row id is also the request code of the schedule's alarm, which is what alarm(id)
        // matches on.
        long id = list.getItemIdAtPosition(0);
        ScheduledAlarm alarm = alarm(id);// daily, next at the time picked
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The wait is the trigger time minus now and must lie in (0, one day], as the next
        // occurrence of a daily time should.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
        Cursor row = (Cursor) list.getItemAtPosition(0);
        // The shown name is the trigger's 24-hour hour and minute, two spaces, then the channel
        // name: a trigger at 07:05 gives "07:05  Spree Jazz".
        assertEquals(String.format("%1$tH:%1$tM  Spree Jazz", alarm.getTriggerAtMs()),
                row.getString(row.getColumnIndex("display_name")));

        // The alarm is fired by hand, and the main looper is idled so that the service it starts
        // gets recorded.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Channel 10 is the row inserted above; -1 would mean the extra was missing.
        assertEquals(10, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getLongExtra(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1));

        // Clicking the row asks for deletion, and confirm accepts it.
        list.performItemClick(list, 0, id);
        Host.pump();
        confirm(editor);
        assertTrue(Host.waitUntil(() -> list.getCount() == 0));
        // A null result means no scheduled alarm has the row id as its request code any more, so
        // the alarm was cancelled.
        assertNull(alarm(id));
    }

    @Test
    public void addingBeforeAnyChannelPlayedOnlyToasts() throws Exception {
        // No Fad7 under its class-name tag means the add dialog never opened.
        assertNull(editor().getSupportFragmentManager().findFragmentByTag(Fad7.class.getName()));
        assertEquals(context.getString(R.string.msg__play_a_channel_first), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Schedules are matched to alarms by their PendingIntent request code; the int code widens to
     * long for the comparison. Null comes back when none matches.
     */
    private ScheduledAlarm alarm(long id) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == id) return a;
        return null;
    }

    /** Clicks the last button, the positive one. */
    private static void confirm(FragmentActivity editor) throws Exception {
        // Fad7.show tags the dialog with its class name. In its view the buttons row is the last
        // child, with the buttons added neutral, negative, positive, so the last child of each is
        // the positive button.
        ViewGroup root = (ViewGroup) editor.getSupportFragmentManager().findFragmentByTag(Fad7.class.getName())
                .getView();
        ViewGroup buttons = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Host.pump();
    }
}
