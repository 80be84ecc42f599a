package app.services;

import android.content.Context;
import android.content.Intent;

import bratania.android.wls.WakeLockService;

public class PodcastUpdaterService extends WakeLockService {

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
    }// onHandleIntent()

}// PodcastUpdaterService
