package app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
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

import java.util.List;

import server.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=com.RadioAlemania";
    private final Context context = RuntimeEnvironment.getApplication();
    private DataServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = DataServer.start(0);
        ContentValues v = new ContentValues();
        v.put("_id", 1);
        v.put("display_name", "Berlin");
        context.getContentResolver().insert(uri(RadioChannelsProvider.Regions.class), v);
        for (String c : new String[]{"10 Spree Jazz", "11 Tiergarten Talk"}) {
            v = new ContentValues();
            v.put("channel_id", c.substring(0, 2));
            v.put("region_id", 1);
            v.put("display_name", c.substring(3));
            v.put("stream_url", "http://127.0.0.1:" + server.getPort() + "/stream/" + c.substring(0, 2));
            v.put("logo_url", "http://127.0.0.1:" + server.getPort() + "/logos/" + c.substring(0, 2));
            context.getContentResolver().insert(uri(RadioChannelsProvider.RadioChannels.class), v);
        }
    }

    @After
    public void tearDown() {
        Host.service(RadioChannelPlayerService.class).onDestroy();
        server.stop();
    }

    @Test
    public void fourthStartAsksToRateAndTenthOnlyWithoutAcceptance() throws Exception {
        launch(3);
        Fad7 ask = dialog(R.string.text__rate_this_app);
        assertFalse(ask instanceof RatingFragment);
        click(ask, R.string.rate);
        assertTrue(dialog(R.string.text__rate_this_app) instanceof RatingFragment);
        assertTrue(AppSettings.didUserAcceptToRateApp(context));
        launch(9);
        assertNull(dialog(R.string.text__rate_this_app));
        AppSettings.setUserAcceptedToRateApp(context, false);
        launch(9);
        assertFalse(dialog(R.string.text__rate_this_app) instanceof RatingFragment);
    }

    @Test
    public void menuRatesSharesContactsAndExits() throws Exception {
        launch(0);
        menu(R.id.action__rate_us);
        click(dialog(R.string.text__rate_this_app), R.string.rate);
        Host.pump();
        menu(R.id.action__share);
        menu(R.id.action__contact_email);
        List<Intent> out = Host.outsideIntents();
        assertEquals(Intent.ACTION_VIEW, out.get(0).getAction());
        assertEquals(STORE, out.get(0).getDataString());
        assertEquals(Intent.ACTION_SEND, out.get(1).getAction());
        assertTrue(out.get(1).getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        assertEquals(Intent.ACTION_SENDTO, out.get(2).getAction());
        assertEquals("mailto", out.get(2).getData().getScheme());
        assertEquals(context.getString(R.string.s__support_email), out.get(2).getData().getSchemeSpecificPart());
        assertEquals(context.getString(R.string.app_name), out.get(2).getStringExtra(Intent.EXTRA_SUBJECT));

        menu(R.id.action__exit);
        click(dialog(R.string.s__confirm_exiting_app), android.R.string.yes);
        assertTrue(activity.isFinishing());
        assertTrue(RadioChannelPlayerService.IntentBuilder.newPauser(context).getIntent()
                .filterEquals(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
    }

    @Test
    public void searchScreenFindsByPartOfTheNameAndPlays() throws Exception {
        launch(0);
        ((ViewPagerEx) activity.findViewById(R.id.pager)).setCurrentItem(2);
        menu(R.id.fragment__radio_channel_player__action__external_search);
        EditText search = Host.top().findViewById(android.R.id.edit);
        ListView list = (ListView) ((ViewGroup) search.getParent()).getChildAt(1);
        search.setText("garten");
        until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list, 0, 0);
        Host.pump();
        assertSame(activity, Host.top());
        playing(activity, "Tiergarten Talk");
    }

    @Test
    public void adsFollowThePlayCountRules() throws Exception {
        AppSettings.getPreferences(context).edit().putInt("user_channel_played_count",
                AppSettings.Ads.getInterstitialStartAt(context)).commit();
        launch(0);
        int shown = ShadowLog.getLogsForTag("Interstitial").size();
        play(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(Fad7.class.getName())
                instanceof RadioChannelPlayerServiceLoadingFragment);
        until(() -> Host.top() != activity);
        assertEquals(++shown, ShadowLog.getLogsForTag("Interstitial").size());
        MainActivity top = (MainActivity) Host.top();
        ViewPagerEx pager = top.findViewById(R.id.pager);
        assertEquals(2, top.getIntent().getIntExtra(MainActivity.EXTRA_SHOW_TAB, 0));
        assertEquals(2, pager.getCurrentItem());
        playing(top, "Spree Jazz");

        pager.setCurrentItem(0);// the (start at + 1)-th play: no ad
        play(11);
        assertNull(top.getSupportFragmentManager().findFragmentByTag(Fad7.class.getName()));
        assertEquals(2, pager.getCurrentItem());
        playing(top, "Tiergarten Talk");

        AppSettings.getPreferences(context).edit().putInt("player_screen_play_tap_count",
                AppSettings.Ads.getSecondInterstitialAdStartAt(context) - 1).commit();
        play(10);// on the player tab: the second ad
        assertEquals(++shown, ShadowLog.getLogsForTag("Interstitial").size());
        playing(top, "Spree Jazz");
        play(11);
        assertEquals(shown, ShadowLog.getLogsForTag("Interstitial").size());
    }

    @Test
    public void broadcastsActOnTheRunningActivity() throws Exception {
        launch(0);
        int shown = ShadowLog.getLogsForTag("Interstitial").size();
        MainActivity.showPlayerTab(context);
        MainActivity.showInterstitialAd(context);
        Host.pump();
        assertEquals(2, ((ViewPagerEx) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(shown + 1, ShadowLog.getLogsForTag("Interstitial").size());
        MainActivity.showRatingDialog(context);
        Host.pump();
        assertTrue(dialog(R.string.text__rate_this_app) instanceof RatingFragment);
        MainActivity.reportRadioChannelDown(context, "Gone");
        Host.pump();
        click(dialog(R.string.msg__channel_not_available), android.R.string.ok);
    }

    @Test
    public void reminderAlarmPostsTheNotification() throws Exception {
        launch(0);
        launch(0);
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.getIntervalMs() == 0 && shadowOf(a.operation).getSavedIntent().getAction().endsWith("REMIND")) {
                assertNull(reminder);// the earlier one replaced
                reminder = a;
            }
        }
        assertTrue(reminder.getTriggerAtMs() - System.currentTimeMillis()
                > (context.getResources().getInteger(R.integer.reminder__days) - 0.01) * 86400000L);
        reminder.operation.send();
        Host.pump();
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(context.getString(R.string.text__reminder), shadowOf(posted.get(0)).getContentText());
        assertSame(MainActivity.makeRestartTaskPendingIntent(context), posted.get(0).contentIntent);
    }

    private void launch(int starts) throws Exception {
        AppSettings.getPreferences(context).edit().putInt("app_start_count", starts).commit();
        activity = Host.launch(new MainActivity.IntentBuilder(context).getIntent());
        Host.pump();
    }

    private void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        Host.pump();
    }

    private void play(long id) throws Exception {
        Gi3.sendBroadcast(context, new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", id));
        Host.pump();
    }

    private static void playing(MainActivity a, String name) throws Exception {
        until(() -> ((TextView) a.findViewById(R.id.text__status)).getText().toString().equals("Status: Playing")
                && ((TextView) a.findViewById(R.id.text__radio_channel__display_name)).getText().toString()
                .equals(name));
    }

    /** The shown Fad7 saying {@code message}, or null. */
    private Fad7 dialog(int message) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof Fad7 && f.getView() != null && find(f.getView(), message) != null) return (Fad7) f;
        return null;
    }

    /** Clicks the button of {@code f} with the text; the main looper idled, services not run. */
    private void click(Fad7 f, int text) {
        find(f.getView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View find(View v, int text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(context.getString(text))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static android.net.Uri uri(Class<?> table) {
        return SimpleContract.getContentUri(null, RadioChannelsProvider.class, table);
    }

    private static void until(java.util.concurrent.Callable<Boolean> c) throws Exception {
        assertTrue(Host.waitUntil(c));
    }
}
