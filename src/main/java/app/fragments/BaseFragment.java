package app.fragments;

import bratania.android.fad7.Fad7;

public class BaseFragment extends Fad7 {

    private static final String CLASSNAME = BaseFragment.class.getName();

    /** {@code int}: the index of the fragment in its host. */
    public static final String EXTRA_INDEX = CLASSNAME + ".INDEX";
    /** {@code boolean}: whether to show a compact layout. */
    public static final String EXTRA_COMPACT_MODE = CLASSNAME + ".COMPACT_MODE";

    public void onTrimMemory(int level) {
    }// onTrimMemory()

    protected void finishActivity() {
        if (getActivity() != null) getActivity().finish();
    }// finishActivity()

}// BaseFragment
