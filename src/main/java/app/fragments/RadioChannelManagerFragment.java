/*
 * Reuses the channel list to show the regions table, wrapped in a frame that also hosts child
 * fragments. A region tap first sends a copy of the caller's Message, if one is set, carrying the
 * region name. It then adds a RadioChannelsFragment filtered by that region's id to the child back
 * stack. A back-stack listener hides the region list while any child entry exists.
 */
package app.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import app.providers.RadioChannelsProvider;

import bratania.android.simpleprovider.SimpleContract;

/**
 * The channels tab: the regions; a tap shows the region's channels over them, on the child back stack.
 */
public class RadioChannelManagerFragment extends RadioChannelsFragment {

    /** {@link CharSequence}: the name of the region clicked, in the region-clicked message's data. */
    public static final String EXTRA_RADIO_REGION_NAME = RadioChannelManagerFragment.class.getName()
            + ".RADIO_REGION_NAME";

    /**
     * Holds the template Message set by setOnRadioRegionClickedListener; a Message is Parcelable,
     * so it can live in the arguments.
     */
    private static final String EXTRA_ON_RADIO_REGION_CLICKED = RadioChannelManagerFragment.class.getName()
            + ".ON_RADIO_REGION_CLICKED";

    public RadioChannelManagerFragment setOnRadioRegionClickedListener(Message msg) {
        getArguments().putParcelable(EXTRA_ON_RADIO_REGION_CLICKED, msg);
        return this;
    }// setOnRadioRegionClickedListener()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View regions = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = new FrameLayout(inflater.getContext());
        // The frame needs an id so that the child transaction in onItemClick can add into it.
        layout.setId(android.R.id.widget_frame);
        layout.addView(regions);
        final FragmentManager childFragmentManager = getChildFragmentManager();
        childFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Hides the regions while one or more channel lists are stacked, and shows them
                // again once the stack empties, for example after popBackStack.
                regions.setVisibility(childFragmentManager.getBackStackEntryCount() > 0 ? View.GONE : View.VISIBLE);
            }
        });
        return layout;
    }// onCreateView()

    @Override
    protected Uri getContentUri() {
        return SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
                RadioChannelsProvider.Regions.class);
    }// getContentUri()

    @Override
    protected String getSelection() {
        // Null selects every region, whatever arguments the base class would otherwise read.
        return null;
    }// getSelection()

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String name = cursor.getString(cursor.getColumnIndex("display_name"));
        Message onRadioRegionClicked = getArguments().getParcelable(EXTRA_ON_RADIO_REGION_CLICKED);
        if (onRadioRegionClicked != null) {
            // obtain copies the template, so the stored Message stays unchanged for later taps.
            Message msg = Message.obtain(onRadioRegionClicked);
            msg.getData().putCharSequence(EXTRA_RADIO_REGION_NAME, name);
            sendMessage(msg);
        }
        RadioChannelsFragment channels = new RadioChannelsFragment();
        // The row id is the region's _id from the cursor adapter, and it becomes the new channel
        // list's filter.
        channels.getArguments().putLong(EXTRA_REGION_ID, id);
        getChildFragmentManager().beginTransaction().add(android.R.id.widget_frame, channels)
                .addToBackStack(null).commit();
    }// onItemClick()

}// RadioChannelManagerFragment
