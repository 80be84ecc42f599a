package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.providers.RadioChannelsProvider;

import bratania.android.gi3.Gi3;
import bratania.android.simpleprovider.SimpleContract;

/**
 * The channels of a region ({@link #EXTRA_REGION_ID}) or the favourites ({@link #EXTRA_SHOW_FAVORITES_ONLY}); a tap
 * plays the channel.
 */
public class RadioChannelsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String CLASSNAME = RadioChannelsFragment.class.getName();

    /** {@code boolean}: list the favourite channels only. */
    public static final String EXTRA_SHOW_FAVORITES_ONLY = CLASSNAME + ".SHOW_FAVORITES_ONLY";
    /** {@code long}: list the channels of this region. */
    public static final String EXTRA_REGION_ID = CLASSNAME + ".REGION_ID";

    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_1, null,
                new String[]{"display_name"}, new int[]{android.R.id.text1}, 0);
        AdapterView<?> list = onCreateAdapterView(inflater.getContext());
        list.setBackgroundColor(0xffffffff);
        ((AdapterView) list).setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }// onCreateView()

    protected AdapterView<?> onCreateAdapterView(Context context) {
        return new ListView(context);
    }// onCreateAdapterView()

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }// onActivityCreated()

    protected Uri getContentUri() {
        return SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
                RadioChannelsProvider.RadioChannels.class);
    }// getContentUri()

    protected String getSelection() {
        if (getArguments().getBoolean(EXTRA_SHOW_FAVORITES_ONLY)) return "favorite = 1";
        return getArguments().containsKey(EXTRA_REGION_ID) ? "region_id = ?" : null;
    }// getSelection()

    protected String[] getSelectionArgs() {
        return getSelection() != null && getSelection().contains("?")
                ? new String[]{String.valueOf(getArguments().getLong(EXTRA_REGION_ID))} : null;
    }// getSelectionArgs()

    protected String getSortOrder() {
        return "display_name";
    }// getSortOrder()

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getContext(), getContentUri(), null, getSelection(), getSelectionArgs(),
                getSortOrder());
    }// onCreateLoader()

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }// onLoadFinished()

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }// onLoaderReset()

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        Gi3.sendBroadcast(getContext(), new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID",
                        cursor.getLong(cursor.getColumnIndex("channel_id"))));
    }// onItemClick()

    /**
     * Goes back from a region's channels to the regions.
     */
    public static void performBackButtonClick(Context context) {
        if (!(context instanceof FragmentActivity)) return;
        for (Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            if (f instanceof RadioChannelManagerFragment) f.getChildFragmentManager().popBackStack();
        }
    }// performBackButtonClick()

    public static void startActivityForExternalSearch(Context context) {
    }// startActivityForExternalSearch()

}// RadioChannelsFragment
