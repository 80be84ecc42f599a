/*
 * Tests playback from MainActivity against a DataServer. setUp sets the default zone's offset to
 * noon minus the current UTC time of day, so local time reads 12:00; for example, at 09:00 UTC the
 * offset is +3 h. It then inserts region 1 and channels 10, 11 and 99 whose URLs point at the
 * server, and launches through Host. Tests send a play broadcast and poll with until, since status
 * texts change only as Host pumps the app's work. tearDown destroys the player service, stops the
 * server and restores the zone.
 */
package app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.activities.MainActivity;
import app.fragments.TimePickerDialog;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;
import app.widgets.ViewPagerEx;

import bratania.android.fad7.Fad7;
import bratania.android.gi3.Gi3;
import bratania.android.simpleprovider.SimpleContract;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import server.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private DataServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Local time about noon, so a time picked 2 minutes off is today.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000 - System.currentTimeMillis() % 86400000), "noon"));
        server = DataServer.start(0);
        String base = "http://127.0.0.1:" + server.getPort();
        ContentValues v = new ContentValues();
        // Every channel below points at this region through region_id, which is where the player's
        // region name comes from.
        v.put("_id", 1);
        v.put("display_name", "Berlin");
        context.getContentResolver().insert(uri(RadioChannelsProvider.Regions.class), v);
        for (String c : new String[]{"10 Spree Jazz", "11 Tiergarten Talk", "99 Gone"}) {
            // Each entry is a two-digit id, a space, then the name: "99 Gone" gives id 99 and the
            // name Gone.
            String id = c.substring(0, 2);
            v = new ContentValues();
            v.put("channel_id", id);
            v.put("region_id", 1);
            v.put("display_name", c.substring(3));
            v.put("stream_url", base + "/stream/" + id);
            v.put("logo_url", base + "/logos/" + id);
            context.getContentResolver().insert(uri(RadioChannelsProvider.RadioChannels.class), v);
        }
        activity = Host.launch(new MainActivity.IntentBuilder(context).getIntent());
        Host.pump();
    }

    @After
    public void tearDown() {
        player().onDestroy();
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void playsPausesAndListsRecentlyPlayed() throws Exception {
        play(10);
        playing("Spree Jazz");
        assertEquals(2, ((ViewPagerEx) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Berlin", text(R.id.text__radio_channel__region_name));
        SimpleDraweeView cover = activity.findViewById(R.id.image__audio_visualization_cover);
        // The cover has a controller once the logo is set, and none after a pause.
        assertTrue(cover.hasController());// logo

        tap(R.id.image__media_play_pause__container);
        until(() -> player().getServiceState() == -1 && text(R.id.text__status).isEmpty());
        assertFalse(cover.hasController());// ic_tabletop_radio
        tap(R.id.image__media_play_pause__container);
        playing("Spree Jazz");

        int played = AppSettings.getUserChannelPlayedCount(context);
        // Started directly rather than by broadcast; the pumps inside until deliver it to the
        // service.
        RadioChannelPlayerService.IntentBuilder.newChannelPlayer(context, 11).start();
        playing("Tiergarten Talk");
        assertEquals(played + 1, AppSettings.getUserChannelPlayedCount(context));
        Gallery row = (Gallery) ((ViewGroup) activity.findViewById(R.id.fragment__horizontal_recent_played_channels))
                .getChildAt(0);
        // The row lists the newest first, so the later channel is at 0 and the earlier one at 1.
        until(() -> row.getCount() == 2 && name(row, 0).equals("Tiergarten Talk"));
        assertEquals("Spree Jazz", name(row, 1));
        row.performItemClick(row, 1, 0);
        playing("Spree Jazz");
    }

    @Test
    public void favouriteFlipsAndVolumeFollowsTheSeekBar() throws Exception {
        play(10);
        playing("Spree Jazz");
        // Each pass taps once: the first sets favorite to 1 with the filled icon, and the second
        // sets it back to 0 with the border icon.
        for (int favorite : new int[]{1, 0}) {
            int icon = favorite == 1 ? R.drawable.ic__color_action__favorite__white
                    : R.drawable.ic__color_action__favorite__border__white;
            tap(R.id.image__favorite__container);
            until(() -> favorite() == favorite && shadowOf(((ImageView) activity.findViewById(R.id.image__favorite))
                    .getDrawable()).getCreatedFromResId() == icon);
        }

        SeekBar bar = activity.findViewById(R.id.seekbar__volume);
        // Progress goes to the music stream as it is: 3 on the bar is volume 3.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        assertEquals(3, ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void stopTimeIsCheckedShownClearedAndStopsPlayback() throws Exception {
        play(10);
        playing("Spree Jazz");
        // A time two minutes back is refused with a toast and leaves the stop time text empty.
        pick(-2);
        assertEquals(context.getString(R.string.msg__pick_a_time_in_future), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.text__stop_time));

        long time = pick(2);
        // The label shows only hours and minutes, so the seconds in the picked time don't matter.
        String shown = "Stops at " + DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
        until(() -> text(R.id.text__stop_time).equals(shown));
        tap(R.id.image__stop_time);// clears it
        until(() -> text(R.id.text__stop_time).isEmpty());

        pick(2);
        until(() -> text(R.id.text__stop_time).equals(shown));
        // The looper's clock moves two minutes so that the stop falls due; playback must then end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        until(() -> player().getServiceState() == -1 && text(R.id.text__status).isEmpty());
    }

    @Test
    public void audioEffectsScreenSetsThePlayersEqualizer() throws Exception {
        play(10);
        playing("Spree Jazz");
        shadowOf(activity).clickMenuItem(R.id.action__audio_effects);
        Host.pump();
        ViewGroup bands = (ViewGroup) ((ViewGroup) Host.top().findViewById(android.R.id.custom)).getChildAt(0);
        // Each band has a label and then a seek bar, so band n's label is child 2n and its bar is
        // child 2n + 1; band 1 uses children 2 and 3.
        assertEquals(2 * new Equalizer(0, 0).getNumberOfBands(), bands.getChildCount());// label, seek bar
        // Frequencies come from a fresh Equalizer, so the label check follows whatever the shadow
        // reports, in millihertz divided down to hertz.
        String hz = new Equalizer(0, 0).getCenterFreq((short) 1) / 1000 + " Hz";
        assertEquals(hz, ((TextView) bands.getChildAt(2)).getText().toString());
        SeekBar band1 = (SeekBar) bands.getChildAt(3);// to the top of its range
        shadowOf(band1).getOnSeekBarChangeListener().onProgressChanged(band1, band1.getMax(), true);
        Host.pump();
        // The bar at its maximum must give the top of the level range, both in settings and on the
        // live equalizer; for example, a range of -1500 to 1500 millibels gives 1500.
        short level = new Equalizer(0, 0).getBandLevelRange()[1];
        assertEquals(level, AppSettings.getEqualizerBandLevel(context, (short) 1));
        // Read by reflection to check that the level reached the service's Equalizer, not only the
        // stored setting.
        java.lang.reflect.Field equalizer = RadioChannelPlayerService.class.getDeclaredField("equalizer");
        equalizer.setAccessible(true);
        assertEquals(level, ((Equalizer) equalizer.get(player())).getBandLevel((short) 1));
    }

    @Test
    public void unreachableStreamShowsTheChannelDownDialog() throws Exception {
        play(99);// a 404 of the server
        // dialog() is called twice, so the null check must come first; the message is the dialog's
        // first child.
        until(() -> dialog() != null && ((TextView) dialog().getChildAt(0)).getText().toString()
                .equals(context.getString(R.string.msg__channel_not_available)));
        assertEquals(-1, player().getServiceState());
    }

    private static Uri uri(Class<?> table) {
        return SimpleContract.getContentUri(null, RadioChannelsProvider.class, table);
    }

    private static RadioChannelPlayerService player() {
        return Host.service(RadioChannelPlayerService.class);
    }

    /**
     * Unlike idling the looper alone, the full pump lets the started player service run its start
     * command.
     */
    private void play(long id) throws Exception {
        Gi3.sendBroadcast(context, new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", id));
        Host.pump();
    }

    private void playing(String name) throws Exception {
        // All three texts must match in the same poll: the status, the channel name, and a title
        // starting with the name and " - Song".
        until(() -> text(R.id.text__status).equals("Status: Playing")
                && text(R.id.text__radio_channel__display_name).equals(name)
                && text(R.id.text__radio_title).startsWith(name + " - Song"));
    }

    private static void until(java.util.concurrent.Callable<Boolean> c) throws Exception {
        // Asserts instead of returning the result, so a timeout after Host.waitUntil's 10 s fails
        // the test at the call.
        assertTrue(Host.waitUntil(c));
    }

    private void tap(int id) throws Exception {
        // Clicks on the first activity's view and pumps so that the work it started is served.
        activity.findViewById(id).performClick();
        Host.pump();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String name(Gallery row, int position) {
        // Gallery items are cursors moved to their row; the name is read from display_name.
        Cursor c = (Cursor) row.getItemAtPosition(position);
        return c.getString(c.getColumnIndex("display_name"));
    }

    private int favorite() {
        // Reads the favorite column of channel 10 only; the try block closes the cursor.
        try (Cursor c = context.getContentResolver().query(uri(RadioChannelsProvider.RadioChannels.class),
                new String[]{"favorite"}, "channel_id = 10", null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private Fad7 fad7() {
        // The dialog fragment tagged with Fad7's class name, or null when none is shown.
        return (Fad7) activity.getSupportFragmentManager().findFragmentByTag(Fad7.class.getName());
    }

    private ViewGroup dialog() {
        return fad7() == null ? null : (ViewGroup) fad7().getView();
    }

    /** Picks now + {@code minutes} in the stop time dialog; the time picked. */
    private long pick(int minutes) throws Exception {
        tap(R.id.image__stop_time);
        assertTrue(fad7() instanceof TimePickerDialog);
        Calendar c = Calendar.getInstance();
        // With local time about noon from setUp, plus or minus two minutes stays on today: 12:00
        // gives 11:58 and 12:02.
        c.add(Calendar.MINUTE, minutes);
        TimePicker picker = (TimePicker) dialog().getChildAt(1);// title, picker, buttons
        picker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(c.get(Calendar.MINUTE));
        ViewGroup buttons = (ViewGroup) dialog().getChildAt(2);
        // The last child of the button row is taken as the confirming button.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Host.pump();
        // The full time is returned, though the picker gets only the hour and minute.
        return c.getTimeInMillis();
    }
}
