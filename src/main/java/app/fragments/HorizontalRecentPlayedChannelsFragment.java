package app.fragments;

public class HorizontalRecentPlayedChannelsFragment extends BaseFragment {
}// HorizontalRecentPlayedChannelsFragment
