package app.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The recently played channels in a row, newest first; a tap plays one. Compact mode leaves out the padding.
 */
public class HorizontalRecentPlayedChannelsFragment extends RadioChannelsFragment {

    @Override
    protected AdapterView<?> onCreateAdapterView(Context context) {
        Gallery gallery = new Gallery(context) {

            @Override
            public LayoutParams generateLayoutParams(AttributeSet attrs) {
                return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// items side by side
            }

        };
        int padding = getArguments().getBoolean(EXTRA_COMPACT_MODE) ? 0
                : (int) (8 * getResources().getDisplayMetrics().density);
        gallery.setPadding(padding, padding, padding, padding);
        return gallery;
    }// onCreateAdapterView()

    @Override
    protected String getSelection() {
        return "last_played > 0";
    }// getSelection()

    @Override
    protected String getSortOrder() {
        return "last_played DESC";
    }// getSortOrder()

}// HorizontalRecentPlayedChannelsFragment
