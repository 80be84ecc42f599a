/*
 * Refreshes the regions, podcasts and radio channels from the server's /channels JSON. Unless the
 * intent forces it, the refresh happens only once the update interval has passed and only on an
 * unmetered network. Regions and podcasts are replaced wholesale. Channels are matched by
 * channel_id, so existing rows are updated, new ones inserted and unlisted ones deleted, and
 * everything is applied in one provider batch. A successful batch stores the update time. A forced
 * run then starts the podcast updater whether or not the refresh succeeded.
 */
package app.services;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.net.ConnectivityManagerCompat;

import app.App;
import app.providers.RadioChannelsProvider;
import app.utils.AppSettings;

import bratania.android.go.Go;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.WakeLockService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

public class RadioChannelsUpdaterService extends WakeLockService {

    private static final String CLASSNAME = RadioChannelsUpdaterService.class.getName();

    private static final String ACTION_UPDATE_ALL_REGIONS = CLASSNAME + ".UPDATE_ALL_REGIONS";
    /**
     * Both extras default to false. A plain intent therefore obeys the interval and network rules.
     */
    private static final String EXTRA_ALWAYS_UPDATE_FROM_SERVER = CLASSNAME + ".ALWAYS_UPDATE_FROM_SERVER";
    private static final String EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS = CLASSNAME + ".UPDATE_ON_ALL_AVAILABLE_NETWORKS";

    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        private IntentBuilder(Context context, String action) {
            super(context, RadioChannelsUpdaterService.class, action);
        }// IntentBuilder()

        public static IntentBuilder newAllRegionsUpdater(Context context) {
            return new IntentBuilder(context, ACTION_UPDATE_ALL_REGIONS);
        }// newAllRegionsUpdater()

        public IntentBuilder setAlwaysUpdateFromServer(boolean always) {
            getIntent().putExtra(EXTRA_ALWAYS_UPDATE_FROM_SERVER, always);
            return this;
        }// setAlwaysUpdateFromServer()

        public IntentBuilder setUpdateOnAllAvailableNetworks(boolean all) {
            getIntent().putExtra(EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS, all);
            return this;
        }// setUpdateOnAllAvailableNetworks()

    }// IntentBuilder

    private final Go go = App.newGo("RadioChannelsUpdaterService");

    @Override
    protected void onHandleIntent(Intent intent) {
        // For example, with an interval of 24 h (86,400,000 ms) and a last update 1 h ago, the run
        // returns. A stored time of 0 always passes this check.
        if (!intent.getBooleanExtra(EXTRA_ALWAYS_UPDATE_FROM_SERVER, false) && System.currentTimeMillis()
                - AppSettings.getPreferences(this).getLong(AppSettings.RADIO_CHANNELS_UPDATE_TIME, 0)
                < AppSettings.getRadioChannelsUpdateInterval(this)) return;
        // The state is still idle here. Runs that skip therefore never report working.
        if (!intent.getBooleanExtra(EXTRA_UPDATE_ON_ALL_AVAILABLE_NETWORKS, false) && ConnectivityManagerCompat
                .isActiveNetworkMetered((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) return;

        setServiceState(STATE_WORKING);
        try {
            // Downloaded and turned into one batch first: a failure leaves the tables as they were.
            JSONObject json = new JSONObject(download(AppSettings.getServerUrl(this) + "/channels"));
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            Uri uri = contentUri(RadioChannelsProvider.Regions.class);
            // Each table's delete comes before its inserts in the batch, so the inserted rows
            // survive it.
            ops.add(ContentProviderOperation.newDelete(uri).build());
            JSONArray array = json.getJSONArray("regions");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ops.add(ContentProviderOperation.newInsert(uri).withValue("_id", o.getLong("id"))
                        .withValue("display_name", o.getString("name")).build());
            }

            uri = contentUri(RadioChannelsProvider.Podcasts.class);
            ops.add(ContentProviderOperation.newDelete(uri).build());
            array = json.getJSONArray("podcasts");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ops.add(ContentProviderOperation.newInsert(uri).withValue("_id", o.getLong("id"))
                        .withValue("title", o.getString("title")).withValue("feed_url", o.getString("feed_url"))
                        .build());
            }

            // Channels are updated in place, so favourites and last played stay.
            uri = contentUri(RadioChannelsProvider.RadioChannels.class);
            // These are the channel_ids stored before the update. The ones the server still lists
            // are removed from the set as they are matched.
            Set<Long> oldIds = new HashSet<>();
            Cursor cursor = getContentResolver().query(uri, new String[]{"channel_id"}, null, null, null);
            try {
                while (cursor.moveToNext()) oldIds.add(cursor.getLong(0));
            } finally {
                cursor.close();
            }
            array = json.getJSONArray("channels");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                long id = o.getLong("id");
                // For example, with stored {10, 99} and a server list {10, 11}: 10 is updated, 11
                // is inserted with _id and channel_id both 11, and 99 is deleted below. Columns
                // the server does not send, such as favourites, stay on updated rows.
                ops.add((oldIds.remove(id) ? ContentProviderOperation.newUpdate(uri)
                        .withSelection("channel_id = ?", new String[]{String.valueOf(id)})
                        : ContentProviderOperation.newInsert(uri).withValue("_id", id).withValue("channel_id", id))
                        .withValue("region_id", o.getLong("region_id"))
                        .withValue("display_name", o.getString("name"))
                        .withValue("stream_url", o.getString("stream_url"))
                        .withValue("logo_url", o.getString("logo_url")).build());
            }
            for (long id : oldIds)
                ops.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("channel_id = ?", new String[]{String.valueOf(id)}).build());

            // All three tables share the provider's authority, so the authority of any of their
            // URIs names the batch.
            getContentResolver().applyBatch(uri.getAuthority(), ops);
            // The time is stored only after the batch succeeds. A failed run is therefore retried
            // on the next unforced intent.
            AppSettings.getPreferences(this).edit()
                    .putLong(AppSettings.RADIO_CHANNELS_UPDATE_TIME, System.currentTimeMillis()).apply();
        } catch (Exception e) {
            go.e(e);
        } finally {
            // A forced run starts the podcast updater even after a failure. It then reads whatever
            // podcast list is stored.
            setServiceState(STATE_IDLE);
            // A manual refresh updates the podcasts too, from the list just stored.
            if (intent.getBooleanExtra(EXTRA_ALWAYS_UPDATE_FROM_SERVER, false))
                PodcastUpdaterService.IntentBuilder.newAllPodcastsUpdater(this).start();
        }
    }// onHandleIntent()

    private Uri contentUri(Class<?> table) {
        return SimpleContract.getContentUri(this, RadioChannelsProvider.class, table);
    }// contentUri()

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // The \A delimiter makes the whole body a single token. An empty body makes next()
            // throw, and that is caught as a failed update.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            connection.disconnect();
        }
    }// download()

}// RadioChannelsUpdaterService
