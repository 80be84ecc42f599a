/*
 * Loads channel rows from the provider through a CursorLoader into a SimpleCursorAdapter that
 * shows display_name. Subclasses change the source by overriding getContentUri, getSelection,
 * getSortOrder or onCreateAdapterView, and onCreateLoader rebuilds the query from them. The
 * arguments choose the filter: favourites, a region id, or a search text, which also adds a field
 * that restarts the loader on each edit. A tap broadcasts a play request with the row's
 * channel_id.
 */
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.R;
import app.providers.RadioChannelsProvider;

import bratania.android.fad7.ActivityWithFragments;
import bratania.android.gi3.Gi3;
import bratania.android.simpleprovider.SimpleContract;

/**
 * The channels of a region ({@link #EXTRA_REGION_ID}), the favourites ({@link #EXTRA_SHOW_FAVORITES_ONLY}) or those
 * found by a search; a tap plays the channel.
 */
public class RadioChannelsFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String CLASSNAME = RadioChannelsFragment.class.getName();

    /** {@code boolean}: list the favourite channels only. */
    public static final String EXTRA_SHOW_FAVORITES_ONLY = CLASSNAME + ".SHOW_FAVORITES_ONLY";
    /** {@code long}: list the channels of this region. */
    public static final String EXTRA_REGION_ID = CLASSNAME + ".REGION_ID";
    /** {@link String}: list the channels whose name holds this text; the screen has a search field. */
    private static final String EXTRA_SEARCH_TEXT = CLASSNAME + ".SEARCH_TEXT";

    /**
     * Created in onCreateView and filled by the loader callbacks; it holds no cursor until the
     * first load finishes.
     */
    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_1, null,
                new String[]{"display_name"}, new int[]{android.R.id.text1}, 0);
        AdapterView<?> list = onCreateAdapterView(inflater.getContext());
        list.setBackgroundColor(0xffffffff);
        ((AdapterView) list).setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Without search text in the arguments, the bare list is the whole view. An empty string
        // still counts as search mode.
        if (!getArguments().containsKey(EXTRA_SEARCH_TEXT)) return list;

        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(inflater.getContext());
        search.setId(android.R.id.edit);
        search.setHint(R.string.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the text where getSelection and getSelectionArgs read it, then restarts
                // loader 0 so that onCreateLoader builds a new query.
                getArguments().putString(EXTRA_SEARCH_TEXT, s.toString());
                getLoaderManager().restartLoader(0, null, RadioChannelsFragment.this);
            }
        });
        layout.addView(search);
        layout.addView(list);
        return layout;
    }// onCreateView()

    protected AdapterView<?> onCreateAdapterView(Context context) {
        return new ListView(context);
    }// onCreateAdapterView()

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the one the search watcher restarts; initLoader reuses an existing loader
        // across re-creation.
        getLoaderManager().initLoader(0, null, this);
    }// onActivityCreated()

    protected Uri getContentUri() {
        return SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
                RadioChannelsProvider.RadioChannels.class);
    }// getContentUri()

    protected String getSelection() {
        // The checks run in order: favourites win over search, and search wins over region. With
        // none of them set, all channels are listed.
        if (getArguments().getBoolean(EXTRA_SHOW_FAVORITES_ONLY)) return "favorite = 1";
        if (getArguments().containsKey(EXTRA_SEARCH_TEXT)) return "display_name LIKE ?";
        return getArguments().containsKey(EXTRA_REGION_ID) ? "region_id = ?" : null;
    }// getSelection()

    protected String[] getSelectionArgs() {
        if (getArguments().containsKey(EXTRA_SEARCH_TEXT))
            return new String[]{"%" + getArguments().getString(EXTRA_SEARCH_TEXT) + "%"};
        // The region id is bound as a string for "region_id = ?". A selection without "?", as in a
        // subclass, gets null.
        return getSelection() != null && getSelection().contains("?")
                ? new String[]{String.valueOf(getArguments().getLong(EXTRA_REGION_ID))} : null;
    }// getSelectionArgs()

    protected String getSortOrder() {
        return "display_name";
    }// getSortOrder()

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection asks for every column; each other part comes from an overridable
        // method.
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
        // Reads the row from the adapter's cursor moved to the tapped position. channel_id, not
        // the row _id, identifies the channel to play.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        Gi3.sendBroadcast(getContext(), new Intent("a9c2069d-fb12-404c-881f-0242d8f5f4df.PLAY_RADIO_CHANNEL")
                .putExtra("a9c2069d-fb12-404c-881f-0242d8f5f4df.ID",
                        cursor.getLong(cursor.getColumnIndex("channel_id"))));
        // Search runs as its own screen, so a pick closes it.
        if (getArguments().containsKey(EXTRA_SEARCH_TEXT)) finishActivity();
    }// onItemClick()

    /**
     * Goes back from a region's channels to the regions.
     */
    public static void performBackButtonClick(Context context) {
        if (!(context instanceof FragmentActivity)) return;
        for (Fragment f : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
            // Pops one child entry on each region manager found, and its back-stack listener then
            // shows the regions again.
            if (f instanceof RadioChannelManagerFragment) f.getChildFragmentManager().popBackStack();
        }
    }// performBackButtonClick()

    /**
     * Opens a screen that searches the channels by part of their name.
     */
    public static void startActivityForExternalSearch(Context context) {
        Bundle args = new Bundle();
        // An empty string, rather than no key, switches the fragment into search mode, which at
        // first matches any name.
        args.putString(EXTRA_SEARCH_TEXT, "");
        new ActivityWithFragments.IntentBuilder(context, ActivityWithFragments.class).setTitle(R.string.search)
                .setFragment(RadioChannelsFragment.class, args).start();
    }// startActivityForExternalSearch()

}// RadioChannelsFragment
