package app.fragments;

public class RadioChannelManagerFragment extends BaseFragment {

    public static final String EXTRA_RADIO_REGION_NAME = RadioChannelManagerFragment.class.getName() + ".RADIO_REGION_NAME";

    public RadioChannelManagerFragment setOnRadioRegionClickedListener(android.os.Message msg) {
        return this;
    }

}// RadioChannelManagerFragment
