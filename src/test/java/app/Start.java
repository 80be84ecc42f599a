/*
 * An interactive driver for the app. main runs the single JUnit test under Robolectric and exits 0
 * or 1 by its result. run opens MainActivity and reads standard input one line at a time, each
 * line an action word and an optional argument. Each action works on whichever activity is on top
 * when its line is read, and looks for views in that activity's window and in any showing dialog
 * windows. After each action, queued work is pumped, and the intents held by Host.outsideIntents
 * are printed as started: and then cleared. An exception prints failed: and the loop goes on until
 * input ends.
 */
package app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the app under Robolectric, opens MainActivity and reads actions from standard input, one a line
 * (the README lists them).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // wasSuccessful is false if run() threw, so an uncaught error in the driver gives exit
        // code 1.
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }// main()

    @Test
    public void run() throws Exception {
        Host.launch(new MainActivity.IntentBuilder(org.robolectric.RuntimeEnvironment.getApplication()).getIntent());
        Host.waitFor(100);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The line splits at the first run of whitespace into at most two parts: "tap Play
            // now" gives the action tap and the argument "Play now". A blank line gives one empty
            // word, which the default case passes over in silence.
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            // The top activity is read again for each line, so an action after one that opened a
            // new screen works on that screen.
            Activity activity = Host.top();
            System.out.println("> " + line);
            try {
                switch (words[0]) {
                    case "tap":
                        tap(findView(activity, arg));
                        break;
                    case "menu":
                        // The argument is the name of an R.id field; an unknown name throws
                        // NoSuchFieldException, which is printed as failed:.
                        shadowOf(activity).clickMenuItem(id(arg));
                        break;
                    case "back":
                        activity.onBackPressed();
                        break;
                    case "key":
                        // A down event and then an up event make one full key press, as a real key
                        // would.
                        int code = KeyEvent.keyCodeFromString(arg);
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                        break;
                    case "type":
                        // Text goes to the first shown EditText; with none shown, get(0) throws
                        // and the line prints failed:.
                        shown(activity, EditText.class).get(0).append(arg);
                        break;
                    case "seek":// as a drag: the listener hears it as from the user
                        // The argument is a 1-based index among the shown seek bars, then the
                        // progress: "seek 2 40" sets the second shown bar to 40.
                        String[] seek = arg.split("\\s+");
                        // setProgressInternal is private, so reflection is used; its arguments are
                        // the progress, fromUser and animate, while the public setProgress passes
                        // fromUser false.
                        Method setProgress = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class,
                                boolean.class, boolean.class);
                        setProgress.setAccessible(true);
                        setProgress.invoke(shown(activity, SeekBar.class).get(Integer.parseInt(seek[0]) - 1),
                                Integer.parseInt(seek[1]), true, false);
                        break;
                    case "wait":
                        Host.waitFor(Long.parseLong(arg));
                        break;
                    case "print":
                        // The latest toast stays the same until another one is shown, so later
                        // print actions print it again.
                        for (View view : shown(activity, View.class)) print(view);
                        if (ShadowToast.getTextOfLatestToast() != null)
                            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                        break;
                    case "screenshot":
                        // Only the activity's own window is drawn, not dialogs over it; the
                        // argument is the path of the PNG file to write.
                        View root = roots(activity).get(0);
                        // Bitmap.createBitmap rejects a zero width or height, so a root that has
                        // not been laid out fails here, unlike draw(), which clamps the size to 1.
                        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                        root.draw(new Canvas(bitmap));
                        try (FileOutputStream out = new FileOutputStream(arg)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        break;
                    default:
                        if (!words[0].isEmpty()) System.out.println("unknown action: " + words[0]);
                }
                // Pumping first lets the action's follow-up work run before the outside intents
                // are read; clearing them ties each started: line to the action that caused it.
                Host.pump();
                for (android.content.Intent intent : Host.outsideIntents()) System.out.println("started: " + intent);
                Host.outsideIntents().clear();
            } catch (Exception e) {
                // Any exception fails only this line, and reading goes on with the next one.
                System.out.println("failed: " + e);
            }
        }
    }// run()

    /**
     * Draws the window once, as a frame would, so scrolls under way (the pager's) reach the clock's time.
     */
    private static View draw(View root) {
        // The size is clamped to at least 1x1 because a bitmap cannot be empty, so a root not yet
        // laid out can still be drawn.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
        return root;
    }// draw()

    private static int id(String name) throws Exception {
        // Reads the static R.id field of that name by reflection; a missing field throws.
        return R.id.class.getField(name).getInt(null);
    }// id()

    /**
     * The activity's window and the dialogs shown over it, top last.
     */
    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        // The decor view comes first; each support DialogFragment whose dialog is showing adds its
        // window after it, in the fragment manager's order.
        roots.add(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // getDialog is null for a DialogFragment that is not shown as a dialog, so such a
                // fragment adds no window.
                Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }// roots()

    /**
     * The views of {@code cls} on screen, in the windows' and layouts' order.
     */
    private static <T> List<T> shown(Activity activity, Class<T> cls) {
        List<T> found = new ArrayList<>();
        // Each root is drawn before the walk so that scrolls under way settle before visibility is
        // checked.
        for (View root : roots(activity)) collect(draw(root), cls, found);
        return found;
    }// shown()

    private static <T> void collect(View view, Class<T> cls, List<T> found) {
        // A view counts only if it is shown and at least partly on screen; otherwise it is skipped
        // together with all its children, such as a pager's pages that are scrolled away.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (cls.isInstance(view)) found.add(cls.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), cls, found);
        }
    }// collect()

    private static View findView(Activity activity, String arg) throws Exception {
        List<View> roots = roots(activity);
        // Windows are searched from the top down, so a dialog's view is found before a matching
        // view behind it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            // An argument that looks like an id name is tried as an id first, then as text: "tap
            // ok" looks for the id ok and then for the text ok, while "tap OK" looks only for the
            // text.
            View v = arg.matches("[a-z_0-9]+") ? find(roots.get(i), arg, true) : null;
            if (v == null) v = find(roots.get(i), arg, false);
            if (v != null) return v;
        }
        // The exception reaches run(), which prints it as failed:.
        throw new IllegalArgumentException("no view " + arg);
    }// findView()

    private static View find(View view, String arg, boolean byId) throws Exception {
        // Hidden subtrees are skipped, but unlike collect, views scrolled off screen are still
        // searched.
        if (!view.isShown()) return null;
        // An unknown id name gives 0, and views without an id carry View.NO_ID, which is -1, so 0
        // usually matches nothing and the text search follows. The text must equal the whole of a
        // TextView's text, case included.
        if (byId ? view.getId() == idOrZero(arg)
                : view instanceof TextView && arg.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), arg, byId);
                if (v != null) return v;
            }
        }
        return null;
    }// find()

    private static int idOrZero(String name) {
        try {
            return id(name);
        } catch (Exception e) {
            return 0;
        }
    }// idOrZero()

    /**
     * Clicks the view, or its row when it stands in a list.
     */
    private static void tap(View view) {
        // Walks up from the view itself; the first view whose parent is an AdapterView is the row,
        // and the list gets an item click with that row's position and id, as a touch on the row
        // would.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Outside lists, a view with no click listener passes the click to its parent, one level
        // only; tapping a label inside a clickable layout clicks the layout.
        if (!view.performClick() && view.getParent() instanceof View) ((View) view.getParent()).performClick();
    }// tap()

    private static void print(View view) {
        // Empty texts are left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        // A collapsing toolbar's title is read from the layout, and the Toolbar inside it is
        // skipped, so the title is printed once.
        if (view instanceof CollapsingToolbarLayout) System.out.println("title: " + ((CollapsingToolbarLayout) view).getTitle());
        else if (view instanceof Toolbar && !(view.getParent() instanceof CollapsingToolbarLayout))
            System.out.println("title: " + ((Toolbar) view).getTitle());
    }// print()

}// Start
