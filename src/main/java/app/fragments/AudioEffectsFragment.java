/*
 * Builds the equaliser screen in code, with a label and a seek bar for each band of a temporary
 * Equalizer. The Equalizer is used only to read the band count, the centre frequencies and the
 * level range. Seek bar positions are offset from the minimum level, and each move the user makes
 * is written to AppSettings.
 */
package app.fragments;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.R;
import app.utils.AppSettings;

import bratania.android.fad7.ActivityWithFragments;

/**
 * The equaliser: a seek bar for each band, its level kept in the settings (the player service applies it).
 */
public class AudioEffectsFragment extends BaseFragment {

    public static void startActivity(Context context) {
        new ActivityWithFragments.IntentBuilder(context, ActivityWithFragments.class).setTitle(R.string.audio_effects)
                .setFragment(AudioEffectsFragment.class, new Bundle()).start();
    }// startActivity()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The Equalizer uses priority 0 on audio session 0 and only supplies band metadata here.
        Equalizer equalizer = new Equalizer(0, 0);
        final short minLevel = equalizer.getBandLevelRange()[0];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(inflater.getContext());
            // The centre frequency comes in milliHertz, so dividing by 1000 gives whole Hz;
            // integer division drops the fraction.
            label.setText(getString(R.string.pmsg__hz, equalizer.getCenterFreq(band) / 1000));
            layout.addView(label);
            final short bandIndex = band;
            SeekBar seekBar = new SeekBar(inflater.getContext());
            // SeekBar progress starts at 0, so levels are shifted by the minimum. With a range of
            // -1500..1500 the max is 3000, and a stored level of 0 shows as progress 1500.
            seekBar.setMax(equalizer.getBandLevelRange()[1] - minLevel);
            seekBar.setProgress(AppSettings.getEqualizerBandLevel(getContext(), band) - minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are saved, so the initial setProgress call above writes
                    // nothing back.
                    if (fromUser) AppSettings.setEqualizerBandLevel(getContext(), bandIndex, progress + minLevel);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(seekBar);
        }
        // Releases the native effect; the listeners keep only copied values (minLevel, bandIndex),
        // so nothing touches it afterwards.
        equalizer.release();
        return layout;
    }// onCreateView()

}// AudioEffectsFragment
