/*
 * Plays a radio channel's stream and publishes what is playing to bound listeners. Intents for
 * play, pause and stop-time changes arrive through onHandleIntent. Radio callbacks change the
 * service state through update, and update also sends a Bundle built by getBundleValue. play looks
 * the channel up in the provider, records the play, and starts the stream. An optional stop time
 * posts a delayed pause on the main looper. While the service is working, an Equalizer follows the
 * radio's audio session with the band levels stored in the settings.
 */
package app.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.utils.AppSettings;

import com.mosteknoloji.radiostreams.core.radio.Radio;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.WakeLockService;

/**
 * Plays a channel's stream; its state follows the radio's: -2 while connecting, buffering or playing, else -1.
 * PLAYER_STATE names the channel only while it plays, so MainActivity starts a paused channel again.
 */
public class RadioChannelPlayerService extends WakeLockService implements Radio.Listener {

    private static final String CLASSNAME = RadioChannelPlayerService.class.getName();

    /**
     * These keys are used in the Bundle that getBundleValue sends to listeners. EXTRA_CHANNEL_ID
     * and EXTRA_STOP_TIME also carry the arguments of the intents the builder makes.
     */
    public static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";
    public static final String EXTRA_EPISODE_ID = CLASSNAME + ".EPISODE_ID";
    public static final String EXTRA_LOGO_URI = CLASSNAME + ".LOGO_URI";
    public static final String EXTRA_RADIO_TITLE = CLASSNAME + ".RADIO_TITLE";
    public static final String EXTRA_RADIO_STATE = CLASSNAME + ".RADIO_STATE";
    public static final String EXTRA_STOP_TIME = CLASSNAME + ".STOP_TIME";

    /**
     * The actions are private, so intents for this service are made only through IntentBuilder.
     */
    private static final String ACTION_PLAY_CHANNEL = CLASSNAME + ".PLAY_CHANNEL";
    private static final String ACTION_PAUSE = CLASSNAME + ".PAUSE";
    private static final String ACTION_UPDATE_STOP_TIME = CLASSNAME + ".UPDATE_STOP_TIME";

    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        private IntentBuilder(Context context, String action) {
            super(context, RadioChannelPlayerService.class, action);
        }// IntentBuilder()

        /**
         * channelId must match the provider's channel_id column. An unknown id leaves the playback
         * as it was.
         */
        public static IntentBuilder newChannelPlayer(Context context, long channelId) {
            IntentBuilder builder = new IntentBuilder(context, ACTION_PLAY_CHANNEL);
            builder.getIntent().putExtra(EXTRA_CHANNEL_ID, channelId);
            return builder;
        }// newChannelPlayer()

        public static IntentBuilder newPauser(Context context) {
            return new IntentBuilder(context, ACTION_PAUSE);
        }// newPauser()

        /**
         * stopTime is a wall-clock time in ms. A value of 0 or less cancels the timer.
         */
        public static IntentBuilder newStopTimeUpdater(Context context, long stopTime) {
            IntentBuilder builder = new IntentBuilder(context, ACTION_UPDATE_STOP_TIME);
            builder.getIntent().putExtra(EXTRA_STOP_TIME, stopTime);
            return builder;
        }// newStopTimeUpdater()

    }// IntentBuilder

    /**
     * The service is the radio's listener, so stream state and title changes reach onStateChanged
     * and onTitleChanged.
     */
    private final Radio radio = new Radio(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The timer sends a pause intent rather than stopping the radio itself. It takes the same path
     * as a user pause, so stopTime is cleared to 0 as well.
     */
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            IntentBuilder.newPauser(RadioChannelPlayerService.this).start();
        }
    };
    /**
     * These fields are written by play and setStopTime and read by getBundleValue from radio
     * callbacks. channelId stays -1 until a channel is found.
     */
    private volatile long channelId = -1, stopTime;
    private volatile Uri logoUri;
    private volatile String displayName;
    /**
     * The equalizer is read and written only inside the synchronized updateEqualizer.
     */
    private Equalizer equalizer;
    /**
     * This listener fires on a change to any key, and each change reapplies all band levels. It is
     * held in a field because SharedPreferences keeps only weak references to its listeners.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener equalizerUpdater =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    updateEqualizer();
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.getPreferences(this).registerOnSharedPreferenceChangeListener(equalizerUpdater);
    }// onCreate()

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_PLAY_CHANNEL.equals(action)) {
            // With no extra, the id is -1, which matches no row, so play returns early.
            play(intent.getLongExtra(EXTRA_CHANNEL_ID, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            // A pause also cancels any pending stop timer.
            setStopTime(0);
            radio.stop();
        } else if (ACTION_UPDATE_STOP_TIME.equals(action)) {
            setStopTime(intent.getLongExtra(EXTRA_STOP_TIME, 0));
            // The service state is left as it is, but listeners are told so they receive the new
            // stop time.
            update(0);
        }
    }// onHandleIntent()

    /**
     * The name, stream and logo are read before channelId is set. A missing row therefore leaves
     * the previous channel's data in place and skips all the side effects below.
     */
    private void play(long id) {
        Uri uri = SimpleContract.getContentUri(this, RadioChannelsProvider.class,
                RadioChannelsProvider.RadioChannels.class);
        String[] args = {String.valueOf(id)};
        String streamUrl;
        Cursor cursor = getContentResolver().query(uri, new String[]{"display_name", "stream_url", "logo_url"},
                "channel_id = ?", args, null);
        try {
            if (!cursor.moveToFirst()) return;
            displayName = cursor.getString(0);
            streamUrl = cursor.getString(1);
            logoUri = Uri.parse(cursor.getString(2));
        } finally {
            cursor.close();
        }
        channelId = id;
        AppSettings.incrementUserChannelPlayedCount(this);
        ContentValues values = new ContentValues();
        values.put("last_played", System.currentTimeMillis());
        // The last_played column of the row just read is stamped with the current time.
        getContentResolver().update(uri, values, "channel_id = ?", args);
        // The stream state changes later, through onStateChanged. The call that follows tells
        // listeners about the new channel now.
        radio.play(streamUrl);
        update(0);// the channel changed even if the radio state did not
    }// play()

    private void setStopTime(long time) {
        handler.removeCallbacks(stopper);
        stopTime = time;
        // For example, stopTime = now + 1,800,000 runs the stopper in 30 minutes.
        if (time > 0) handler.postDelayed(stopper, time - System.currentTimeMillis());
    }// setStopTime()

    /**
     * Sets the state ({@code 0} keeps it) and tells the listeners of it and of PLAYER_STATE, changed or not.
     */
    private synchronized void update(int state) {
        // A state of 0, or the current state, still notifies listeners. Otherwise setServiceState
        // records the new state.
        if (state == 0 || state == getServiceState()) notifyStateChanged();
        else setServiceState(state);
        // A message with what = 0 carries the same Bundle that getBundleValue returns for any key.
        Message msg = Message.obtain(null, 0);
        msg.setData(getBundleValue(null));
        sendMessage(msg);
    }// update()

    @Override
    protected Bundle getBundleValue(String key) {
        // The channel and logo are reported only while working. When paused, the channel reads as
        // -1 and the logo as null. The episode id is always -1 here.
        boolean playing = getServiceState() == STATE_WORKING;
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CHANNEL_ID, playing ? channelId : -1);
        bundle.putLong(EXTRA_EPISODE_ID, -1);
        bundle.putParcelable(EXTRA_LOGO_URI, playing ? logoUri : null);
        bundle.putCharSequence(EXTRA_RADIO_TITLE, radio.getTitle());
        bundle.putSerializable(EXTRA_RADIO_STATE, radio.getState());
        bundle.putLong(EXTRA_STOP_TIME, stopTime);
        return bundle;
    }// getBundleValue()

    @Override
    public void onStateChanged(Radio radio, Radio.RadioState state) {
        // An error reports the channel as down by its display name. Both an error and a stop count
        // as idle, and every other radio state counts as working.
        boolean error = state == Radio.RadioState.RADIO_STATE_ERROR;
        if (error) MainActivity.reportRadioChannelDown(this, displayName);
        update(error || state == Radio.RadioState.RADIO_STATE_STOPPED ? STATE_IDLE : STATE_WORKING);
        // This runs after update, so the equalizer sees the state just set.
        updateEqualizer();
    }// onStateChanged()

    /**
     * Holds an equaliser on the radio's audio session while playing, with the band levels of the settings.
     */
    private synchronized void updateEqualizer() {
        // When playing starts, an equalizer is made at priority 0 on the radio's session. When it
        // stops, the equalizer is released. Otherwise the existing one is kept.
        boolean playing = getServiceState() == STATE_WORKING;
        if (playing && equalizer == null) {
            equalizer = new Equalizer(0, radio.getAudioSessionId());
            equalizer.setEnabled(true);
        } else if (!playing && equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        // Levels are applied after every state change and after every settings change, for as many
        // bands as the device reports.
        for (short band = 0; equalizer != null && band < equalizer.getNumberOfBands(); band++)
            equalizer.setBandLevel(band, AppSettings.getEqualizerBandLevel(this, band));
    }// updateEqualizer()

    @Override
    public void onTitleChanged(Radio radio, String title) {
        // The state is kept, but listeners get the new title through the Bundle.
        update(0);
    }// onTitleChanged()

    @Override
    public void onDestroy() {
        // The pending stop is removed first, so no pause intent is sent after the service is
        // destroyed.
        handler.removeCallbacks(stopper);
        radio.stop();
        AppSettings.getPreferences(this).unregisterOnSharedPreferenceChangeListener(equalizerUpdater);
        super.onDestroy();
    }// onDestroy()

}// RadioChannelPlayerService
