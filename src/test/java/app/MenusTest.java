/*
 * Tests MainActivity's options menu, rating prompt, exit confirmation, ads, broadcasts and
 * reminder alarm. setUp starts a DataServer and inserts channels 10 and 11 whose stream and logo
 * URLs point at it; tearDown destroys the player service Host made and stops the server. Each test
 * goes through launch, which stores the start count before Host launches the activity and pumps.
 * Dialogs are Fad7 fragments found by their message text and answered by clicking their button
 * text, and interstitials are counted as log lines under one tag.
 */
package app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import app.activities.MainActivity;
import app.fragments.RadioChannelPlayerServiceLoadingFragment;
import app.fragments.RatingFragment;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;
import app.widgets.ViewPagerEx;

import bratania.android.fad7.Fad7;
import bratania.android.gi3.Gi3;
import bratania.android.simpleprovider.SimpleContract;

import java.util.ArrayList;
import java.util.List;

import server.DataServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * Store page address that the rate action must open and that the shared text must end with.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.RadioAlemania";
    private final Application app = RuntimeEnvironment.getApplication();
    private DataServer server;
    /**
     * Set by launch; menu, dialog and the checks use this first activity, not Host.top().
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DataServer.start(0);
        for (int id = 10; id < 12; id++) {
            ContentValues v = new ContentValues();
            v.put("channel_id", id);
            // Names chosen so that the search test's "garten" matches only channel 11.
            v.put("display_name", id == 10 ? "Spree Jazz" : "Tiergarten Talk");
            v.put("stream_url", "http://127.0.0.1:" + server.getPort() + "/stream/" + id);
            v.put("logo_url", "http://127.0.0.1:" + server.getPort() + "/logos/" + id);
            app.getContentResolver().insert(SimpleContract.getContentUri(null, RadioChannelsProvider.class,
                    RadioChannelsProvider.RadioChannels.class), v);
        }
    }

    @After
    public void tearDown() {
        // Host.launch is what makes this service, so every test here launches before tearDown
        // runs.
        Host.service(RadioChannelPlayerService.class).onDestroy();
        server.stop();
    }

    @Test
    public void fourthStartAsksToRateAndTenthOnlyWithoutAcceptance() throws Exception {
        // A stored count of 3 makes this the fourth start; the prompt must show, and its Rate
        // button must record acceptance.
        launch(3);
        click(dialog(R.string.text__rate_this_app), R.string.rate);
        assertTrue(dialog(R.string.text__rate_this_app) instanceof RatingFragment);
        assertTrue(AppSettings.didUserAcceptToRateApp(app));
        // With acceptance stored, the tenth start shows nothing; clearing it makes the same start
        // prompt again.
        launch(9);
        assertNull(dialog(R.string.text__rate_this_app));
        AppSettings.setUserAcceptedToRateApp(app, false);
        launch(9);
        assertNotNull(dialog(R.string.text__rate_this_app));
    }

    @Test
    public void menuRatesSharesContactsAndExits() throws Exception {
        launch(0);
        menu(R.id.action__rate_us);
        click(dialog(R.string.text__rate_this_app), R.string.rate);
        // click only idles the looper; this pump moves the started store page intent into Host's
        // outside intents.
        Host.pump();
        menu(R.id.action__share);
        menu(R.id.action__contact_email);
        List<Intent> out = Host.outsideIntents();
        assertEquals(Intent.ACTION_VIEW, out.get(0).getAction());
        assertEquals(STORE, out.get(0).getDataString());
        assertEquals(Intent.ACTION_SEND, out.get(1).getAction());
        assertTrue(out.get(1).getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        assertEquals(Intent.ACTION_SENDTO, out.get(2).getAction());
        // Decoded, so an address that the mailto URI holds percent-encoded still compares equal.
        assertEquals("mailto:" + app.getString(R.string.s__support_email), android.net.Uri.decode(
                out.get(2).getDataString()));
        assertEquals(app.getString(R.string.app_name), out.get(2).getStringExtra(Intent.EXTRA_SUBJECT));

        menu(R.id.action__exit);
        // click does not pump, so the service start that the exit asked for is still queued for
        // the check below.
        click(dialog(R.string.s__confirm_exiting_app), android.R.string.yes);
        assertTrue(activity.isFinishing());
        assertTrue(RadioChannelPlayerService.IntentBuilder.newPauser(app).getIntent()
                .filterEquals(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void searchScreenFindsByPartOfTheNameAndPlays() throws Exception {
        launch(0);
        ((ViewPagerEx) activity.findViewById(R.id.pager)).setCurrentItem(2);
        menu(R.id.fragment__radio_channel_player__action__external_search);
        // The search screen is a new activity, so it is reached through Host.top(); its list is
        // the second child beside the field.
        TextView search = Host.top().findViewById(android.R.id.edit);
        ListView list = (ListView) ((ViewGroup) search.getParent()).getChildAt(1);
        search.setText("garten");
        // Polled, with each try pumping Host, for up to 10 s.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(list, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the result closes the search screen and starts the player for channel 11, the
        // one whose name holds "garten".
        assertTrue(Host.top().isFinishing());
        assertEquals(11, shadowOf(app).getNextStartedService()
                .getLongExtra(RadioChannelPlayerService.EXTRA_CHANNEL_ID, 0));
    }

    @Test
    public void adsFollowThePlayCountRules() throws Exception {
        // The played count is set to the interstitial's start point S: this play must bring an ad,
        // and the next one, the (S + 1)-th, must not.
        put("user_channel_played_count", AppSettings.Ads.getInterstitialStartAt(app));
        launch(0);
        int shown = ads(), played = AppSettings.getUserChannelPlayedCount(app);
        play(10);
        assertTrue(loading(activity) instanceof RadioChannelPlayerServiceLoadingFragment);
        assertTrue(Host.waitUntil(() -> Host.top() != activity));// once playing
        assertEquals(++shown, ads());
        // From here the new top activity, a MainActivity, is the one checked; the first activity
        // is left behind.
        MainActivity top = (MainActivity) Host.top();
        ViewPagerEx pager = top.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(0);// the (start at + 1)-th play: no ad
        play(11);
        // No loading dialog this time, yet the pager still jumps to the player page.
        assertNull(loading(top));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(Host.waitUntil(() -> AppSettings.getUserChannelPlayedCount(app) == played + 2));

        // The tap count is put one below the second ad's threshold T, so this play on the player
        // tab reaches T and shows the ad, and the next play passes it without one.
        put("player_screen_play_tap_count", AppSettings.Ads.getSecondInterstitialAdStartAt(app) - 1);
        play(10);// on the player tab: the second ad, then none
        assertEquals(++shown, ads());
        assertTrue(Host.waitUntil(() -> AppSettings.getUserChannelPlayedCount(app) == played + 3));
        play(11);
        assertEquals(shown, ads());
    }

    @Test
    public void broadcastsActOnTheRunningActivity() throws Exception {
        launch(0);
        int shown = ads();
        MainActivity.showPlayerTab(app);
        MainActivity.showInterstitialAd(app);
        MainActivity.showRatingDialog(app);
        // All three broadcasts are queued before this single pump delivers them to the running
        // activity.
        Host.pump();
        assertEquals(2, ((ViewPagerEx) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(shown + 1, ads());
        assertTrue(dialog(R.string.text__rate_this_app) instanceof RatingFragment);
    }

    @Test
    public void reminderAlarmPostsTheNotification() throws Exception {
        launch(0);
        launch(0);
        ScheduledAlarm reminder = null;
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if (a.getIntervalMs() == 0) reminder = reminder == null ? a : null;// the earlier one replaced
        // The loop leaves reminder null if two one-shot alarms exist, which fails here. The alarm
        // must fall due reminder__days after now, within a minute; for example, 3 days gives
        // 259200000 ms.
        assertEquals(app.getResources().getInteger(R.integer.reminder__days) * 86400000L,
                reminder.getTriggerAtMs() - System.currentTimeMillis(), 60000);
        // The alarm is days away, so Host.pump would not fire it; its intent is sent by hand, and
        // the pump then serves the result.
        reminder.operation.send();
        Host.pump();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.text__reminder), shadowOf(n).getContentText());
        // assertSame: the notification must hold that very PendingIntent object.
        assertSame(MainActivity.makeRestartTaskPendingIntent(app), n.contentIntent);
    }

    private void launch(int starts) throws Exception {
        // Stored before launching, so the activity reads this count when it is created.
        put("app_start_count", starts);
        activity = Host.launch(new MainActivity.IntentBuilder(app).getIntent());
        Host.pump();
    }

    private void put(String key, int value) {
        // commit writes synchronously, so the value is in place before the next launch reads it.
        AppSettings.getPreferences(app).edit().putInt(key, value).commit();
    }

    private void menu(int id) throws Exception {
        // Clicks on the first activity's menu, then pumps so that started activities and services
        // are served.
        shadowOf(activity).clickMenuItem(id);
        Host.pump();
    }

    private void play(long id) {
        // Sent through Gi3 with only the main looper idled afterwards: the player service is not
        // run, so the state right after the broadcast can be checked.
        Gi3.sendBroadcast(app, new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int ads() {
        return ShadowLog.getLogsForTag("Interstitial").size();
    }

    private static Fragment loading(MainActivity a) {
        // The loading dialog is tagged with Fad7's class name; its type tells which dialog it is,
        // and null means none is showing.
        return a.getSupportFragmentManager().findFragmentByTag(Fad7.class.getName());
    }

    private Fad7 dialog(int message) {
        // The first Fad7 whose view contains the message text; null when none does, so that
        // absence can be asserted.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof Fad7 && f.getView() != null && find(f.getView(), message) != null) return (Fad7) f;
        return null;
    }

    // The main looper idled, the services not run.
    private void click(Fad7 f, int text) {
        find(f.getView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The last view holding the text: a button comes after the message.
    private View find(View v, int text) {
        ArrayList<View> found = new ArrayList<>();
        v.findViewsWithText(found, app.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
