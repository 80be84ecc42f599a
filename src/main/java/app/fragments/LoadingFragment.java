/*
 * Shows a non-cancelable dialog with a progress bar and a caller-supplied text, kept in the
 * fragment arguments so it survives re-creation.
 */
package app.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bratania.android.fad7.Fad7;

/**
 * A non-cancelable dialog with a text and a spinning progress bar; its host removes it.
 */
public class LoadingFragment extends Fad7 {

    private static final String EXTRA_TEXT = LoadingFragment.class.getName() + ".TEXT";

    public static void showAsDialog(FragmentManager fm, CharSequence text, Class<?> serviceClass) {
        LoadingFragment f = new LoadingFragment();
        f.getArguments().putCharSequence(EXTRA_TEXT, text);
        f.setCancelable(false);
        // Shown under a fixed tag, so its host can look it up by that tag later to remove it.
        f.show(fm, "1fdfbaad-266e-4216-811d-b6963fb4c919");
    }// showAsDialog()

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The LinearLayout keeps its default horizontal orientation, so the spinner sits before
        // the text.
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.addView(new ProgressBar(inflater.getContext()));
        TextView text = new TextView(inflater.getContext());
        text.setText(getArguments().getCharSequence(EXTRA_TEXT));
        layout.addView(text);
        return layout;
    }// onCreateContentView()

}// LoadingFragment
