package app.fragments;

import bratania.android.fad7.Fad7;

public class RadioChannelPlayerServiceLoadingFragment extends Fad7 {

    public static RadioChannelPlayerServiceLoadingFragment newInstance() {
        return new RadioChannelPlayerServiceLoadingFragment();
    }

}// RadioChannelPlayerServiceLoadingFragment
