package app.services;

import android.content.Context;
import android.content.Intent;

import bratania.android.wls.WakeLockService;

public class RadioChannelPlayerService extends WakeLockService {

    private static final String CLASSNAME = RadioChannelPlayerService.class.getName();

    public static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";
    public static final String EXTRA_EPISODE_ID = CLASSNAME + ".EPISODE_ID";
    public static final String EXTRA_LOGO_URI = CLASSNAME + ".LOGO_URI";
    public static final String EXTRA_RADIO_TITLE = CLASSNAME + ".RADIO_TITLE";
    public static final String EXTRA_RADIO_STATE = CLASSNAME + ".RADIO_STATE";
    public static final String EXTRA_STOP_TIME = CLASSNAME + ".STOP_TIME";

    private static final String ACTION_PLAY_CHANNEL = CLASSNAME + ".PLAY_CHANNEL";
    private static final String ACTION_PAUSE = CLASSNAME + ".PAUSE";
    private static final String ACTION_UPDATE_STOP_TIME = CLASSNAME + ".UPDATE_STOP_TIME";

    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        private IntentBuilder(Context context, String action) {
            super(context, RadioChannelPlayerService.class, action);
        }// IntentBuilder()

        public static IntentBuilder newChannelPlayer(Context context, long channelId) {
            IntentBuilder builder = new IntentBuilder(context, ACTION_PLAY_CHANNEL);
            builder.getIntent().putExtra(EXTRA_CHANNEL_ID, channelId);
            return builder;
        }// newChannelPlayer()

        public static IntentBuilder newPauser(Context context) {
            return new IntentBuilder(context, ACTION_PAUSE);
        }// newPauser()

        public static IntentBuilder newStopTimeUpdater(Context context, long stopTime) {
            IntentBuilder builder = new IntentBuilder(context, ACTION_UPDATE_STOP_TIME);
            builder.getIntent().putExtra(EXTRA_STOP_TIME, stopTime);
            return builder;
        }// newStopTimeUpdater()

    }// IntentBuilder

    @Override
    protected void onHandleIntent(Intent intent) {
    }// onHandleIntent()

}// RadioChannelPlayerService
