/*
 * Runs the main screen of a radio app: a pager with a channel browser page, a favorites page and a
 * player page, kept in step with a radio-button tab bar and a collapsing toolbar whose title
 * follows the channel browser's inner navigation. onCreate builds the views and the pager adapter,
 * binds the channel updater and player services through this one ServiceConnection, and registers
 * binder listeners. Those listeners drive the refresh menu item, a progress indicator, the cover
 * logo and automatic switches to the player page. Dialogs and child fragments report back by task
 * id through fad7Messenger. Other components reach the activity through the Gi3 actions sent by
 * the static helpers at the end, which onReceiveGi3Broadcast handles. The activity's own intent
 * serves as mutable state: it holds the playing channel id, the last logo URI, the region subtitle
 * and the current tab index.
 */
package app.activities;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.AmateurFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import app.App;
import app.R;
import app.fragments.AudioEffectsFragment;
import app.fragments.BaseFragment;
import app.fragments.LoadingFragment;
import app.fragments.RadioChannelManagerFragment;
import app.fragments.RadioChannelPlayerFragment;
import app.fragments.RadioChannelPlayerServiceLoadingFragment;
import app.fragments.RadioChannelsFragment;
import app.fragments.RatingFragment;
import app.fragments.SchedulesFragment;
import app.receivers.CommonReceiver;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;
import app.utils.AppSettings;
import app.utils.GoogleAnalytics;
import app.widgets.ViewPagerEx;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.fad7.Fad7;
import bratania.android.fad7.Fad7Handler;
import bratania.android.fad7.utils.Themes;
import bratania.android.fad7.utils.Views;
import bratania.android.gi3.Gi3;
import bratania.android.go.Go;
import bratania.android.res.Ru;
import bratania.android.res.intents.EmailBuilder;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.underdogs.Param;
import bratania.android.wls.IWakeLockService;
import bratania.android.wls.IWakeLockServiceEventListener;
import bratania.android.wls.ToastsService;
import bratania.android.wls.WakeLockService;

import java.util.ArrayList;
import java.util.List;

public final class MainActivity extends BaseAdsActivity implements ServiceConnection {

    /**
     * Every extra and action key below starts with this class name, so the keys cannot clash with
     * keys another class puts on the same intents.
     */
    private static final String CLASSNAME = MainActivity.class.getName();

    /**
     * Read once in onCreate as a page position. Only values from 0 up to the page count minus one
     * (0 to 2 with the three pages) move the pager; any other value leaves it on the first page.
     */
    public static final String EXTRA_SHOW_TAB = CLASSNAME + ".SHOW_TAB";

    /**
     * The index of {@link RadioChannelsFragment} after users tap on {@code RadioGroup.Tabs}.
     */
    public static final int CHANNELS_FRAGMENT_INDEX = 0;
    /**
     * The index of favorite {@link RadioChannelsFragment} after users tap on {@code RadioGroup.Tabs}.
     */
    public static final int FAVORITES_FRAGMENT_INDEX = 1;
    /**
     * The index of {@link RadioChannelPlayerFragment} after users tap on {@code RadioGroup.Tabs}.
     */
    public static final int PLAYER_FRAGMENT_INDEX = 2;
    /**
     * The index of the podcasts fragment after users tap on {@code RadioGroup.Tabs}.
     */
    public static final int PODCASTS_FRAGMENT_INDEX = -1;

    /*
     * TASK IDs.
     ******************************************************************************************************************/
    private static final int TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT = 198;
    /**
     * Task ids tag each Fad7 and child fragment created here. getMessenger routes only these ids
     * to fad7Messenger, and handleMessage switches on them to tell the replies apart, so any new
     * dialog task needs an entry in both places.
     */
    private static final int TASK_ID__RADIO_CHANNELS_FRAGMENT = 199;
    private static final int TASK_ID__ASK_USER_TO_RATE_APP = 200;
    private static final int TASK_ID__CONFIRM_USER_TO_EXIT_APP = 201;
    private static final int TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB = 202;

    /*
     * MESSAGES from RadioChannelManagerFragment.
     ******************************************************************************************************************/
    private static final int MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_CREATED = 0;
    /**
     * msg.what codes for the channel manager fragment. getItem hands them to it as Message
     * templates, and handleMessage matches them under TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT.
     */
    private static final int MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_DESTROYED = 1;
    private static final int MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__RADIO_REGION_CLICKED = 2;

    /*
     * PARAMS
     ******************************************************************************************************************/
    /**
     * {@link Boolean}, {@code in-out}: {@code true} / {@code false}, whether to close this activity when interstitial ad
     * closed.
     */
    @Param(dataTypes = boolean.class, type = Param.Type.IN_OUT)
    private static final String INTERNAL_EXTRA_FINISH_ON_INTERSTITIAL_AD_CLOSED = CLASSNAME + ".INTERNAL" +
            ".FINISH_ON_INTERSTITIAL_AD_CLOSED";

    /**
     * {@link Uri}, {@code in-out}: the URI of the logo of radio channel that is playing.
     */
    @Param(dataTypes = Uri.class, type = Param.Type.IN_OUT)
    private static final String INTERNAL_EXTRA_PLAYER_LOGO_URI = CLASSNAME + ".INTERNAL.PLAYER_LOGO_URI";

    /**
     * {@code long}, {@code in-out}: the ID of radio channel to play. This is set when user is playing a channel.
     */
    @Param(dataTypes = long.class, type = Param.Type.IN_OUT)
    private static final String INTERNAL_EXTRA_RADIO_CHANNEL_ID = CLASSNAME + ".INTERNAL.RADIO_CHANNEL_ID";

    /*
     * INTERNAL ACTIONS
     ******************************************************************************************************************/
    private static final String INTERNAL_ACTION_SHOW_INTERSTITIAL_AD = CLASSNAME + ".INTERNAL.SHOW_INTERSTITIAL_AD";
    /**
     * Each action is listed in shouldUseGi3 and handled in onReceiveGi3Broadcast. The public
     * static helpers at the end send them, so an action added here must be added in all three
     * places.
     */
    private static final String INTERNAL_ACTION_SHOW_RATING_DIALOG = CLASSNAME + ".INTERNAL.SHOW_RATING_DIALOG";
    private static final String INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN = CLASSNAME + ".INTERNAL" +
            ".REPORT_RADIO_CHANNEL_DOWN";
    private static final String INTERNAL_ACTION_SHOW_PLAYER_TAB = CLASSNAME + ".INTERNAL.SHOW_PLAYER_TAB";

    /*
     * INTERNAL EXTRAs for INTERNAL ACTION_s.
     ******************************************************************************************************************/
    private static final String INTERNAL_EXTRA_SUB_TITLE = CLASSNAME + ".INTERNAL.SUB_TITLE";
    /**
     * Carries the channel name that reportRadioChannelDown attaches to its broadcast.
     */
    private static final String INTERNAL_EXTRA_RADIO_CHANNEL_DISPLAY_NAME = CLASSNAME + ".INTERNAL" +
            ".RADIO_CHANNEL_DISPLAY_NAME";

    /**
     * Holds a string resource id, not text. getPageTitle turns it into the tab title with
     * getString.
     */
    private static final String EXTRA_RES_FRAGMENT_DISPLAY_NAME = CLASSNAME + ".RES_FRAGMENT_DISPLAY_NAME";

    /**
     * Builds intents that open this activity, with an optional starting tab.
     */
    public static class IntentBuilder extends ActivityWithFragments.IntentBuilder {

        /**
         * Base of the data URI that setShowTab puts on the intent.
         */
        private static final Uri DUMMY_URI = new Uri.Builder().authority("com.RadioAlemania")
                .appendPath(MainActivity.CLASSNAME).build();

        public IntentBuilder(@NonNull Context context) {
            super(context, MainActivity.class);
        }

        @NonNull
        public <T extends IntentBuilder> T setShowTab(int index) {
            // The tab is written twice: as an int extra for onCreate to read, and as a query
            // parameter on the data URI. Intent.filterEquals compares data but not extras, so
            // intents for different tabs stay distinct when turned into PendingIntents. For
            // example, setShowTab(2) gives a data URI ending in a SHOW_TAB query parameter of 2,
            // plus the int extra 2.
            getIntent().setData(DUMMY_URI.buildUpon().appendQueryParameter(EXTRA_SHOW_TAB,
                    Integer.toString(index)).build()).putExtra(EXTRA_SHOW_TAB, index);
            return (T) this;
        }

    }// IntentBuilder

    private final Go go = App.newGo("MainActivity");
    /**
     * Filled on first use by getAudioManager and reused afterwards.
     */
    private AudioManager audioManager;
    private boolean startup = true;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout toolbarLayout;
    private SimpleDraweeView imageAudioVisualizationCover;
    private ViewPagerEx pager;
    private FragmentAdapter fragmentAdapter;
    private RadioGroup radioGroupTabs;
    /**
     * Can be null when the layout has no such view. The updater listener then falls back to a
     * loading dialog.
     */
    private View progressBarBackgroundServicesStates;

    /**
     * Holds the binder proxy from onServiceConnected until onServiceDisconnected sets it back to
     * null.
     */
    private IWakeLockService radioChannelsUpdaterService;
    /**
     * Starting idle leaves the refresh item enabled before the service connects.
     */
    private int radioChannelsUpdaterServiceState = WakeLockService.STATE_IDLE;
    /**
     * Same lifecycle as radioChannelsUpdaterService. onReceiveGi3Broadcast checks it for null
     * because a broadcast can arrive before the binding completes.
     */
    private IWakeLockService radioChannelPlayerService;
    private int radioChannelPlayerServiceState = WakeLockService.STATE_IDLE;

    /**
     * Binder callback from the updater service. The new state is stored on the calling thread, and
     * every view and fragment change is posted to the UI thread.
     */
    private final IWakeLockServiceEventListener radioChannelsUpdaterServiceEventListener = new IWakeLockServiceEventListener.Stub() {

        @Override
        public void onMessage(Message msg) throws RemoteException {
        }

        @Override
        public void onStateChanged(final int newState) throws RemoteException {
            radioChannelsUpdaterServiceState = newState;

            // Nothing is posted once the activity is finishing. The stored state still changes.
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Re-enables or disables the refresh item, which onCreateOptionsMenu
                            // ties to the idle state.
                            supportInvalidateOptionsMenu();

                            // Only the working and idle states change the indicator. Any other
                            // state only refreshes the menu.
                            switch (newState) {
                            case WakeLockService.STATE_WORKING:
                                // Without the inline progress bar in the layout, a loading dialog
                                // is used instead. The idle state removes it again.
                                if (progressBarBackgroundServicesStates != null) {
                                    progressBarBackgroundServicesStates.setVisibility(View.VISIBLE);
                                } else {
                                    LoadingFragment.showAsDialog(getSupportFragmentManager(),
                                            getString(R.string.text__loading_radios), RadioChannelsUpdaterService.class);
                                }
                                break;

                            case WakeLockService.STATE_IDLE:
                                if (progressBarBackgroundServicesStates != null) {
                                    progressBarBackgroundServicesStates.setVisibility(View.GONE);
                                } else {
                                    // The loading dialog is found by its fixed tag. If it is
                                    // absent, nothing is removed.
                                    Fragment f = getSupportFragmentManager().findFragmentByTag(
                                            "1fdfbaad-266e-4216-811d-b6963fb4c919");
                                    if (f != null) {
                                        getSupportFragmentManager().beginTransaction().remove(f).commit();
                                    }
                                }
                                break;
                            }// switch
                        } catch (Throwable t) {
                            go.e(t);
                        }
                    }
                });
            }
        }

    };// radioChannelsUpdaterServiceEventListener

    /**
     * Binder callback from the player service. It keeps the cover logo current and decides when to
     * bring the player page forward.
     */
    private final IWakeLockServiceEventListener radioChannelPlayerServiceEventListener = new IWakeLockServiceEventListener.Stub() {

        // Starts true and is cleared in the finally of the first onStateChanged call. The listener
        // is a field, so a later reconnect within the same activity does not reset it.
        private boolean justConnected = true;

        @Override
        public void onMessage(Message msg) throws RemoteException {
            // Re-reads the service's player state bundle on every message. A missing bundle or
            // missing logo gives null, which updatePlayerLogoUri shows as the default drawable.
            Bundle bundle = radioChannelPlayerService.getBundleValue("PLAYER_STATE");
            Uri logoUri = bundle != null ? bundle.getParcelable(RadioChannelPlayerService.EXTRA_LOGO_URI) : null;
            updatePlayerLogoUri(logoUri);
        }

        @Override
        public void onStateChanged(final int newState) throws RemoteException {
            try {
                // The early return still runs the finally below, so the first callback uses up
                // justConnected even while the activity is finishing.
                if (isFinishing()) return;

                radioChannelPlayerServiceState = newState;

                // -1 means the service reported no channel. The player-screen update below is then
                // skipped.
                long newChannelId = -1;
                Uri logoUri = null;

                final Bundle bundle = radioChannelPlayerService.getBundleValue("PLAYER_STATE");
                if (bundle != null) {
                    newChannelId = bundle.getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1);
                    logoUri = bundle.getParcelable(RadioChannelPlayerService.EXTRA_LOGO_URI);
                }

                updatePlayerLogoUri(logoUri);

                // Update the player's screen.
                if (newChannelId != -1) {
                    // The intent keeps the last known channel, so repeated states for one channel
                    // switch pages at most once. For example, if the intent holds 7 and the
                    // service reports 7, nothing happens. If it reports 9, 9 is stored, and the
                    // pager moves to the player page only if the state is working.
                    long currentChannelId = getIntent().getLongExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, -1);
                    if (newChannelId != currentChannelId) {
                        getIntent().putExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, newChannelId);
                        // Binder callbacks may arrive off the UI thread, so the page switch is
                        // posted. It only happens when the channel changed and the service works.
                        if (newState == WakeLockService.STATE_WORKING) {
                            pager.post(new Runnable() {
                                @Override
                                public void run() {
                                    switchPagerToPage(PLAYER_FRAGMENT_INDEX);
                                }
                            });
                        }
                    }
                }

                // Only the working state on the first callback is acted on here. Other states, and
                // later working states, leave the page alone.
                switch (newState) {
                case WakeLockService.STATE_WORKING:
                    // The first state reported after connecting opens the player tab when it is
                    // working.
                    if (justConnected) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switchPagerToPage(PLAYER_FRAGMENT_INDEX);
                            }
                        });
                    }
                    break;
                }// switch
            } finally {
                // Cleared in the finally so it is cleared whether the body returns early,
                // completes or throws.
                justConnected = false;
            }
        }

    };// radioChannelPlayerServiceEventListener

    /**
     * Receives replies from every task id that getMessenger routes here. super.handleMessage runs
     * first, then the reply is handled by task id and msg.what.
     */
    private final Messenger fad7Messenger = new Messenger(new Fad7Handler() {

        @Override
        public void handleMessage(@NonNull Fad7 fad7, int taskId, @NonNull Message msg) {
            super.handleMessage(fad7, taskId, msg);

            switch (taskId) {
            case TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT: {
                FragmentManager childFragmentManager = null;
                try {
                    // getChildFragmentManager throws IllegalStateException when the fragment is
                    // not attached. The manager then stays null and the message is dropped.
                    childFragmentManager = fad7.getChildFragmentManager();
                } catch (IllegalStateException e) {
                    go.e(e);
                }

                if (childFragmentManager != null) {
                    switch (msg.what) {
                    case MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_CREATED:
                        // The created and destroyed messages add and remove the same back stack
                        // listener. This lets the toolbar title follow the channel browser's inner
                        // navigation only while that fragment exists.
                        childFragmentManager.addOnBackStackChangedListener(
                                radioChannelManagerFragmentChildFragmentManagerOnBackStackChangedListener);
                        break;

                    case MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_DESTROYED:
                        childFragmentManager.removeOnBackStackChangedListener(
                                radioChannelManagerFragmentChildFragmentManagerOnBackStackChangedListener);
                        break;

                    case MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__RADIO_REGION_CLICKED:
                        // The clicked region's name is stored as the subtitle. updateActionBar
                        // shows it only while the browser's child back stack is non-empty.
                        getIntent().putExtra(INTERNAL_EXTRA_SUB_TITLE,
                                msg.getData().getCharSequence(RadioChannelManagerFragment.EXTRA_RADIO_REGION_NAME));
                        updateActionBar();
                        break;
                    }// switch
                }
                break;
            }// TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT

            // Routed here by getMessenger, but no reply needs action beyond the super call.
            case TASK_ID__RADIO_CHANNELS_FRAGMENT:
                break;

            case TASK_ID__ASK_USER_TO_RATE_APP:
                switch (msg.what) {
                // Only the positive reply is acted on. The acceptance is recorded before the rating
                // dialog opens, so launch ten skips the second prompt.
                case Fad7.MSG_POSITIVE:
                    AppSettings.setUserAcceptedToRateApp(getContext(), true);
                    showRatingDialog();
                    break;
                }
                break;

            case TASK_ID__CONFIRM_USER_TO_EXIT_APP: {
                switch (msg.what) {
                case Fad7.MSG_POSITIVE:
                    // The player service is told to pause before the activity finishes. A yes on
                    // the exit dialog stops playback, not just the screen.
                    RadioChannelPlayerService.IntentBuilder.newPauser(getContext()).start();
                    finish();
                    break;
                }
                break;
            }

            case TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB:
                switch (msg.what) {
                // Sent by the loading fragment that
                // checkUserChannelPlayedCountAndShowInterstitialAd shows once the chosen channel
                // has started. If an interstitial ad is shown, a task is queued that restarts the
                // activity on the player tab and finishes this instance. Otherwise the pager moves
                // to the player page directly.
                case RadioChannelPlayerServiceLoadingFragment.MSG_CHANNEL_STARTED:
                    if (showInterstitialAd()) {
                        addFragmentTasks(new Runnable() {
                            @Override
                            public void run() {
                                new IntentBuilder(getContext()).setShowTab(PLAYER_FRAGMENT_INDEX).makeRestartTask()
                                        .start();
                                finish();
                            }
                        });
                    } else {
                        switchPagerToPage(PLAYER_FRAGMENT_INDEX);
                    }
                    break;
                }
                break;
            }// switch
        }

    });// fad7Messenger

    /**
     * Gets pending intent that will restart the app. The pending intent uses {@code update_current}.
     *
     * @param context the context object
     * @return pending intent, never {@code null}.
     */
    @NonNull
    public static PendingIntent makeRestartTaskPendingIntent(@NonNull Context context) {
        // Uses request code 0 with FLAG_UPDATE_CURRENT. Each call matches the same PendingIntent
        // and replaces its extras rather than adding a new one.
        return new IntentBuilder(context).makeRestartTask().buildPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id and the toolbar choice are set on the intent builder before super.onCreate
        // runs, so they are in place when the base onCreate runs.
        assignIntentBuilder().setUseToolbarAsActionBar(false).setLayoutId(R.layout.activity__main);

        super.onCreate(savedInstanceState);

        CommonReceiver.scheduleToUpdateRadioChannels(this);

        // Hardware volume keys on this screen act on the music stream. onKeyDown also handles them
        // directly.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        appBarLayout = (AppBarLayout) Views.findById(this, R.id.appbar_layout);
        toolbarLayout = (CollapsingToolbarLayout) Views.findById(this, R.id.toolbar_layout);

        final ImageView imageAudioVisualization = (ImageView) Views.findById(this, R.id.image__audio_visualization);

        imageAudioVisualizationCover = (SimpleDraweeView) Views.findById(this, R.id.image__audio_visualization_cover);

        final Toolbar toolbar = (Toolbar) Views.findById(this, R.id.toolbar);

        pager = (ViewPagerEx) Views.findById(this, R.id.pager);

        radioGroupTabs = (RadioGroup) Views.findById(this, R.id.radio_group__tabs);

        // May be null; see progressBarBackgroundServicesStates.
        progressBarBackgroundServicesStates = Views.findById(this, R.id.activity__main__progress_bar__background_services_states);

        /**
         * Apply action bar theme.
         */
        Themes.applyActionBarTheme(this, toolbar);

        // The toolbar is themed before it becomes the action bar, and its title colors are set
        // after.
        setSupportActionBar(toolbar);
        final int actionBarTextColor = Ru.getColor(this, R.color.action_bar__text);
        toolbar.setTitleTextColor(actionBarTextColor);
        toolbar.setSubtitleTextColor(actionBarTextColor);
        toolbarLayout.setCollapsedTitleTextColor(actionBarTextColor);
        // The expanded title is transparent, so the title text shows only once the toolbar
        // collapses.
        toolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        pager.setAdapter(fragmentAdapter);

        // The page listener keeps the tabs, title and menu in step. The checked-change listener
        // drives the pager from the tabs.
        pager.addOnPageChangeListener(pagerOnPageChangeListener);
        // Stores the starting tab index under the shared key. onPageSelected rewrites it on every
        // page change.
        getIntent().putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.PARENT_ACTIVITY.CURRENT_TAB_INDEX", 0);
        radioGroupTabs.setOnCheckedChangeListener(radioGroupTabsOnCheckedChangeListener);
        // Attached at start because the first page is the channels page. The page and tab
        // listeners re-attach or clear it later.
        findViewById(R.id.radio_button__channels).setOnClickListener(radioButtonChannelsOnClickListener);

        // For example, a SHOW_TAB of 2 opens the player page. A SHOW_TAB of 5 or -1 fails the
        // bounds check and the pager stays on page 0.
        if (getIntent().hasExtra(EXTRA_SHOW_TAB)) {
            int tab = getIntent().getIntExtra(EXTRA_SHOW_TAB, CHANNELS_FRAGMENT_INDEX);
            if (tab >= 0 && tab < fragmentAdapter.getCount()) {
                pager.setCurrentItem(tab);
            }
        }

        // Change image animation to a usual one in an asynchronous way.
        imageAudioVisualization.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageAudioVisualization.setImageResource(R.drawable.audio_visualization);
            }
        }, 1000);

        // One second after creation the toolbar background is removed. View.setBackground exists
        // only from API 16, so older devices use setBackgroundDrawable.
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    toolbar.setBackground(null);
                } else {
                    toolbar.setBackgroundDrawable(null);
                }
            }
        }, 1000);

        /**
         * Bind to services that synchronize radios and play radio channels.
         */
        for (Class<?> cls : new Class[]{RadioChannelsUpdaterService.class, RadioChannelPlayerService.class}) {
            // Both services are bound with this same ServiceConnection. onServiceConnected and
            // onServiceDisconnected tell them apart by class name. BIND_AUTO_CREATE creates a
            // service that is not yet running.
            bindService(new Intent(this, cls), this, BIND_AUTO_CREATE);
        }

        /**
         * Ask user to rate the app.
         */
        AppSettings.incrementAppStartCount(this);
        // The count is incremented before it is read, so the first launch reads 1. Launch 4 always
        // asks. Launch 10 asks only if the user has not accepted yet. Every other launch asks
        // nothing.
        switch (AppSettings.getAppStartCount(this)) {
            case 4:
                askUserToRateApp();
                break;
            case 10:
                if (!AppSettings.didUserAcceptToRateApp(this)) {
                    askUserToRateApp();
                }
                break;
        }

        AppSettings.setUserLastAppUseNowAndUpdateReminder(this);
    }// onCreate

    @Override
    protected void onResume() {
        super.onResume();

        // The events logger is activated only when the resource flag is set and the device runs
        // API 15 or later. onPause mirrors the same two checks.
        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                AppEventsLogger.activateApp(this);
            }
        }
    }// onResume

    @Override
    protected void onPause() {
        super.onPause();

        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                AppEventsLogger.deactivateApp(this);
            }
        }
    }// onPause

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt whenever supportInvalidateOptionsMenu is called. The updater listener and page
        // changes call it, so item states reflect the latest service state and settings.
        getMenuInflater().inflate(R.menu.activity__main, menu);
        // Refreshing is allowed only while the updater is idle.
        menu.findItem(R.id.action__refresh_database).setEnabled(radioChannelsUpdaterServiceState == WakeLockService.STATE_IDLE);

        // Hide audio effect's item if audio effects are not enabled.
        menu.findItem(R.id.action__audio_effects).setVisible(AppSettings.Features.areAudioEffectsEnabled(this));

        // Visible based on settings
        menu.findItem(R.id.action__schedules).setVisible(AppSettings.Features.areSchedulesEnabled(this));

        return true;
    }// onCreateOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every item handled here. Unknown items take the base class's result.
        boolean result = true;

        switch (item.getItemId()) {
        case R.id.action__audio_effects:
            AudioEffectsFragment.startActivity(this);
            break;

        case R.id.action__contact_email:
            new EmailBuilder(getContext())
                    .addRecipients(getString(R.string.s__support_email))
                    .setSubject(getString(R.string.app_name))
                    .start();
            break;

        case R.id.action__exit:
            // The yes or no reply comes back through getMessenger to fad7Messenger under
            // TASK_ID__CONFIRM_USER_TO_EXIT_APP.
            new Fad7(TASK_ID__CONFIRM_USER_TO_EXIT_APP, this)
                    .setMessage(R.string.s__confirm_exiting_app)
                    .setPositiveButton(android.R.string.yes)
                    .setNegativeButton(android.R.string.no)
                    .show(getSupportFragmentManager());
            break;

        case R.id.action__rate_us:
            showRatingDialog();
            break;

        case R.id.action__refresh_database:
            // Starts a refresh of every region that always fetches from the server and may use any
            // available network.
            RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater(this)
                    .setAlwaysUpdateFromServer(true)
                    .setUpdateOnAllAvailableNetworks(true)
                    .start();
            break;

        case R.id.action__schedules:
            SchedulesFragment.startActivityAsEditor(this);
            break;

        case R.id.action__share:
            // The shared text joins the localized app line with the store page address.
            // ActivityNotFoundException is caught for devices with no app that accepts
            // ACTION_SEND.
            try {
                String msg = String.format("%s: %s",
                        getString(R.string.ptext__s_for_android, getString(R.string.app_name)),
                        "https://play.google.com/store/apps/details?id=com.RadioAlemania");
                startActivity(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, msg));
            } catch (ActivityNotFoundException e) {
                go.e(e);
            }
            break;

        case android.R.id.home:
            // The toolbar's up arrow behaves exactly like the back key.
            onBackPressed();
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }// switch

        return result;
    }// onOptionsItemSelected

    @Override
    public void onBackPressed() {
        // Back from the player or favorites page returns to the channels page. Only back on the
        // channels page reaches the base class.
        switch (pager.getCurrentItem()) {
        case PLAYER_FRAGMENT_INDEX:
            pager.setCurrentItem(CHANNELS_FRAGMENT_INDEX);
            break;

        case FAVORITES_FRAGMENT_INDEX:
            pager.setCurrentItem(CHANNELS_FRAGMENT_INDEX);
            break;

        default:
            super.onBackPressed();
        }
    }// onBackPressed

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Forwards the trim level to each top-level BaseFragment. Nested child fragments are not
        // visited here.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();

            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f instanceof BaseFragment) {
                        ((BaseFragment) f).onTrimMemory(level);
                    }
                }
            }
        }
    }// onTrimMemory

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // Volume keys change the music stream without the feedback sound or vibration. Returning
        // true consumes the event, so the system does not change the volume a second time.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            break;

        case KeyEvent.KEYCODE_VOLUME_DOWN:
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            break;

        default:
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }// onKeyDown

    @Override
    protected void onDestroy() {
        // unbindService calls no onServiceDisconnected, so the listeners are unregistered first.
        // Any failure is logged rather than thrown during destruction.
        onServiceDisconnected(new ComponentName(this, RadioChannelsUpdaterService.class));
        onServiceDisconnected(new ComponentName(this, RadioChannelPlayerService.class));
        try {
            unbindService(this);
        } catch (Throwable t) {
            go.e(t);
        }

        AppSettings.setUserLastAppUseNowAndUpdateReminder(this);

        super.onDestroy();
    }// onDestroy

    @Override
    protected void onInterstitialAdClosed() {
        super.onInterstitialAdClosed();
        // Finishes only when the intent carries the flag. The default is false, so an ad close
        // normally leaves the activity open.
        if (getIntent().getBooleanExtra(INTERNAL_EXTRA_FINISH_ON_INTERSTITIAL_AD_CLOSED, false)) finish();
    }// onInterstitialAdClosed

    /**
     * Shows rating dialog.
     *
     * @see RatingFragment
     */
    private void showRatingDialog() {
        try {
            // Any throwable from showing the fragment is caught, so a menu tap or broadcast cannot
            // crash the activity.
            new RatingFragment().show(getSupportFragmentManager());
        } catch (Throwable t) {
            go.e(t);
        }
    }// showRatingDialog

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // One ServiceConnection serves both bindings, so the component's class name picks the
        // matching field and listener. Other components are ignored.
        final String className = name.getClassName();

        if (RadioChannelsUpdaterService.class.getName().equals(className)) {
            // The listener is registered at once, so the first state callback follows the
            // connection. If registration fails, a toast is shown and the activity finishes,
            // because without the listener the screen cannot follow the service.
            radioChannelsUpdaterService = IWakeLockService.Stub.asInterface(service);
            try {
                radioChannelsUpdaterService.registerEventListener(radioChannelsUpdaterServiceEventListener);
            } catch (RemoteException e) {
                go.e(e);
                ToastsService.startToShowLongToast(this, R.string.msg__unknown_error_try_again);
                finish();
            }
        } else if (RadioChannelPlayerService.class.getName().equals(className)) {
            radioChannelPlayerService = IWakeLockService.Stub.asInterface(service);
            try {
                radioChannelPlayerService.registerEventListener(radioChannelPlayerServiceEventListener);
            } catch (RemoteException e) {
                go.e(e);
                ToastsService.startToShowLongToast(this, R.string.msg__unknown_error_try_again);
                finish();
            }
        }
    }// onServiceConnected

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The null checks make a second call for the same service a no-op. onDestroy calls this
        // method itself, and the system may call it too.
        final String className = name.getClassName();

        if (RadioChannelsUpdaterService.class.getName().equals(className)) {
            if (radioChannelsUpdaterService != null) {
                try {
                    radioChannelsUpdaterService.unregisterEventListener(radioChannelsUpdaterServiceEventListener);
                } catch (RemoteException e) {
                    go.e(e);
                }
                radioChannelsUpdaterService = null;
            }
        } else if (RadioChannelPlayerService.class.getName().equals(className)) {
            if (radioChannelPlayerService != null) {
                try {
                    radioChannelPlayerService.unregisterEventListener(radioChannelPlayerServiceEventListener);
                } catch (RemoteException e) {
                    go.e(e);
                }
                radioChannelPlayerService = null;
            }
        }
    }// onServiceDisconnected

    @Nullable
    @Override
    public Messenger getMessenger(@NonNull final Fad7 fad7) {
        // The five task ids created in this class are answered by fad7Messenger. Any other id goes
        // to the base class.
        switch (fad7.getTaskId()) {
        case TASK_ID__ASK_USER_TO_RATE_APP:
        case TASK_ID__CONFIRM_USER_TO_EXIT_APP:
        case TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT:
        case TASK_ID__RADIO_CHANNELS_FRAGMENT:
        case TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB:
            return fad7Messenger;

        default:
            return super.getMessenger(fad7);
        }

    }// getMessenger

    /**
     * Updates the logo of radio that is playing. Note that it updates asynchronously with UI thread.
     *
     * @param logoUri the URI of logo. {@code null} to use the default logo.
     */
    private void updatePlayerLogoUri(@Nullable final Uri logoUri) {
        // The new URI is stored before the comparison, so the next call compares against it. A
        // change from A to A, or from null to null, returns without touching the view. A change
        // from A to null shows the default drawable. The update is posted because binder callbacks
        // call this method off the UI thread.
        Uri lastLogoUri = getIntent().getParcelableExtra(INTERNAL_EXTRA_PLAYER_LOGO_URI);
        getIntent().putExtra(INTERNAL_EXTRA_PLAYER_LOGO_URI, logoUri);

        if ((lastLogoUri != null && lastLogoUri.equals(logoUri)) || (lastLogoUri == null && logoUri == null)) {
            return;
        } else {
            imageAudioVisualizationCover.post(new Runnable() {
                @Override
                public void run() {
                    if (logoUri != null) {
                        imageAudioVisualizationCover.setImageURI(logoUri);
                    } else {
                        imageAudioVisualizationCover.setImageResource(R.drawable.ic_tabletop_radio);
                    }
                }
            });
        }
    }// updatePlayerLogoUri

    /**
     * Checks if this is the first call of this method.
     *
     * @return {@code true} on the first call, {@code false} afterwards.
     */
    private boolean isStartup() {
        try {
            return startup;
        } finally {
            startup = false;
        }
    }// isStartup

    @NonNull
    private AudioManager getAudioManager() {
        // Fetched once from the system and cached in the field.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        return audioManager;
    }// getAudioManager

    /**
     * Updates the action bar's title by switching fragment.
     */
    private void updateActionBar() {
        // Views or the action bar may not exist yet, because a fragment message can arrive before
        // or during creation.
        if (toolbarLayout == null || pager == null) return;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;

        FragmentManager fragmentManager = getSupportFragmentManager();

        List<Fragment> fragments = fragmentManager != null ? fragmentManager.getFragments() : null;

        FragmentManager childFragmentManager;
        CharSequence subTitle = null;
        boolean showSubTitle = false;
        boolean canGoUp = false;

        // Only the channels page can show a subtitle or an up arrow. On the other pages the
        // defaults below give the activity title with no up arrow.
        switch (pager.getCurrentItem()) {
        case CHANNELS_FRAGMENT_INDEX:
            if (fragments == null) {
                break;
            }

            for (Fragment f : fragments) {
                // First fragment that is instance of RadioChannelManagerFragment
                if (f instanceof RadioChannelManagerFragment) {

                    childFragmentManager = f.getChildFragmentManager();
                    // Up is enabled only when the manager's child back stack holds at least one
                    // entry. For example, opening a region gives a count of 1, so the region name
                    // becomes the title with an up arrow. Going back to 0 restores the activity
                    // title.
                    canGoUp = childFragmentManager != null ? childFragmentManager.getBackStackEntryCount() > 0 : false;
                    showSubTitle = canGoUp;

                    if (showSubTitle) {
                        subTitle = getIntent().getCharSequenceExtra(INTERNAL_EXTRA_SUB_TITLE);
                    }
                    break;
                }
            }// for
            break;
        }

        // An empty or missing subtitle falls back to the activity title even while the arrow is
        // shown.
        if (showSubTitle && !TextUtils.isEmpty(subTitle)) {
            toolbarLayout.setTitle(subTitle);
        } else {
            toolbarLayout.setTitle(getTitle());
        }
        actionBar.setDisplayHomeAsUpEnabled(canGoUp);
    }// updateActionBar

    /**
     * Asks user to rate the app.
     */
    private void askUserToRateApp() {
        // Only the positive reply is acted on in fad7Messenger. Cancel and later close the dialog
        // with no effect.
        new Fad7(TASK_ID__ASK_USER_TO_RATE_APP, this)
                .setMessage(R.string.text__rate_this_app)
                .setPositiveButton(R.string.rate)
                .setNegativeButton(android.R.string.cancel)
                .setNeutralButton(R.string.later)
                .show(getSupportFragmentManager());
    }// askUserToRateApp

    /**
     * Switches {@link #pager} to the page that is showing the fragment with given index ({@link #CHANNELS_FRAGMENT_INDEX
     * channels fragment}, {@link #FAVORITES_FRAGMENT_INDEX favorite channels fragment} and {@link #PLAYER_FRAGMENT_INDEX
     * player fragment}).
     *
     * @param index the index of fragment
     */
    private void switchPagerToPage(int index) {
        // Pages are found by the index stored in their args, not by position. An index that no
        // page carries, such as PODCASTS_FRAGMENT_INDEX (-1), matches nothing and leaves the pager
        // where it is.
        if (pager == null || fragmentAdapter == null) return;

        for (int i = 0; i < fragmentAdapter.getCount(); i++) {
            if (fragmentAdapter.isIndexOf(i, index)) {
                pager.setCurrentItem(i);
                break;
            }
        }
    }// switchPagerToPage

    /**
     * Entries are added in the order 0, 1, 2, so each page's position equals its index constant.
     * getItem and onPageSelected switch on positions with those constants, so reordering entries
     * changes what both code paths do.
     */
    private class FragmentAdapter extends AmateurFragmentStatePagerAdapter {

        private final List<ActivityWithFragments.FragmentInfo> fragmentInfos = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);

            Bundle args;

            args = new Bundle();
            args.putInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME, R.string.channels);
            args.putInt(BaseFragment.EXTRA_INDEX, CHANNELS_FRAGMENT_INDEX);
            // The channels page is the manager fragment, which has inner navigation. The favorites
            // page reuses the channel list fragment with a favorites-only flag.
            fragmentInfos.add(new ActivityWithFragments.FragmentInfo(RadioChannelManagerFragment.class, args));

            args = new Bundle();
            args.putInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME, R.string.favorites);
            args.putInt(BaseFragment.EXTRA_INDEX, FAVORITES_FRAGMENT_INDEX);
            args.putBoolean(RadioChannelsFragment.EXTRA_SHOW_FAVORITES_ONLY, true);
            fragmentInfos.add(new ActivityWithFragments.FragmentInfo(RadioChannelsFragment.class, args));

            args = new Bundle();
            args.putInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME, R.string.player);
            args.putInt(BaseFragment.EXTRA_INDEX, PLAYER_FRAGMENT_INDEX);
            fragmentInfos.add(new ActivityWithFragments.FragmentInfo(RadioChannelPlayerFragment.class, args));
        }// FragmentAdapter(...)

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built from the stored class and args on each call. The switch
            // wires the first two pages to this activity's messenger.
            Fragment f = fragmentInfos.get(position).newFragment();

            switch (position) {
            // Message.obtain with a null target creates templates for the fragment to fill and
            // send. setTaskId makes its replies match TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT in
            // getMessenger.
            case CHANNELS_FRAGMENT_INDEX:
                ((RadioChannelManagerFragment) f)
                        .setOnRadioRegionClickedListener(Message.obtain(null, MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__RADIO_REGION_CLICKED))
                        .setTaskId(TASK_ID__RADIO_CHANNEL_MANAGER_FRAGMENT)
                        .addMessengerProviderAsParentActivity()
                        .setOnCreateListener(Message.obtain(null, MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_CREATED))
                        .setOnDestroyListener(Message.obtain(null, MSG__RADIO_CHANNEL_MANAGER_FRAGMENT__FRAGMENT_DESTROYED));
                break;

            case FAVORITES_FRAGMENT_INDEX:
                ((RadioChannelsFragment) f)
                        .setTaskId(TASK_ID__RADIO_CHANNELS_FRAGMENT)
                        .addMessengerProviderAsParentActivity();
                break;
            }

            return f;
        }

        @Override
        public int getCount() {
            return fragmentInfos.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the string resource id stored in the page's args.
            return getString(fragmentInfos.get(position).args.getInt(EXTRA_RES_FRAGMENT_DISPLAY_NAME));
        }

        /**
         * Checks if {@link #fragmentAdapter}'s item at {@code position} is an instance of fragment at {@code index}. Supported
         * {@code index}s are:
         * <ul>
         * <li>{@link MainActivity#CHANNELS_FRAGMENT_INDEX}</li>
         * <li>{@link MainActivity#FAVORITES_FRAGMENT_INDEX}</li>
         * <li>{@link MainActivity#PLAYER_FRAGMENT_INDEX}</li>
         * </ul>
         *
         * @param position the position
         * @param index    the index of fragment
         * @return {@code true} if {@link #fragmentAdapter}'s item at {@code position} is an instance of fragment at {@code
         * index}, {@code false} otherwise.
         */
        public boolean isIndexOf(int position, int index) {
            // For example, isIndexOf(2, PLAYER_FRAGMENT_INDEX) is true because the entry at
            // position 2 stores index 2.
            return getIndexOf(position) == index;
        }// isIndexOf(int, int)

        /**
         * Gets the index of fragment at {@code position}. Supported indexes are:
         * <ul>
         * <li>{@link MainActivity#CHANNELS_FRAGMENT_INDEX}: {@link RadioChannelManagerFragment}</li>
         * <li>{@link MainActivity#FAVORITES_FRAGMENT_INDEX}: Favorites fragment option of {@link
         * RadioChannelsFragment}</li>
         * <li>{@link MainActivity#PLAYER_FRAGMENT_INDEX}: {@link RadioChannelPlayerFragment}</li>
         * </ul>
         *
         * @param position the position
         * @return the index listed above, or {@code -1} if there is no index at the {@code position}.
         */
        public int getIndexOf(int position) {
            // Returns -1 when the args have no index. Positions outside 0 to 2 make the list
            // lookup throw.
            return fragmentInfos.get(position).args.getInt(BaseFragment.EXTRA_INDEX, -1);
        }// getIndexOf

    }// FragmentAdapter

    private final FragmentManager.OnBackStackChangedListener radioChannelManagerFragmentChildFragmentManagerOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            // Runs on every push or pop in the manager's child back stack, so the title and up
            // arrow follow region navigation.
            updateActionBar();
        }

    };// radioChannelManagerFragmentChildFragmentManagerOnBackStackChangedListener

    private final ViewPager.OnPageChangeListener pagerOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {
            super.onPageSelected(position);

            updateActionBar();

            // The checked-change listener is removed while the matching radio button is checked.
            // Otherwise check() would call switchPagerToPage again from inside a page change.
            radioGroupTabs.setOnCheckedChangeListener(null);
            switch (position) {
            case CHANNELS_FRAGMENT_INDEX:
                radioGroupTabs.check(R.id.radio_button__channels);
                GoogleAnalytics.sendScreenView(getContext(), "Radio Channels");
                break;
            case FAVORITES_FRAGMENT_INDEX:
                radioGroupTabs.check(R.id.radio_button__favorites);
                GoogleAnalytics.sendScreenView(getContext(), "Favorite Radio Channels");
                break;
            case PLAYER_FRAGMENT_INDEX:
                radioGroupTabs.check(R.id.radio_button__player);
                GoogleAnalytics.sendScreenView(getContext(), "Radio Player");
                break;
            }
            radioGroupTabs.setOnCheckedChangeListener(radioGroupTabsOnCheckedChangeListener);
            // Clears the channels button's click listener, then adds it back only when the
            // channels page is selected. Posting does this after the current event has been
            // handled.
            radioGroupTabs.post(new Runnable() {
                @Override
                public void run() {
                    for (int id : new int[]{R.id.radio_button__channels}) {
                        findViewById(id).setOnClickListener(null);
                    }

                    switch (position) {
                    case CHANNELS_FRAGMENT_INDEX:
                        findViewById(R.id.radio_button__channels).setOnClickListener(radioButtonChannelsOnClickListener);
                        break;
                    }
                }
            });

            // Keeps the shared current-tab key equal to the selected position. onCreate seeds it
            // with 0.
            getIntent().putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.PARENT_ACTIVITY.CURRENT_TAB_INDEX", position);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Rebuilds the options menu after each page change.
                    supportInvalidateOptionsMenu();
                }

            });
        }

    };// pagerOnPageChangeListener

    private RadioGroup.OnCheckedChangeListener radioGroupTabsOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, final int checkedId) {
            // Each radio button maps to its page index through switchPagerToPage. An unknown id
            // changes no page.
            switch (checkedId) {
            case R.id.radio_button__channels:
                switchPagerToPage(CHANNELS_FRAGMENT_INDEX);
                break;

            case R.id.radio_button__favorites:
                switchPagerToPage(FAVORITES_FRAGMENT_INDEX);
                break;

            case R.id.radio_button__player:
                switchPagerToPage(PLAYER_FRAGMENT_INDEX);
                break;
            }

            // CompoundButton.performClick toggles the button before calling its click listener.
            // Posting the attach means the tap that selects the channels tab does not also fire
            // the back action; only a tap on the already-checked channels button does.
            group.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.radio_button__channels).setOnClickListener(checkedId == R.id.radio_button__channels ? radioButtonChannelsOnClickListener : null);
                }
            });
        }

    };// radioGroupTabsOnCheckedChangeListener

    private final View.OnClickListener radioButtonChannelsOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only when the channels button is checked. It then asks the channel list to go
            // back one level instead of changing tabs.
            switch (radioGroupTabs.getCheckedRadioButtonId()) {
            case R.id.radio_button__channels:
                RadioChannelsFragment.performBackButtonClick(getContext());
                break;
            }
        }

    };// radioButtonChannelsOnClickListener

    @Override
    protected IntentFilter shouldUseGi3() {
        // Lists the five actions this activity handles in onReceiveGi3Broadcast, including a
        // shared play-channel action under a fixed prefix.
        return Gi3.newIntentFilter(null,
                INTERNAL_ACTION_SHOW_INTERSTITIAL_AD,
                INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN,
                INTERNAL_ACTION_SHOW_RATING_DIALOG,
                INTERNAL_ACTION_SHOW_PLAYER_TAB,
                "a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL");
    }// shouldUseGi3

    @Override
    protected void onReceiveGi3Broadcast(@NonNull BroadcastReceiver receiver, @NonNull Intent intent,
                                         @Nullable String action, @Nullable Uri data) {
        // The base handler runs first, then at most one branch below matches the action.
        super.onReceiveGi3Broadcast(receiver, intent, action, data);

        if (INTERNAL_ACTION_SHOW_INTERSTITIAL_AD.equals(action)) {
            showInterstitialAd();
        } else if (INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN.equals(action)) {
            try {
                // Shows a fixed channel-unavailable message with a single OK button. Any throwable
                // while showing it is caught.
                new Fad7()
                        .setMessage(R.string.msg__channel_not_available)
                        .setPositiveButton(android.R.string.ok)
                        .show(getSupportFragmentManager());
            } catch (Throwable t) {
                go.e(t);
            }
        } else if (INTERNAL_ACTION_SHOW_RATING_DIALOG.equals(action)) {
            showRatingDialog();
        } else if (INTERNAL_ACTION_SHOW_PLAYER_TAB.equals(action)) {
            switchPagerToPage(PLAYER_FRAGMENT_INDEX);
        } else if ("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL".equals(action)) {
            // A missing id reads as -1, which never equals a playing channel because the check
            // below requires a playing id other than -1.
            long channelId = intent.getLongExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID", -1);
            try {
                Bundle bundlePlayerState = radioChannelPlayerService != null ?
                        radioChannelPlayerService.getBundleValue("PLAYER_STATE") : null;
                long playingChannelId = bundlePlayerState != null ?
                        bundlePlayerState.getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1) : -1;

                // If the requested channel is already playing, only the player page is shown. The
                // ad check and the service restart are skipped. For example, playing 7 and
                // requesting 7 just switches the page, while requesting 9 goes on below.
                if (playingChannelId != -1 && playingChannelId == channelId) {
                    switchPagerToPage(PLAYER_FRAGMENT_INDEX);
                    return;
                }
            } catch (Throwable t) {
                go.e(t);
            }

            // A true result means the ad path owns the page switch through fad7Messenger, so the
            // pager moves here only when no ad was started.
            if (!checkUserChannelPlayedCountAndShowInterstitialAd()) switchPagerToPage(PLAYER_FRAGMENT_INDEX);
            // The id is stored before the player starts, so the player listener sees no channel
            // change and does not switch pages a second time.
            getIntent().putExtra(INTERNAL_EXTRA_RADIO_CHANNEL_ID, channelId);
            RadioChannelPlayerService.IntentBuilder.newChannelPlayer(getContext(), channelId).start();
        }
    }// onReceiveGi3Broadcast

    /**
     * Checks users played channel count. Show interstitial add if the count is ready.
     *
     * @return {@code true} if there's ad, {@code false} otherwise.
     */
    private boolean checkUserChannelPlayedCountAndShowInterstitialAd() {
        boolean adIsShown = false;

        // Check if the current tab is [Player].
        if (fragmentAdapter.isIndexOf(pager.getCurrentItem(), PLAYER_FRAGMENT_INDEX)) {
            // On the player page the tap count is incremented before the check. With a start of 3
            // and a frequency of 5, taps 3, 8 and 13 qualify and tap 4 does not. A qualifying tap
            // counts as shown only if showSecondInterstitialAdsOnPlayerScreen returns true.
            int playerScreenPlayTapCount = AppSettings.incrementPlayerScreenPlayTapCount(this);
            int startAt = AppSettings.Ads.getSecondInterstitialAdStartAt(getContext());
            int frequency = AppSettings.Ads.getSecondInterstitialAdFrequency(getContext());
            if (playerScreenPlayTapCount >= startAt && (playerScreenPlayTapCount - startAt) % frequency == 0) {
                if (showSecondInterstitialAdsOnPlayerScreen(null)) adIsShown = true;
            }
        } else {
            int userChannelPlayedCount = AppSettings.getUserChannelPlayedCount(this);
            int startAt = AppSettings.Ads.getInterstitialStartAt(getContext());
            int frequency = AppSettings.Ads.getInterstitialFrequency(getContext());
            // Off the player page an interstitial ad must already be loaded, and the played count,
            // which is read but not incremented here, must hit the same start and frequency
            // pattern.
            if (isInterstitialAdLoaded() && userChannelPlayedCount >= startAt && (userChannelPlayedCount - startAt) % frequency == 0) {
                adIsShown = true;
                // Shows a loading fragment tagged TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB.
                // Its channel-started message later decides in fad7Messenger between showing the
                // ad and switching to the player page.
                RadioChannelPlayerServiceLoadingFragment.newInstance()
                        .addMessengerProviders(this)
                        .setTaskId(TASK_ID__SHOW_INTERSTITIAL_AD_THEN_PLAYER_TAB)
                        .show(getSupportFragmentManager());
            }
        }
        return adIsShown;
    }// checkUserChannelPlayedCountAndShowInterstitialAd

    public static void showInterstitialAd(@NonNull Context context) {
        // Sends the action handled in onReceiveGi3Broadcast, which calls the instance
        // showInterstitialAd.
        Gi3.sendBroadcast(context, INTERNAL_ACTION_SHOW_INTERSTITIAL_AD);
    }// showInterstitialAd

    public static void showRatingDialog(@NonNull Context context) {
        // Reaches showRatingDialog in the running activity through the broadcast.
        Gi3.sendBroadcast(context, INTERNAL_ACTION_SHOW_RATING_DIALOG);
    }// showRatingDialog

    public static void showPlayerTab(@NonNull Context context) {
        // Reaches switchPagerToPage with the player index through the broadcast.
        Gi3.sendBroadcast(context, INTERNAL_ACTION_SHOW_PLAYER_TAB);
    }// showPlayerTab

    public static void reportRadioChannelDown(@NonNull Context context, @Nullable CharSequence displayName) {
        // Sends the report action with the channel's display name attached. The handler shows the
        // channel-unavailable message.
        Gi3.sendBroadcast(context, new Intent(INTERNAL_ACTION_REPORT_RADIO_CHANNEL_DOWN)
                .putExtra(INTERNAL_EXTRA_RADIO_CHANNEL_DISPLAY_NAME, displayName));
    }// reportRadioChannelDown

}
