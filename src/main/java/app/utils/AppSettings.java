package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.R;

public class AppSettings {

    private static final String APP_START_COUNT = "app_start_count";
    private static final String USER_ACCEPTED_TO_RATE_APP = "user_accepted_to_rate_app";
    private static final String USER_CHANNEL_PLAYED_COUNT = "user_channel_played_count";
    private static final String PLAYER_SCREEN_PLAY_TAP_COUNT = "player_screen_play_tap_count";
    private static final String USER_LAST_APP_USE = "user_last_app_use";
    /** The data server's address; the string resource when unset. */
    public static final String SERVER_URL = "server_url";

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }// getPreferences()

    public static String getServerUrl(Context context) {
        return getPreferences(context).getString(SERVER_URL, context.getString(R.string.settings__server_url));
    }// getServerUrl()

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
    }// setUserLastAppUseNowAndUpdateReminder()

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
