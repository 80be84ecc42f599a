/*
 * A dialog with a rate message and Rate and Cancel buttons. Rate opens the app's store page, built
 * from the package name, before the base class handles the click.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;

import app.R;

import bratania.android.fad7.Fad7;

/**
 * Asks to rate the app; "Rate" opens its store page.
 */
public class RatingFragment extends Fad7 {

    public RatingFragment() {
        setMessage(R.string.text__rate_this_app).setPositiveButton(R.string.rate)
                .setNegativeButton(android.R.string.cancel);
    }// RatingFragment()

    @Override
    protected void onButtonClick(int what) {
        if (what == MSG_POSITIVE)
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        super.onButtonClick(what);
    }// onButtonClick()

}// RatingFragment
