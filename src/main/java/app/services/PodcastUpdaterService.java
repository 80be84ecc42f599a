/*
 * Reads each stored podcast's feed address, downloads and parses that feed, and inserts as episode
 * rows the feed items whose audio URL that podcast does not already have. The podcast cursor
 * drives the loop: readFeed turns one feed into a list of ContentValues, and onHandleIntent stamps
 * each with the podcast's id before inserting it. The service reports working for the whole pass
 * and idle after it, even if the pass throws.
 */
package app.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.App;
import app.providers.RadioChannelsProvider;
import bratania.android.go.Go;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.WakeLockService;

public class PodcastUpdaterService extends WakeLockService {

    private static final Go go = App.newGo("PodcastUpdaterService");

    /**
     * The only action this service is started with; only the builder below uses it.
     */
    private static final String ACTION_UPDATE_ALL_PODCASTS = PodcastUpdaterService.class.getName() + ".UPDATE_ALL_PODCASTS";

    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        private IntentBuilder(Context context, String action) {
            super(context, PodcastUpdaterService.class, action);
        }// IntentBuilder()

        public static IntentBuilder newAllPodcastsUpdater(Context context) {
            return new IntentBuilder(context, ACTION_UPDATE_ALL_PODCASTS);
        }// newAllPodcastsUpdater()

    }// IntentBuilder

    @Override
    protected void onHandleIntent(Intent intent) {
        // Listeners see working for the whole pass, and the finally block always returns them to
        // idle.
        setServiceState(STATE_WORKING);
        Uri episodesUri = SimpleContract.getContentUri(this, RadioChannelsProvider.class,
                RadioChannelsProvider.PodcastEpisodes.class);
        try (Cursor podcasts = getContentResolver().query(SimpleContract.getContentUri(this,
                RadioChannelsProvider.class, RadioChannelsProvider.Podcasts.class),
                new String[]{"_id", "feed_url"}, null, null, null)) {
            // The query has no selection, so every podcast row is visited, in the provider's
            // default order.
            while (podcasts.moveToNext()) {
                String podcastId = podcasts.getString(0);
                // Each podcast has its own catch, so a feed that cannot be fetched or parsed is
                // logged and the loop goes on to the next podcast.
                try {
                    // Adds only new items: stored ones keep their flags.
                    for (ContentValues item : readFeed(podcasts.getString(1))) {
                        try (Cursor stored = getContentResolver().query(episodesUri, new String[]{"_id"},
                                "podcast_id = ? AND audio_url = ?",
                                new String[]{podcastId, item.getAsString("audio_url")}, null)) {
                            // A match on the same podcast and the same audio URL means the episode
                            // is stored already, so it is skipped. Running the pass twice adds
                            // nothing the second time.
                            if (stored.getCount() > 0) continue;
                        }
                        item.put("podcast_id", podcastId);
                        getContentResolver().insert(episodesUri, item);
                    }
                } catch (Exception e) {
                    go.e(e);
                }
            }
        } finally {
            setServiceState(STATE_IDLE);
        }
    }// onHandleIntent()

    // The feed's items (title, enclosure URL as audio_url), read whole.
    private static List<ContentValues> readFeed(String feedUrl) throws Exception {
        // The URL comes straight from the stored podcast row.
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        // The connect timeout is 15 s and the read timeout is 30 s. A stalled server then fails
        // this one feed rather than blocking the service.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        List<ContentValues> items = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(connection.getInputStream(), null);
            ContentValues item = null;
            // Walks the whole document event by event. The same item object is filled in and added
            // by reference, so fields read later still reach the stored entry.
            for (int event; (event = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
                // End tags get a leading slash, so "item" and "/item" can be told apart. Text
                // events have no name and become "null", which matches no branch.
                String name = (event == XmlPullParser.END_TAG ? "/" : "") + parser.getName();
                // The feed's own title comes before any item, while item is still null, so it is
                // skipped. Inside an item, nextText reads the title and moves past its end tag.
                if (name.equals("item")) item = new ContentValues();
                else if (name.equals("/item")) item = null;
                else if (item == null) continue;
                else if (name.equals("title")) item.put("title", parser.nextText());
                else if (name.equals("enclosure")) {
                    // An item is added only when its enclosure is seen. An item with no enclosure
                    // is dropped.
                    item.put("audio_url", parser.getAttributeValue(null, "url"));
                    items.add(item);
                }
            }
        } finally {
            // The connection is disconnected whether parsing succeeds or throws.
            connection.disconnect();
        }
        return items;
    }// readFeed()

}// PodcastUpdaterService
