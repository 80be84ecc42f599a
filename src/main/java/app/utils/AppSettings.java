/*
 * Gathers the app's default SharedPreferences keys and its resource-based configuration behind
 * static accessors. Counters, rating consent, the last-use time and equalizer band levels are
 * stored as preferences. Intervals, feature switches and ad thresholds come from resources and
 * cannot be changed at run time.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.R;
import app.receivers.CommonReceiver;

public class AppSettings {

    /**
     * These keys are private, so the values are read and written only through the methods below.
     */
    private static final String APP_START_COUNT = "app_start_count";
    private static final String USER_ACCEPTED_TO_RATE_APP = "user_accepted_to_rate_app";
    private static final String USER_CHANNEL_PLAYED_COUNT = "user_channel_played_count";
    private static final String PLAYER_SCREEN_PLAY_TAP_COUNT = "player_screen_play_tap_count";
    private static final String USER_LAST_APP_USE = "user_last_app_use";
    private static final String EQUALIZER_BAND_LEVEL = "equalizer_band_level_";
    /** The data server's address; the string resource when unset. */
    public static final String SERVER_URL = "server_url";
    /** When the channels were last loaded from the server, in ms. */
    public static final String RADIO_CHANNELS_UPDATE_TIME = "radio_channels_update_time";

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }// getPreferences()

    public static String getServerUrl(Context context) {
        // A stored server_url overrides the resource value.
        return getPreferences(context).getString(SERVER_URL, context.getString(R.string.settings__server_url));
    }// getServerUrl()

    /** How often the channels are loaded from the server, in ms. */
    public static long getRadioChannelsUpdateInterval(Context context) {
        // The long literal keeps the product from overflowing an int. For example, 24 hours
        // becomes 86,400,000 ms.
        return context.getResources().getInteger(R.integer.radio_channels__update_interval_hours) * 3600000L;
    }// getRadioChannelsUpdateInterval()

    /**
     * Reads, adds one and writes with apply, then returns the new count, so the first call returns
     * 1.
     */
    private static int increment(Context context, String key) {
        int count = getPreferences(context).getInt(key, 0) + 1;
        getPreferences(context).edit().putInt(key, count).apply();
        return count;
    }// increment()

    public static int incrementAppStartCount(Context context) {
        return increment(context, APP_START_COUNT);
    }// incrementAppStartCount()

    public static int getAppStartCount(Context context) {
        return getPreferences(context).getInt(APP_START_COUNT, 0);
    }// getAppStartCount()

    public static boolean didUserAcceptToRateApp(Context context) {
        return getPreferences(context).getBoolean(USER_ACCEPTED_TO_RATE_APP, false);
    }// didUserAcceptToRateApp()

    public static void setUserAcceptedToRateApp(Context context, boolean accepted) {
        getPreferences(context).edit().putBoolean(USER_ACCEPTED_TO_RATE_APP, accepted).apply();
    }// setUserAcceptedToRateApp()

    public static int incrementUserChannelPlayedCount(Context context) {
        return increment(context, USER_CHANNEL_PLAYED_COUNT);
    }// incrementUserChannelPlayedCount()

    public static int getUserChannelPlayedCount(Context context) {
        return getPreferences(context).getInt(USER_CHANNEL_PLAYED_COUNT, 0);
    }// getUserChannelPlayedCount()

    public static int incrementPlayerScreenPlayTapCount(Context context) {
        return increment(context, PLAYER_SCREEN_PLAY_TAP_COUNT);
    }// incrementPlayerScreenPlayTapCount()

    public static void setUserLastAppUseNowAndUpdateReminder(Context context) {
        getPreferences(context).edit().putLong(USER_LAST_APP_USE, System.currentTimeMillis()).apply();
        // The time is written before the reminder is rescheduled.
        CommonReceiver.scheduleReminder(context);
    }// setUserLastAppUseNowAndUpdateReminder()

    public static short getEqualizerBandLevel(Context context, short band) {
        // The key is the prefix plus the band number, for example "equalizer_band_level_3". An
        // unset band reads 0, and the stored int is narrowed to a short.
        return (short) getPreferences(context).getInt(EQUALIZER_BAND_LEVEL + band, 0);
    }// getEqualizerBandLevel()

    public static void setEqualizerBandLevel(Context context, short band, int level) {
        getPreferences(context).edit().putInt(EQUALIZER_BAND_LEVEL + band, level).apply();
    }// setEqualizerBandLevel()

    public static class Features {

        public static boolean areAudioEffectsEnabled(Context context) {
            return context.getResources().getBoolean(R.bool.features__audio_effects);
        }// areAudioEffectsEnabled()

        public static boolean areSchedulesEnabled(Context context) {
            return context.getResources().getBoolean(R.bool.features__schedules);
        }// areSchedulesEnabled()

    }// Features

    public static class Ads {

        public static int getInterstitialStartAt(Context context) {
            return context.getResources().getInteger(R.integer.ads__interstitial__start_at);
        }// getInterstitialStartAt()

        public static int getInterstitialFrequency(Context context) {
            return context.getResources().getInteger(R.integer.ads__interstitial__frequency);
        }// getInterstitialFrequency()

        public static int getSecondInterstitialAdStartAt(Context context) {
            return context.getResources().getInteger(R.integer.ads__second_interstitial__start_at);
        }// getSecondInterstitialAdStartAt()

        public static int getSecondInterstitialAdFrequency(Context context) {
            return context.getResources().getInteger(R.integer.ads__second_interstitial__frequency);
        }// getSecondInterstitialAdFrequency()

    }// Ads

}// AppSettings
