package app.services;

import android.content.Context;
import android.content.Intent;

import bratania.android.wls.WakeLockService;

public class RadioChannelsUpdaterService extends WakeLockService {

    private static final String CLASSNAME = RadioChannelsUpdaterService.class.getName();

    private static final String ACTION_UPDATE_ALL_REGIONS = CLASSNAME + ".UPDATE_ALL_REGIONS";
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

    @Override
    protected void onHandleIntent(Intent intent) {
    }// onHandleIntent()

}// RadioChannelsUpdaterService
