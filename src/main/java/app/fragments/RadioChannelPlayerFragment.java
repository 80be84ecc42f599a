/*
 * Shows the radio channel or podcast episode that the bound player service is playing, and lets
 * the user pause or play it, mark it as a favorite, set or clear a stop time and change the music
 * volume. onActivityCreated binds the service. onServiceConnected registers the event listener,
 * whose callbacks record the service state and post updatePlayerState to the UI thread. That
 * method keeps at most one of the channel or episode id in the fragment's arguments and restarts
 * the matching cursor loader; onLoadFinished swaps the cursor and fills the info views, while
 * updateUi draws the play/pause, status and stop-time views. Results from the time picker come
 * back through fad7Messenger, and VolumeIndicatorUpdater polls the stream volume onto the seek bar
 * while the fragment is started.
 */
package app.fragments;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.App;
import app.R;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.utils.DateTime;

import com.mosteknoloji.radiostreams.core.radio.Radio;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.Fad7Handler;
import bratania.android.fad7.MessengerProvider;
import bratania.android.fad7.utils.Views;
import bratania.android.gi3.Gi3;
import bratania.android.go.Go;
import bratania.android.res.Ids;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.services.CPOExecutor;
import bratania.android.simpleprovider.utils.CPOBuilder;
import bratania.android.simpleprovider.utils.Strings;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.underdogs.Param;
import bratania.android.wls.IWakeLockService;
import bratania.android.wls.IWakeLockServiceEventListener;
import bratania.android.wls.ToastsService;
import bratania.android.wls.WakeLockService;

/**
 * Player UI bound to the radio player service ({@link IWakeLockService}). It
 * displays media data from two sources (radio channel and podcast episode),
 * loaded from the local database.<br>
 * <br>
 */
public class RadioChannelPlayerFragment extends AdsFragment
        implements
            ServiceConnection, LoaderManager.LoaderCallbacks<Cursor>, MessengerProvider<Fad7> {

    /**
     * Fixed prefix for the alias columns below, so that they stay distinct from any column that
     * "radio_channels.*" or "podcast_episodes.*" brings into the same cursor.
     */
    private static final String UUID = "_be22c966_97e8_41df_97d4_5da7afa27fdf";

    /**
     * Alias for podcasts.title in the episode query; changeCursorEpisodeData reads the podcast
     * name by this name.
     */
    private static final String COLUMN_PODCAST_TITLE = UUID
            + "__podcast_title";
    /**
     * Alias for regions.display_name in the channel query; it keeps the region name apart from the
     * channel's own "display_name" column, which changeCursorChannelData reads separately.
     */
    private static final String COLUMN_REGION_DISPLAY_NAME = UUID
            + "__region_display_name";

    /**
     * Task id handed to the time picker dialog; fad7Messenger's handler matches incoming results
     * against it.
     */
    private static final int TASK_PICK_STOP_TIME = 0;

    /** Copied from {@code R.menu.fragment__radio_channel_player}. */
    private static final int MENUITEM_EXTERNAL_SEARCH = R.id.fragment__radio_channel_player__action__external_search;

    /**
     * The class name prefixes the argument keys below so they cannot clash with keys that other
     * code puts in the same arguments bundle.
     */
    private static final String CLASSNAME = RadioChannelPlayerFragment.class.getName();

    /**
     * Channel id kept in the fragment's arguments; -1 or absent means no channel.
     * updatePlayerState removes it whenever an episode id is stored, so at most one of the two ids
     * is present.
     */
    @Param(dataTypes = long.class, type = Param.Type.IN_OUT)
    private static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";
    /**
     * Episode id kept in the fragment's arguments, with the same -1 convention; it is removed
     * whenever a channel id is stored.
     */
    @Param(dataTypes = long.class, type = Param.Type.IN_OUT)
    private static final String EXTRA_EPISODE_ID = CLASSNAME + ".EPISODE_ID";

    /**
     * Shown once a loaded cursor has a row. Otherwise it is made INVISIBLE rather than GONE, so
     * the layout keeps its space while textInfo is shown.
     */
    private View viewGroupInfo;
    /** Informs the loading status when no channel or episode data is shown. */
    private View textInfo;
    /**
     * These view fields are set in onCreateView; updateUi and the cursor methods use them without
     * null checks, so they must run after it.
     */
    private ImageView imageMediaPlayPause, imageFavorite, imageStopTime;
    /**
     * textRadioChannelDisplayName holds the channel name or the episode title, and
     * textRadioChannelRegionName holds the region name or the podcast title, depending on which
     * cursor filled them last.
     */
    private TextView textRadioChannelDisplayName, textRadioChannelRegionName,
            textRadioTitle, textStatus, textStopTime;
    /**
     * Its max and progress are driven by VolumeIndicatorUpdater; user drags are written to the
     * music stream by seekBarVolumeOnSeekBarChangeListener.
     */
    private SeekBar seekBarVolume;
    /**
     * Made visible only for the connecting and buffering states, and for the placeholder shown
     * while an id is known but no bundle has arrived.
     */
    private View progressBarStatus;

    /**
     * The fragment holds these cursors: each is closed when replaced in changeCursorChannelData or
     * changeCursorEpisodeData. The favorite click also reads the current flag from them.
     */
    private Cursor cursorChannelData, cursorEpisodeData;

    private final Go go = App.newGo("RadioChannelPlayerFragment");

    /**
     * Null until onServiceConnected, and set back to null by onServiceDisconnected, which
     * onDestroy also calls.
     */
    private IWakeLockService radioChannelPlayerService;
    /**
     * Created in onActivityCreated and started or stopped by the lifecycle methods.
     */
    private VolumeIndicatorUpdater volumeIndicatorUpdater;

    /**
     * Bound to the looper of the thread that constructs the fragment; updatePlayerState posts here
     * so loader and view work leaves the listener's calling thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Loader ids come from Ids.newUid, so each fragment instance has its own pair; onCreateLoader,
     * onLoadFinished and onLoaderReset tell the two loaders apart by these values.
     */
    private final int idLoaderChannelData = Ids.newUid();
    private final int idLoaderEpisodeData = Ids.newUid();

    /**
     * Starts idle, which updateUi and the play button treat as not playing. Working shows the
     * pause action. Other values change nothing in updateUi.
     */
    private int radioChannelPlayerServiceState = WakeLockService.STATE_IDLE;

    /**
     * Returned by getMessenger to the dialogs this fragment registers with addMessengerProviders,
     * so their results arrive here tagged with the task id that was set on the dialog.
     */
    private final Messenger fad7Messenger = new Messenger(new Fad7Handler() {
        @Override
        public void handleMessage(@NonNull Fad7 fad7,
                                  int taskId,
                                  @NonNull Message msg) {
            super.handleMessage(fad7, taskId, msg);

            switch (taskId) {
                case TASK_PICK_STOP_TIME:
                    switch (msg.what) {
                        // Only the positive result is acted on, and it reads the picked time from
                        // long value 0. All other codes are ignored.
                        case Fad7.MSG_POSITIVE:
                            final long stopTime = fad7.getLongValue(0);
                            // The stop time must lie in the future: with the clock at 10:00, a
                            // pick of 09:30 only shows a toast, while 10:30 sends that time in
                            // milliseconds to the service.
                            if (stopTime > System.currentTimeMillis())
                                RadioChannelPlayerService.IntentBuilder
                                        .newStopTimeUpdater(getContext(),
                                                            stopTime)
                                        .start();
                            else
                                ToastsService.toastShort(getContext(),
                                                         R.string.msg__pick_a_time_in_future);
                            break;
                    }// switch
                    break;
            }// switch
        }// handleMessage()
    });

    /**
     * A Stub, so the service can call it through the binder. Both callbacks drop events once the
     * fragment is no longer added or resumed, or is being removed or detached.
     */
    private final IWakeLockServiceEventListener radioChannelPlayerServiceEventListener = new IWakeLockServiceEventListener.Stub() {
        @Override
        public void onStateChanged(int serviceState) throws RemoteException {
            if ((isAdded() || isResumed()) && !isRemoving() && !isDetached()) {
                // The state is stored before the bundle is fetched, because updateUi and the play
                // button branch on this field.
                radioChannelPlayerServiceState = serviceState;
                // onStateChanged carries only the int state, so the full player state bundle is
                // pulled from the service with the "PLAYER_STATE" key.
                final Bundle radioStatus = radioChannelPlayerService
                        .getBundleValue("PLAYER_STATE");
                updatePlayerState(radioStatus);
            }
        }// onStateChanged()

        @Override
        public void onMessage(Message msg) throws RemoteException {
            if ((isAdded() || isResumed()) && !isRemoving() && !isDetached()) {
                // The message does not carry the service state, so it is re-read here. It is idle
                // while no service is bound.
                if (radioChannelPlayerService != null)
                    radioChannelPlayerServiceState = radioChannelPlayerService
                            .getServiceState();
                else
                    radioChannelPlayerServiceState = WakeLockService.STATE_IDLE;
                // Only message code 0 is acted on, and its data bundle is handled as the player
                // state.
                switch (msg.what) {
                    case 0:
                        updatePlayerState(msg.getData());
                        break;
                }// switch
            }// if
        }// onMessage()

        /** <p>
         * Updates channel or episode data, then updates the UI.<br>
         * </p>
         * 
         * @param playerState
         *            current radio player service state in a bundle. This may
         *            be {@code null}. */
        private void updatePlayerState(final @Nullable Bundle playerState) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null bundle yields -1 for both ids, so neither branch below runs and only
                    // updateUi executes.
                    final long newChannelId = (playerState != null ? playerState
                            .getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID)
                            : -1);
                    final long newEpisodeId = (playerState != null ? playerState
                            .getLong(RadioChannelPlayerService.EXTRA_EPISODE_ID)
                            : -1);

                    // The channel is checked first, so a bundle with both ids is treated as a
                    // channel. The other id and loader are dropped to keep only one source active.
                    if (newChannelId != -1) {// radio channel
                        getArguments().remove(EXTRA_EPISODE_ID);
                        getLoaderManager().destroyLoader(idLoaderEpisodeData);

                        final long currentChannelId = getArguments()
                                .getLong(EXTRA_CHANNEL_ID, -1);
                        // Restarting only on a changed id keeps repeated events for the same
                        // channel from re-querying. The id must be stored before restartLoader,
                        // because onCreateLoader reads it from the arguments.
                        if (currentChannelId != newChannelId) {
                            getArguments()
                                    .putLong(EXTRA_CHANNEL_ID, newChannelId);
                            getLoaderManager()
                                    .restartLoader(idLoaderChannelData,
                                                   null,
                                                   RadioChannelPlayerFragment.this);
                        }// if
                    } else if (newEpisodeId != -1) {// podcast episode
                        getArguments().remove(EXTRA_CHANNEL_ID);
                        getLoaderManager().destroyLoader(idLoaderChannelData);

                        final long currentEpisodeId = getArguments()
                                .getLong(EXTRA_EPISODE_ID, -1);
                        // Same rule for episodes: for example, a stored 7 and an incoming 7 skip
                        // the reload, while an incoming 8 is stored and then reloaded.
                        if (currentEpisodeId != newEpisodeId) {
                            getArguments()
                                    .putLong(EXTRA_EPISODE_ID, newEpisodeId);
                            getLoaderManager()
                                    .restartLoader(idLoaderEpisodeData,
                                                   null,
                                                   RadioChannelPlayerFragment.this);
                        }// if
                    }

                    // Runs after the ids are stored, because updateUi's fallback branch reads them
                    // from the arguments.
                    updateUi(playerState);
                }// run()
            });
        }// updatePlayerState()
    };

    private final View.OnClickListener commandViewsOnClickListener = new View.OnClickListener() {
        @Override
        @SuppressWarnings("static-access")
        public void onClick(View v) {
            // The ids are read from the arguments on every click, so each click acts on whatever
            // source updatePlayerState last stored.
            final long channelId = getArguments()
                    .getLong(EXTRA_CHANNEL_ID, -1);
            final long episodeId = getArguments()
                    .getLong(EXTRA_EPISODE_ID, -1);
            switch (v.getId()) {
                case R.id.image__media_play_pause__container:
                    // While working a click pauses. While idle it broadcasts a play request for
                    // whichever id is set, channel first. Any other state ignores the click.
                    switch (radioChannelPlayerServiceState) {
                        case WakeLockService.STATE_WORKING:
                            RadioChannelPlayerService.IntentBuilder
                                    .newPauser(getContext())
                                    .start();
                            break;
                        case WakeLockService.STATE_IDLE:
                            if (channelId != -1) {
                                Gi3.sendBroadcast(getContext(),
                                                  new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                                                          .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID",
                                                                    channelId));
                            } else if (episodeId != -1) {
                                Gi3.sendBroadcast(getContext(),
                                                  new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_PODCAST_EPISODE")
                                                          .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID",
                                                                    episodeId));
                            }
                            break;
                    }
                    break;
                case R.id.image__favorite__container:
                    // Toggles the favorite flag: a stored 1 writes 0, and any other value writes
                    // 1. With no cursor row yet, favorite stays true and 1 is written. The icon is
                    // not changed here; it changes only when a loader delivers a new cursor.
                    if (channelId != -1) {
                        boolean favorite = true;
                        if (cursorChannelData != null
                                && cursorChannelData.moveToFirst()) {
                            final int columnIndexFavorite = cursorChannelData
                                    .getColumnIndex("favorite");
                            favorite = (cursorChannelData
                                    .getInt(columnIndexFavorite) != 1);
                        }
                        // The channel update uses the table URI with a selection such as
                        // channel_id=<id> built by Strings.join, whereas the episode update below
                        // targets the item URI and needs no selection.
                        final Uri contentUri = SimpleContract
                                .getContentUri(getContext(),
                                               RadioChannelsProvider.class,
                                               RadioChannelsProvider.RadioChannels.class);
                        final ContentProviderOperation cpo = CPOBuilder
                                .newUpdate(contentUri,
                                           Strings.join("channel_id",
                                                        '=',
                                                        channelId))
                                .withValue("favorite",
                                           favorite ? 1 : 0).build();
                        // The operation is run as a batch through CPOExecutor's intent, addressed
                        // by the content URI's authority.
                        CPOExecutor.IntentBuilder
                                .newBatchOperations(getContext(),
                                                    null,
                                                    contentUri
                                                            .getAuthority())
                                .addOperations(cpo)
                                .start();
                    }// if
                    // Checked separately from the channel case, but updatePlayerState never leaves
                    // both ids set, so normally only one update is sent.
                    if (episodeId != -1) {
                        boolean favorite = true;
                        if (cursorEpisodeData != null
                                && cursorEpisodeData.moveToFirst()) {
                            final int columnIndexFavorite = cursorEpisodeData
                                    .getColumnIndex("favorite");
                            favorite = (cursorEpisodeData
                                    .getInt(columnIndexFavorite) != 1);
                        }
                        final Uri contentUri = SimpleContract
                                .getContentItemUri(getContext(),
                                                   RadioChannelsProvider.class,
                                                   RadioChannelsProvider.PodcastEpisodes.class,
                                                   episodeId);
                        final ContentProviderOperation cpo = CPOBuilder
                                .newUpdate(contentUri)
                                .withValue("favorite",
                                           favorite ? 1 : 0).build();
                        CPOExecutor.IntentBuilder
                                .newBatchOperations(getContext(),
                                                    null,
                                                    contentUri
                                                            .getAuthority())
                                .addOperations(cpo)
                                .start();
                    }// if
                    break;
                // Toggles the stop time. A future stop time reported by the service is cleared by
                // sending 0; otherwise the time picker opens and its result arrives in
                // fad7Messenger.
                case R.id.image__stop_time:
                    Bundle radioStatus = null;
                    // The binder call can throw, so failures are only logged. radioStatus then
                    // stays null, which counts as no stop time and opens the picker.
                    try {
                        radioStatus = (radioChannelPlayerService != null ? radioChannelPlayerService
                                .getBundleValue("PLAYER_STATE")
                                : null);
                    } catch (Throwable t) {
                        go.e(t);
                    }
                    // A missing bundle or key gives 0, which is never in the future, so the picker
                    // is shown.
                    long stopTime = (radioStatus != null ? radioStatus
                            .getLong(RadioChannelPlayerService.EXTRA_STOP_TIME,
                                     0)
                            : 0);
                    if (stopTime > System.currentTimeMillis())
                        RadioChannelPlayerService.IntentBuilder
                                .newStopTimeUpdater(getContext(),
                                                    0)
                                .start();
                    else
                        new TimePickerDialog().setTitle(R.string.text__set_stop_time)//
                                .setTaskId(TASK_PICK_STOP_TIME)//
                                .addMessengerProviders(RadioChannelPlayerFragment.this)//
                                .show(getFragmentManager());
                    break;
            }// switch
        }// onClick()
    };

    /**
     * Writes user drags to the music stream. Programmatic changes from VolumeIndicatorUpdater
     * arrive with fromUser false and are ignored, so polling does not write the volume back.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarVolumeOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Fetched lazily on the first user change, from the seek bar's context.
        private AudioManager audioManager;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }// onStopTrackingTouch()

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }// onStartTrackingTouch()

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress,
                                      boolean fromUser) {
            if (fromUser) {
                if (audioManager == null)
                    audioManager = (AudioManager) seekBar.getContext()
                            .getSystemService(Context.AUDIO_SERVICE);
                // The progress is used as the stream volume index directly; this matches because
                // VolumeIndicatorUpdater sets the bar's max to the stream's max volume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                             progress,
                                             AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }// if
        }// onProgressChanged()
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }// onCreate()

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        final View contentView = inflater
                .inflate(R.layout.fragment__radio_channel_player,
                         container,
                         false);

        viewGroupInfo = Views.findById(contentView, R.id.view_group__info);
        textInfo = contentView.findViewById(R.id.text__info);
        imageMediaPlayPause = (ImageView) Views
                .findById(contentView, R.id.image__media_play_pause);
        imageFavorite = (ImageView) Views
                .findById(contentView, R.id.image__favorite);
        imageStopTime = (ImageView) Views
                .findById(contentView, R.id.image__stop_time);
        textRadioChannelDisplayName = (TextView) Views
                .findById(contentView, R.id.text__radio_channel__display_name);
        textRadioChannelRegionName = (TextView) Views
                .findById(contentView, R.id.text__radio_channel__region_name);
        textRadioTitle = (TextView) Views
                .findById(contentView, R.id.text__radio_title);
        textStatus = (TextView) Views.findById(contentView, R.id.text__status);
        textStopTime = (TextView) Views
                .findById(contentView, R.id.text__stop_time);
        seekBarVolume = (SeekBar) Views
                .findById(contentView, R.id.seekbar__volume);
        progressBarStatus = Views
                .findById(contentView, R.id.progress_bar__status);
        return contentView;
    }// onCreateView()

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seekBarVolume.setOnSeekBarChangeListener(seekBarVolumeOnSeekBarChangeListener);
        // Before Honeycomb the seek bar gets the app's own track drawable, thumb and thumb offset;
        // newer versions keep the platform look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            seekBarVolume
                    .setProgressDrawable(getResources()
                            .getDrawable(R.drawable.seekbar__horizontal));
            seekBarVolume.setThumb(getResources()
                    .getDrawable(R.drawable.selector__seekbar__thumb));
            seekBarVolume
                    .setThumbOffset(getResources()
                            .getDimensionPixelSize(R.dimen.seekbar__thumb_offset));
        }

        // The play/pause and favorite listeners go on the container views, whose ids are the ones
        // the click switch matches. The stop time listener goes on the image, matching
        // R.id.image__stop_time.
        for (int id : new int[]{
                R.id.image__media_play_pause__container,
                R.id.image__favorite__container})
            view.findViewById(id).setOnClickListener(commandViewsOnClickListener);
        imageStopTime.setOnClickListener(commandViewsOnClickListener);

        // This is the initial, idle state: the play icon is shown and the stop-time views are
        // hidden until the service reports.
        updateUi(null);
    }// onViewCreated()

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is added only while the fragment is visible to the user, so a hidden page does
        // not contribute the search item.
        if (getUserVisibleHint()) {
            inflater.inflate(R.menu.fragment__radio_channel_player,
                             menu);
        }
    }// onCreateOptionsMenu()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled here; other items return false so other handlers can take
        // them.
        boolean ret = true;
        switch (item.getItemId()) {
            case MENUITEM_EXTERNAL_SEARCH:
                RadioChannelsFragment.startActivityForExternalSearch(getContext());
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }// onOptionsItemSelected

    @Override
    @SuppressWarnings("static-access")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The binding completes asynchronously in onServiceConnected, and BIND_AUTO_CREATE creates
        // the service if needed. onDestroy undoes it.
        getContext().bindService(new Intent(getContext(),
                                            RadioChannelPlayerService.class),
                                 this,
                                 Context.BIND_AUTO_CREATE);

        // Any earlier updater is stopped before it is replaced, otherwise its queued message would
        // keep polling an unreferenced handler.
        if (volumeIndicatorUpdater != null)
            volumeIndicatorUpdater.stop();
        volumeIndicatorUpdater = new VolumeIndicatorUpdater(seekBarVolume);
        volumeIndicatorUpdater.start();

        // The child fragment is added only on a fresh start, since after a restore the child
        // fragment manager brings it back. It is also added only when the layout has its
        // container. It inherits this fragment's compact flag, which defaults to false.
        if (savedInstanceState == null
                && getView().findViewById(R.id.fragment__horizontal_recent_played_channels) != null) {
            HorizontalRecentPlayedChannelsFragment horizontalRecentPlayedChannelsFragment = new HorizontalRecentPlayedChannelsFragment();
            horizontalRecentPlayedChannelsFragment
                    .getArguments()
                    .putBoolean(HorizontalRecentPlayedChannelsFragment.EXTRA_COMPACT_MODE,
                                getArguments().getBoolean(EXTRA_COMPACT_MODE,
                                                          false));
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment__horizontal_recent_played_channels,
                         horizontalRecentPlayedChannelsFragment)
                    .commit();
        }// if
    }// onActivityCreated()

    @Override
    public void onStart() {
        super.onStart();
        // start is a no-op while already started, so calling it in both onStart and onResume does
        // not create two polling loops.
        if (volumeIndicatorUpdater != null)
            volumeIndicatorUpdater.start();
    }// onStart()

    @Override
    public void onResume() {
        super.onResume();
        if (volumeIndicatorUpdater != null)
            volumeIndicatorUpdater.start();
    }// onResume()

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while the fragment is not visible; onStart resumes it.
        if (volumeIndicatorUpdater != null)
            volumeIndicatorUpdater.stop();
    }// onStop()

    @SuppressWarnings("static-access")
    @Override
    public void onDestroy() {
        // The updater is stopped first so no queued update touches the seek bar during teardown.
        if (volumeIndicatorUpdater != null)
            volumeIndicatorUpdater.stop();

        onServiceDisconnected(null);// unbindService doesn't call it, and it unregisters the listener
        // unbindService throws if the service was not bound, so failures are only logged and
        // teardown continues.
        try {
            getContext().unbindService(this);
        } catch (Throwable t) {
            go.e(t);
        }

        super.onDestroy();
    }// onDestroy()

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder in the IWakeLockService proxy so the listener can be registered and the
        // state queried.
        radioChannelPlayerService = IWakeLockService.Stub.asInterface(service);
        // Without the event listener the fragment would never learn the player state, so a failed
        // registration shows a toast and finishes the activity.
        try {
            go.i("#onServiceConnected() >> registerEventListener()="
                    + radioChannelPlayerService
                            .registerEventListener(radioChannelPlayerServiceEventListener));
        } catch (RemoteException e) {
            go.e(e);
            ToastsService
                    .startToShowShortToast(getContext(),
                                           R.string.msg__unknown_error_try_again);
            finishActivity();
        }
    }// onServiceConnected()

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the field makes onMessage report the idle state, and makes the stop-time click skip
        // the service query.
        if (radioChannelPlayerService != null) {
            // A failed unregister is only logged, and the field is still cleared below.
            try {
                go.i("#onServiceDisconnected() >> unregisterEventListener()="
                        + radioChannelPlayerService
                                .unregisterEventListener(radioChannelPlayerServiceEventListener));
            } catch (RemoteException e) {
                go.e(e);
            }
            radioChannelPlayerService = null;
        }
    }// onServiceDisconnected()

    /**
     * Both loaders send a complete SQL statement as the selection argument, with the raw SQL query
     * parameter set on the table URI. The id is read from the arguments when the loader is
     * created, which is why updatePlayerState stores it before restarting. An unknown id returns
     * null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> ret = null;
        if (id == idLoaderChannelData) {
            // For channel id 42 the joined tokens select every channel column plus the region
            // name, joining on radio_channels.channel_id = 42 and radio_channels.region_id =
            // regions._id.
            ret = new CursorLoader(getContext(),
                                   SimpleContract
                                           .getContentUri(getContext(),
                                                          RadioChannelsProvider.class,
                                                          RadioChannelsProvider.RadioChannels.class)
                                           .buildUpon()
                                           .appendQueryParameter(SimpleContract.PARAM_USE_RAW_SQL,
                                                                 SimpleContract.TRUE_AS_STRING)
                                           .build(),
                                   null,
                                   Strings.join("SELECT",
                                                "radio_channels.*",
                                                ',',
                                                "regions.display_name",
                                                "AS",
                                                COLUMN_REGION_DISPLAY_NAME,
                                                "FROM",
                                                "radio_channels",
                                                "INNER",
                                                "JOIN",
                                                "regions",
                                                "ON",
                                                "radio_channels.channel_id",
                                                '=',
                                                getArguments()
                                                        .getLong(EXTRA_CHANNEL_ID,
                                                                 -1),
                                                "AND",
                                                "radio_channels.region_id",
                                                '=',
                                                "regions._id"),
                                   null,
                                   null);
        } else if (id == idLoaderEpisodeData) {
            // For episode 7 the statement joins each episode to its podcast on podcast_id and
            // keeps the row with podcast_episodes._id = 7, adding the podcast title under the
            // alias.
            ret = new CursorLoader(getContext(),
                                   SimpleContract
                                           .getContentUri(getContext(),
                                                          RadioChannelsProvider.class,
                                                          RadioChannelsProvider.PodcastEpisodes.class)
                                           .buildUpon()
                                           .appendQueryParameter(SimpleContract.PARAM_USE_RAW_SQL,
                                                                 SimpleContract.TRUE_AS_STRING)
                                           .build(),
                                   null,
                                   Strings.join("SELECT",
                                                "podcast_episodes.*",
                                                ',',
                                                "podcasts.title",
                                                "AS",
                                                COLUMN_PODCAST_TITLE,
                                                "FROM",
                                                "podcast_episodes",
                                                "INNER",
                                                "JOIN",
                                                "podcasts",
                                                "ON",
                                                "podcast_episodes.podcast_id",
                                                '=',
                                                "podcasts._id",
                                                "WHERE",
                                                "podcast_episodes._id",
                                                '=',
                                                getArguments()
                                                        .getLong(EXTRA_EPISODE_ID,
                                                                 -1)),
                                   null,
                                   null);
        }
        return ret;
    }// onCreateLoader()

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results are routed by loader id to the cursor they replace.
        final int id = loader.getId();
        if (id == idLoaderChannelData) {
            changeCursorChannelData(data);
        } else if (id == idLoaderEpisodeData) {
            changeCursorEpisodeData(data);
        }
    }// onLoadFinished()

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A reset hands null to the same methods, which closes the held cursor and switches back
        // to the info text.
        final int id = loader.getId();
        if (id == idLoaderChannelData) {
            changeCursorChannelData(null);
        } else if (id == idLoaderEpisodeData) {
            changeCursorEpisodeData(null);
        }
    }// onLoaderReset()

    /** <p>
     * Closes the old cursor, if any, then updates {@link #cursorChannelData} to
     * the new one and refreshes the info views.<br>
     * </p>
     * 
     * @param newCursor
     *            the new cursor */
    private synchronized void changeCursorChannelData(final @Nullable Cursor newCursor) {
        // The previous cursor is closed before the field is overwritten, so the fragment only
        // holds the newest one.
        if (cursorChannelData != null)
            cursorChannelData.close();
        cursorChannelData = newCursor;

        // An empty cursor fails moveToFirst and takes the same path as null: the info text shows
        // and the region line is hidden and cleared.
        if (newCursor != null && newCursor.moveToFirst()) {
            textInfo.setVisibility(View.GONE);
            viewGroupInfo.setVisibility(View.VISIBLE);

            final String displayName = newCursor.getString(newCursor
                    .getColumnIndex("display_name"));
            final int favorite = newCursor.getInt(newCursor
                    .getColumnIndex("favorite"));
            final String regionName = newCursor.getString(newCursor
                    .getColumnIndex(COLUMN_REGION_DISPLAY_NAME));

            textRadioChannelDisplayName.setText(displayName);
            // A stored 1 shows the filled heart; any other value shows the outline.
            imageFavorite.setImageResource(favorite == 1 ? R.drawable.ic__color_action__favorite__white
                    : R.drawable.ic__color_action__favorite__border__white);
            textRadioChannelRegionName.setText(regionName);
            textRadioChannelRegionName.setVisibility(View.VISIBLE);
        } else {
            viewGroupInfo.setVisibility(View.INVISIBLE);
            textInfo.setVisibility(View.VISIBLE);
            textRadioChannelRegionName.setVisibility(View.GONE);
            textRadioChannelRegionName.setText(null);
        }// if
    }// changeCursorChannelData()

    /** <p>
     * Closes the old cursor, if any, then updates {@link #cursorEpisodeData} to
     * the new one and refreshes the info views.<br>
     * </p>
     * 
     * @param newCursor
     *            the new cursor */
    private synchronized void changeCursorEpisodeData(final @Nullable Cursor newCursor) {
        // Same swap as for the channel cursor; it closes the previous episode cursor first.
        if (cursorEpisodeData != null)
            cursorEpisodeData.close();
        cursorEpisodeData = newCursor;

        // Reuses the channel views: the episode title goes into the name view and the podcast
        // title into the region view.
        if (newCursor != null && newCursor.moveToFirst()) {
            textInfo.setVisibility(View.GONE);
            viewGroupInfo.setVisibility(View.VISIBLE);

            final String title = newCursor.getString(newCursor
                    .getColumnIndex("title"));
            final int favorite = newCursor.getInt(newCursor
                    .getColumnIndex("favorite"));
            final String podcastTitle = newCursor.getString(newCursor
                    .getColumnIndex(COLUMN_PODCAST_TITLE));

            textRadioChannelDisplayName.setText(title);
            imageFavorite.setImageResource(favorite == 1 ? R.drawable.ic__color_action__favorite__white
                    : R.drawable.ic__color_action__favorite__border__white);
            textRadioChannelRegionName.setText(podcastTitle);
            textRadioChannelRegionName.setVisibility(View.VISIBLE);
        } else {
            viewGroupInfo.setVisibility(View.INVISIBLE);
            textInfo.setVisibility(View.VISIBLE);
            textRadioChannelRegionName.setVisibility(View.GONE);
            textRadioChannelRegionName.setText(null);
        }// if
    }// changeCursorEpisodeData()

    @Override
    public Messenger getMessenger(@NonNull Fad7 fad7) {
        // The same messenger serves every dialog; the task id in each result tells them apart.
        return fad7Messenger;
    }// getMessenger()

    /** Updates UI state.<br>
     * <br>
     * Must be called inside UI thread.<br>
     * 
     * @param radioStatus
     *            the player state bundle from the service, may be
     *            {@code null} */
    private void updateUi(final @Nullable Bundle radioStatus) {
        // Returns when the fragment is neither added nor resumed, or is detached or being removed,
        // because the views and getString need an attached fragment.
        if (!isAdded() && !isResumed() || isDetached() || isRemoving())
            return;

        // States other than working and idle leave the views exactly as they were.
        switch (radioChannelPlayerServiceState) {
            // The stop time is read only while connecting, buffering or playing; stopped and error
            // keep it at 0, so the stop-time text stays empty.
            case WakeLockService.STATE_WORKING:// radio is running
                imageMediaPlayPause
                        .setImageResource(R.drawable.ic__color_action__media_pause__white);
                long stopTime = 0;
                if (radioStatus != null) {
                    textRadioTitle
                            .setText(radioStatus.getCharSequence(RadioChannelPlayerService.EXTRA_RADIO_TITLE));
                    final Radio.RadioState radioState = (Radio.RadioState) radioStatus
                            .getSerializable(RadioChannelPlayerService.EXTRA_RADIO_STATE);
                    // A bundle without a radio state clears the status text and hides the progress
                    // bar.
                    if (radioState == null) {
                        textStatus.setText(null);
                        progressBarStatus.setVisibility(View.INVISIBLE);
                    } else
                        switch (radioState) {
                            case RADIO_STATE_STOPPED:
                                textStatus.setText(getString(R.string.pmsg__status,
                                                             getString(R.string.stopped)));
                                progressBarStatus.setVisibility(View.INVISIBLE);
                                break;
                            case RADIO_STATE_CONNECTING:
                                stopTime = radioStatus
                                        .getLong(RadioChannelPlayerService.EXTRA_STOP_TIME,
                                                 0);
                                textStatus.setText(getString(R.string.pmsg__status,
                                                             getString(R.string.text__connecting)));
                                progressBarStatus.setVisibility(View.VISIBLE);
                                break;
                            case RADIO_STATE_BUFFERING:
                                stopTime = radioStatus
                                        .getLong(RadioChannelPlayerService.EXTRA_STOP_TIME,
                                                 0);
                                textStatus.setText(getString(R.string.pmsg__status,
                                                             getString(R.string.text__buffering)));
                                progressBarStatus.setVisibility(View.VISIBLE);
                                break;
                            case RADIO_STATE_PLAYING:
                                stopTime = radioStatus
                                        .getLong(RadioChannelPlayerService.EXTRA_STOP_TIME,
                                                 0);
                                textStatus.setText(getString(R.string.pmsg__status,
                                                             getString(R.string.text__playing)));
                                progressBarStatus.setVisibility(View.INVISIBLE);
                                break;
                            case RADIO_STATE_ERROR:
                                textStatus.setText(getString(R.string.pmsg__status,
                                                             getString(R.string.error)));
                                progressBarStatus.setVisibility(View.INVISIBLE);
                                break;
                        }// switch
                } else if (getArguments()
                        .getLong(EXTRA_CHANNEL_ID, -1) != -1
                        || getArguments()
                                .getLong(EXTRA_EPISODE_ID, -1) != -1) {
                    textStatus.setText(getString(R.string.pmsg__status,
                                                 getString(R.string.text__buffering)));
                    progressBarStatus.setVisibility(View.VISIBLE);
                } else {// hmm... no data, no current radio...
                    textRadioTitle.setText(null);
                    textStatus.setText(null);
                    progressBarStatus.setVisibility(View.INVISIBLE);
                }
                // For example, a stop time 30 minutes ahead shows the formatted time and the
                // alarm-off icon, whose click clears it. A value of 0 or a past time clears the
                // text and shows the alarm-on icon.
                if (stopTime > System.currentTimeMillis()) {
                    textStopTime
                            .setText(getString(R.string.pmsg__stop_at,
                                               DateTime.formatSameDayTime(stopTime)));
                    imageStopTime
                            .setImageResource(R.drawable.ic__color_action__alarm_off__white);
                } else {
                    textStopTime.setText(null);
                    imageStopTime
                            .setImageResource(R.drawable.ic__color_action__alarm_on__white);
                }
                // The stop-time views are visible only while working. The idle state hides them again.
                textStopTime.setVisibility(View.VISIBLE);
                imageStopTime.setVisibility(View.VISIBLE);
                break;
            // Idle clears the title and status, shows the play icon and hides the stop-time views.
            // The channel or episode info views are left as they are.
            case WakeLockService.STATE_IDLE:
                for (TextView t : new TextView[]{
                        textRadioTitle,
                        textStatus})
                    t.setText(null);
                progressBarStatus.setVisibility(View.INVISIBLE);
                imageMediaPlayPause
                        .setImageResource(R.drawable.ic__color_action__media_play__white);
                textStopTime.setText(null);
                textStopTime.setVisibility(View.GONE);
                imageStopTime
                        .setImageResource(R.drawable.ic__color_action__alarm_on__white);
                imageStopTime.setVisibility(View.GONE);
                break;
        }// switch
    }// updateUi()

    /** Polls the music stream volume periodically and mirrors it on the seek bar. */
    private class VolumeIndicatorUpdater extends Handler {
        /**
         * Poll interval in milliseconds, about four reads per second.
         */
        private static final long DELAY = 250;
        private static final int MSG_UPDATE = 0;
        public static final int AUDIO_STREAM = AudioManager.STREAM_MUSIC;

        private final SeekBar seekBar;

        private boolean started = false;

        private AudioManager audioManager;

        public VolumeIndicatorUpdater(SeekBar seekBar) {
            this.seekBar = seekBar;
        }// VolumeIndicatorUpdater<init>()

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:
                    // The started check ends the loop for a message that is already being handled
                    // when stop runs.
                    if (started) {
                        if (audioManager == null)
                            audioManager = (AudioManager) seekBar.getContext()
                                    .getSystemService(Context.AUDIO_SERVICE);
                        final int maxVolume = audioManager
                                .getStreamMaxVolume(AUDIO_STREAM);
                        final int volume = audioManager
                                .getStreamVolume(AUDIO_STREAM);
                        // The max is set before the progress, so a volume above the old max is not
                        // clamped.
                        seekBar.setMax(maxVolume);
                        seekBar.setProgress(volume);
                        sendEmptyMessageDelayed(MSG_UPDATE, DELAY);
                    }// if
                    break;
            }// switch
        }// handleMessage()

        public void start() {
            if (!started) {
                // The hasMessages check keeps a second message from starting a parallel loop.
                started = true;
                if (!hasMessages(MSG_UPDATE))
                    sendEmptyMessage(MSG_UPDATE);
            }// if
        }// start()

        public void stop() {
            if (started) {
                started = false;
                // Removing the pending message ends the loop; start sends a new one.
                removeMessages(MSG_UPDATE);
            }// if
        }// stop()

    }// VolumeIndicatorUpdater
}// RadioChannelPlayerFragment
