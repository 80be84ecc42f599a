package app.fragments;

public class RadioChannelsFragment extends BaseFragment {

    public static final String EXTRA_SHOW_FAVORITES_ONLY = RadioChannelsFragment.class.getName() + ".SHOW_FAVORITES_ONLY";

    public static void performBackButtonClick(android.content.Context context) {
    }

    public static void startActivityForExternalSearch(android.content.Context context) {
    }

}// RadioChannelsFragment
