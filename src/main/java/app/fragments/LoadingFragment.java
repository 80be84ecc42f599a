package app.fragments;

import bratania.android.fad7.Fad7;

public class LoadingFragment extends Fad7 {

    public static void showAsDialog(android.support.v4.app.FragmentManager fm, CharSequence text, Class<?> serviceClass) {
    }

}// LoadingFragment
