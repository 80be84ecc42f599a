/*
 * Checks MainActivity's tabs, back handling, volume keys and lifecycle logging. Each test launches
 * the activity through Host with an intent from MainActivity.IntentBuilder and pumps once, then
 * either touches views or calls lifecycle methods directly. It then checks the pager page, the
 * checked tab, the stream volume, log lines or the player service's state.
 */
package app;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.activities.MainActivity;
import app.widgets.ViewPagerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Host.launch resets Host's state and creates the services before the activity; the pump then
     * runs the work that creation queued on the main looper and any service starts it asked for.
     */
    private MainActivity launch(MainActivity.IntentBuilder builder) throws Exception {
        MainActivity activity = Host.launch(builder.getIntent());
        Host.pump();
        return activity;
    }

    @Test
    public void tabsSwitchThePagerBothWays() throws Exception {
        MainActivity activity = launch(new MainActivity.IntentBuilder(context));
        ViewPagerEx pager = activity.findViewById(R.id.pager);
        RadioGroup tabs = activity.findViewById(R.id.radio_group__tabs);
        assertEquals(R.id.radio_button__channels, tabs.getCheckedRadioButtonId());

        // The player tab maps to page 2; the pump lets the click's queued work run before the
        // pager is read.
        activity.findViewById(R.id.radio_button__player).performClick();
        Host.pump();
        assertEquals(2, pager.getCurrentItem());

        // The other direction: page 1 must check the favourites button and log that screen under
        // the analytics tag.
        pager.setCurrentItem(1);
        Host.pump();
        assertEquals(R.id.radio_button__favorites, tabs.getCheckedRadioButtonId());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("Favorite Radio Channels"));
    }

    @Test
    public void backReturnsToChannelsThenLeaves() throws Exception {
        MainActivity activity = launch(new MainActivity.IntentBuilder(context).setShowTab(2));
        ViewPagerEx pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        // Host.pump tears down finishing activities only while it holds more than one, so this
        // lone activity has to be destroyed by hand.
        assertTrue(activity.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        java.lang.reflect.Field listeners = bratania.android.wls.WakeLockService.class.getDeclaredField("listeners");
        listeners.setAccessible(true);// the screen's and its player's let go
        // The field becomes a string by concatenation, so a null value reads "null" and fails the
        // comparison instead of throwing.
        assertEquals("[]", "" + listeners.get(Host.service(app.services.RadioChannelPlayerService.class)));
    }

    @Test
    public void outOfRangeTabKeepsTheDefault() throws Exception {
        // Tab 7 lies outside the pager's pages, so the pager stays on page 0.
        MainActivity activity = launch(new MainActivity.IntentBuilder(context).setShowTab(7));
        assertEquals(0, ((ViewPagerEx) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void volumeKeysChangeTheMusicVolume() throws Exception {
        MainActivity activity = launch(new MainActivity.IntentBuilder(context));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5 leaves room for one step up to 6 and one back down to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void appEventsFollowResumeAndPause() throws Exception {
        MainActivity activity = launch(new MainActivity.IntentBuilder(context));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").toString().contains("activateApp"));
        // Pausing through the instrumentation, without Host, must log the matching deactivation.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").toString().contains("deactivateApp"));
    }
}
