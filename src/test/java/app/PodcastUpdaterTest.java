/*
 * Robolectric tests of the podcast episode refresh, run against a local DataServer. The setup
 * starts the server and points the app's server URL setting at it. It then opens MainActivity,
 * presses the refresh menu item and asserts that the episodes table fills to three rows, so every
 * test starts from those rows. The tests change the rows through the content resolver and refresh
 * again, polling with Host.waitUntil because the rows change some time after the menu click. The
 * server is stopped after each test.
 */
package app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.utils.AppSettings;
import bratania.android.simpleprovider.SimpleContract;
import server.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PodcastUpdaterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The episodes table's URI, which every query, update and delete below goes through.
     */
    private final Uri episodes = SimpleContract.getContentUri(context, RadioChannelsProvider.class,
            RadioChannelsProvider.PodcastEpisodes.class);
    private DataServer server;
    private MainActivity activity;

    @Before
    public void refreshFromTheMenuFillsTheEpisodes() throws Exception {
        // Start is given 0 rather than a fixed port, so the port actually taken is read back with
        // getPort for the server URL.
        server = DataServer.start(0);
        // A new install: one refresh stores the server's podcasts, then their episodes.
        AppSettings.getPreferences(context).edit()
                .putString(AppSettings.SERVER_URL, "http://127.0.0.1:" + server.getPort()).commit();
        // The URL was stored with commit, which writes at once, so the setting is in place before
        // the activity launches and refreshes.
        activity = Host.launch(new MainActivity.IntentBuilder(context).getIntent());
        refresh();
        // The other tests take these three rows as the whole feed.
        assertTrue(Host.waitUntil(() -> count(null) == 3));
        // The podcast id and the episode title are matched together, so the episode is checked to
        // be tied to podcast 1.
        assertEquals(1, count("podcast_id = 1 AND title = ?", "City Notes - Episode 1"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void refresh() {
        shadowOf(activity).clickMenuItem(R.id.action__refresh_database);
    }

    /**
     * A null selection counts every row; try-with-resources closes the cursor even when getCount
     * throws.
     */
    private int count(String selection, String... args) {
        try (Cursor c = context.getContentResolver().query(episodes, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void secondRefreshAddsOnlyMissingEpisodesAndKeepsFlags() throws Exception {
        ContentValues flag = new ContentValues();
        flag.put("favorite", 1);
        // A null selection flags every row, so the favorite count below shows whether the kept
        // rows still carry their flag after the refresh.
        context.getContentResolver().update(episodes, flag, null, null);
        // Only the row whose audio URL ends in /3.mp3 goes, which leaves two flagged rows and one
        // gap for the refresh to fill.
        context.getContentResolver().delete(episodes, "audio_url LIKE ?", new String[]{"%/3.mp3"});
        refresh();
        // Episode 3 is the feed's last item: once back, the others were handled.
        assertTrue(Host.waitUntil(() -> count("audio_url LIKE ?", "%/3.mp3") == 1));
        // Three rows rather than five mean the two kept episodes were not inserted again, and two
        // favorites mean they were not overwritten; the re-added episode comes back unflagged.
        assertEquals(3, count(null));
        assertEquals(2, count("favorite = 1"));
    }

    @Test
    public void failingFeedKeepsTheEpisodes() throws Exception {
        // With the server down, the refresh's feed request cannot succeed.
        server.stop();
        refresh();
        // Any log under the updater's tag is taken as the sign that the failed refresh is over;
        // the three rows from the setup must still be there.
        assertTrue(Host.waitUntil(() -> !ShadowLog.getLogsForTag("PodcastUpdaterService").isEmpty()));
        assertEquals(3, count(null));
    }
}
