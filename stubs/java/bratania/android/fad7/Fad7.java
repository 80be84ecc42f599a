// Stand-in for the maker's fragment library: a support DialogFragment that also works embedded. Its title, message
// and buttons live in the arguments; each result goes as a Message (obj = this) to its providers' messengers.
package bratania.android.fad7;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Fad7 extends DialogFragment {

    /** The replies of the positive, negative and neutral buttons. */
    public static final int MSG_POSITIVE = -3, MSG_NEGATIVE = -4, MSG_NEUTRAL = -5;

    private static final String CLASSNAME = Fad7.class.getName();
    private static final String EXTRA_TASK_ID = CLASSNAME + ".TASK_ID";
    private static final String EXTRA_TITLE = CLASSNAME + ".TITLE";
    private static final String EXTRA_MESSAGE = CLASSNAME + ".MESSAGE";
    private static final String EXTRA_BUTTON = CLASSNAME + ".BUTTON";
    private static final String EXTRA_LONG_VALUE = CLASSNAME + ".LONG_VALUE";
    private static final String EXTRA_PARENT_ACTIVITY_PROVIDER = CLASSNAME + ".PARENT_ACTIVITY_PROVIDER";
    private static final String EXTRA_ON_CREATE = CLASSNAME + ".ON_CREATE";
    private static final String EXTRA_ON_DESTROY = CLASSNAME + ".ON_DESTROY";

    private final List<MessengerProvider<Fad7>> messengerProviders = new ArrayList<>();

    public Fad7() {
        setArguments(new Bundle());
    }// Fad7()

    public Fad7(int taskId, MessengerProvider<Fad7> provider) {
        this();
        setTaskId(taskId).addMessengerProviders(provider);
    }// Fad7()

    public Fad7 setTaskId(int taskId) {
        getArguments().putInt(EXTRA_TASK_ID, taskId);
        return this;
    }// setTaskId()

    public int getTaskId() {
        return getArguments().getInt(EXTRA_TASK_ID);
    }// getTaskId()

    public Fad7 setTitle(int resId) {
        getArguments().putInt(EXTRA_TITLE, resId);
        return this;
    }// setTitle()

    public Fad7 setMessage(int resId) {
        getArguments().putInt(EXTRA_MESSAGE, resId);
        return this;
    }// setMessage()

    public Fad7 setPositiveButton(int resId) {
        getArguments().putInt(EXTRA_BUTTON + MSG_POSITIVE, resId);
        return this;
    }// setPositiveButton()

    public Fad7 setNegativeButton(int resId) {
        getArguments().putInt(EXTRA_BUTTON + MSG_NEGATIVE, resId);
        return this;
    }// setNegativeButton()

    public Fad7 setNeutralButton(int resId) {
        getArguments().putInt(EXTRA_BUTTON + MSG_NEUTRAL, resId);
        return this;
    }// setNeutralButton()

    public long getLongValue(int index) {
        return getArguments().getLong(EXTRA_LONG_VALUE + index);
    }// getLongValue()

    public Fad7 setLongValue(int index, long value) {
        getArguments().putLong(EXTRA_LONG_VALUE + index, value);
        return this;
    }// setLongValue()

    public Fad7 addMessengerProviders(MessengerProvider<Fad7>... providers) {
        for (MessengerProvider<Fad7> p : providers) messengerProviders.add(p);
        return this;
    }// addMessengerProviders()

    public Fad7 addMessengerProviderAsParentActivity() {
        getArguments().putBoolean(EXTRA_PARENT_ACTIVITY_PROVIDER, true);
        return this;
    }// addMessengerProviderAsParentActivity()

    public Fad7 setOnCreateListener(Message msg) {
        getArguments().putParcelable(EXTRA_ON_CREATE, msg);
        return this;
    }// setOnCreateListener()

    public Fad7 setOnDestroyListener(Message msg) {
        getArguments().putParcelable(EXTRA_ON_DESTROY, msg);
        return this;
    }// setOnDestroyListener()

    public void show(FragmentManager fm) {
        show(fm, CLASSNAME);
    }// show()

    /**
     * Sends a copy of {@code msg} with this fragment as {@code obj} to each provider's messenger.
     */
    public void sendMessage(Message msg) {
        List<MessengerProvider<Fad7>> providers = new ArrayList<>(messengerProviders);
        Activity activity = getActivity();
        if (getArguments().getBoolean(EXTRA_PARENT_ACTIVITY_PROVIDER) && activity instanceof MessengerProvider)
            providers.add((MessengerProvider<Fad7>) activity);
        for (MessengerProvider<Fad7> p : providers) {
            Messenger messenger = p.getMessenger(this);
            if (messenger == null) continue;
            Message m = Message.obtain(msg);
            m.obj = this;
            try {
                messenger.send(m);
            } catch (RemoteException e) {
                Log.e(CLASSNAME, String.valueOf(e), e);
            }
        }
    }// sendMessage()

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Message msg = getArguments().getParcelable(EXTRA_ON_CREATE);
        if (msg != null) sendMessage(msg);
    }// onCreate()

    @Override
    public void onDestroy() {
        Message msg = getArguments().getParcelable(EXTRA_ON_DESTROY);
        if (msg != null) sendMessage(msg);
        super.onDestroy();
    }// onDestroy()

    /**
     * Title, message, {@link #onCreateContentView} and the buttons, one under another.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        for (String key : new String[]{EXTRA_TITLE, EXTRA_MESSAGE}) {
            if (getArguments().getInt(key) == 0) continue;
            TextView text = new TextView(inflater.getContext());
            text.setText(getArguments().getInt(key));
            layout.addView(text);
        }
        View content = onCreateContentView(inflater, layout, savedInstanceState);
        if (content != null) layout.addView(content);
        LinearLayout buttons = new LinearLayout(inflater.getContext());
        for (final int what : new int[]{MSG_NEUTRAL, MSG_NEGATIVE, MSG_POSITIVE}) {
            if (getArguments().getInt(EXTRA_BUTTON + what) == 0) continue;
            Button button = new Button(inflater.getContext());
            button.setText(getArguments().getInt(EXTRA_BUTTON + what));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(what);
                }
            });
            buttons.addView(button);
        }
        layout.addView(buttons);
        return layout;
    }// onCreateView()

    /**
     * The content between the message and the buttons. None by default.
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }// onCreateContentView()

    protected void onButtonClick(int what) {
        sendMessage(Message.obtain(null, what));
        if (getShowsDialog()) dismissAllowingStateLoss();
    }// onButtonClick()

}// Fad7
