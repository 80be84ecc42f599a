/*
 * Robolectric tests that run MainActivity against a local DataServer. They check the refresh menu,
 * the alarm's update rules, and region browsing. A listener bound to the channels updater records
 * each state it reports, so the tests can wait for runs to begin and end. A semaphore lets a test
 * freeze the updater while it is working.
 */
package app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import app.activities.MainActivity;
import app.fragments.RadioChannelManagerFragment;
import app.fragments.RadioChannelsFragment;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelsUpdaterService;
import app.utils.AppSettings;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.IWakeLockService;
import bratania.android.wls.IWakeLockServiceEventListener;
import server.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelDataTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * Each working (-2) state takes one permit. With 99 permits the updater never blocks unless a
     * test drains them.
     */
    private final Semaphore hold = new Semaphore(99);
    private DataServer server;
    private MainActivity activity;
    private ListView regions;

    @Before
    public void launch() throws Exception {
        // Port 0 lets the server choose a free port, which is then written into server_url so the
        // app talks to it.
        server = DataServer.start(0);
        AppSettings.getPreferences(context).edit()
                .putString(AppSettings.SERVER_URL, "http://127.0.0.1:" + server.getPort()).commit();
        activity = Host.launch(new MainActivity.IntentBuilder(context).getIntent());
        Host.pump();
        // The region list is the one in RadioChannelManagerFragment, and the tests count its rows.
        regions = list(fragment(activity.getSupportFragmentManager(), RadioChannelManagerFragment.class));
        // Records the updater's states; holds it at -2 while the test keeps the permits.
        IWakeLockService.Stub.asInterface(Host.service(RadioChannelsUpdaterService.class).onBind(null))
                .registerEventListener(new IWakeLockServiceEventListener.Stub() {
                    public void onStateChanged(int state) {
                        states.add(state);
                        // This blocks the updater's callback, holding it in the working state
                        // until the test releases permits.
                        if (state == -2) hold.acquireUninterruptibly();
                    }

                    public void onMessage(Message msg) {
                    }
                });
    }

    @After
    public void stop() {
        server.stop();
    }

    private void refresh() throws Exception {
        // A run reports two states, working and then idle, so the method waits for two more
        // entries before checking the regions.
        int n = states.size() + 2;
        shadowOf(activity).clickMenuItem(R.id.action__refresh_database);
        assertTrue(Host.waitUntil(() -> states.size() >= n));
        assertTrue(Host.waitUntil(() -> regions.getCount() == 2));
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        // The fragment's class must match exactly, so subclasses do not count. The result is null
        // when no fragment matches.
        for (Fragment f : fm.getFragments()) if (f.getClass() == cls) return (T) f;
        return null;
    }

    private static ListView list(Fragment f) {
        View v = f.getView();
        // The fragment's view is either the list itself or a group whose first child is the list.
        return (ListView) (v instanceof ListView ? v : ((ViewGroup) v).getChildAt(0));
    }

    private int upArrow() {
        // The result is nonzero only while the up arrow is shown.
        return activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP;
    }

    @Test
    public void refreshShowsProgressFillsListsAndKeepsFavourites() throws Exception {
        View bar = activity.findViewById(R.id.activity__main__progress_bar__background_services_states);
        // With no permits left, the refresh stays working until release, so the progress bar can
        // be seen.
        hold.drainPermits();
        shadowOf(activity).clickMenuItem(R.id.action__refresh_database);
        assertTrue(Host.waitUntil(() -> bar.getVisibility() == View.VISIBLE));
        hold.release(99);
        assertTrue(Host.waitUntil(() -> bar.getVisibility() == View.GONE && regions.getCount() == 2));

        // A favourite, and a favourite the server no longer lists.
        Uri uri = SimpleContract.getContentUri(context, RadioChannelsProvider.class,
                RadioChannelsProvider.RadioChannels.class);
        ContentValues values = new ContentValues();
        values.put("favorite", 1);
        // Channel 10 is marked as a favourite. Reusing the same values adds channel 99 as a
        // favourite row too.
        context.getContentResolver().update(uri, values, "channel_id = ?", new String[]{"10"});
        values.put("channel_id", 99);
        context.getContentResolver().insert(uri, values);
        ListView favourites = list(fragment(activity.getSupportFragmentManager(), RadioChannelsFragment.class));
        assertTrue(Host.waitUntil(() -> favourites.getCount() == 2));
        refresh();
        // Channel 10 is updated in place and keeps its favourite. Channel 99 is not on the
        // server's list and is deleted, which leaves one favourite.
        assertTrue(Host.waitUntil(() -> favourites.getCount() == 1));
    }

    @Test
    public void alarmUpdatesOnlyWhenItsRulesAllow() throws Exception {
        PendingIntent alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().operation;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getActiveNetworkInfo(), wifi = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Updated lately on Wi-Fi, then long ago on a metered network: nothing starts (it would at once).
        for (NetworkInfo network : new NetworkInfo[]{wifi, mobile}) {
            AppSettings.getPreferences(context).edit().putLong(AppSettings.RADIO_CHANNELS_UPDATE_TIME,
                    network == wifi ? System.currentTimeMillis() : 0).commit();
            shadowOf(cm).setActiveNetworkInfo(network);
            alarm.send();
            Host.waitFor(300);
            // The single -1 recorded before is the only state, so the updater never reported
            // working.
            assertEquals(Collections.singletonList(-1), states);
        }
        shadowOf(cm).setActiveNetworkInfo(wifi);
        alarm.send();
        // Wi-Fi with an old stored time passes both checks, and the lists fill.
        assertTrue(Host.waitUntil(() -> regions.getCount() == 2));
    }

    @Test
    public void regionTapShowsItsChannelsUntilBackUpOrChannelsTab() throws Exception {
        refresh();
        // The server down: the lists stay (refresh() waits for the updater to be idle again).
        server.stop();
        refresh();
        assertEquals(2, context.getContentResolver().query(SimpleContract.getContentUri(context,
                RadioChannelsProvider.class, RadioChannelsProvider.Regions.class), null, null, null, null).getCount());

        FragmentManager children = fragment(activity.getSupportFragmentManager(),
                RadioChannelManagerFragment.class).getChildFragmentManager();
        CollapsingToolbarLayout toolbar = activity.findViewById(R.id.toolbar_layout);
        // The region view is closed in three ways: the back key, the home item, and the channels
        // tab.
        for (Runnable back : new Runnable[]{activity::onBackPressed,
                () -> shadowOf(activity).clickMenuItem(android.R.id.home),
                () -> activity.findViewById(R.id.radio_button__channels).performClick()}) {
            // Tapping the region at position 1 opens its channels. Its three channels, with 22
            // first, and the title Hamburg come from the server's data.
            regions.performItemClick(null, 1, regions.getItemIdAtPosition(1));
            Host.pump();
            ListView channels = list(fragment(children, RadioChannelsFragment.class));
            assertTrue(Host.waitUntil(() -> channels.getCount() == 3));
            assertEquals(22, channels.getItemIdAtPosition(0));
            assertEquals("Hamburg", toolbar.getTitle().toString());
            assertEquals(View.GONE, regions.getVisibility());
            assertTrue(upArrow() != 0);

            back.run();
            Host.pump();
            // Going back restores the region list and the activity title, and hides the up arrow
            // again.
            assertEquals(View.VISIBLE, regions.getVisibility());
            assertEquals(activity.getTitle(), toolbar.getTitle());
            assertEquals(0, upArrow());
        }
    }
}
