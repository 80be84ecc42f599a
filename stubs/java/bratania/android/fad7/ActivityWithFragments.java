// Stand-in for the maker's fragment library: an AppCompat activity built from its IntentBuilder's extras (layout,
// toolbar, the fragment to show), with local broadcasts, fragment tasks and Fad7 messengers.
package bratania.android.fad7;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityWithFragments extends AppCompatActivity implements MessengerProvider<Fad7> {

    private static final String CLASSNAME = ActivityWithFragments.class.getName();
    private static final String EXTRA_LAYOUT_ID = CLASSNAME + ".LAYOUT_ID";
    private static final String EXTRA_USE_TOOLBAR_AS_ACTION_BAR = CLASSNAME + ".USE_TOOLBAR_AS_ACTION_BAR";
    private static final String EXTRA_FRAGMENT_CLASS = CLASSNAME + ".FRAGMENT_CLASS";
    private static final String EXTRA_FRAGMENT_ARGS = CLASSNAME + ".FRAGMENT_ARGS";
    private static final String EXTRA_TITLE = CLASSNAME + ".TITLE";

    public static class IntentBuilder {

        private final Context context;
        private final Intent intent;

        public IntentBuilder(Context context, Class<? extends ActivityWithFragments> cls) {
            this(context, new Intent(context, cls));
        }// IntentBuilder()

        private IntentBuilder(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }// IntentBuilder()

        public Intent getIntent() {
            return intent;
        }// getIntent()

        public <T extends IntentBuilder> T setLayoutId(int layoutId) {
            intent.putExtra(EXTRA_LAYOUT_ID, layoutId);
            return (T) this;
        }// setLayoutId()

        public <T extends IntentBuilder> T setUseToolbarAsActionBar(boolean use) {
            intent.putExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, use);
            return (T) this;
        }// setUseToolbarAsActionBar()

        public <T extends IntentBuilder> T setTitle(int resId) {
            intent.putExtra(EXTRA_TITLE, resId);
            return (T) this;
        }// setTitle()

        /**
         * The fragment that the activity shows.
         */
        public <T extends IntentBuilder> T setFragment(Class<? extends Fragment> cls, Bundle args) {
            intent.putExtra(EXTRA_FRAGMENT_CLASS, cls.getName()).putExtra(EXTRA_FRAGMENT_ARGS, args);
            return (T) this;
        }// setFragment()

        public <T extends IntentBuilder> T makeRestartTask() {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return (T) this;
        }// makeRestartTask()

        public void start() {
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }// start()

        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
        }// buildPendingIntent()

    }// IntentBuilder

    public static class FragmentInfo {

        public final Class<? extends Fragment> cls;
        public final Bundle args;

        public FragmentInfo(Class<? extends Fragment> cls, Bundle args) {
            this.cls = cls;
            this.args = args;
        }// FragmentInfo()

        public Fragment newFragment() {
            try {
                Fragment f = cls.newInstance();
                if (f.getArguments() != null) f.getArguments().putAll(args);
                else f.setArguments(new Bundle(args));
                return f;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }// newFragment()

    }// FragmentInfo

    private final List<Runnable> fragmentTasks = new ArrayList<>();
    private boolean fragmentTasksAllowed;
    private BroadcastReceiver gi3Receiver;

    /**
     * The builder of this activity's own intent: settings made before {@code super.onCreate} take effect.
     */
    public IntentBuilder assignIntentBuilder() {
        return new IntentBuilder(this, getIntent());
    }// assignIntentBuilder()

    public Context getContext() {
        return this;
    }// getContext()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int layoutId = intent.getIntExtra(EXTRA_LAYOUT_ID, 0);
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (intent.getBooleanExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR, true)) {
                Toolbar toolbar = new Toolbar(this);
                layout.addView(toolbar);
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (intent.hasExtra(EXTRA_TITLE)) setTitle(intent.getIntExtra(EXTRA_TITLE, 0));
            }
            FrameLayout container = new FrameLayout(this);
            container.setId(android.R.id.custom);
            layout.addView(container);
            setContentView(layout);
            String cls = intent.getStringExtra(EXTRA_FRAGMENT_CLASS);
            if (savedInstanceState == null && cls != null) {
                try {
                    Fragment f = new FragmentInfo((Class<? extends Fragment>) Class.forName(cls),
                            intent.getBundleExtra(EXTRA_FRAGMENT_ARGS)).newFragment();
                    getSupportFragmentManager().beginTransaction().add(android.R.id.custom, f).commit();
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        IntentFilter filter = shouldUseGi3();
        if (filter != null) {
            gi3Receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onReceiveGi3Broadcast(this, intent, intent.getAction(), intent.getData());
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(gi3Receiver, filter);
        }
    }// onCreate()

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        fragmentTasksAllowed = true;
        while (!fragmentTasks.isEmpty()) fragmentTasks.remove(0).run();
    }// onResumeFragments()

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        fragmentTasksAllowed = false;
        super.onSaveInstanceState(outState);
    }// onSaveInstanceState()

    @Override
    protected void onPause() {
        fragmentTasksAllowed = false;
        super.onPause();
    }// onPause()

    @Override
    protected void onDestroy() {
        if (gi3Receiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(gi3Receiver);
        super.onDestroy();
    }// onDestroy()

    /**
     * Runs {@code task} now if fragment transactions are allowed, else when they are again.
     */
    public void addFragmentTasks(Runnable task) {
        if (fragmentTasksAllowed) task.run();
        else fragmentTasks.add(task);
    }// addFragmentTasks()

    @Override
    public Messenger getMessenger(Fad7 fad7) {
        return null;
    }// getMessenger()

    /**
     * The filter of local broadcasts to receive in {@link #onReceiveGi3Broadcast}; {@code null} for none.
     */
    protected IntentFilter shouldUseGi3() {
        return null;
    }// shouldUseGi3()

    protected void onReceiveGi3Broadcast(BroadcastReceiver receiver, Intent intent, String action, Uri data) {
    }// onReceiveGi3Broadcast()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }// onOptionsItemSelected()

    /**
     * Back pops the child back stack of the fragment on screen first.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.isVisible() && f.getUserVisibleHint()
                    && f.getChildFragmentManager().getBackStackEntryCount() > 0) {
                f.getChildFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }// onBackPressed()

}// ActivityWithFragments
